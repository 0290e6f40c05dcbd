/*
 * One cart line holding its product and, once ordered, the matching order line. It also keeps the
 * quantity, the amount paid after discounts in fen and a tick for group selection, with Lombok
 * supplying the accessors.
 */
package com.talvatia.pay.saas.model;

import com.talvatia.pay.saas.jarmodel.OrderProductModel;

import lombok.Getter;
import lombok.Setter;

/**
 * 购物车商品行：未下单时只有 productModel，已下单行带 orderProductModel
 */
@Getter
@Setter
public class CartProductModel {
    /** 分组选择中是否勾选 */
    public boolean checked;
    private ProductModel productModel;
    private OrderProductModel orderProductModel;
    /** 数量（称重商品为重量） */
    private double count;
    /** 优惠后实收（分） */
    private long currentGoodsPayAmt;

    public CartProductModel() {
    }
}
