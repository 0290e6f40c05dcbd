package com.talvatia.pay.saas.cart;

import com.talvatia.pay.saas.amount.AmtHelps;
import com.talvatia.pay.saas.model.CartProductModel;

/**
 * 购物车金额（分）
 */
public final class CartHelps {

    private CartHelps() {
    }

    /** 优惠前合计：已下单行取订单原价合计，未下单行为（售价+规格加价）× 数量，四舍五入 */
    public static long getTotalAmt(CartProductModel line) {
        if (line.getOrderProductModel() != null) {
            return line.getOrderProductModel().getGoodsTotalAmt();
        }
        if (line.getProductModel() == null) {
            return 0;
        }
        return AmtHelps.goodsTotalAmt(line.getProductModel().getGoodsSpecsPrice(), line.getCount());
    }
}
