/*
 * Stocktake product filter: three translated labels are listed, and the chosen label is mapped
 * back to the SCREEN_PRODUCT at the same index of kinds.
 */
package com.talvatia.pay.saas.dialog;

import android.content.Context;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.constants.DataConstants;
import com.talvatia.pay.translate.I18nUtils;

import java.util.Arrays;
import java.util.List;

/** Picks the kind of goods to count in a stocktake. */
public class SelectCheckProductDialog extends ChooseListDialog {

    public interface SelectProductListener {
        void selectProductType(DataConstants.SCREEN_PRODUCT screen_product);
    }

    public SelectCheckProductDialog(Context context, SelectProductListener listener) {
        super(context);
        // kinds and labels are parallel (index 1 of each is MARERIAL), so both lists must keep the
        // same order.
        DataConstants.SCREEN_PRODUCT[] kinds = {DataConstants.SCREEN_PRODUCT.ALL,
                DataConstants.SCREEN_PRODUCT.MARERIAL, DataConstants.SCREEN_PRODUCT.NO_MARERIAL};
        List<String> labels = Arrays.asList(I18nUtils.getString(R.string.screen_product_all),
                I18nUtils.getString(R.string.screen_product_marerial), I18nUtils.getString(R.string.screen_product_no_marerial));
        setTitle(I18nUtils.getString(R.string.select_check_product_title));
        setChooseList(labels);
        setListener((dialog, confirm, infos) -> {
            // Confirm with nothing checked gives an empty list, so the dialog stays open; a choice
            // closes it before the listener runs.
            if (!infos.isEmpty()) {
                dialog.dismiss();
                listener.selectProductType(kinds[labels.indexOf(infos.get(0))]);
            }
        });
    }
}
