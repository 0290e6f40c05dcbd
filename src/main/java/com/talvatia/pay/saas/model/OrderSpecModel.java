/*
 * A plain data row for a spec chosen on an ordered line. It records which spec and detail were
 * chosen, the description, the extra price and the markup settings, with Lombok accessors.
 */
package com.talvatia.pay.saas.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 已下单商品的规格行（同一行重复出现表示数量 +1）
 */
@Getter
@Setter
public class OrderSpecModel {
    private long specId;
    private String specName;
    private int specType;
    private long specDetailId;
    private long detailTempId;
    private String specDetailDesc;
    private long detailExtraPrice;
    private String isUpPackagePrice;
    private int markupType;

    public OrderSpecModel() {
    }
}
