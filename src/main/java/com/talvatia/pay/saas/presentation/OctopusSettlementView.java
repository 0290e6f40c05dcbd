/*
 * Shows a full-screen Octopus deduction receipt over a parent view and picks the transaction it
 * describes from an order. findTransaction takes the order's latest third-party pay JSON, or, when
 * that is empty, the last pay record's JSON. parse accepts the JSON only when it looks like a
 * complete deduction. show inflates the layout into the parent and fills the amounts, remaining
 * value and discount details, and the confirm button removes the overlay and runs the callback.
 * The view field is the only shared state: show always hides any earlier overlay first, and hide
 * clears it.
 */
package com.talvatia.pay.saas.presentation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.jarmodel.OrderPayModel;
import com.talvatia.pay.saas.thirdpaymodel.OctopusTranModel;
import com.talvatia.pay.translate.I18nUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

final class OctopusSettlementView {

    /**
     * order must be non-null. A non-empty latest JSON is final even when parse rejects it. The pay
     * records are consulted only when it is empty, and then only the last one.
     */
    static OctopusTranModel findTransaction(OrderModel order) {
        String latest = order.getLatestThirdPayBusiJson();
        if (!TextUtils.isEmpty(latest))
            return parse(latest);

        List<OrderPayModel> payList = order.getPayRecordList();
        OctopusTranModel octopus = null;
        if (payList != null && !payList.isEmpty()) {
            OrderPayModel pay = payList.get(payList.size() - 1);
            octopus = pay != null ? parse(pay.getBusiJson()) : null;
        }
        return octopus;
    }

    private static OctopusTranModel parse(String busiJson) {
        try {
            JSONObject json = new JSONObject(busiJson);
            // Accepted only for type deduct with octopusType, transactionValue and cardId present.
            // remainingValue is also required unless octopusType is 1. Malformed or null input
            // ends in the catch and yields null.
            return "deduct".equals(json.optString("type"))
                    && json.has("octopusType")
                    && json.has("transactionValue")
                    && json.has("cardId")
                    && (json.optLong("octopusType") == 1
                    || json.has("remainingValue"))
                    ? OctopusTranModel.parse(busiJson)
                    : null;
        } catch (Exception e) {
            return null;
        }
    }

    private android.view.View view;

    void show(Context context, ViewGroup parent, OctopusTranModel octopus, Runnable callback) {
        hide();
        android.view.View content = LayoutInflater.from(context)
                .inflate(R.layout.presentation_octopus_settlement, parent, false);
        this.view = content;
        android.view.View card = content.findViewById(R.id.octopusSettlementCard);
        float density = context.getResources().getDisplayMetrics().density;
        int width = parent.getWidth() > 0 ? parent.getWidth()
                : context.getResources().getDisplayMetrics().widthPixels;
        // The card is capped at 520dp and at the available width minus 48dp, and never goes below
        // 1px. For example, density 2 and width 1080 give min(1040, 984) = 984px.
        int maxWidth = Math.max(1, width - (int) (48 * density));
        ViewGroup.LayoutParams params = card.getLayoutParams();
        params.width = Math.min((int) (520 * density), maxWidth);
        set(R.id.octopusDeductedTv, "-" + money(Math.abs(octopus.transactionValue)));
        // Any octopusType other than 1 shows the remaining-value row. This matches parse, which
        // guarantees remainingValue only in that case.
        boolean manualRecharged = octopus.octopusType != 1;
        content.findViewById(R.id.octopusRemainingRow)
                .setVisibility(manualRecharged ? android.view.View.VISIBLE : android.view.View.GONE);
        if (manualRecharged)
            set(R.id.octopusRemainingTv, money(octopus.remainingValue));

        boolean discounted = octopus.discountAmount != 0 || !TextUtils.isEmpty(octopus.schemeId);
        content.findViewById(R.id.octopusDiscountDetails)
                .setVisibility(discounted ? android.view.View.VISIBLE : android.view.View.GONE);
        if (discounted) {
            set(R.id.octopusTotalTv, money(Math.abs(octopus.transactionValue) + Math.abs(octopus.discountAmount)));
            set(R.id.octopusDiscountTv, "-" + money(Math.abs(octopus.discountAmount)));
            // Index 1 is used for Chinese and 0 otherwise. If that entry is missing or empty, the
            // first entry is shown, so a list holding only A still shows A under Chinese.
            int idx = I18nUtils.isChineseLocale() ? 1 : 0;
            String schemeName = octopus.schemeName.size() > idx ? octopus.schemeName.get(idx) : "";
            if (TextUtils.isEmpty(schemeName) && !octopus.schemeName.isEmpty())
                schemeName = octopus.schemeName.get(0);
            set(R.id.octopusSchemeTv, schemeName);
        }
        content.findViewById(R.id.confirmBtn).setOnClickListener(v -> {
            hide();
            callback.run();
        });
        parent.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void set(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    private static String money(long value) {
        // Values are in tenths, so 125 becomes $12.5. Locale.ENGLISH keeps the decimal separator a
        // dot.
        return String.format(Locale.ENGLISH, "$%.1f", value / 10d);
    }

    void hide() {
        // Does nothing when no overlay is showing, so show can call it unconditionally.
        if (view == null)
            return;

        ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }
}
