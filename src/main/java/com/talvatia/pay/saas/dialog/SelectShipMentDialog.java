/*
 * Shipment source picker listing a translated no-shop entry followed by the given shops, each
 * shown by its toString in ChooseListDialog.
 */
package com.talvatia.pay.saas.dialog;

import android.content.Context;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.model.ShopInfoModel;
import com.talvatia.pay.translate.I18nUtils;

import java.util.ArrayList;
import java.util.List;

/** Picks the shop a shipment goes out from, or none (reported as null). */
public class SelectShipMentDialog extends ChooseListDialog {

    public interface SelectShopListener {
        void selectShop(ShopInfoModel shopInfoModel);
    }

    public SelectShipMentDialog(Context context, List<ShopInfoModel> shops, SelectShopListener listener) {
        super(context);
        List<Object> entries = new ArrayList<>();
        // The no-shop string is entry 0, so the shops start at position 1.
        entries.add(I18nUtils.getString(R.string.shipment_no_shop));
        entries.addAll(shops);
        setTitle(I18nUtils.getString(R.string.select_shipment_shop_title));
        setChooseList(entries);
        setListener((dialog, confirm, infos) -> {
            if (!infos.isEmpty()) {
                dialog.dismiss();
                Object chosen = infos.get(0);
                // Only ShopInfoModel entries are shops; the no-shop string maps to null.
                listener.selectShop(chosen instanceof ShopInfoModel ? (ShopInfoModel) chosen : null);
            }
        });
    }
}
