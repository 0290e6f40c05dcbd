/*
 * Checks the JSON that KdsOrderMsg writes for order updates built from an OrderModel, a list of
 * MealOrderInfoModel, or a KDSFinshDishModel, and how versions held in the static
 * KdsOrderVersionStore appear in it. Versions are read when toJson runs, not when the message is
 * built: the first message only gains a version after raise is called.
 */
package com.talvatia.pay.saas.model.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talvatia.pay.kds.KDSFinshDishModel;
import com.talvatia.pay.kds.KdsOrderVersionStore;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.server.model.MealOrderInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KdsOrderMsgTest {

    @Test
    public void ordersCarryTheirStoredVersion() throws Exception {
        OrderModel order = new OrderModel();
        order.setOrderNo(1024001);
        order.setOrderState("2");
        order.setIsMealOrder("0");
        KdsOrderMsg msg = KdsOrderMsg.getOrderUpdateMsg(order, null);
        // Before any raise, the message has no version field at all, rather than a zero.
        assertFalse("no version stored yet", new JSONObject(msg.toJson(new JSONObject())).has("version"));

        // After these two raises, order 1024001 reads version 2 and third order MT8811 reads
        // version 1, as asserted below.
        KdsOrderVersionStore.raise(7, "MT8811");
        KdsOrderVersionStore.raise(1024001, null);
        JSONObject json = new JSONObject(msg.toJson(new JSONObject()));
        // The message id is "order-" followed by the message's time.
        assertEquals("order-" + msg.time, json.getString("msgId"));
        assertEquals(1, json.getInt("type"));
        assertEquals(msg.time, json.getLong("time"));
        assertEquals("2", json.getString("orderSt"));
        assertEquals("0", json.getString("isMealOrder"));
        assertEquals(1024001, json.getLong("orderNo"));
        // With no third order number, that field is omitted and the key falls back to the order
        // number as text.
        assertFalse(json.has("thirdOrderNo"));
        assertEquals("1024001", json.getString("orderKey"));
        assertEquals(2, json.getLong("version"));

        MealOrderInfoModel stored = new MealOrderInfoModel();
        stored.setThirdOrderNo("MT8811");
        stored.setOrderState("3");
        MealOrderInfoModel unstored = new MealOrderInfoModel();
        unstored.setThirdOrderNo("MT8812");
        // Only the stored third order carries a version. The unstored one stays in the list
        // without a version field.
        JSONArray list = new JSONObject(KdsOrderMsg.getOrderUpdateMsg(Arrays.asList(stored, unstored))
                .toJson(new JSONObject())).getJSONArray("orderList");
        assertEquals(2, list.length());
        assertEquals("MT8811", list.getJSONObject(0).getString("orderKey"));
        assertEquals(1, list.getJSONObject(0).getLong("version"));
        assertEquals("3", list.getJSONObject(0).getString("orderSt"));
        assertFalse(list.getJSONObject(1).has("version"));

        KDSFinshDishModel dish = new KDSFinshDishModel();
        dish.setOrderNo(50);
        JSONObject dishJson = new JSONObject(KdsOrderMsg.getOrderUpdateMsg(dish).toJson(new JSONObject()));
        assertEquals(50, dishJson.getLong("orderNo"));
        // Order 50 gets no orderKey, and toJson with a null object returns an empty string.
        assertFalse("order 50 has no key", dishJson.has("orderKey"));
        assertEquals("", msg.toJson(null));
    }
}
