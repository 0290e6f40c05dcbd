/*
 * Payment settings screen that routes PaymentConfigView's actions to a channel settings dialog or
 * to a real test payment. While the settings dialog or a test confirmation is open, the view's
 * operations are locked. The lock is released when a "paymentConfigChanged" fragment result
 * arrives, when the confirmation is dismissed, or when the test pay callback returns.
 * onDestroyView cancels any running test pay and detaches the listener.
 */
package com.talvatia.pay.saas.fragment.config;

import android.os.Handler;
import android.os.Looper;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.dialog.AlertDialog;
import com.talvatia.pay.saas.dialog.DialogUtils;
import com.talvatia.pay.saas.dialog.PayPosSettingDialog;
import com.talvatia.pay.saas.fragment.BaseFragment;
import com.talvatia.pay.saas.model.PosSettingModel;
import com.talvatia.pay.saas.thirdPay.ThirdOrderPayManager;
import com.talvatia.pay.saas.thirdPay.ThirdPayEnum;
import com.talvatia.pay.saas.thirdPay.ThirdPayMethod;
import com.talvatia.pay.saas.utils.AppInfoUtils;
import com.talvatia.pay.saas.views.PaymentConfigView;
import com.talvatia.pay.translate.I18nUtils;

import java.lang.ref.WeakReference;

/**
 * @Description: 设置-支付配置
 */
public class PaymentConfigFragment extends BaseFragment implements PaymentConfigView.OnActionListener {

    private PaymentConfigView paymentView;
    /**
     * Non-null only while a test confirmation is open; guards against opening a second one and is
     * read in onResume to restore the lock.
     */
    private AlertDialog testConfirmation;

    @Override
    protected int contentViewId() {
        return R.layout.fragment_payment_config;
    }

    @Override
    protected void initView() {
        paymentView = (PaymentConfigView) findViewById(R.id.paymentConfigView);
        paymentView.setOnActionListener(this);
        // Bound to the view lifecycle owner, so the listener is dropped with the view; each result
        // unlocks and reloads the view.
        getParentFragmentManager().setFragmentResultListener("paymentConfigChanged", getViewLifecycleOwner(),
                (requestKey, result) -> {
                    unlockOperations();
                    paymentView.reload();
                });
    }

    @Override
    public void changeShow() {
        if (paymentView != null) {
            paymentView.reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paymentView != null) {
            // The lock is recomputed on resume from whether a confirmation or a fragment tagged
            // "PayPosSettingDialog" is still present.
            paymentView.setOperationsLocked(testConfirmation != null
                    || getParentFragmentManager().findFragmentByTag("PayPosSettingDialog") != null);
        }
        changeShow();
    }

    @Override
    public void onSettings(ThirdPayEnum payEnum) {
        // No settings dialog is opened once fragment state is saved or the view is gone.
        if (!isAdded() || getParentFragmentManager().isStateSaved() || paymentView == null) {
            return;
        }
        paymentView.setOperationsLocked(true);
        new PayPosSettingDialog(payEnum, null).show(getMainActivity());
    }

    @Override
    public void onTestPay(ThirdPayEnum payEnum, PosSettingModel posSetting) {
        if (posSetting == null || ThirdOrderPayManager.getInstance().isTestPayInProgress()) {
            return;
        }
        // Channels set to the INTERNET pay method cannot run a standalone test, except Adyen.
        if (posSetting.payMethod == ThirdPayMethod.INTERNET.method && payEnum != ThirdPayEnum.THIRD_ADYEN) {
            toast(R.string.ci_tong_dao_zan_bu_zhi_chi_du_li_yun_zhi_fu_ce_shi_qing_zai_ye_wu_shou_kuan_liu_cheng_zhong_yan_zheng);
            return;
        }
        if (!isAdded() || paymentView == null || testConfirmation != null) {
            return;
        }
        String amountText = PayPosSettingDialog.getTestPayAmountText(posSetting);
        paymentView.setOperationsLocked(true);
        testConfirmation = DialogUtils.showWarnDialog(getMainActivity(), getString(R.string.ce_shi_zhi_fu),
                I18nUtils.getString(R.string.tong_guo_yis_fa_qi_ers_de_zhen_shi_ce_shi_jiao_yi_zhi_fu_cheng_gong_hou_qing_chu_li_tui_kuan,
                        payEnum.name, amountText),
                (dialog, which) -> unlockOperations(), (dialog, which) -> {
                    if (!isAdded() || paymentView == null) {
                        dialog.dismiss();
                        return;
                    }
                    // The callback holds only a weak reference to the view and posts to the main
                    // looper, so it runs on the UI thread and does nothing once the view has been
                    // collected.
                    WeakReference<PaymentConfigView> viewRef = new WeakReference<>(paymentView);
                    ThirdOrderPayManager.getInstance().testPay(getMainActivity(), payEnum, (action, enums, payCallBack) -> {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            PaymentConfigView view = viewRef.get();
                            if (view == null) {
                                return;
                            }
                            view.setOperationsLocked(false);
                            view.reload();
                            // The toast appears only while the view is attached; a null callback
                            // result shows the generic failure text.
                            if (view.isAttachedToWindow()) {
                                AppInfoUtils.toast(payCallBack == null ? view.getContext().getString(R.string.failed) : payCallBack.msg);
                            }
                        });
                    });
                    dialog.dismiss();
                });
        // If no dialog came back, the lock is released at once.
        if (testConfirmation == null) {
            unlockOperations();
            return;
        }
        // Every dismissal path clears the guard and unlocks; a second test while one is running is
        // blocked by isTestPayInProgress instead.
        testConfirmation.setOnDismissListener(dialog -> {
            testConfirmation = null;
            unlockOperations();
        });
    }

    private void unlockOperations() {
        if (paymentView != null) {
            paymentView.setOperationsLocked(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view reference is dropped so no test pay result targets this
        // fragment after it loses its view.
        ThirdOrderPayManager.getInstance().cancelTestPay();
        if (testConfirmation != null) {
            testConfirmation.dismiss();
        }
        testConfirmation = null;
        if (paymentView != null) {
            paymentView.setOnActionListener(null);
        }
        paymentView = null;
        super.onDestroyView();
    }
}
