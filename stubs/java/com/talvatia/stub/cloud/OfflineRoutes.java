/*
 * The cloud stand-in's order routes used by the offline server: an order's detail and the update
 * of an ordered package line's options, applied to the stand-in's copy of the orders
 * (stubs/data/offline_orders.json, kept in memory per server).
 */
package com.talvatia.stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.jarmodel.OrderProductModel;
import com.talvatia.pay.saas.model.OrderSpecModel;
import com.talvatia.pay.saas.model.ProductModel;
import com.talvatia.pay.saas.params.OrderParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineRoutes {
    private static final Gson GSON = new Gson();

    static void register(CloudServer s) {
        List<OrderModel> orders = CloudServer.data("offline_orders.json", new TypeToken<List<OrderModel>>() {
        }.getType());
        s.route("/order/detail", form -> findOrder(orders, form));
        s.route("/order/editPackageSelection", form -> {
            synchronized (orders) {
                OrderModel order = findOrder(orders, form);
                applyProductParam(order, GSON.fromJson(form.get("productParam"), OrderParams.ProductParam.class));
                return order;
            }
        });
    }

    private static OrderModel findOrder(List<OrderModel> orders, Map<String, String> form) {
        for (OrderModel order : orders) {
            if (String.valueOf(order.getOrderNo()).equals(form.get("orderNo"))) {
                return order;
            }
        }
        throw new CloudServer.Refused("order not found");
    }

    private static void applyProductParam(OrderModel order, OrderParams.ProductParam param) {
        OrderProductModel line = findDetail(order.getProductList(), param.getThirdDetailNo());
        if (line == null || line.isDelete() || !line.isProductNotPay()) {
            throw new CloudServer.Refused("order line cannot be changed");
        }
        line.setGoodsPrice(param.getGoodsPrice());
        line.setCashierDisPrice(param.getCashierDisPrice());
        if (line.getPackageDetailList() == null) {
            line.setPackageDetailList(new ArrayList<>());
        }
        List<OrderProductModel> children = line.getPackageDetailList();
        for (String removed : param.getRemovedPackageChildNos()) {
            OrderProductModel child = findDetail(children, removed);
            if (child != null) {
                child.setDelete(true);
            }
        }
        for (OrderParams.PkgOptionGoodsParams row : param.getPkgOptionGoodsList()) {
            OrderProductModel child = row.getThirdDetailNo() != null ? findDetail(children, row.getThirdDetailNo()) : null;
            if (child == null) {
                child = new OrderProductModel();
                child.setThirdDetailNo(line.getThirdDetailNo() + "-" + (children.size() + 1));
                child.setGoodsId(row.getGoodsId());
                child.setGoodsName(goodsName(row.getGoodsId()));
                child.setProductNotPay(true);
                child.setPkgGoodsExtraPrice(row.getPkgGoodsExtraPrice());
                child.setPackageDishMemo(row.getMemo());
                JsonObject detailJson = new JsonObject();
                detailJson.addProperty("goodsPkgeRelateId", row.getRelateId());
                detailJson.addProperty("packageNumber", row.getPackageNumber());
                child.setDetailJson(detailJson.toString());
                children.add(child);
            }
            child.setPkgGoodsCopies(row.getCopies());
            child.setGoodsNumber(line.getGoodsNumber() * row.getCopies() * row.getPackageNumber());
            if (!row.isKeepPackageSpecs()) {
                child.setSpecList(toSpecs(row.getOptionSpecList()));
            }
        }
        long orderAmount = 0;
        long payAmount = 0;
        for (OrderProductModel product : order.getProductList()) {
            product.setGoodsTotalAmt(Math.round(product.getGoodsPrice() * product.getGoodsNumber()));
            product.setPayAmt(Math.round(product.getCashierDisPrice() * product.getGoodsNumber()));
            if (!product.isDelete()) {
                orderAmount += product.getGoodsTotalAmt();
                payAmount += product.getPayAmt();
            }
        }
        order.setOrderAmount(orderAmount);
        order.setPayAmount(payAmount);
    }

    private static String goodsName(long goodsId) {
        for (ProductModel product : CloudServer.<List<ProductModel>>data("products.json",
                new TypeToken<List<ProductModel>>() {
                }.getType())) {
            if (product.getGoodsId() == goodsId) {
                return product.getGoodsName();
            }
        }
        return null;
    }

    /** One spec row per counted detail, as orders store them. */
    private static List<OrderSpecModel> toSpecs(List<OrderParams.OptionSpecParams> optionSpecs) {
        List<OrderSpecModel> specs = new ArrayList<>();
        if (optionSpecs != null) {
            for (OrderParams.OptionSpecParams optionSpec : optionSpecs) {
                for (int i = 0; i < optionSpec.getCount(); i++) {
                    OrderSpecModel spec = new OrderSpecModel();
                    spec.setSpecId(optionSpec.getSpecId());
                    spec.setSpecDetailId(optionSpec.getSpecDetailId());
                    spec.setDetailTempId(optionSpec.getDetailTempId());
                    spec.setSpecDetailDesc(optionSpec.getDetailDesc());
                    spec.setDetailExtraPrice(optionSpec.getBasePrice());
                    spec.setIsUpPackagePrice(optionSpec.getIsUpPackagePrice());
                    spec.setMarkupType(optionSpec.getMarkupType());
                    specs.add(spec);
                }
            }
        }
        return specs;
    }

    private static OrderProductModel findDetail(List<OrderProductModel> details, String thirdDetailNo) {
        if (details != null) {
            for (OrderProductModel detail : details) {
                if (detail.getThirdDetailNo() != null && detail.getThirdDetailNo().equals(thirdDetailNo)) {
                    return detail;
                }
            }
        }
        return null;
    }
}
