/*
 * Links one goods id to one category id. The two-argument constructor fills both ids, while the
 * empty constructor leaves them at 0.
 */
package com.talvatia.pay.saas.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 商品与分类的绑定
 */
@Getter
@Setter
public class TypeBindProductModel {
    private long goodsId;
    private long typeId;

    public TypeBindProductModel() {
    }

    public TypeBindProductModel(long goodsId, long typeId) {
        this.goodsId = goodsId;
        this.typeId = typeId;
    }
}
