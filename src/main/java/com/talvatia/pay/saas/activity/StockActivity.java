/*
 * Starts the stock screen with a type code and a to-shop flag as intent extras, and otherwise
 * shows only the title.
 */
package com.talvatia.pay.saas.activity;

import android.content.Context;
import android.content.Intent;

/** Stock in (no type), return (type "02") or transfer (type "03"). */
public class StockActivity extends PlainScreenActivity {

    public static final String EXTRA_TO_SHOP = "isToShop";

    /**
     * Pass type as null for plain stock in; the flag is stored as a boolean extra.
     */
    public static void toThere(Context context, String type, boolean isToShop) {
        Intent intent = new Intent(context, StockActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TO_SHOP, isToShop);
        context.startActivity(intent);
    }
}
