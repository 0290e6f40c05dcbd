/*
 * Number entry dialog. initView builds a four-row grid of buttons from KEYS, and each key goes
 * through onKey, which edits text and redraws it; confirm dismisses and hands the final text to
 * the listener. onKey applies each key to a candidate string and keeps it only when isAllowed
 * accepts it under the KeyboardConfig.
 */
package com.talvatia.pay.saas.dialog;

import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.keyboard.KeyboardConfig;
import com.talvatia.pay.saas.keyboard.OnKeyboardListener;

import java.math.BigDecimal;

/**
 * Types a number on an on-screen keypad. A key that would break the config (a point in whole
 * numbers, a third decimal, a value over the maximum) is refused.
 */
public class InputNumDialog extends BaseDialogFragment {
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {".", "0", "DEL"}};
    private final String title;
    private final KeyboardConfig config;
    private final OnKeyboardListener listener;
    private String text;
    private TextView inputTv;

    public InputNumDialog(String title, KeyboardConfig config, String defaultValue, OnKeyboardListener listener) {
        this.title = title;
        this.config = config == null ? new KeyboardConfig() : config;
        this.text = defaultValue == null ? "" : defaultValue;
        this.listener = listener;
        // The on-screen keypad replaces the soft keyboard, so BaseDialogFragment keeps the
        // keyboard hidden.
        isCanKeyBoard = false;
    }

    @Override
    protected int contentViewId() {
        return R.layout.dialog_input_num_layout;
    }

    @Override
    protected void initView() {
        TextView titleTv = findViewById(R.id.inputNumTitleTv);
        titleTv.setText(title);
        inputTv = findViewById(R.id.inputNumTv);
        inputTv.setText(text);
        LinearLayout keypad = findViewById(R.id.inputNumKeypad);
        for (String[] keyRow : KEYS) {
            LinearLayout row = new LinearLayout(getContext());
            for (String key : keyRow) {
                Button button = new Button(getContext());
                button.setText(key.equals("DEL") ? "⌫" : key);
                button.setTag("key_" + key);
                button.setGravity(Gravity.CENTER);
                button.setOnClickListener(v -> onKey(key));
                row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            keypad.addView(row);
        }
        findViewById(R.id.inputNumCancelBtn).setOnClickListener(v -> dismiss());
        findViewById(R.id.inputNumConfirmBtn).setOnClickListener(v -> {
            dismiss();
            // The listener gets text as typed, which can be empty or end in a point.
            listener.onKeyboardConfirm(text);
        });
    }

    private void onKey(String key) {
        if (key.equals("DEL")) {
            text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
        } else {
            // A lone 0 is replaced rather than extended: 0 then 5 gives 5, 0 then 0 stays 0, while
            // 0 then the point key appends the point.
            String next = text.equals("0") && !key.equals(".") ? key : text + key;
            if (isAllowed(next)) {
                text = next;
            }
        }
        inputTv.setText(text);
    }

    private boolean isAllowed(String next) {
        int point = next.indexOf('.');
        // Refused: any point in LONG input, a second point, more than two decimals (1.234 has its
        // point at 1 and length 5, and 5 − 1 = 4 > 3), or a leading point.
        if (point >= 0 && (config.getInputType() == KeyboardConfig.TextInputType.LONG
                || point != next.lastIndexOf('.') || next.length() - point > 3 || point == 0)) {
            return false;
        }
        // A trailing point is not compared yet; the maximum is checked once a digit follows, so
        // with a maximum of 100 the keys 1, 0, 0, 0 stop at 100.
        if (config.getMaxValue() != null && !next.endsWith(".")) {
            return new BigDecimal(next).compareTo(new BigDecimal(config.getMaxValue())) <= 0;
        }
        return true;
    }
}
