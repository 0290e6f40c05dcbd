package com.talvatia.pay.saas.params;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Parameters of the cloud's order API (amounts in fen).
 */
public class OrderParams {

    /** An update of an ordered line: its new unit prices and its package options. */
    @Getter
    @Setter
    public static class ProductParam {
        private String thirdDetailNo;
        private long goodsPrice;
        private long cashierDisPrice;
        private List<PkgOptionGoodsParams> pkgOptionGoodsList = new ArrayList<>();
        private List<String> removedPackageChildNos = new ArrayList<>();
    }

    /** A package option row; with a thirdDetailNo it updates that child, without it adds one. */
    @Getter
    @Setter
    public static class PkgOptionGoodsParams {
        private String thirdDetailNo;
        private long specId;
        private long goodsId;
        private long relateId;
        private long changedGoodsId;
        private double copies;
        private double packageNumber;
        private long pkgGoodsExtraPrice;
        private String memo;
        private boolean keepPackageSpecs;
        private List<OptionSpecParams> optionSpecList;
    }

    /** A chosen spec detail of a package option. */
    @Getter
    @Setter
    public static class OptionSpecParams {
        private long specId;
        private long specDetailId;
        private long detailTempId;
        private String detailDesc;
        private long basePrice;
        private double count;
        private String isUpPackagePrice;
        private int markupType;
    }
}
