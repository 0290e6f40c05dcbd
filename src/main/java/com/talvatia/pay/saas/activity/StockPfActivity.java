/*
 * Starts the wholesale screen with a customer shop and a book as intent extras. The screen itself
 * only shows its title.
 */
package com.talvatia.pay.saas.activity;

import android.content.Context;
import android.content.Intent;

import com.talvatia.pay.saas.model.BookModel;
import com.talvatia.pay.saas.model.ShopInfoModel;

/** Wholesale (批发) to a customer. */
public class StockPfActivity extends PlainScreenActivity {

    public static final String EXTRA_CUSTOMER = "customer";
    public static final String EXTRA_BOOK = "book";

    /**
     * The receiving screen reads both models back under EXTRA_CUSTOMER and EXTRA_BOOK.
     */
    public static void toThere(Context context, ShopInfoModel customer, BookModel book) {
        Intent intent = new Intent(context, StockPfActivity.class);
        intent.putExtra(EXTRA_CUSTOMER, customer);
        intent.putExtra(EXTRA_BOOK, book);
        context.startActivity(intent);
    }
}
