package com.talvatia.pay.saas.jarmodel;

import com.talvatia.pay.saas.model.OrderSpecModel;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 订单商品行（或套餐子行），金额单位：分
 */
@Getter
@Setter
public class OrderProductModel {
    private String thirdDetailNo;
    private long goodsId;
    private String goodsName;
    private String productSpecName;
    /** 已退/已删除 */
    private boolean delete;
    private boolean dishPay;
    private boolean productNotPay;
    private boolean packageGoods;
    private boolean weighGoods;
    /** 套餐行：套餐份数；子行：总数量 */
    private double goodsNumber;
    /** 单价（每份套餐），收银折扣前 / 后 */
    private long goodsPrice;
    private long cashierDisPrice;
    /** 收银折扣（百分比），无则为 null */
    private Double cashierDiscount;
    /** 原价合计 */
    private long goodsTotalAmt;
    /** 实收 */
    private long payAmt;
    /** {isPackageGoods, goodsPkgeRelateId, goodsIndex, packageNumber} */
    private String detailJson;
    private List<OrderProductModel> packageDetailList;
    private double pkgGoodsCopies;
    private long pkgGoodsExtraPrice;
    private List<OrderSpecModel> specList;
    private String packageDishMemo;

    public OrderProductModel() {
    }

    public boolean isPackage() {
        return packageGoods;
    }

    /** 无收银折扣时为 NaN */
    public double getCashierDiscount() {
        return cashierDiscount == null ? Double.NaN : cashierDiscount;
    }

    public String getGoodsNameMainLanguage() {
        return goodsName;
    }

    public String getProductSpecNameMainLanguage() {
        return productSpecName == null || productSpecName.isEmpty() ? goodsName : goodsName + "(" + productSpecName + ")";
    }

    public String getPrintProductSpecNameMainLanguage() {
        return getProductSpecNameMainLanguage();
    }
}
