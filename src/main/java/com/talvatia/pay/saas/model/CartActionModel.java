/*
 * A plain holder pairing a cart action button's key with its label; the constructor sets both, and
 * Lombok setters can change them later.
 */
package com.talvatia.pay.saas.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 购物车操作按钮：key 用于保存顺序，name 为显示文字
 */
@Getter
@Setter
public class CartActionModel {
    private String key;
    private String name;

    public CartActionModel(String key, String name) {
        this.key = key;
        this.name = name;
    }
}
