/*
 * Starts the stocktake screen with the kind of goods to count.
 */
package com.talvatia.pay.saas.activity;

import android.content.Context;
import android.content.Intent;

import com.talvatia.pay.saas.constants.DataConstants;

/** Stocktake (with the kind of goods) or, with type "1", scrap (报损). */
public class CheckActivity extends PlainScreenActivity {

    public static final String EXTRA_SCREEN_PRODUCT = "screen_product";

    /**
     * This method does not set the scrap type named in the class comment.
     */
    public static void toThereForCheck(Context context, DataConstants.SCREEN_PRODUCT screenProduct) {
        Intent intent = new Intent(context, CheckActivity.class);
        intent.putExtra(EXTRA_SCREEN_PRODUCT, screenProduct);
        context.startActivity(intent);
    }
}
