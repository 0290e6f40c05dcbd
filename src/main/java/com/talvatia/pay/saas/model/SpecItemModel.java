/*
 * One spec detail or package option, with its price, its row link and, for options, the option's
 * own product. copyNewItemModel makes an independent copy that includes a copied product.
 * loadPkgProductModel attaches a product only while none is set.
 */
package com.talvatia.pay.saas.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 规格明细 / 套餐选项
 */
@Getter
@Setter
public class SpecItemModel {
    /** 份数，或规格明细的数量 */
    public double count;
    /**
     * Public like count and markupType. It stays null until loadPkgProductModel supplies a
     * product.
     */
    public ProductModel productModel;
    public int markupType;

    private long price;
    private long rowId;
    /** 选项商品 id，或规格明细 id */
    private long specDetailId;
    /** 替换前的原商品 id，0 = 无 */
    private long changedSpecDetailId;
    private boolean must;
    private double packageNumber;
    private long pkgGoodsExtraPrice;
    private long specId;
    private long detailTempId;
    private String detailDesc;
    private long basePrice;
    private String isUpPackagePrice;

    public SpecItemModel() {
    }

    /**
     * Only the exact string "1" counts; null or any other value means no package price increase.
     */
    public boolean addUpPackagePrice() {
        return "1".equals(getIsUpPackagePrice());
    }

    /** 复制全部标量（含 count），商品另复制一份 */
    public SpecItemModel copyNewItemModel() {
        // Fields are copied one by one, so a new field must be added here too or copies will lose
        // it.
        SpecItemModel copy = new SpecItemModel();
        copy.count = count;
        copy.markupType = markupType;
        copy.price = price;
        copy.rowId = rowId;
        copy.specDetailId = specDetailId;
        copy.changedSpecDetailId = changedSpecDetailId;
        copy.must = must;
        copy.packageNumber = packageNumber;
        copy.pkgGoodsExtraPrice = pkgGoodsExtraPrice;
        copy.specId = specId;
        copy.detailTempId = detailTempId;
        copy.detailDesc = detailDesc;
        copy.basePrice = basePrice;
        copy.isUpPackagePrice = isUpPackagePrice;
        // The product is deep-copied through ProductModel.copy, so changing the copy's product
        // leaves the original untouched.
        copy.productModel = productModel == null ? null : productModel.copy();
        return copy;
    }

    /** 尚无商品时载入选项商品（含其规格组） */
    public void loadPkgProductModel(ProductModel model) {
        // An existing product is never replaced, and a null argument is ignored.
        if (productModel == null && model != null) {
            productModel = model;
        }
    }
}
