/*
 * Tests OctopusSettlementView. findTransaction takes an Octopus transaction from an order's latest
 * third-party pay JSON or, when that is absent, from its pay records, and show inflates the
 * settlement panel into a parent view. Only some parsed JSON counts as a receipt, and the panel
 * hides rows whose data is missing.
 */
package com.talvatia.pay.saas.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.jarmodel.OrderPayModel;
import com.talvatia.pay.saas.thirdpaymodel.OctopusTranModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OctopusSettlementViewTest {
    /**
     * A type 2 deduction with a card id and a remaining value. The cases below each drop or change
     * one of these fields.
     */
    private static final String COMPLETE = "{\"type\":\"deduct\",\"octopusType\":2,\"transactionValue\":-125,\"cardId\":\"8123\",\"remainingValue\":873}";

    @Test
    public void onlyACompleteDeductionIsAReceipt() {
        // Type 1 is accepted without a remaining value, but type 2 is not. A refund, a missing
        // card id or invalid JSON each give null.
        assertNotNull(find(COMPLETE));
        assertNotNull(find("{\"type\":\"deduct\",\"octopusType\":1,\"transactionValue\":-125,\"cardId\":\"8123\"}"));
        assertNull(find("{\"type\":\"deduct\",\"octopusType\":2,\"transactionValue\":-125,\"cardId\":\"8123\"}"));
        assertNull(find("{\"type\":\"refund\",\"octopusType\":2,\"transactionValue\":-125,\"cardId\":\"8123\",\"remainingValue\":873}"));
        assertNull(find("{\"type\":\"deduct\",\"octopusType\":2,\"transactionValue\":-125,\"remainingValue\":873}"));
        assertNull(find("not json"));
    }

    @Test
    public void theLatestJsonWinsAndOnlyTheLastPayRecordIsReadWithoutIt() {
        OrderModel order = new OrderModel();
        // With no latest JSON, only the last pay record is read, so a complete record followed by
        // an empty one finds nothing.
        order.setPayRecordList(Arrays.asList(pay(COMPLETE), pay("")));
        assertNull(OctopusSettlementView.findTransaction(order));
        order.setPayRecordList(Arrays.asList(pay(""), pay(COMPLETE)));
        assertNotNull(OctopusSettlementView.findTransaction(order));
        // Once the latest JSON is set, it is used even when incomplete and hides the complete pay
        // record.
        order.setLatestThirdPayBusiJson("{\"type\":\"deduct\"}");
        assertNull(OctopusSettlementView.findTransaction(order));
    }

    @Test
    public void aCardWithoutRemainingValueOrDiscountShowsNeitherRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // A transaction value of 80 shows as -$8.0, a tenth of the value with a minus sign. With
        // no remaining value and no discount, both of those rows are hidden.
        OctopusTranModel octopus = OctopusTranModel.parse("{\"type\":\"deduct\",\"octopusType\":1,\"transactionValue\":80,\"cardId\":\"8123\"}");
        new OctopusSettlementView().show(activity, parent, octopus, () -> {
        });

        assertEquals("-$8.0", ((android.widget.TextView) parent.findViewById(R.id.octopusDeductedTv)).getText().toString());
        assertEquals(View.GONE, parent.findViewById(R.id.octopusRemainingRow).getVisibility());
        assertEquals(View.GONE, parent.findViewById(R.id.octopusDiscountDetails).getVisibility());
    }

    /**
     * Builds an order that holds only the given latest pay JSON and no pay records.
     */
    private static OctopusTranModel find(String latestJson) {
        OrderModel order = new OrderModel();
        order.setLatestThirdPayBusiJson(latestJson);
        return OctopusSettlementView.findTransaction(order);
    }

    private static OrderPayModel pay(String busiJson) {
        OrderPayModel pay = new OrderPayModel();
        pay.setBusiJson(busiJson);
        return pay;
    }
}
