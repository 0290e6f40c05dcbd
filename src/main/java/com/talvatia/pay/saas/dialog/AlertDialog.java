package com.talvatia.pay.saas.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.talvatia.pay.dialog.CommomDialog;

/**
 * A warning with a title, a message, and cancel / confirm buttons. Cancel runs its listener and
 * closes; confirm runs its listener, which closes the dialog itself.
 */
public class AlertDialog extends CommomDialog {

    public AlertDialog(Context context, String title, String message,
                       DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        super(context, message);
        setTitle(title);
        setCancelable(false);
        setListener((dialog, confirm) -> {
            DialogInterface.OnClickListener listener = confirm ? confirmListener : cancelListener;
            if (listener != null) {
                listener.onClick(this, confirm ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
            }
            if (!confirm || listener == null) {
                dismiss();
            }
        });
    }
}
