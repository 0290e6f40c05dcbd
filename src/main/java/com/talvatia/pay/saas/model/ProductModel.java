/*
 * A sellable product whose base price in fen grows with the items chosen in selectSpecItems. For
 * package products, parsePckJSON turns the pckJson text into specList groups, with one option item
 * per goods, and loads each option's product from the local product store. The find methods then
 * look up groups and options in that list. copy() makes a deep copy through a Gson round trip.
 */
package com.talvatia.pay.saas.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvatia.pay.saas.amount.AmtHelps;
import com.talvatia.pay.saas.manager.SqliteProductManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 商品（金额单位：分）。套餐商品的分组定义在 pckJson 中，parsePckJSON 解析为 specList。
 */
@Getter
@Setter
public class ProductModel {
    private long goodsId;
    /** 关联商品 id（同款多规格等），0 = 无 */
    private long relateGoodsId;
    /** 父商品 id，0 = 无 */
    private long parentGoodsId;
    private String goodsName;
    /** 主分类 id，0 = 未分组 */
    private long typeId;
    /** 当前售价 */
    private long discountPrice;
    private boolean packageGoods;
    private boolean tempPackage;
    private boolean weighGoods;
    private boolean notSell;
    private String productSpecName;
    private String packageDishMemo;
    /** 套餐分组：[{groupId, groupName, must, maxCount, repeatSelect, selectLater, pckVerityCount, goodsList:[{goodsId, rowId, extraPrice, packageNumber}]}] */
    private String pckJson;
    private List<ProductSpecModel> specList;
    /**
     * Chosen items are kept in insertion order. The map is initialised here so getGoodsSpecsPrice
     * can loop over it without a null check.
     */
    private LinkedHashMap<Long, List<SpecItemModel>> selectSpecItems = new LinkedHashMap<>();

    public ProductModel() {
    }

    public boolean isPackage() {
        return packageGoods;
    }

    public String getGoodsNameMainLanguage() {
        return goodsName;
    }

    /** 名称含所选规格；未设置时为商品名 */
    public String getProductSpecName() {
        // Null and empty both fall back to the goods name, so an empty name is never shown.
        return productSpecName == null || productSpecName.isEmpty() ? getGoodsNameMainLanguage() : productSpecName;
    }

    /** 售价 + 所选规格/选项加价 */
    public long getGoodsSpecsPrice() {
        // Every chosen item in every entry adds AmtHelps.goodsTotalAmt(price, count) on top of the
        // base price, so a group holding several items adds each one.
        long total = getDiscountPrice();
        for (Map.Entry<Long, List<SpecItemModel>> entry : selectSpecItems.entrySet()) {
            for (SpecItemModel specItem : entry.getValue()) {
                total += AmtHelps.goodsTotalAmt(specItem.getPrice(), specItem.count);
            }
        }
        return total;
    }

    /** 解析套餐分组到 specList（重复调用结果相同） */
    public void parsePckJSON() {
        // A null or empty pckJson leaves specList as an empty list, not null, so later lookups
        // just find nothing.
        List<PackageGroup> groups = pckJson == null || pckJson.isEmpty() ? null
                : new Gson().fromJson(pckJson, new TypeToken<List<PackageGroup>>() {
        }.getType());
        List<ProductSpecModel> result = new ArrayList<>();
        if (groups != null) {
            for (PackageGroup group : groups) {
                ProductSpecModel spec = new ProductSpecModel();
                // The group id becomes the spec id, which findSpecModel later matches against.
                spec.setSpecId(group.groupId);
                spec.setSpecName(group.groupName);
                spec.setMust(group.must);
                spec.setMaxCount(group.maxCount);
                spec.setRepeatSelect(group.repeatSelect);
                spec.setSelectLater(group.selectLater);
                spec.pckVerityCount = group.pckVerityCount;
                List<SpecItemModel> items = new ArrayList<>();
                if (group.goodsList != null) {
                    for (PackageGoods goods : group.goodsList) {
                        SpecItemModel item = new SpecItemModel();
                        // Each item also carries its group id. The option's goods id becomes
                        // specDetailId, which findItemWithItemId matches.
                        item.setSpecId(group.groupId);
                        item.setSpecDetailId(goods.goodsId);
                        item.setRowId(goods.rowId);
                        // The extra price is set both as the package extra price and as the item
                        // price, so getGoodsSpecsPrice and package code read the same charge.
                        item.setPkgGoodsExtraPrice(goods.extraPrice);
                        item.setPrice(goods.extraPrice);
                        item.setPackageNumber(goods.packageNumber);
                        // The option's product is looked up in the local store on every parse.
                        // loadPkgProductModel keeps it because a fresh item has no product yet.
                        item.loadPkgProductModel(SqliteProductManager.getInstance().findProductSimple(goods.goodsId));
                        items.add(item);
                    }
                }
                spec.setSpecItemList(items);
                result.add(spec);
            }
        }
        // Assigned once at the end, replacing any earlier list, so repeated calls rebuild specList
        // rather than append to it.
        specList = result;
    }

    /** 子行所属套餐分组：先按下标，再按关联行 id，再按商品 id */
    public ProductSpecModel findPackageGroupForChild(long goodsIndex, long relateId, long goodsId) {
        // Example: with goodsIndex 1, where group 1 holds neither goods 88 nor row 5, the method
        // falls through to search all groups for row 5, then for goods 88. A negative or
        // out-of-range index skips the first check.
        if (specList == null) {
            return null;
        }
        if (goodsIndex >= 0 && goodsIndex < specList.size()) {
            ProductSpecModel spec = specList.get((int) goodsIndex);
            if (spec.findItemWithItemId(goodsId) != null || hasRow(spec, relateId)) {
                return spec;
            }
        }
        // A relateId of 0 or less means there is no row link, so the row search is skipped.
        if (relateId > 0) {
            for (ProductSpecModel spec : specList) {
                if (hasRow(spec, relateId)) {
                    return spec;
                }
            }
        }
        for (ProductSpecModel spec : specList) {
            if (spec.findItemWithItemId(goodsId) != null) {
                return spec;
            }
        }
        return null;
    }

    /**
     * A non-positive relateId never matches, even against an item whose rowId is 0.
     */
    private static boolean hasRow(ProductSpecModel spec, long relateId) {
        if (relateId <= 0 || spec.getSpecItemList() == null) {
            return false;
        }
        for (SpecItemModel item : spec.getSpecItemList()) {
            if (item.getRowId() == relateId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first group with that id, or null when specList is unset or nothing matches.
     */
    public ProductSpecModel findSpecModel(long specId) {
        if (specList == null) {
            return null;
        }
        for (ProductSpecModel spec : specList) {
            if (spec.getSpecId() == specId) {
                return spec;
            }
        }
        return null;
    }

    /** 同一商品数据的独立副本（规格与已选容器也是新的） */
    public ProductModel copy() {
        // A Gson round trip, so the nested lists, the map and their items become new objects not
        // shared with the source.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), ProductModel.class);
    }

    /**
     * Gson fills these fields from pckJson by name, so each name must match a JSON key listed
     * above specList.
     */
    private static class PackageGroup {
        long groupId;
        String groupName;
        boolean must;
        int maxCount;
        boolean repeatSelect;
        boolean selectLater;
        boolean pckVerityCount;
        List<PackageGoods> goodsList;
    }

    /**
     * packageNumber is a double, so fractional option quantities in pckJson parse without loss.
     */
    private static class PackageGoods {
        long goodsId;
        long rowId;
        long extraPrice;
        double packageNumber;
    }
}
