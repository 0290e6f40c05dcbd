package com.talvatia.pay.saas.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of the app's data models that can be written as JSON.
 */
public class BaseModel implements Serializable {

    public JSONObject toJSONObject() {
        return new JSONObject();
    }
}
