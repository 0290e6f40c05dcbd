/*
 * Builds a horizontal row of four digit-only boxes, each capped at three characters and separated
 * by dot labels. setText splits a dotted string across the boxes, and getText joins them back and
 * range-checks them. Both work through the shared parts array.
 */
package com.talvatia.pay.saas.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.utils.AppInfoUtils;

/**
 * An IPv4 address typed in four number boxes.
 */
public class IPEditView extends LinearLayout {
    /**
     * Holds the four boxes in address order; setText and getText both index it from 0 to 3.
     */
    private final EditText[] parts = new EditText[4];

    public IPEditView(Context context) {
        this(context, null);
    }

    public IPEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < parts.length; i++) {
            // Dots go only before boxes 1 to 3, giving box, dot, box, dot, box, dot, box.
            if (i > 0) {
                TextView dot = new TextView(context);
                dot.setText(".");
                addView(dot);
            }
            parts[i] = new EditText(context);
            parts[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            // Three characters is enough for the largest octet, 255; getText checks the range.
            parts[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            parts[i].setGravity(Gravity.CENTER);
            // Zero width with weight 1 shares the row width equally among the four boxes, while
            // the dots keep their own width.
            addView(parts[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Fills the boxes from a dotted address; anything else clears them.
     */
    public void setText(String ip) {
        // The -1 limit keeps trailing empty parts, so "10.0.0." yields four values with an empty
        // last box, while "10.0.0" yields three and clears every box.
        String[] values = ip == null ? new String[0] : ip.split("\\.", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i].setText(values.length == 4 ? values[i] : "");
        }
    }

    /**
     * The dotted address when all four boxes hold 0-255, else "" (with a toast when showTip).
     */
    public String getText(boolean showTip) {
        StringBuilder ip = new StringBuilder();
        for (EditText part : parts) {
            String value = part.getText().toString().trim();
            // An empty box or a value above 255 rejects the whole address at the first bad box.
            if (TextUtils.isEmpty(value) || Integer.parseInt(value) > 255) {
                if (showTip) {
                    AppInfoUtils.toast(R.string.qing_shu_ru_zheng_que_de_ip);
                }
                return "";
            }
            // Parsing again drops leading zeros, so boxes 192, 168, 001 and 010 give 192.168.1.10.
            ip.append(ip.length() > 0 ? "." : "").append(Integer.parseInt(value));
        }
        return ip.toString();
    }
}
