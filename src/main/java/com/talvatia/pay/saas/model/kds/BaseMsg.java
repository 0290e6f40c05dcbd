package com.talvatia.pay.saas.model.kds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message to the KDS screens: its type, id and creation time; a subclass adds its data.
 */
public abstract class BaseMsg {
    public int type;
    public String msgId;
    public long time = System.currentTimeMillis();

    /** Adds the base fields to obj and returns its text. */
    public String toJson(JSONObject obj) {
        try {
            obj.put("type", type);
            obj.put("time", time);
        } catch (JSONException ignored) {
        }
        return obj.toString();
    }

    protected void putOrderData(JSONObject obj) {
    }
}
