/*
 * Holds one app-wide manager that creates each channel's pay work on first request and runs one
 * test payment at a time. getPayWork builds only a PAX work, loads its settings and caches it in
 * the enum map. testPay reads the channel's stored settings and reuses that cached work. It
 * records the work as testWork and pays the configured test amount, and the pay callback clears
 * testWork before passing the result on. cancelTestPay clears testWork before stopping the work,
 * so the cancelled result the work then reports is dropped by the callback's check.
 * updatePayConfig makes every cached work reload its settings.
 */
package com.talvatia.pay.saas.thirdPay;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.activity.BaseActivity;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.PosSettingModel;
import com.talvatia.pay.saas.thirdPay.model.ThirdPayCallBack;
import com.talvatia.pay.saas.thirdPay.model.ThirdPayParams;
import com.talvatia.pay.saas.thirdPay.work.AbstractHttpPayWork;
import com.talvatia.pay.saas.thirdPay.work.PaxPayWork;
import com.talvatia.pay.translate.I18nUtils;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one pay work per channel (each owns its threads) and runs the settings screen's test pay.
 */
public class ThirdOrderPayManager {
    public static final List<ThirdPayEnum> THIRD_PAY_ENUM_OVERSEAS_LIST = Arrays.asList(
            ThirdPayEnum.THIRD_NONE, ThirdPayEnum.THIRD_PAX, ThirdPayEnum.THIRD_ADYEN, ThirdPayEnum.THIRD_STRIPE);
    public static final List<ThirdPayEnum> THIRD_PAY_ENUM_MAINLAND_LIST = Arrays.asList(
            ThirdPayEnum.THIRD_NONE, ThirdPayEnum.THIRD_YQSH);

    private static final ThirdOrderPayManager INSTANCE = new ThirdOrderPayManager();

    /**
     * Works cached per channel; EnumMap does not synchronize itself, so getPayWork and
     * updatePayConfig lock on the manager.
     */
    private final Map<ThirdPayEnum, AbstractHttpPayWork> works = new EnumMap<>(ThirdPayEnum.class);
    /**
     * The work of the test payment in progress, or null when none runs; set before pay is called
     * and cleared by the callback or by cancelTestPay.
     */
    private AbstractHttpPayWork testWork;

    public static ThirdOrderPayManager getInstance() {
        return INSTANCE;
    }

    /** The channel's work, made once; null for a channel this POS has no terminal work for. */
    public synchronized AbstractHttpPayWork getPayWork(ThirdPayEnum payEnum) {
        AbstractHttpPayWork work = works.get(payEnum);
        // Only PAX gets a work here; every other channel stays unmapped and gets null on each
        // call, so callers must check.
        if (work == null && payEnum == ThirdPayEnum.THIRD_PAX) {
            work = new PaxPayWork();
            // Settings are read once at creation; later changes arrive through updatePayConfig or
            // the reload in testPay.
            work.loadSettingModel();
            works.put(payEnum, work);
        }
        return work;
    }

    public boolean isTestPayInProgress() {
        return testWork != null;
    }

    /**
     * Pays the channel's test amount through its work; the listener gets the user text of the
     * result. Nothing is refunded by itself.
     */
    public void testPay(BaseActivity activity, ThirdPayEnum payEnum, OnThirdPayListener listener) {
        // A second test while one runs is ignored, and its listener gets no callback at all.
        if (testWork != null) {
            return;
        }
        PosSettingModel setting = SqliteProductManager.getInstance().getPosSettingWithThird(payEnum.payId);
        // Without stored settings for the channel's payId, the listener gets a failure with code
        // -100 at once and no work is made.
        if (setting == null) {
            listener.onThirdPay(AbstractHttpPayWork.PayAction.PAY, payEnum, new ThirdPayCallBack(false, "-100",
                    payEnum.name + I18nUtils.getString(R.string.wei_pei_zhi), null, null));
            return;
        }
        AbstractHttpPayWork work = getPayWork(payEnum);
        // Channels other than PAX end here with a failure built from the not_support string.
        if (work == null) {
            listener.onThirdPay(AbstractHttpPayWork.PayAction.PAY, payEnum, new ThirdPayCallBack(false, "-100",
                    payEnum.name + I18nUtils.getString(R.string.not_support), null, null));
            return;
        }
        // Reloads so the test uses the settings stored now, not those read when the work was
        // cached.
        work.loadSettingModel();
        ThirdPayParams params = new ThirdPayParams();
        params.payAmt = setting.getTestAmt();
        // Tests started in different milliseconds get different order numbers.
        params.orderNo = "TEST" + System.currentTimeMillis();
        // Must be set before pay: called on the main thread, the work can deliver its result
        // synchronously, and the callback's check needs testWork already equal to work.
        testWork = work;
        work.pay(params, (action, enums, payCallBack) -> {
            // A result from a work that is no longer the test work, because it was cancelled, is
            // dropped.
            if (testWork != work) {
                return;
            }
            testWork = null;
            if (payCallBack.success) {
                // On success msg becomes the string resource formatted with the terminal's data;
                // failures keep the work's own message.
                payCallBack.msg = I18nUtils.getString(R.string.zhi_fu_cheng_gong_qing_chu_li_tui_kuan, payCallBack.data);
            }
            listener.onThirdPay(action, enums, payCallBack);
        });
    }

    /** Stops a running test pay; its listener hears nothing more. */
    public void cancelTestPay() {
        // testWork is cleared before onStopPay because the stop reports a cancellation through the
        // pay callback; the callback's check then drops it, so the listener hears nothing.
        AbstractHttpPayWork work = testWork;
        if (work != null) {
            testWork = null;
            work.onStopPay();
        }
    }

    /** Makes every work re-read its settings. */
    public synchronized void updatePayConfig() {
        // Only works already created are updated; a work created later loads its settings itself.
        for (AbstractHttpPayWork work : works.values()) {
            work.updateSetting();
        }
    }
}
