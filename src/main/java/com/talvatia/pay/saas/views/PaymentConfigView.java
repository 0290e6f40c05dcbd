/*
 * Lists the payment channels for the current region with their stored POS settings, configured
 * channels first, and lets the user pull remote settings for every channel or for one. reload()
 * reads each channel's setting into items, updates the summary and last-sync lines, and refreshes
 * enabled states. A refresh runs startRefresh and then refreshNext, which asks OrderPayManager for
 * one channel at a time and moves to the next only when the previous answer arrives on the main
 * thread. The refreshing, operationsLocked and refreshGeneration fields are shared by all of this:
 * the first two disable the controls, and the generation counter drops callbacks from a refresh
 * that was superseded or cut off by detaching.
 */
package com.talvatia.pay.saas.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.data.DataManager;
import com.talvatia.pay.saas.jarmodel.PayTypeModel;
import com.talvatia.pay.saas.manager.OrderPayManager;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.PosSettingModel;
import com.talvatia.pay.saas.setting.constants.SettingConst;
import com.talvatia.pay.saas.thirdPay.ThirdOrderPayManager;
import com.talvatia.pay.saas.thirdPay.ThirdPayEnum;
import com.talvatia.pay.saas.thirdPay.ThirdPayMethod;
import com.talvatia.pay.saas.utils.AppInfoUtils;
import com.talvatia.pay.translate.I18nUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentConfigView extends FrameLayout {
    /**
     * Both callbacks fire only when the view is not busy at click time. The test button is shown
     * only for configured channels, so onTestPay always receives a non-null model.
     */
    public interface OnActionListener {
        void onSettings(ThirdPayEnum channel);
        void onTestPay(ThirdPayEnum channel, PosSettingModel model);
    }

    /**
     * Counted from the start of a full refresh, not its end. refreshOne is not limited by this
     * cooldown.
     */
    private static final long FULL_REFRESH_INTERVAL_MS = 20_000L;

    /**
     * A snapshot taken in reload(). A channel counts as configured only when a stored setting
     * exists and its payMethod is not INTERNET. An INTERNET setting still has a model, so its
     * connection and details lines are shown.
     */
    private static class ChannelItem {
        final ThirdPayEnum channel;
        final PosSettingModel model;
        final boolean configured;
        ChannelItem(ThirdPayEnum channel, PosSettingModel model) {
            this.channel = channel; this.model = model;
            configured = model != null && model.payMethod != ThirdPayMethod.INTERNET.method;
        }
    }

    /**
     * Refresh callbacks are posted here so that all counters and views change on the UI thread.
     * Detaching clears every pending post, including cooldownEnd.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ChannelItem> items = new ArrayList<>();
    private final ChannelAdapter adapter = new ChannelAdapter();
    private OnActionListener actionListener;
    private boolean operationsLocked;
    private boolean refreshing;
    /**
     * Raised by each startRefresh and by onDetachedFromWindow. A callback that carries an older
     * value does nothing.
     */
    private int refreshGeneration;
    /**
     * Zero means no sync has succeeded since the view was created. It is set only when at least
     * one channel in a run succeeded.
     */
    private long lastSyncAt;
    private long lastFullRefreshAt;
    /**
     * A single instance, so removeCallbacks can cancel an earlier delayed post before a new one is
     * scheduled.
     */
    private final Runnable cooldownEnd = this::updateBusyState;
    private ThirdPayEnum refreshingChannel;
    private TextView summary;
    private TextView lastSync;
    private View refreshButton;
    private SmartRefreshLayout refreshLayout;
    private boolean compact;

    public PaymentConfigView(Context context) { this(context, null); }
    public PaymentConfigView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public PaymentConfigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_payment_config, this, true);
        summary = findViewById(R.id.paymentConfigSummary);
        lastSync = findViewById(R.id.paymentConfigLastSync);
        refreshButton = findViewById(R.id.paymentConfigRefresh);
        refreshLayout = findViewById(R.id.paymentConfigRefreshLayout);
        RecyclerView rv = findViewById(R.id.paymentConfigList);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(l -> refreshAll());
        refreshButton.setOnClickListener(v -> refreshAll());
        // Skipped in the layout editor because reload() reaches database and manager singletons.
        if (!isInEditMode()) reload();
    }

    public void setOnActionListener(OnActionListener listener) { actionListener = listener; }
    /**
     * Locking does not stop a refresh that is already running. It only disables the controls and
     * makes new refresh requests return early.
     */
    public void setOperationsLocked(boolean locked) { operationsLocked = locked; updateBusyState(); }
    private boolean isBusy() { return refreshing || operationsLocked || ThirdOrderPayManager.getInstance().isTestPayInProgress(); }

    /**
     * The LinkedHashSet removes duplicates while keeping list order. Collections.sort is stable,
     * so [A unset, B set, C set] becomes [B, C, A].
     */
    public void reload() {
        LinkedHashSet<ThirdPayEnum> channels = new LinkedHashSet<>();
        if (SettingConst.isChangeLanguage) channels.addAll(ThirdOrderPayManager.THIRD_PAY_ENUM_OVERSEAS_LIST);
        else channels.addAll(ThirdOrderPayManager.THIRD_PAY_ENUM_MAINLAND_LIST);
        channels.remove(ThirdPayEnum.THIRD_NONE); items.clear();
        for (ThirdPayEnum c : channels) items.add(new ChannelItem(c, SqliteProductManager.getInstance().getPosSettingWithThird(c.payId)));
        Collections.sort(items, (a, b) -> Boolean.compare(b.configured, a.configured));
        int configured = 0; for (ChannelItem item : items) if (item.configured) configured++;
        summary.setText(I18nUtils.getString(R.string.yi_pei_zhi_yis_ge_wei_pei_zhi_ers_ge, configured, items.size() - configured));
        lastSync.setText(I18nUtils.getString(R.string.zui_jin_tong_bu_yis, lastSyncAt == 0 ? "—" : formatTime(lastSyncAt, "HH:mm")));
        updateBusyState();
        // Re-arms the cooldown timer, which onDetachedFromWindow removed, whenever the view is
        // reloaded or reattached.
        scheduleCooldownEnd();
    }

    private boolean isFullRefreshCoolingDown() {
        // The lastFullRefreshAt > 0 check means there is no cooldown before the first full
        // refresh.
        return lastFullRefreshAt > 0 && System.currentTimeMillis() - lastFullRefreshAt < FULL_REFRESH_INTERVAL_MS;
    }

    private void scheduleCooldownEnd() {
        mainHandler.removeCallbacks(cooldownEnd);
        // Example: a full refresh at t=1000 and now=5000 gives delay 16000, so the runnable is
        // posted after 16050 ms. The extra 50 ms makes sure that, when it runs, now minus
        // lastFullRefreshAt is at least 20000 and the controls re-enable. Nothing is posted once
        // the delay is zero or less.
        long delay = lastFullRefreshAt + FULL_REFRESH_INTERVAL_MS - System.currentTimeMillis();
        if (delay > 0) mainHandler.postDelayed(cooldownEnd, delay + 50);
    }

    private void updateBusyState() {
        boolean busy = isBusy(), cooling = isFullRefreshCoolingDown();
        refreshButton.setEnabled(!busy && !cooling); refreshButton.setAlpha(busy || cooling ? 0.45f : 1f);
        // Rebinding every row lets the per-row buttons and the spinning icon pick up the new busy
        // state.
        refreshLayout.setEnableRefresh(!busy && !cooling); adapter.notifyDataSetChanged();
    }

    public void refreshAll() {
        // A rejected pull still has to end the refresh indicator, or it would keep spinning.
        if (isBusy() || isFullRefreshCoolingDown()) { refreshLayout.finishRefresh(false); return; }
        lastFullRefreshAt = System.currentTimeMillis();
        scheduleCooldownEnd();
        List<ThirdPayEnum> channels = new ArrayList<>();
        // Only channels in THIRD_CONFIG_LIST are synced, in the displayed order. With none,
        // refreshNext finishes at once with 0 successes and 0 failures and leaves lastSyncAt as it
        // was.
        for (ChannelItem item : items) if (OrderPayManager.THIRD_CONFIG_LIST.contains(item.channel)) channels.add(item.channel);
        startRefresh(channels);
    }

    /**
     * Does not set lastFullRefreshAt, so a single-channel refresh neither starts nor waits for the
     * full-refresh cooldown.
     */
    private void refreshOne(ThirdPayEnum channel) { if (isBusy()) return; if (!OrderPayManager.THIRD_CONFIG_LIST.contains(channel)) { AppInfoUtils.toast(R.string.ci_tong_dao_mei_you_yuan_cheng_pei_zhi_jie_kou_qing_tong_guo_she_zhi_xiu_gai_ben_ji_pei_zhi); return; } startRefresh(Collections.singletonList(channel)); }

    private void startRefresh(List<ThirdPayEnum> channels) {
        refreshing = true;
        // The generation is raised before the first step, so any callback still pending from an
        // earlier run no longer matches.
        refreshNext(channels, 0, 0, 0, ++refreshGeneration);
    }

    /**
     * The counters are passed by value through each step. Example: three channels answering ok,
     * fail, ok reach index 3 with success 2 and fail 1, so the indicator finishes as failed and
     * lastSyncAt is updated.
     */
    private void refreshNext(List<ThirdPayEnum> channels, int index, int success, int fail, int generation) {
        if (generation != refreshGeneration) return;
        if (index >= channels.size()) {
            refreshing = false; refreshingChannel = null;
            if (success > 0) lastSyncAt = System.currentTimeMillis();
            // refreshing is already false here, so the reload's updateBusyState re-enables the
            // controls, unless the cooldown still applies.
            ThirdOrderPayManager.getInstance().updatePayConfig(); reload();
            refreshLayout.finishRefresh(fail == 0);
            AppInfoUtils.toast(I18nUtils.getString(R.string.tong_bu_wan_cheng_yis_ge_cheng_gong_ers_ge_shi_bai_shi_bai_xiang_bao_liu_yuan_pei_zhi, success, fail));
            return;
        }
        ThirdPayEnum channel = channels.get(index); refreshingChannel = channel; updateBusyState();
        PosSettingModel current = SqliteProductManager.getInstance().getPosSettingWithThird(channel.payId);
        // A channel with no stored setting gets a placeholder with its thirdPayId and the INTERNET
        // method, so the request still has a model.
        if (current == null) { current = new PosSettingModel(); current.thirdPayId = channel.payId; current.payMethod = ThirdPayMethod.INTERNET.method; }
        current.needSaveConfig = false;
        // Makes sure only the first of the callback or the catch branch advances the chain, and
        // ignores a repeated callback, so no index is skipped or counted twice.
        AtomicBoolean done = new AtomicBoolean(false);
        try {
            // The status callback may arrive on any thread, so it is posted to the main thread. A
            // null status counts as a failure.
            OrderPayManager.getThirdPosPayParams(channel, current, false, status -> mainHandler.post(() -> {
                if (generation == refreshGeneration && done.compareAndSet(false, true)) {
                    boolean ok = status != null && status.success; refreshNext(channels, index + 1, success + (ok ? 1 : 0), fail + (ok ? 0 : 1), generation);
                }
            }));
        } catch (RuntimeException e) {
            // A synchronous exception counts as a failure. It is posted rather than handled
            // directly so the chain continues after the current call has unwound.
            mainHandler.post(() -> {
                if (generation == refreshGeneration && done.compareAndSet(false, true)) refreshNext(channels, index + 1, success, fail + 1, generation);
            });
        }
    }

    /**
     * Reloads on reattach to show settings changed while detached and to restart the cooldown
     * timer.
     */
    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); if (!isInEditMode()) reload(); }
    /**
     * Raising the generation makes any in-flight status callbacks no-ops, and the busy flags are
     * reset so a later attach starts idle.
     */
    @Override protected void onDetachedFromWindow() { refreshGeneration++; refreshing = false; refreshingChannel = null; mainHandler.removeCallbacksAndMessages(null); refreshLayout.finishRefresh(false); super.onDetachedFromWindow(); }
    /**
     * Width in pixels divided by density gives dp. For example, 1200 px at density 2 is 600 dp,
     * which is compact. The rebind is posted so the adapter is not notified during the size-change
     * layout pass.
     */
    @Override protected void onSizeChanged(int w, int h, int ow, int oh) { super.onSizeChanged(w, h, ow, oh); boolean c = w / getResources().getDisplayMetrics().density < 640; if (compact != c) { compact = c; mainHandler.post(adapter::notifyDataSetChanged); } }

    private String formatTime(long millis, String pattern) { return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis)); }
    /**
     * Unparsable or null otherParams gives an empty object, so the opt* lookups fall back to their
     * defaults.
     */
    private JSONObject configJson(PosSettingModel model) { try { return new JSONObject(model.otherParams); } catch (Exception e) { return new JSONObject(); } }

    /**
     * Gathers distinct, non-empty payName values from payMethodGroups in order. For example, Card,
     * Card, QR becomes "Card / QR". An empty result hides the badge in bind.
     */
    private String payTypeName(ChannelItem item) {
        List<String> names = new ArrayList<>();
        // 已绑定到自定义支付类型的渠道，直接使用该类型名称
        for (PayTypeModel type : DataManager.getInstance().getCustomPayTypeList()) {
            if (!TextUtils.isEmpty(item.model.payId) && item.model.payId.equals(type.getPayId())) {
                return type.getPayName();
            }
        }
        JSONArray groups = configJson(item.model).optJSONArray("payMethodGroups");
        if (groups != null) for (int i = 0; i < groups.length(); i++) { JSONObject group = groups.optJSONObject(i); String name = group == null ? "" : group.optString("payName"); if (!TextUtils.isEmpty(name) && !names.contains(name)) names.add(name); }
        return TextUtils.join(" / ", names);
    }

    /**
     * Only called when a model exists. An unknown payMethod code shows a dash.
     */
    private String connectionName(ChannelItem item) { if (item.channel == ThirdPayEnum.THIRD_YQSH) return getContext().getString(R.string.chuan_kou); ThirdPayMethod method = ThirdPayMethod.getMethod(item.model.payMethod); return method == null ? "—" : method.name; }
    private String details(ChannelItem item) {
        // terminalId falls back to terminalNo. For THIRD_STRIPE, or THIRD_ADYEN when not INTERNET,
        // a non-empty serialPath replaces it. The host is added only when not INTERNET, and the
        // port only when above zero. The update time is always appended last, with a dash when it
        // is zero.
        if (item.model == null) return getContext().getString(R.string.wei_pei_zhi); PosSettingModel m = item.model; JSONObject o = configJson(m); List<String> d = new ArrayList<>(); String id = o.optString("terminalId", o.optString("terminalNo")); if ((item.channel == ThirdPayEnum.THIRD_ADYEN && m.payMethod != ThirdPayMethod.INTERNET.method) || item.channel == ThirdPayEnum.THIRD_STRIPE) if (!TextUtils.isEmpty(m.serialPath)) id = m.serialPath; if (!TextUtils.isEmpty(id)) d.add(getContext().getString(R.string.zhong_duan_hao_b) + id); if (m.payMethod != ThirdPayMethod.INTERNET.method && !TextUtils.isEmpty(m.ip)) d.add(m.ip + (m.port > 0 ? ":" + m.port : "")); if (item.channel == ThirdPayEnum.THIRD_YQSH) { if (!TextUtils.isEmpty(m.serialPath)) d.add(m.serialPath); if (!TextUtils.isEmpty(m.baudRate)) d.add(m.baudRate); } else if (m.payMethod == ThirdPayMethod.USB.method) d.add("USB " + (TextUtils.isEmpty(m.serialPath) ? getContext().getString(R.string.zi_dong) : m.serialPath)); d.add(I18nUtils.getString(R.string.geng_xin_yu_s, m.updatedAt == 0 ? "—" : formatTime(m.updatedAt, "MM-dd HH:mm"))); return TextUtils.join("  ·  ", d);
    }

    private class ChannelAdapter extends RecyclerView.Adapter<ChannelHolder> {
        @Override public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) { return new ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_config, parent, false)); }
        /**
         * Reads the shared items list directly, so every change to it must be followed by
         * notifyDataSetChanged, as reload does.
         */
        @Override public void onBindViewHolder(ChannelHolder holder, int position) { holder.bind(items.get(position)); }
        @Override public int getItemCount() { return items.size(); }
    }

    private class ChannelHolder extends RecyclerView.ViewHolder {
        final View dot;
        final TextView name;
        final TextView payType;
        final TextView connection;
        final TextView detail;
        final View test;
        final View settings;
        final View refresh;
        /**
         * Holds the row constraints as inflated. Setting the visibility mode to ignore keeps
         * applyTo from overwriting the visibilities that bind sets on these views.
         */
        final ConstraintSet wide = new ConstraintSet();
        ChannelHolder(View itemView) {
            super(itemView); name = itemView.findViewById(R.id.paymentDeviceName); payType = itemView.findViewById(R.id.paymentPayType); connection = itemView.findViewById(R.id.paymentConnection); detail = itemView.findViewById(R.id.paymentDetails); dot = itemView.findViewById(R.id.paymentStatusDot); test = itemView.findViewById(R.id.paymentTest); settings = itemView.findViewById(R.id.paymentSettings); refresh = itemView.findViewById(R.id.paymentRefresh); wide.clone((ConstraintLayout) itemView); for (int id : new int[]{R.id.paymentPayType, R.id.paymentConnection, R.id.paymentTest, R.id.paymentRefresh}) wide.setVisibilityMode(id, ConstraintSet.VISIBILITY_MODE_IGNORE);
        }
        void bind(ChannelItem item) {
            boolean configured = item.configured; name.setText(item.channel.name); name.setTextColor(ContextCompat.getColor(getContext(), configured ? R.color.text_normal_color : R.color.gray_80));
            GradientDrawable dotDrawable = new GradientDrawable(); dotDrawable.setShape(GradientDrawable.OVAL); dotDrawable.setColor(ContextCompat.getColor(getContext(), configured ? R.color.table_state_order : R.color.gray_80)); dot.setBackground(dotDrawable); dot.setContentDescription(getContext().getString(configured ? R.string.yi_pei_zhi : R.string.wei_pei_zhi));
            // highlightBadge is true only for a configured NET channel, other than THIRD_YQSH, that
            // has a payId, and it selects the highlighted badge style.
            String payTypeText = configured ? payTypeName(item) : getContext().getString(R.string.wei_pei_zhi); payType.setText(payTypeText); boolean highlightBadge = configured && item.model.payMethod == ThirdPayMethod.NET.method && item.channel != ThirdPayEnum.THIRD_YQSH && !TextUtils.isEmpty(item.model.payId); payType.setBackgroundResource(highlightBadge ? R.drawable.bg_round_style16 : R.drawable.bg_round_gray); payType.setTextColor(ContextCompat.getColor(getContext(), highlightBadge ? R.color.style_btn_text_clor : R.color.gray_80)); payType.setVisibility(TextUtils.isEmpty(payTypeText) ? GONE : VISIBLE);
            // The connection is shown whenever a model exists, even an INTERNET one. Test and
            // refresh appear only for configured channels, while settings is always visible.
            connection.setVisibility(item.model == null ? GONE : VISIBLE); if (item.model != null) connection.setText(connectionName(item)); String meta = details(item); detail.setText(meta); detail.setContentDescription(meta); test.setVisibility(configured ? VISIBLE : GONE); refresh.setVisibility(configured ? VISIBLE : GONE); for (View button : new View[]{test, settings, refresh}) { button.setEnabled(!isBusy()); button.setAlpha(isBusy() ? 0.45f : 1f); }
            // Holders are recycled, so any running spin is cancelled and the rotation reset. Each
            // refreshNext step rebinds, which spins the icon of the channel currently being
            // requested.
            refresh.animate().cancel(); refresh.setRotation(0); if (refreshingChannel == item.channel) refresh.animate().rotationBy(360).setDuration(800).start();
            // isBusy is checked again at click time because the state may have changed since the
            // row was bound. refreshOne does its own check.
            settings.setOnClickListener(v -> { if (!isBusy() && actionListener != null) actionListener.onSettings(item.channel); }); test.setOnClickListener(v -> { if (!isBusy() && actionListener != null) actionListener.onTestPay(item.channel, item.model); }); refresh.setOnClickListener(v -> refreshOne(item.channel));
            // Every bind starts from the wide copy, so compact changes never build up. In compact
            // mode the info block spans the full width and the actions drop below it with a 12 dp
            // gap.
            ConstraintSet set = new ConstraintSet(); set.clone(wide); if (compact) { set.connect(R.id.paymentInfoLayout, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END); set.clear(R.id.paymentInfoLayout, ConstraintSet.BOTTOM); set.connect(R.id.paymentActions, ConstraintSet.TOP, R.id.paymentInfoLayout, ConstraintSet.BOTTOM, Math.round(12 * getResources().getDisplayMetrics().density)); }
            set.applyTo((ConstraintLayout) itemView);
        }
    }
}
