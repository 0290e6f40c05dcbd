package com.talvatia.pay.saas.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.talvatia.pay.saas.ActivityManager;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.listener.Callback;
import com.talvatia.pay.saas.thirdPay.model.ThirdGatewayModel;
import com.talvatia.pay.translate.I18nUtils;

import java.util.List;

/**
 * Lets the user pick one tender of a terminal. A pick calls back (true, null, entry); cancelling,
 * or a list with nothing to pick, calls back (false, "已取消", null).
 */
public class ThirdPayGatewayDialog<T> {
    private static ThirdPayGatewayDialog<?> showing;

    private final List<ThirdGatewayModel<T>> list;
    private Callback<ThirdGatewayModel<T>> callback;
    private AlertDialog dialog;

    public ThirdPayGatewayDialog(List<ThirdGatewayModel<T>> list, Callback<ThirdGatewayModel<T>> callback) {
        this.list = list;
        this.callback = callback;
    }

    /** Shows the list over the activity on top. */
    public void show() {
        Activity top = ActivityManager.getInstance().getTopActivity();
        if (list == null || list.isEmpty() || top == null || top.isFinishing()) {
            finish(false, null);
            return;
        }
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).name;
        }
        dialog = new AlertDialog.Builder(top)
                .setTitle(I18nUtils.getString(R.string.xuan_ze_zhi_fu_fang_shi))
                .setItems(names, (d, which) -> finish(true, list.get(which)))
                .setNegativeButton(I18nUtils.getString(R.string.cancel), (d, which) -> finish(false, null))
                .setOnCancelListener(d -> finish(false, null))
                .create();
        showing = this;
        dialog.show();
    }

    private void finish(boolean success, ThirdGatewayModel<T> model) {
        Callback<ThirdGatewayModel<T>> cb = callback;
        callback = null;
        if (showing == this) {
            showing = null;
        }
        if (cb != null) {
            cb.onCallback(success, success ? null : I18nUtils.getString(R.string.yi_qu_xiao), model);
        }
    }

    /** Closes the selector on screen, if any, without calling back. */
    public static void dismissShowing() {
        ThirdPayGatewayDialog<?> current = showing;
        showing = null;
        if (current != null) {
            current.callback = null;
            if (current.dialog != null) {
                current.dialog.dismiss();
            }
        }
    }
}
