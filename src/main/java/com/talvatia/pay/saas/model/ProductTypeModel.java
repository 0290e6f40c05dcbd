/*
 * A product category with its parent id, where 0 marks a top category; the main-language name is
 * just typeName.
 */
package com.talvatia.pay.saas.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 商品分类；pid 为父分类 id，顶级分类为 0
 */
@Getter
@Setter
public class ProductTypeModel {
    private long typeId;
    private String typeName;
    private long pid;

    public ProductTypeModel() {
    }

    public String getTypeNameMainLanguage() {
        return typeName;
    }
}
