package com.talvatia.pay.saas.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvatia.pay.saas.R;

/**
 * A warning with a title, a message, and cancel / confirm buttons. Cancel runs its listener and
 * closes; confirm runs its listener, which closes the dialog itself.
 */
public class AlertDialog extends BaseDialog {
    private final String title;
    private final String message;
    private final DialogInterface.OnClickListener cancelListener;
    private final DialogInterface.OnClickListener confirmListener;

    public AlertDialog(Context context, String title, String message,
                       DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener confirmListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.cancelListener = cancelListener;
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        setCancelable(false);
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(title);
        titleTv.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.messageTv)).setText(message);
        findViewById(R.id.cancelBtn).setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(this, BUTTON_NEGATIVE);
            }
            dismiss();
        });
        findViewById(R.id.confirmBtn).setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(this, BUTTON_POSITIVE);
            } else {
                dismiss();
            }
        });
    }
}
