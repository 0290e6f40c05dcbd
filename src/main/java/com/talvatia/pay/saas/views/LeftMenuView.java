/*
 * Builds a vertical menu with one row for each function that LeftMenuSettings.shown returns,
 * followed by a final settings row. Each row's id is its function id, and the click handler maps
 * that id back to the function. refresh rebuilds all rows. The settings row passes refresh as the
 * save callback, so the menu redraws after the dialog saves.
 */
package com.talvatia.pay.saas.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.model.EnumFunctionModel;
import com.talvatia.pay.translate.I18nUtils;

/**
 * The function menu: one row per function the signed-in user may see, in function id order; the
 * row's view id is the function id.
 */
public class LeftMenuView extends LinearLayout {
    public enum LeftMenuType {
        CASHIER, ORDER_LIST, ORDER_CELL, MEMBER, SHIFT
    }

    public interface OnMenuClickListener {
        void onMenuClick(EnumFunctionModel model);
    }

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private OnMenuClickListener onMenuClickListener;

    public LeftMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    public void refresh() {
        // Clearing first lets refresh run again, for example after settings are saved, without
        // duplicating rows.
        removeAllViews();
        SparseArray<EnumFunctionModel> functions = EnumFunctionModel.getAllFunctionsMap();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (EnumFunctionModel model : LeftMenuSettings.shown(functions)) {
            View row = inflater.inflate(R.layout.item_left_menu, this, false);
            // This id is the only link from a row back to its function when it is clicked.
            row.setId(model.getFunctionId());
            row.setBackgroundResource(model.getFunctionBg());
            ((ImageView) row.findViewById(R.id.menuIcon)).setImageResource(model.getFunctionIcon());
            ((TextView) row.findViewById(R.id.menuName)).setText(I18nUtils.getString(model.getFunctionName()));
            TextView badge = row.findViewById(R.id.menuBadge);
            String redNumber = model.getRedNumber();
            badge.setText(redNumber);
            // The badge shows only when there is a red number; null or empty hides it and frees
            // its space.
            badge.setVisibility(redNumber == null || redNumber.isEmpty() ? GONE : VISIBLE);
            row.setOnClickListener(this::onRowClick);
            addView(row);
        }
        View setting = inflater.inflate(R.layout.item_left_menu, this, false);
        setting.setId(R.id.leftMenuSetting);
        ((ImageView) setting.findViewById(R.id.menuIcon)).setImageResource(android.R.drawable.ic_menu_preferences);
        ((TextView) setting.findViewById(R.id.menuName)).setText(R.string.left_menu_setting);
        // The dialog gets the same functions map the rows were built from, and refresh runs again
        // once the user saves.
        setting.setOnClickListener(v -> LeftMenuSettings.open(getContext(), functions, this::refresh));
        addView(setting);
    }

    private void onRowClick(View row) {
        // The settings row has its own click listener, so only function rows reach this lookup; an
        // id that maps to nothing is ignored.
        EnumFunctionModel model = EnumFunctionModel.mappingEnumById(row.getId());
        if (model != null && onMenuClickListener != null) {
            onMenuClickListener.onMenuClick(model);
        }
    }
}
