package com.talvatia.saas.order.client.itemDis;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A sub-item of a package line. */
@Getter
@Setter
public class ItemPackageDetailData {
    private String orderNo;
    private long goodsId;
    private String goodsName;
    private long goodsPrice;
    private long specExtraPrice;
    private double goodsNumber;
    private double packageNumber;
    private List<String> specDescList;
    private String goodsUnit;
    private long pkgGoodsExtraPrice;
    /** Count of this sub-item in one package. */
    private double pkgGoodsCopies;
    private List<ItemDetailSpecData> pkgSpecList;
}
