/*
 * Starts the goods-ordering screen, passing the shop id, the book and a saved draft as extras
 * under the keys declared here.
 */
package com.talvatia.pay.saas.activity;

import android.content.Context;
import android.content.Intent;

import com.talvatia.pay.saas.model.BookModel;
import com.talvatia.pay.saas.model.CacheStockData;

/** Ordering goods (订货) from a warehouse shop, or resuming a saved draft. */
public class BookProductActivity extends PlainScreenActivity {

    public static final String EXTRA_SHOP_ID = "shopId";
    public static final String EXTRA_BOOK = "book";
    public static final String EXTRA_CACHE = "cache";

    /**
     * BookModel and CacheStockData go through putExtra, so each must be Parcelable or
     * Serializable.
     */
    public static void toThere(Context context, long shopId, BookModel book, CacheStockData cache) {
        Intent intent = new Intent(context, BookProductActivity.class);
        intent.putExtra(EXTRA_SHOP_ID, shopId);
        intent.putExtra(EXTRA_BOOK, book);
        intent.putExtra(EXTRA_CACHE, cache);
        context.startActivity(intent);
    }
}
