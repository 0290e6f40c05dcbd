/*
 * Builds order-status messages of type 1 for a KDS peer and turns them into JSON. The three static
 * factories fill either one message from an order, a meal order or a finished-dish model, or a
 * wrapper whose orderList holds one child per meal order. toJson stamps a msgId, then writes
 * either the wrapper's list or the message's own fields. Each order entry also looks up its stored
 * KDS version in the local SQLite store, and the base class finishes the JSON.
 */
package com.talvatia.pay.saas.model.kds;

import android.text.TextUtils;

import com.talvatia.pay.kds.KDSFinshDishModel;
import com.talvatia.pay.kds.KdsOrderVersionModel;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.server.model.MealOrderInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class KdsOrderMsg extends BaseMsg {

    public String isMealOrder;
    public long orderNo;
    public String thirdOrderNo;
    public String orderSt;

    /**
     * KDS 订单版本信息，取自本端数据库的 Kds 版本表
     */
    public String orderKey;
    /**
     * Zero until fillKdsVersion finds a positive stored version. It is set together with orderKey
     * as a side effect of serialising.
     */
    public long version;

    /**
     * 订单最新状态列表
     */
    public List<KdsOrderMsg> orderList;

    public KdsOrderMsg() {
        this.type = 1;
    }

    /**
     * 订单状态更新
     */
    public static KdsOrderMsg getOrderUpdateMsg(OrderModel order, MealOrderInfoModel mealOrder) {
        // When both arguments are non-null, the meal order wins for orderSt and isMealOrder.
        // orderNo comes only from order, and thirdOrderNo only from mealOrder.
        KdsOrderMsg msg = new KdsOrderMsg();
        msg.type = 1;
        if (order != null) {
            msg.orderNo = order.getOrderNo();
            msg.orderSt = order.getOrderState();
            msg.isMealOrder = order.getIsMealOrder();
        }
        if (mealOrder != null) {
            msg.thirdOrderNo = mealOrder.getThirdOrderNo();
            msg.orderSt = mealOrder.getOrderState();
            msg.isMealOrder = mealOrder.getIsMealOrder();
        }
        return msg;
    }

    /**
     * 订单状态批量更新
     */
    public static KdsOrderMsg getOrderUpdateMsg(List<MealOrderInfoModel> mealOrders) {
        KdsOrderMsg msg = new KdsOrderMsg();
        msg.type = 1;
        // A null or empty list leaves orderList null, so toJson serialises this message's own
        // unset fields instead of an empty array.
        if (mealOrders != null && mealOrders.size() > 0) {
            msg.orderList = new ArrayList<>(mealOrders.size());

            KdsOrderMsg tmp;
            for (MealOrderInfoModel it : mealOrders) {
                // Children carry only the third-party number, state and meal flag, so their
                // orderNo stays 0.
                tmp = new KdsOrderMsg();
                tmp.thirdOrderNo = it.getThirdOrderNo();
                tmp.orderSt = it.getOrderState();
                tmp.isMealOrder = it.getIsMealOrder();
                msg.orderList.add(tmp);
            }
        }
        return msg;
    }

    public static KdsOrderMsg getOrderUpdateMsg(KDSFinshDishModel model) {
        KdsOrderMsg msg = new KdsOrderMsg();
        msg.type = 1;
        if (model != null) {
            msg.orderNo = model.getOrderNo();
            msg.thirdOrderNo = model.getThirdOrderNo();
        }
        return msg;
    }

    @Override
    public String toJson(JSONObject obj) {
        if (obj == null)
            return "";

        try {
            // msgId is rebuilt on every call from the inherited time, e.g. time 42 gives order-42.
            this.msgId = "order-" + this.time;

            obj.put("msgId", this.msgId);

            if (this.type == 1) {
                if (orderList != null) {
                    // 多个订单合并处理
                    JSONArray array = new JSONArray();
                    for (KdsOrderMsg it : orderList) {
                        JSONObject json = new JSONObject();
                        it.putOrderData(json);
                        array.put(json);
                    }
                    obj.put("orderList", array);
                } else {
                    putOrderData(obj);
                }
            }

        } catch (Exception ex) {

        }

        return super.toJson(obj);
    }

    @Override
    protected void putOrderData(JSONObject jsonObject) {
        try {
            jsonObject.put("isMealOrder", isMealOrder);
            jsonObject.put("orderNo", orderNo);
            jsonObject.put("thirdOrderNo", thirdOrderNo);
            jsonObject.put("orderSt", orderSt);

            // Runs last, so orderKey and version are added only after the plain order fields are
            // already written.
            fillKdsVersion(jsonObject);
        } catch (Exception ex) {
        }
    }

    /**
     * 把本端订单在 Kds 版本表里的 version 带给 KDS 端，用于乱序过滤。
     */
    private void fillKdsVersion(JSONObject jsonObject) {
        String key = KdsOrderVersionModel.buildKey(orderNo, thirdOrderNo);
        // Without a key there is no version lookup at all.
        if (TextUtils.isEmpty(key))
            return;
        try {
            long v = SqliteProductManager.getInstance().findKdsOrderVersion(orderNo, thirdOrderNo);
            // A missing or non-positive stored version adds nothing, so the receiver gets no
            // orderKey or version field.
            if (v <= 0)
                return;
            this.orderKey = key;
            this.version = v;
            jsonObject.put("orderKey", key);
            jsonObject.put("version", v);
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        KdsOrderMsg that = (KdsOrderMsg) obj;
        // Order state is ignored, so two updates for the same order numbers compare equal whatever
        // their states. hashCode uses the same three fields to stay consistent.
        return this.type == that.type && this.orderNo == that.orderNo && Objects.equals(thirdOrderNo, that.thirdOrderNo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, orderNo, thirdOrderNo);
    }
}
