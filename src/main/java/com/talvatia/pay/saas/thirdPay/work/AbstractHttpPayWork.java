package com.talvatia.pay.saas.thirdPay.work;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.talvatia.pay.saas.ActivityManager;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.dialog.AppWaitDialog;
import com.talvatia.pay.saas.dialog.ThirdPayGatewayDialog;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.PosSettingModel;
import com.talvatia.pay.saas.thirdPay.OnThirdPayListener;
import com.talvatia.pay.saas.thirdPay.ThirdPayEnum;
import com.talvatia.pay.saas.thirdPay.model.ThirdPayCallBack;
import com.talvatia.pay.saas.thirdPay.model.ThirdPayParams;
import com.talvatia.pay.translate.I18nUtils;

/**
 * A channel's pay work: the public entries run one operation on the main thread and report its one
 * result to the listener, closing the terminal wait dialog and the loading dialog first.
 */
public abstract class AbstractHttpPayWork {

    public enum PayAction {
        QUERY_POS, PAY, REFUND, DETAIL
    }

    public static final String CODE_CANCELLED = "-1";

    protected String TAG = getClass().getSimpleName();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected PosSettingModel posSettingModel;
    protected ThirdPayParams payParams;
    /** The caller still waiting for a result; null once it has one or the work was stopped. */
    protected volatile OnThirdPayListener onThirdPayListener;
    private PayAction action;
    private AppWaitDialog waitDialog;

    public abstract ThirdPayEnum getType();

    public void loadSettingModel() {
        posSettingModel = SqliteProductManager.getInstance().getPosSettingWithThird(getType().payId);
    }

    public void updateSetting() {
        loadSettingModel();
    }

    protected boolean checkInit() {
        if (posSettingModel == null) {
            notifyError("-100", getType().name + I18nUtils.getString(R.string.wei_pei_zhi));
            return false;
        }
        return true;
    }

    protected abstract void onWorkQueryPos();

    protected abstract void onWorkQuery();

    protected abstract void onWorkPay();

    protected abstract void onWorkRefund();

    protected abstract void onWorkDetail();

    /** Checks the terminal's connection settings. */
    public void queryPos(OnThirdPayListener listener) {
        start(PayAction.QUERY_POS, new ThirdPayParams(), listener, this::onWorkQueryPos);
    }

    public void pay(ThirdPayParams params, OnThirdPayListener listener) {
        start(PayAction.PAY, params, listener, this::onWorkPay);
    }

    /** Refunds payParams.payAmt of the payment payParams.transactionId. */
    public void refund(ThirdPayParams params, OnThirdPayListener listener) {
        start(PayAction.REFUND, params, listener, this::onWorkRefund);
    }

    /** Looks up the payment payParams.transactionId. */
    public void detail(ThirdPayParams params, OnThirdPayListener listener) {
        start(PayAction.DETAIL, params, listener, this::onWorkDetail);
    }

    private void start(PayAction action, ThirdPayParams params, OnThirdPayListener listener, Runnable work) {
        Runnable run = () -> {
            this.action = action;
            this.payParams = params;
            this.onThirdPayListener = listener;
            work.run();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            handler.post(run);
        }
    }

    protected void notifySuccess(String data) {
        deliver(new ThirdPayCallBack(true, "0", null, data, payParams));
    }

    protected void notifyError(String code, String msg) {
        deliver(new ThirdPayCallBack(false, code, msg, null, payParams));
    }

    private void deliver(ThirdPayCallBack callBack) {
        dismissPosWaitDialog();
        ActivityManager.getInstance().dismissDialog();
        OnThirdPayListener listener = onThirdPayListener;
        onThirdPayListener = null;
        if (listener != null) {
            listener.onThirdPay(action, getType(), callBack);
        }
    }

    /** "Finish on the terminal", with a Cancel that stops the work. */
    protected void showPosWaitDialog() {
        Activity top = ActivityManager.getInstance().getTopActivity();
        if (onThirdPayListener == null || !(top instanceof FragmentActivity)
                || ((FragmentActivity) top).getSupportFragmentManager().isStateSaved()) {
            return;
        }
        dismissPosWaitDialog();
        waitDialog = new AppWaitDialog().setParams(new AppWaitDialog.WaitParams()
                        .setTitle(getType().name)
                        .setMessage(I18nUtils.getString(R.string.qing_zai_zhong_duan_shang_wan_cheng_cao_zuo))
                        .setCancelType(AppWaitDialog.CancelType.ALWAYS_SHOW_CANCEL))
                .setOnWaitListener(new AppWaitDialog.OnWaitListener() {
                    @Override
                    public void onFinish(boolean byTimeout) {
                        waitDialog = null;
                        onStopPay();
                    }
                });
        waitDialog.show(((FragmentActivity) top).getSupportFragmentManager(), "AppWaitDialog");
    }

    private void dismissPosWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismissAllowingStateLoss();
            waitDialog = null;
        }
    }

    /**
     * Stops the running operation: closes its dialogs (a tender selector still open included, so no
     * sale starts after the stop) and tells the caller once that it was cancelled.
     */
    public void onStopPay() {
        ThirdPayGatewayDialog.dismissShowing();
        notifyError(CODE_CANCELLED, I18nUtils.getString(R.string.yi_qu_xiao));
    }
}
