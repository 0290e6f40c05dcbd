/*
 * Groups cart lines under one top category. cartList starts empty so lines can be added right
 * away, and the no-argument constructor leaves typeModel null.
 */
package com.talvatia.pay.saas.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 按一级分类分组的购物车商品
 */
@Getter
@Setter
public class TypeGroupProductListModel {
    private ProductTypeModel typeModel;
    public List<CartProductModel> cartList = new ArrayList<>();

    public TypeGroupProductListModel() {
    }

    public TypeGroupProductListModel(ProductTypeModel typeModel) {
        this.typeModel = typeModel;
    }
}
