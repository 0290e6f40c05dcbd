/*
 * Return destination picker: two translated labels, with the choice reported as a boolean.
 */
package com.talvatia.pay.saas.dialog;

import android.content.Context;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.translate.I18nUtils;

import java.util.Arrays;
import java.util.List;

/** Picks where goods are returned: to a shop or to the supplier. */
public class SelectReturnPlaceDialog extends ChooseListDialog {

    public interface SelectPlaceListener {
        void selectReturnPlace(boolean isToShop);
    }

    public SelectReturnPlaceDialog(Context context, SelectPlaceListener listener) {
        super(context);
        String toShop = I18nUtils.getString(R.string.return_to_shop);
        List<String> labels = Arrays.asList(toShop, I18nUtils.getString(R.string.return_to_supplier));
        setTitle(I18nUtils.getString(R.string.select_return_place_title));
        setChooseList(labels);
        setListener((dialog, confirm, infos) -> {
            if (!infos.isEmpty()) {
                dialog.dismiss();
                // The chosen entry is compared with the shop label, so the other choice, the
                // supplier, reports false; with nothing checked, the dialog stays open.
                listener.selectReturnPlace(toShop.equals(infos.get(0)));
            }
        });
    }
}
