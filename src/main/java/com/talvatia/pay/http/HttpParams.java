package com.talvatia.pay.http;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request parameters in key order, so that a request and its signature are the same each time.
 */
public class HttpParams extends TreeMap<String, Object> {
    public static final String MAC = "mac";

    public boolean enableSign = true;

    /**
     * Puts "mac": the MD5 hex of k1=v1&k2=v2&...&key=signKey over the other parameters in key order.
     */
    public void calcMacSign(String signKey) {
        remove(MAC);
        put(MAC, macOf(this, signKey));
    }

    public static String macOf(Map<String, ?> params, String signKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (!MAC.equals(entry.getKey()) && entry.getValue() != null) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(signKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
