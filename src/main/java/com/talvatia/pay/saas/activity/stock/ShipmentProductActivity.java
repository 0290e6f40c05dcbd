/*
 * Starts the shipment order screen, with an optional source shop id and a book as intent extras.
 */
package com.talvatia.pay.saas.activity.stock;

import android.content.Context;
import android.content.Intent;

import com.talvatia.pay.saas.activity.PlainScreenActivity;
import com.talvatia.pay.saas.model.BookModel;

/** A shipment order (出货单), from a chosen shop or from none. */
public class ShipmentProductActivity extends PlainScreenActivity {

    public static final String EXTRA_SHOP_ID = "shopId";
    public static final String EXTRA_BOOK = "book";

    /**
     * Callers reach the starter as ShipmentProductActivity.Companion.toThere.
     */
    public static final class Companion {
        /**
         * A null shopId, meaning no shop, is stored as given: a Long matches the Serializable
         * overload of putExtra before any unboxing is tried.
         */
        public static void toThere(Context context, Long shopId, BookModel book) {
            Intent intent = new Intent(context, ShipmentProductActivity.class);
            intent.putExtra(EXTRA_SHOP_ID, shopId);
            intent.putExtra(EXTRA_BOOK, book);
            context.startActivity(intent);
        }
    }
}
