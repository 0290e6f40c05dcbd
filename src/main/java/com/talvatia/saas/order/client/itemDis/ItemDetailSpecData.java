/*
 * Lombok-generated getters and setters over plain spec fields; order lines and package sub-items
 * hold lists of these.
 */
package com.talvatia.saas.order.client.itemDis;

import lombok.Getter;
import lombok.Setter;

/** A spec of an order line. */
@Getter
@Setter
public class ItemDetailSpecData {
    private String specName;
    private String specDetailDesc;
    private long detailExtraPrice;
    private String markupType;
    private long specAddPrice;
}
