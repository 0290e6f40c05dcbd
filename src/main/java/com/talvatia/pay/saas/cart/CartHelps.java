/*
 * Cart amount helpers. getTotalAmt gives a line's amount before discounts, in fen.
 * packageItemToParam turns one chosen package option, with the specs selected on it, into the
 * parameter the order request carries.
 */
package com.talvatia.pay.saas.cart;

import com.talvatia.pay.saas.amount.AmtHelps;
import com.talvatia.pay.saas.model.CartProductModel;
import com.talvatia.pay.saas.model.SpecItemModel;
import com.talvatia.pay.saas.params.OrderParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车金额（分）
 */
public final class CartHelps {

    private CartHelps() {
    }

    /** 优惠前合计：已下单行取订单原价合计，未下单行为（售价+规格加价）× 数量，四舍五入 */
    public static long getTotalAmt(CartProductModel line) {
        // An ordered line returns the total recorded in its order, so the current product price
        // has no effect on it.
        if (line.getOrderProductModel() != null) {
            return line.getOrderProductModel().getGoodsTotalAmt();
        }
        // A line with neither an order nor a product counts as zero.
        if (line.getProductModel() == null) {
            return 0;
        }
        // For example, a spec price of 1250 at count 1.5 gives 1875.
        return AmtHelps.goodsTotalAmt(line.getProductModel().getGoodsSpecsPrice(), line.getCount());
    }

    /** 套餐选项行参数（thirdDetailNo 由调用方设置）；所选规格按分组与列表顺序 */
    public static OrderParams.PkgOptionGoodsParams packageItemToParam(long specId, SpecItemModel item) {
        OrderParams.PkgOptionGoodsParams param = new OrderParams.PkgOptionGoodsParams();
        param.setSpecId(specId);
        // goodsId is filled with the spec detail id, and relateId with the row id.
        param.setGoodsId(item.getSpecDetailId());
        param.setRelateId(item.getRowId());
        param.setChangedGoodsId(item.getChangedSpecDetailId());
        param.setCopies(item.count);
        param.setPackageNumber(item.getPackageNumber());
        param.setPkgGoodsExtraPrice(item.getPkgGoodsExtraPrice());
        List<OrderParams.OptionSpecParams> optionSpecs = new ArrayList<>();
        // Without a productModel there is no memo, and the option spec list stays empty but not
        // null.
        if (item.productModel != null) {
            param.setMemo(item.productModel.getPackageDishMemo());
            // getSelectSpecItems must not return null here. Each selected spec becomes one
            // OptionSpecParams, with count and markupType read directly as fields.
            for (List<SpecItemModel> selected : item.productModel.getSelectSpecItems().values()) {
                for (SpecItemModel spec : selected) {
                    OrderParams.OptionSpecParams optionSpec = new OrderParams.OptionSpecParams();
                    optionSpec.setSpecId(spec.getSpecId());
                    optionSpec.setSpecDetailId(spec.getSpecDetailId());
                    optionSpec.setDetailTempId(spec.getDetailTempId());
                    optionSpec.setDetailDesc(spec.getDetailDesc());
                    optionSpec.setBasePrice(spec.getBasePrice());
                    optionSpec.setCount(spec.count);
                    optionSpec.setIsUpPackagePrice(spec.getIsUpPackagePrice());
                    optionSpec.setMarkupType(spec.markupType);
                    optionSpecs.add(optionSpec);
                }
            }
        }
        // The list is set even when empty, so the parameter always carries an option spec list.
        param.setOptionSpecList(optionSpecs);
        return param;
    }
}
