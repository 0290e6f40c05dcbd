package com.talvatia.pay.saas.views;

import android.content.Context;
import android.util.SparseArray;

import com.talvatia.pay.saas.dialog.LeftMenuSettingDialog;
import com.talvatia.pay.saas.model.EnumFunctionModel;
import com.talvatia.pay.saas.setting.SSAppConfig;
import com.talvatia.pay.translate.I18nUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Which of the user's functions the left menu shows, and in what order: all of them in id order
 * until the user sets them in LeftMenuSettingDialog, then the checked ones in the order chosen
 * there (kept in the settings by enum name).
 */
final class LeftMenuSettings {

    private LeftMenuSettings() {
    }

    static List<EnumFunctionModel> shown(SparseArray<EnumFunctionModel> functions) {
        List<String> keys = SSAppConfig.getGeneralConfig().getLeftMenuKeys();
        List<EnumFunctionModel> shown = new ArrayList<>();
        if (keys.isEmpty()) {
            for (int i = 0; i < functions.size(); i++) {
                shown.add(functions.valueAt(i));
            }
        }
        for (String key : keys) {
            for (int i = 0; i < functions.size(); i++) {
                if (functions.valueAt(i).name().equals(key)) {
                    shown.add(functions.valueAt(i));
                }
            }
        }
        return shown;
    }

    /** Opens the dialog: CASHIER first and required, then the shown functions, then the hidden ones. */
    static void open(Context context, SparseArray<EnumFunctionModel> functions, Runnable onSaved) {
        List<EnumFunctionModel> shown = shown(functions);
        List<LeftMenuSettingDialog.Item> items = new ArrayList<>();
        items.add(item(EnumFunctionModel.CASHIER, true, true));
        for (EnumFunctionModel model : shown) {
            if (model != EnumFunctionModel.CASHIER) {
                items.add(item(model, true, false));
            }
        }
        for (int i = 0; i < functions.size(); i++) {
            EnumFunctionModel model = functions.valueAt(i);
            if (model != EnumFunctionModel.CASHIER && !shown.contains(model)) {
                items.add(item(model, false, false));
            }
        }
        new LeftMenuSettingDialog(context, items, keys -> {
            SSAppConfig.getGeneralConfig().setLeftMenuKeys(keys);
            onSaved.run();
        }).show();
    }

    private static LeftMenuSettingDialog.Item item(EnumFunctionModel model, boolean checked, boolean required) {
        return new LeftMenuSettingDialog.Item(model.name(), I18nUtils.getString(model.getFunctionName()), checked, required);
    }
}
