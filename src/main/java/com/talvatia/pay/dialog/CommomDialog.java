/*
 * Shows a two-button question dialog set up by chained setters. The setters only store values, and
 * onCreate copies them into the dialog_commom layout when the dialog is first shown, so they must
 * be called before show(). Both buttons call the same listener with the dialog and whether confirm
 * was pressed. Touching outside does not close it.
 */
package com.talvatia.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.dialog.BaseDialog;

/**
 * Question dialog: title, message and two buttons. The buttons report to the OnCloseListener and
 * leave dismissing to it.
 */
public class CommomDialog extends BaseDialog {

    /**
     * confirm is true for the positive button and false for the negative one.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    private final String content;
    private String title;
    private String negativeText;
    private String positiveText;
    private OnCloseListener listener;

    public CommomDialog(Context context, String content) {
        super(context);
        this.content = content;
    }

    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setNegativeButton(String text) {
        this.negativeText = text;
        return this;
    }

    public CommomDialog setPositiveButton(String text) {
        this.positiveText = text;
        return this;
    }

    public CommomDialog setListener(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Ignoring outside touches leaves closing to the buttons' listener.
        setCanceledOnTouchOutside(false);
        TextView titleTv = findViewById(R.id.titleTv);
        titleTv.setText(title);
        // Only a null title hides the row; an empty string still shows an empty row.
        titleTv.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.messageTv)).setText(content);
        TextView cancelBtn = findViewById(R.id.cancelBtn);
        TextView confirmBtn = findViewById(R.id.confirmBtn);
        // A null text keeps the label the layout gives the button.
        if (negativeText != null) {
            cancelBtn.setText(negativeText);
        }
        if (positiveText != null) {
            confirmBtn.setText(positiveText);
        }
        // Neither click dismisses the dialog: the listener has to call dialog.dismiss() itself.
        // The listener must be set before a button is pressed.
        cancelBtn.setOnClickListener(v -> listener.onClick(this, false));
        confirmBtn.setOnClickListener(v -> listener.onClick(this, true));
    }
}
