package com.talvatia.saas.order.client.itemDis.bargain.multi;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One multi-item bargain activity (多件折扣): any disStartNumber of its goods for goodsTotalDisAmt.
 */
@Getter
@Setter
public class MultiBargainDisParamData {
    private long promotionId;
    private String promotionName;
    private String promotionType;
    /** N of "any N for X"; above 0. */
    private double disStartNumber;
    /** X, in fen. */
    private long goodsTotalDisAmt;
    /** Goods ids of the activity. */
    private List<Long> goodsIdList;
}
