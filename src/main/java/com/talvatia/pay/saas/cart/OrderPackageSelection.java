/*
 * Builds an editable draft from an unpaid package line already on an order, so more package
 * options can be chosen later and the changes sent back as one update. A factory checks the order
 * line and loads its catalogue package, then rebuilds the current choices from the order's child
 * rows. The draft keeps those original items by identity, along with their total price. Callers
 * then change counts, reset groups or swap in spec-edited copies. The price deltas and the update
 * parameter are computed from the difference between the draft and the original items.
 */
package com.talvatia.pay.saas.cart;

import android.text.TextUtils;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.amount.AmtHelps;
import com.talvatia.pay.saas.jarmodel.OrderProductModel;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.OrderSpecModel;
import com.talvatia.pay.saas.model.ProductModel;
import com.talvatia.pay.saas.model.ProductSpecModel;
import com.talvatia.pay.saas.model.SpecItemModel;
import com.talvatia.pay.saas.params.OrderParams;
import com.talvatia.pay.saas.utils.ObjectJsonMapper;
import com.talvatia.pay.translate.I18nUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已点套餐再选的本地草稿，通过 toUpdateParam 生成更新参数。
 */
public final class OrderPackageSelection {
    private final OrderProductModel orderProduct;
    private final ProductModel product;
    /**
     * Maps each restored item, by object identity, to the order child row it came from. It is
     * filled only for groups that can be edited later, and only when restoring with prices.
     */
    private final Map<SpecItemModel, OrderProductModel> originalItems = new IdentityHashMap<>();
    /**
     * Maps a spec-edited replacement to the restored item it stands for. Keys and values are
     * compared by identity, so one restored object is never confused with an equal-looking one.
     */
    private final Map<SpecItemModel, SpecItemModel> editedItems = new IdentityHashMap<>();
    /**
     * Sum of the restored editable items' amounts. getPriceDelta subtracts it, so an untouched
     * draft yields a delta of zero.
     */
    private long originalOptionsPrice;

    private OrderPackageSelection(OrderProductModel orderProduct, ProductModel product) {
        this.orderProduct = orderProduct;
        this.product = product;
    }

    /**
     * Restores counts only, with placeholder items and no prices. It answers whether some editable
     * group still has free slots without filling originalItems or originalOptionsPrice.
     */
    public static boolean canContinue(OrderProductModel orderProduct) {
        return create(orderProduct, false) != null;
    }

    public static OrderPackageSelection create(OrderProductModel orderProduct) {
        return create(orderProduct, true);
    }

    private static OrderPackageSelection create(OrderProductModel orderProduct, boolean restoreItems) {
        // Only a live, unpaid, non-dish-pay line with a positive quantity and a third detail
        // number qualifies, because that number is what the update is keyed on.
        if (orderProduct.isDelete() || orderProduct.isDishPay() || !orderProduct.isProductNotPay() || orderProduct.getGoodsNumber() <= 0
                || TextUtils.isEmpty(orderProduct.getThirdDetailNo())) {
            return null;
        }
        ProductModel product = SqliteProductManager.getInstance().findProduct(orderProduct.getGoodsId());
        if (product == null || !product.isPackage() || product.isTempPackage()) {
            return null;
        }
        // A line counts as a package if its model says so or if its detail JSON has isPackageGoods
        // set to "1".
        if (!orderProduct.isPackage() && !"1".equals(detailJson(orderProduct).optString("isPackageGoods"))) {
            return null;
        }
        // Parsing the package JSON has to happen before getSpecList is read, because the group
        // list comes from that parse.
        product.parsePckJSON();
        if (product.getSpecList() == null || product.getSpecList().isEmpty()) {
            return null;
        }

        OrderPackageSelection selection = new OrderPackageSelection(orderProduct, product);
        // Returns null unless at least one editable group still has remaining capacity after the
        // restore.
        return selection.restoreOrderedItems(restoreItems) ? selection : null;
    }

    private static JSONObject detailJson(OrderProductModel orderProduct) {
        String detailJson = orderProduct.getDetailJson();
        if (!TextUtils.isEmpty(detailJson)) {
            try {
                return new JSONObject(detailJson);
            } catch (JSONException ignored) {
            }
        }
        // If the JSON is empty or cannot be parsed, an empty object comes back, so the callers'
        // opt lookups fall back to their defaults (for example, goodsIndex -1).
        return new JSONObject();
    }

    private boolean restoreOrderedItems(boolean withPrice) {
        // Every package group gets an empty list up front, in group order, so later get calls on
        // selected never return null for a known spec id.
        LinkedHashMap<Long, List<SpecItemModel>> selected = new LinkedHashMap<>();
        for (ProductSpecModel spec : product.getSpecList()) {
            selected.put(spec.getSpecId(), new ArrayList<>());
        }
        product.setSelectSpecItems(selected);

        if (orderProduct.getPackageDetailList() != null) {
            for (OrderProductModel detail : orderProduct.getPackageDetailList()) {
                if (detail.isDelete()) {
                    continue;
                }
                JSONObject detailJson = detailJson(detail);
                long relateId = detailJson.optLong("goodsPkgeRelateId");
                // A child row is matched to its group by goods index, relate row id and goods id.
                // If any live child cannot be matched, the whole restore fails.
                ProductSpecModel spec = product.findPackageGroupForChild(detailJson.optLong("goodsIndex", -1),
                        relateId, detail.getGoodsId());
                if (spec == null) {
                    return false;
                }
                SpecItemModel item = withPrice
                        ? restoreItem(spec, detail, relateId, detailJson.optDouble("packageNumber", 0))
                        : new SpecItemModel();
                // Placeholder items used for the capacity check still carry the ordered copy
                // count, so getRemainingPackageCount sees the real usage.
                item.count = getOrderedCopies(detail);
                selected.get(spec.getSpecId()).add(item);
                // Only editable groups are recorded as originals, so fixed groups never add to the
                // price baseline or to toUpdateParam.
                if (withPrice && canEdit(spec)) {
                    originalItems.put(item, detail);
                    originalOptionsPrice += AmtHelps.goodsTotalAmt(item.getPrice(), item.count);
                }
            }
        }

        for (ProductSpecModel spec : product.getSpecList()) {
            if (canEdit(spec) && spec.getRemainingPackageCount(selected.get(spec.getSpecId())) > 0) {
                return true;
            }
        }
        return false;
    }

    private SpecItemModel restoreItem(ProductSpecModel spec, OrderProductModel detail, long relateId,
            double packageNumber) {
        // The item is first found by goods id. A positive relate id points at the exact row, and
        // that row wins.
        SpecItemModel base = spec.findItemWithItemId(detail.getGoodsId());
        if (relateId > 0) {
            for (SpecItemModel item : spec.getSpecItemList()) {
                if (item.getRowId() == relateId) {
                    base = item;
                    break;
                }
            }
        }

        // Non-editable groups get a bare item. Editable ones copy the catalogue item so its
        // product data can be edited later.
        SpecItemModel item = base != null && canEdit(spec)
                ? base.copyNewItemModel()
                : new SpecItemModel();
        // If the ordered goods differ from the catalogue row's goods, the child was a substitute.
        // The original detail id is kept as the changed id, and the substitute product is loaded
        // in its place.
        if (canEdit(spec) && base != null && base.getSpecDetailId() != detail.getGoodsId()) {
            item.setChangedSpecDetailId(base.getSpecDetailId());
            item.setSpecDetailId(detail.getGoodsId());
            item.productModel = null;
            item.loadPkgProductModel(SqliteProductManager.getInstance().findProductSimple(detail.getGoodsId()));
        }
        item.setSpecDetailId(detail.getGoodsId());
        item.setRowId(relateId > 0 ? relateId : item.getRowId());
        item.setMust(spec.isMust());
        item.setPackageNumber(packageNumber > 0 ? packageNumber
                : detail.getGoodsNumber() / (orderProduct.getGoodsNumber() * getOrderedCopies(detail)));
        item.setPkgGoodsExtraPrice(detail.getPkgGoodsExtraPrice());

        // The unit price starts from the child's extra price. Each ordered spec flagged "1" adds
        // its extra price, scaled by the package number.
        long price = detail.getPkgGoodsExtraPrice();
        if (detail.getSpecList() != null) {
            for (OrderSpecModel orderSpec : detail.getSpecList()) {
                if ("1".equals(orderSpec.getIsUpPackagePrice())) {
                    price += AmtHelps.goodsTotalAmt(orderSpec.getDetailExtraPrice(), item.getPackageNumber());
                }
            }
        }
        item.setPrice(price);
        // Items that could not be matched to catalogue product data get an empty product model, so
        // the setters below and restoreSpecifications always have a target.
        if (item.productModel == null) {
            item.productModel = new ProductModel();
        }
        item.productModel.setDiscountPrice(detail.getPkgGoodsExtraPrice());
        item.productModel.setPackageDishMemo(detail.getPackageDishMemo());
        item.productModel.setProductSpecName(detail.getProductSpecNameMainLanguage());
        restoreSpecifications(item, detail);
        return item;
    }

    private void restoreSpecifications(SpecItemModel item, OrderProductModel detail) {
        // Rebuilds the child product's selected specs from the order's spec rows. The selection is
        // keyed by spec id and starts with every known spec empty.
        LinkedHashMap<Long, List<SpecItemModel>> selected = new LinkedHashMap<>();
        if (item.productModel.getSpecList() != null) {
            for (ProductSpecModel spec : item.productModel.getSpecList()) {
                selected.put(spec.getSpecId(), new ArrayList<>());
            }
        }
        if (detail.getSpecList() == null) {
            item.productModel.setSelectSpecItems(selected);
            return;
        }
        for (OrderSpecModel orderSpec : detail.getSpecList()) {
            ProductSpecModel spec = item.productModel.findSpecModel(orderSpec.getSpecId());
            // A spec that is on the order but not in the child product's data is created from the
            // order row and marked must, so it can still be shown and sent back.
            if (spec == null) {
                spec = new ProductSpecModel();
                spec.setSpecId(orderSpec.getSpecId());
                spec.setSpecName(orderSpec.getSpecName());
                spec.setSpecType(orderSpec.getSpecType());
                spec.setMust(true);
                spec.setSpecItemList(new ArrayList<>());
                if (item.productModel.getSpecList() == null) {
                    item.productModel.setSpecList(new ArrayList<>());
                }
                item.productModel.getSpecList().add(spec);
                selected.put(spec.getSpecId(), new ArrayList<>());
            }
            List<SpecItemModel> detailItems = selected.get(spec.getSpecId());
            SpecItemModel detailItem = spec.findItemWithItemId(orderSpec.getSpecDetailId());
            if (detailItem == null) {
                detailItem = new SpecItemModel();
                detailItem.setSpecId(spec.getSpecId());
                detailItem.setSpecDetailId(orderSpec.getSpecDetailId());
                detailItem.setDetailTempId(orderSpec.getDetailTempId());
                detailItem.setDetailDesc(orderSpec.getSpecDetailDesc());
                spec.getSpecItemList().add(detailItem);
            }
            // A repeated spec row for an item already in the list raises its count instead of
            // adding a second entry. The first occurrence sets the prices and a count of 1.
            if (detailItems.contains(detailItem)) {
                detailItem.count += 1;
            } else {
                detailItem.setBasePrice(orderSpec.getDetailExtraPrice());
                detailItem.setIsUpPackagePrice(orderSpec.getIsUpPackagePrice());
                detailItem.markupType = orderSpec.getMarkupType();
                // The detail's price is its base price scaled by the package number, but only when
                // it adds to the package price. Otherwise it is zero.
                detailItem.setPrice(detailItem.addUpPackagePrice()
                        ? AmtHelps.goodsTotalAmt(detailItem.getBasePrice(), item.getPackageNumber())
                        : 0);
                detailItem.count = 1;
                detailItems.add(detailItem);
            }
        }
        item.productModel.setSelectSpecItems(selected);
    }

    private static double getOrderedCopies(OrderProductModel orderProduct) {
        // A copies value of zero or less is treated as one copy. For example, 0 gives 1 and 3
        // gives 3.
        return orderProduct.getPkgGoodsCopies() > 0 ? orderProduct.getPkgGoodsCopies() : 1;
    }

    public ProductModel getProduct() {
        return product;
    }

    public OrderProductModel getOrderProduct() {
        return orderProduct;
    }

    public boolean canEdit(ProductSpecModel spec) {
        return spec.canSelectPackageLater();
    }

    public boolean changeCount(ProductSpecModel spec, SpecItemModel item, int delta) {
        List<SpecItemModel> selected = product.getSelectSpecItems().get(spec.getSpecId());
        // Decreases are always allowed in an editable group. An increase also needs repeat
        // selection, free room, a known goods id and goods still on sale.
        if (!canEdit(spec) || (delta > 0 && !(spec.isRepeatSelect() && hasRoom(spec)
                && item.productModel.getGoodsId() > 0 && !item.productModel.isNotSell()))) {
            return false;
        }

        item.count += delta;
        // An item whose count falls to zero or below is removed by identity. If it was an
        // original, toUpdateParam will then report its detail number as removed.
        if (item.count <= 0) {
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i) == item) {
                    selected.remove(i);
                    break;
                }
            }
        }
        return true;
    }

    public boolean hasRoom(ProductSpecModel spec) {
        int count = 0;
        // Counts are truncated to int before summing. For example, items with counts 2 and 1 in a
        // group with a maximum of 4 give 3, so there is still room.
        for (SpecItemModel selected : product.getSelectSpecItems().get(spec.getSpecId())) {
            count += (int) selected.count;
        }
        return count < spec.getMaxCount();
    }

    public void reset(ProductSpecModel spec) {
        if (canEdit(spec)) {
            // Clearing drops every choice in the group, restored originals included. Their detail
            // numbers then show up in the update's removed list.
            product.getSelectSpecItems().get(spec.getSpecId()).clear();
        }
    }

    public SpecItemModel copyForSpecEdit(SpecItemModel source) {
        SpecItemModel target = source.copyNewItemModel();
        // For a substituted child, the product model is reloaded from the substitute's goods so
        // spec editing works on the product that was actually ordered.
        if (source.getChangedSpecDetailId() > 0) {
            target.setChangedSpecDetailId(source.getChangedSpecDetailId());
            target.productModel = null;
            target.loadPkgProductModel(SqliteProductManager.getInstance().findProductSimple(source.getSpecDetailId()));
        }
        if (target.productModel == null) {
            return null;
        }

        // The selected specs are cloned into new items, so editing the copy never changes the
        // source's counts or prices.
        LinkedHashMap<Long, List<SpecItemModel>> clonedSelection = new LinkedHashMap<>();
        for (Map.Entry<Long, List<SpecItemModel>> entry : source.productModel.getSelectSpecItems().entrySet()) {
            List<SpecItemModel> clones = new ArrayList<>();
            for (SpecItemModel selected : entry.getValue()) {
                SpecItemModel clone = new SpecItemModel();
                clone.setSpecId(selected.getSpecId());
                clone.setSpecDetailId(selected.getSpecDetailId());
                clone.setDetailTempId(selected.getDetailTempId());
                clone.setDetailDesc(selected.getDetailDesc());
                clone.setBasePrice(selected.getBasePrice());
                clone.setPrice(selected.getPrice());
                clone.setIsUpPackagePrice(selected.getIsUpPackagePrice());
                clone.markupType = selected.markupType;
                clone.count = selected.count;
                clones.add(clone);
            }
            clonedSelection.put(entry.getKey(), clones);
        }
        if (source.productModel.getSpecList() != null) {
            for (ProductSpecModel spec : source.productModel.getSpecList()) {
                // Specs that exist only on the source, such as ones created from order rows, are
                // added to the copy with the cloned items as their options.
                if (target.productModel.findSpecModel(spec.getSpecId()) == null) {
                    ProductSpecModel specModel = new ProductSpecModel();
                    specModel.setSpecId(spec.getSpecId());
                    specModel.setSpecName(spec.getSpecName());
                    specModel.setSpecType(spec.getSpecType());
                    specModel.setMust(true);
                    specModel.setSpecItemList(new ArrayList<>(clonedSelection.get(spec.getSpecId())));
                    if (target.productModel.getSpecList() == null) {
                        target.productModel.setSpecList(new ArrayList<>());
                    }
                    target.productModel.getSpecList().add(specModel);
                }
            }
        }
        target.productModel.setDiscountPrice(source.getPkgGoodsExtraPrice());
        target.productModel.setPackageDishMemo(source.productModel.getPackageDishMemo());
        target.productModel.setSelectSpecItems(clonedSelection);
        return target;
    }

    public boolean replaceEditedItem(ProductSpecModel spec, SpecItemModel original, SpecItemModel edited) {
        long specId = spec.getSpecId();
        // If the serialized row parameters are equal, the edit changed nothing, so the selection
        // is left alone.
        if (ObjectJsonMapper.toJson(CartHelps.packageItemToParam(specId, original)).equals(
                ObjectJsonMapper.toJson(CartHelps.packageItemToParam(specId, edited)))) {
            return false;
        }

        List<SpecItemModel> selected = product.getSelectSpecItems().get(specId);
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i) == original) {
                edited.setPrice(edited.productModel.getGoodsSpecsPrice());
                // Chained edits stay tied to the first restored item. After A is edited to B and
                // then B to C, the map holds C → A.
                SpecItemModel key = editedItems.remove(original);
                editedItems.put(edited, key != null ? key : original);
                selected.set(i, edited);
                return true;
            }
        }
        return false;
    }

    public long getPriceDelta() {
        // Adds up every editable group's current selection and then subtracts the restored
        // baseline.
        long total = -originalOptionsPrice;
        for (ProductSpecModel spec : product.getSpecList()) {
            if (!canEdit(spec)) {
                continue;
            }
            for (SpecItemModel item : product.getSelectSpecItems().get(spec.getSpecId())) {
                total += AmtHelps.goodsTotalAmt(item.getPrice(), item.count);
            }
        }
        return total;
    }

    public long getDiscountedPriceDelta() {
        double discount = orderProduct.getCashierDiscount();
        // The cashier discount is read as a percentage, so 80 gives a factor of 0.8. NaN means no
        // discount, which is a factor of 1.
        return AmtHelps.goodsTotalAmt(getPriceDelta(), Double.isNaN(discount) ? 1 : discount / 100);
    }

    public OrderParams.ProductParam toUpdateParam() {
        OrderParams.ProductParam param = new OrderParams.ProductParam();
        param.setThirdDetailNo(orderProduct.getThirdDetailNo());
        // Both prices are the order line's current amounts plus the draft's deltas, so the server
        // gets the new totals and not just the change.
        param.setGoodsPrice(orderProduct.getGoodsPrice() + getPriceDelta());
        param.setCashierDisPrice(orderProduct.getCashierDisPrice() + getDiscountedPriceDelta());

        Set<String> preservedNos = new HashSet<>();
        for (ProductSpecModel spec : product.getSpecList()) {
            if (!canEdit(spec)) {
                continue;
            }
            for (SpecItemModel item : product.getSelectSpecItems().get(spec.getSpecId())) {
                SpecItemModel edited = editedItems.get(item);
                // An edited replacement is traced back through editedItems to its restored item,
                // and that item is used to find its original order child row.
                OrderProductModel detail = originalItems.get(edited != null ? edited : item);
                if (detail != null) {
                    preservedNos.add(detail.getThirdDetailNo());
                    // An original left unedited, with its ordered copy count intact, is kept as it
                    // is. It is neither sent again nor removed.
                    if (edited == null && item.count == getOrderedCopies(detail)) {
                        continue;
                    }
                }

                OrderParams.PkgOptionGoodsParams rowParam = CartHelps.packageItemToParam(spec.getSpecId(), item);
                if (detail != null) {
                    rowParam.setThirdDetailNo(detail.getThirdDetailNo());
                    // Here edited holds the restored original. If the option specs did not change,
                    // the row asks the server to keep the existing specs instead of resending
                    // them.
                    if (edited == null || ObjectJsonMapper.toJson(rowParam.getOptionSpecList()).equals(
                            ObjectJsonMapper.toJson(CartHelps.packageItemToParam(spec.getSpecId(), edited)
                                    .getOptionSpecList()))) {
                        rowParam.setKeepPackageSpecs(true);
                        rowParam.setOptionSpecList(null);
                    }
                }
                param.getPkgOptionGoodsList().add(rowParam);
            }
        }
        // Originals that no current item traces back to were removed from the draft, so they are
        // listed for removal by detail number.
        for (OrderProductModel detail : originalItems.values()) {
            if (!preservedNos.contains(detail.getThirdDetailNo())) {
                param.getRemovedPackageChildNos().add(detail.getThirdDetailNo());
            }
        }
        return param;
    }

    /**
     * Collects one line per editable group that checks counts and still has slots left, joined by
     * newlines. Returns an empty string when every group is full.
     */
    public static String getRemainingMessage(ProductModel product) {
        StringBuilder message = new StringBuilder();
        for (ProductSpecModel spec : product.getSpecList()) {
            if (spec.canSelectPackageLater() && spec.pckVerityCount) {
                int remaining = spec.getRemainingPackageCount(
                        product.getSelectSpecItems().get(spec.getSpecId()));
                if (remaining > 0) {
                    if (message.length() > 0) {
                        message.append('\n');
                    }
                    message.append(I18nUtils.getString(R.string.package_selection_remaining,
                            spec.getSpecNameMainLanguage(), remaining));
                }
            }
        }
        return message.toString();
    }
}
