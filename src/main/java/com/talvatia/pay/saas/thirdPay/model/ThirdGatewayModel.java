/*
 * Immutable tender-selector entry pairing a key, icon and name with the typed object the entry
 * selects.
 */
package com.talvatia.pay.saas.thirdPay.model;

/**
 * One entry of the tender selector.
 */
public class ThirdGatewayModel<T> {
    public final String key;
    public final String icon;
    public final String name;
    public final T obj;

    public ThirdGatewayModel(String key, String icon, String name, T obj) {
        this.key = key;
        this.icon = icon;
        this.name = name;
        this.obj = obj;
    }
}
