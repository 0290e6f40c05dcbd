/*
 * Checks how an ordered, still unpaid package line is re-selected through OrderPackageSelection.
 * Setup saves the package and its goods to the local product store, and each test builds the order
 * line from JSON. The tests change counts, add or reset choices and edit a child's specs. They
 * check the price deltas and the update parameter built from the selection. That parameter holds
 * new, changed and removed child rows.
 */
package com.talvatia.pay.saas.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvatia.pay.saas.jarmodel.OrderProductModel;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.OrderSpecModel;
import com.talvatia.pay.saas.model.ProductModel;
import com.talvatia.pay.saas.model.ProductSpecModel;
import com.talvatia.pay.saas.model.SpecItemModel;
import com.talvatia.pay.saas.params.OrderParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules of re-selecting an ordered package: package 5001 has the fixed group 11 "主食" (burger)
 * and the later-choosable group 12 "饮料" (max 3; cola extra 0, juice extra 300); line D1 holds
 * the burger and one cola.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPackageSelectionTest {
    /**
     * Group 11 must hold its one burger, row 200. Group 12 allows repeats up to 3, with cola on
     * row 201 and juice on row 202 at 300 extra. The rowIds return as the children's
     * goodsPkgeRelateId and as the update rows' relateId.
     */
    private static final String PACKAGE_JSON = "[{\"groupId\":11,\"groupName\":\"主食\",\"must\":true,\"maxCount\":1,"
            + "\"goodsList\":[{\"goodsId\":7000,\"rowId\":200,\"packageNumber\":1}]},"
            + "{\"groupId\":12,\"groupName\":\"饮料\",\"maxCount\":3,\"repeatSelect\":true,\"selectLater\":true,"
            + "\"pckVerityCount\":true,\"goodsList\":[{\"goodsId\":7001,\"rowId\":201,\"packageNumber\":1},"
            + "{\"goodsId\":7002,\"rowId\":202,\"extraPrice\":300,\"packageNumber\":1}]}]";

    @Before
    public void saveCatalogue() {
        ProductModel setA = goods(5001, "套餐A");
        setA.setPackageGoods(true);
        setA.setPckJson(PACKAGE_JSON);
        // Lemon tea 7003 is saved but absent from the package groups; the last test orders it in
        // place of the cola.
        SqliteProductManager.getInstance().saveProducts(Arrays.asList(setA, goods(7000, "汉堡"), goods(7001, "可乐"),
                goods(7002, "果汁"), goods(7003, "柠檬茶")), Collections.emptyList());
    }

    @Test
    public void choosesMoreOptionsAndBuildsTheUpdate() {
        OrderProductModel line = line(null, "");
        assertTrue(OrderPackageSelection.canContinue(line));
        OrderPackageSelection selection = OrderPackageSelection.create(line);
        ProductModel product = selection.getProduct();
        ProductSpecModel main = product.findSpecModel(11);
        ProductSpecModel drinks = product.findSpecModel(12);
        // Group 12 holds 3 and the ordered cola fills 1, leaving 2.
        assertEquals("饮料还可选2份", OrderPackageSelection.getRemainingMessage(product));

        // The fixed burger's count cannot change.
        assertFalse(selection.changeCount(main, product.getSelectSpecItems().get(11L).get(0), 1));
        // Juice is added straight into the selection list, bypassing changeCount and its group
        // limit.
        SpecItemModel juice = drinks.findItemWithItemId(7002).copyNewItemModel();
        juice.count = 1;
        product.getSelectSpecItems().get(12L).add(juice);
        assertEquals(300, selection.getPriceDelta());
        assertEquals(300, selection.getDiscountedPriceDelta());
        OrderParams.ProductParam param = selection.toUpdateParam();
        assertEquals("D1", param.getThirdDetailNo());
        // 3500 + 300 extra = 3800; with no discount the cashier price rises by the same 300.
        assertEquals(3800, param.getGoodsPrice());
        assertEquals(3800, param.getCashierDisPrice());
        // Only the new juice shows as a row; the unchanged cola is not sent.
        assertEquals(1, param.getPkgOptionGoodsList().size());
        OrderParams.PkgOptionGoodsParams juiceRow = param.getPkgOptionGoodsList().get(0);
        // A new child has no detail number; 202 is juice's rowId.
        assertNull(juiceRow.getThirdDetailNo());
        assertEquals(7002, juiceRow.getGoodsId());
        assertEquals(202, juiceRow.getRelateId());
        assertEquals(1, juiceRow.getCopies(), 0);
        assertTrue(param.getRemovedPackageChildNos().isEmpty());

        SpecItemModel cola = product.getSelectSpecItems().get(12L).get(0);
        // Cola 1 to 2 brings the group to 3 with the juice; a further step would make 4, over the
        // limit.
        assertTrue(selection.changeCount(drinks, cola, 1));
        assertFalse("the group holds 3", selection.changeCount(drinks, cola, 1));
        OrderParams.PkgOptionGoodsParams colaRow = selection.toUpdateParam().getPkgOptionGoodsList().get(0);
        assertEquals("D1-2", colaRow.getThirdDetailNo());
        assertEquals(2, colaRow.getCopies(), 0);
        // The cola row keeps its detail number and its ordered specs; only its copies change.
        assertTrue(colaRow.isKeepPackageSpecs());
        assertEquals("", OrderPackageSelection.getRemainingMessage(product));

        // Resetting the group drops every choice in it, including the ordered cola, whose detail
        // number is then listed as removed.
        selection.reset(drinks);
        assertEquals(0, selection.getPriceDelta());
        assertEquals(Collections.singletonList("D1-2"), selection.toUpdateParam().getRemovedPackageChildNos());
        assertEquals("饮料还可选3份", OrderPackageSelection.getRemainingMessage(product));
    }

    @Test
    public void refusesLinesThatCannotChange() {
        OrderProductModel paid = line(null, "");
        paid.setProductNotPay(false);
        assertFalse(OrderPackageSelection.canContinue(paid));
        assertNull(OrderPackageSelection.create(paid));
        // An extra ordered child of 2 juices beside the cola fills group 12 (1 + 2 = 3), and group
        // 11 is fixed, so nothing can change.
        OrderProductModel full = line(null, ",{\"thirdDetailNo\":\"D1-3\",\"goodsId\":7002,\"goodsNumber\":2,"
                + "\"pkgGoodsCopies\":2,\"pkgGoodsExtraPrice\":300,\"detailJson\":\"{\\\"goodsPkgeRelateId\\\":202}\"}");
        assertFalse("no group has room", OrderPackageSelection.canContinue(full));
    }

    @Test
    public void discountedDeltaFollowsTheCashierDiscount() {
        OrderProductModel line = line(80.0, "");
        OrderPackageSelection selection = OrderPackageSelection.create(line);
        SpecItemModel juice = selection.getProduct().findSpecModel(12).findItemWithItemId(7002).copyNewItemModel();
        juice.count = 1;
        selection.getProduct().getSelectSpecItems().get(12L).add(juice);
        assertEquals(300, selection.getPriceDelta());
        // 300 x 80 / 100 = 240.
        assertEquals(240, selection.getDiscountedPriceDelta());
        OrderParams.ProductParam param = selection.toUpdateParam();
        assertEquals(3800, param.getGoodsPrice());
        // The cashier price adds the discounted delta to the discounted 2800: 3040, while
        // goodsPrice adds the full 300.
        assertEquals(2800 + 240, param.getCashierDisPrice());
    }

    @Test
    public void specEditedCopiesReplaceTheirItem() {
        // Cola ordered with one "少冰" spec row (+50, adds to the package price).
        OrderProductModel line = line(null, "");
        // Index 1 is child D1-2, the cola.
        line.getPackageDetailList().get(1).setSpecList(specs("[{\"specId\":31,\"specName\":\"冰量\","
                + "\"specDetailId\":3101,\"specDetailDesc\":\"少冰\",\"detailExtraPrice\":50,\"isUpPackagePrice\":\"1\"}]"));
        OrderPackageSelection selection = OrderPackageSelection.create(line);
        ProductSpecModel drinks = selection.getProduct().findSpecModel(12);
        SpecItemModel cola = selection.getProduct().getSelectSpecItems().get(12L).get(0);
        // The spec's 50 extra adds to the package price, so the cola's price is 50.
        assertEquals(50, cola.getPrice());

        SpecItemModel unchanged = selection.copyForSpecEdit(cola);
        // A copy left as it was replaces nothing and sends no row.
        assertFalse(selection.replaceEditedItem(drinks, cola, unchanged));
        assertTrue(selection.toUpdateParam().getPkgOptionGoodsList().isEmpty());

        SpecItemModel edited = selection.copyForSpecEdit(cola);
        // Two of the 50 extra spec make 100, so the delta is 100 - 50 = 50.
        edited.productModel.getSelectSpecItems().get(31L).get(0).count = 2;
        assertTrue(selection.replaceEditedItem(drinks, cola, edited));
        assertEquals(100, edited.getPrice());
        assertEquals(50, selection.getPriceDelta());
        OrderParams.PkgOptionGoodsParams row = selection.toUpdateParam().getPkgOptionGoodsList().get(0);
        assertEquals("D1-2", row.getThirdDetailNo());
        // Changed specs are sent in the row rather than kept from the order.
        assertFalse(row.isKeepPackageSpecs());
        assertEquals(2, row.getOptionSpecList().get(0).getCount(), 0);
    }

    @Test
    public void deselectingInACopyKeepsTheOrderOnlyOption() {
        // A lemon tea substituted for the cola row, ordered with a spec its goods data lacks.
        OrderProductModel line = line(null, "");
        OrderProductModel tea = line.getPackageDetailList().get(1);
        tea.setGoodsId(7003);
        tea.setSpecList(specs("[{\"specId\":41,\"specName\":\"甜度\",\"specDetailId\":4101,"
                + "\"specDetailDesc\":\"少糖\"}]"));
        OrderPackageSelection selection = OrderPackageSelection.create(line);
        SpecItemModel item = selection.getProduct().getSelectSpecItems().get(12L).get(0);
        // The item for D1-2 reports 7001, the package row's goods, as its changed spec detail id,
        // though the ordered goods is 7003.
        assertEquals(7001, item.getChangedSpecDetailId());

        SpecItemModel copy = selection.copyForSpecEdit(item);
        assertNotNull(copy);
        copy.productModel.getSelectSpecItems().get(41L).clear();
        // After its selection is cleared, spec 41 still has the one option that came only from the
        // order.
        assertEquals(1, copy.productModel.findSpecModel(41).getSpecItemList().size());
    }

    private static List<OrderSpecModel> specs(String json) {
        // The anonymous TypeToken subclass captures the generic list type that Gson needs.
        return new Gson().fromJson(json, new TypeToken<List<OrderSpecModel>>() {
        }.getType());
    }

    private static ProductModel goods(long goodsId, String name) {
        ProductModel goods = new ProductModel();
        goods.setGoodsId(goodsId);
        goods.setGoodsName(name);
        return goods;
    }

    /** Line D1 of package 5001: burger D1-1 and cola D1-2, goodsPrice 3500 (2800 after the discount, if any). */
    private static OrderProductModel line(Double cashierDiscount, String moreChildren) {
        // Any non-null discount gives cashierDisPrice 2800, whatever its value. Each child's
        // detailJson is an escaped inner JSON string holding the package row it came from.
        OrderProductModel line = new Gson().fromJson("{\"thirdDetailNo\":\"D1\",\"goodsId\":5001,\"goodsName\":\"套餐A\","
                + "\"packageGoods\":true,\"productNotPay\":true,\"goodsNumber\":1,\"goodsPrice\":3500,"
                + "\"cashierDisPrice\":" + (cashierDiscount == null ? 3500 : 2800) + ",\"packageDetailList\":["
                + "{\"thirdDetailNo\":\"D1-1\",\"goodsId\":7000,\"goodsNumber\":1,\"pkgGoodsCopies\":1,"
                + "\"detailJson\":\"{\\\"goodsPkgeRelateId\\\":200,\\\"goodsIndex\\\":0,\\\"packageNumber\\\":1}\"},"
                + "{\"thirdDetailNo\":\"D1-2\",\"goodsId\":7001,\"goodsNumber\":1,\"pkgGoodsCopies\":1,"
                + "\"detailJson\":\"{\\\"goodsPkgeRelateId\\\":201,\\\"goodsIndex\\\":1,\\\"packageNumber\\\":1}\"}"
                + moreChildren + "]}", OrderProductModel.class);
        // The discount is set after parsing instead of coming from the JSON.
        line.setCashierDiscount(cashierDiscount);
        return line;
    }
}
