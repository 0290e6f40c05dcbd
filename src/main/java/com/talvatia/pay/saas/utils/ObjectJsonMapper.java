package com.talvatia.pay.saas.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class ObjectJsonMapper {

    private static final Gson GSON = new Gson();

    /** Bad JSON gives null. */
    public static <T> T parseJsonObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Gson text of the object ("null" for null); fields in declaration order. */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
