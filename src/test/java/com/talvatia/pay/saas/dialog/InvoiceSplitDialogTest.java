/*
 * Builds orders from JSON and checks how InvoiceSplit shares the collected tax across invoice
 * parts, and when InvoiceSplitDialog offers another part. remaining gives the order's amount and
 * tax less every part passed in. allocate gives a part the same share of the remainder's tax as of
 * its amount, rounded half up.
 */
package com.talvatia.pay.saas.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.Gson;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.print.InvoiceSplit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvoiceSplitDialogTest {

    @Test
    public void partsTakeTaxInProportionToTheRemainderAndAlwaysAddUpToTheOrder() {
        InvoiceSplit split = new InvoiceSplit(order(10000, "[{\"taxAmount\":1000,\"taxRefundAmt\":91,\"isCollTax\":\"1\"},"
                + "{\"taxAmount\":500,\"isCollTax\":\"0\"}]"));
        List<InvoiceSplit.Part> parts = new ArrayList<>();
        // Only the entry with isCollTax "1" counts, less its refund: 1000 − 91 = 909; the 500
        // entry adds nothing.
        assertPart(10000, 909, split.remaining(parts));

        parts.add(split.allocate(split.remaining(parts), 3000));
        // 3000 / 10000 × 909 = 272.7, rounded to 273; then 2000 / 7000 × 636 = 181.7, rounded to
        // 182.
        assertPart(3000, 273, parts.get(0));
        parts.add(split.allocate(split.remaining(parts), 2000));
        assertPart(2000, 182, parts.get(1));
        // Parts and remainder add back to the order: 273 + 182 + 454 = 909. Removing the first
        // part returns its 3000 and 273 to the remainder.
        assertPart(5000, 454, split.remaining(parts));

        parts.remove(0);
        assertPart(8000, 727, split.remaining(parts));
        // 100 of (200, 3): a tax of 1.5 rounds up
        assertPart(100, 2, split.allocate(new InvoiceSplit.Part(200, 3), 100));
        // 1 / 10000 × 9 is far below a half, so the part gets no tax.
        assertPart(1, 0, split.allocate(new InvoiceSplit.Part(10000, 9), 1));
    }

    @Test
    public void aRemainderTooSmallForAnotherWholeYuanHidesTheSplitButton() {
        // 101 shows the add button and 100 hides it, so the boundary lies exactly between them.
        assertEquals(View.VISIBLE, splitButtonVisibility(101));
        assertEquals(View.GONE, splitButtonVisibility(100));
    }

    private static int splitButtonVisibility(long payAmount) {
        InvoiceSplitDialog dialog = new InvoiceSplitDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                order(payAmount, "[]"));
        dialog.show();
        return dialog.findViewById(R.id.invoiceSplitAdd).getVisibility();
    }

    private static OrderModel order(long payAmount, String taxInfoList) {
        // Gson fills the order's fields straight from JSON, with the tax list passed in as raw
        // JSON text.
        return new Gson().fromJson("{\"orderNo\":1,\"payAmount\":" + payAmount + ",\"taxInfoList\":" + taxInfoList + "}", OrderModel.class);
    }

    private static void assertPart(long amount, long tax, InvoiceSplit.Part part) {
        assertEquals(amount + "/" + tax, part.amount + "/" + part.tax);
    }
}
