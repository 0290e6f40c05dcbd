/*
 * Generic list picker. initView adds one TextView row per item, with text from the listener's
 * getItemText, and selectPos holds the highlighted row. Tapping a row moves selectPos and repaints
 * the rows via refreshRows; confirm dismisses and reports the position and the item.
 */
package com.talvatia.pay.saas.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.utils.AppInfoUtils;

import java.util.List;

/**
 * Picks one row of a list: tap a row, then confirm. Confirm with no row chosen keeps it open.
 */
public class SelectListDialog<T> extends BaseDialogFragment {
    private final String title;
    private final List<T> items;
    private final OnSelectListListener<T> listener;
    /**
     * Starts at the caller's position, which may be out of range, such as -1, meaning nothing is
     * highlighted.
     */
    private int selectPos;

    public SelectListDialog(String title, int selectPos, List<T> items, OnSelectListListener<T> listener) {
        this.title = title;
        this.selectPos = selectPos;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected int contentViewId() {
        return R.layout.dialog_select_list_layout;
    }

    @Override
    protected void initView() {
        TextView titleTv = findViewById(R.id.selectTitleTv);
        titleTv.setText(title);
        LinearLayout listLayout = findViewById(R.id.selectListLayout);
        // Rows are 48dp tall, converted to pixels once for all rows.
        int rowHeight = AppInfoUtils.dipToPx(48);
        for (int i = 0; i < items.size(); i++) {
            TextView row = new TextView(getContext());
            row.setText(listener.getItemText(items.get(i)));
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setTextColor(getResources().getColor(R.color.print_text, null));
            // Copy of i for the click lambda, which needs an effectively final value.
            int position = i;
            row.setOnClickListener(v -> {
                selectPos = position;
                refreshRows(listLayout);
            });
            listLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        refreshRows(listLayout);
        findViewById(R.id.selectCancelBtn).setOnClickListener(v -> dismiss());
        findViewById(R.id.selectConfirmBtn).setOnClickListener(v -> {
            // Guards an out-of-range selectPos, such as the initial -1 with 3 items, so items.get
            // is never called with it.
            if (selectPos < 0 || selectPos >= items.size()) {
                return;
            }
            dismiss();
            listener.onSelectConfirm(selectPos, items.get(selectPos));
        });
    }

    /**
     * Paints the child at selectPos with print_row_selected and clears every other child, so each
     * tap moves the single highlight.
     */
    private void refreshRows(LinearLayout listLayout) {
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View row = listLayout.getChildAt(i);
            row.setBackgroundResource(i == selectPos ? R.color.print_row_selected : android.R.color.transparent);
        }
    }

    public interface OnSelectListListener<T> {
        void onSelectConfirm(int selectPos, T item);

        String getItemText(T item);
    }
}
