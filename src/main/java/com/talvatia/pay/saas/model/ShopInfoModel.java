package com.talvatia.pay.saas.model;

import java.io.Serializable;

import lombok.Data;

/** A shop from the cloud list: a warehouse shop or a wholesale customer. */
@Data
public class ShopInfoModel implements Serializable {
    private Long shopId;
    private String shopName;

    /** Lists show a shop by its name. */
    @Override
    public String toString() {
        return shopName;
    }
}
