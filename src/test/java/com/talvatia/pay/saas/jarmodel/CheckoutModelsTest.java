/*
 * Unit tests, run under Robolectric, that fix the behaviour of checkout data models: coupon goods
 * versions and their buy windows, discount items, pay coupons, product sale-time JSON, order tax
 * info, group coupon memos and the wipe-zero option list. Each test builds models through setters
 * or JSON, calls the model's own logic and compares the result with fixed values. The discount
 * item test first saves a product into the shared SqliteProductManager singleton, and its face
 * value checks read that product back.
 */
package com.talvatia.pay.saas.jarmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.OrderTaxInfoModel;
import com.talvatia.pay.saas.model.ProductModel;
import com.talvatia.pay.saas.utils.WipeZeroOptionHelper;
import com.talvatia.saas.order.client.data.GroupPayDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckoutModelsTest {

    /**
     * Every version gets coupon id 7, which is why the key asserted below starts with 7.
     */
    private static CouponGoodsVersionModel version(String goodsId, String start, String end) {
        CouponGoodsVersionModel version = new CouponGoodsVersionModel();
        version.setCouponId(7);
        version.setGoodsId(goodsId);
        version.setBuyStartTime(start);
        version.setBuyEndTime(end);
        return version;
    }

    @Test
    public void couponVersionMatchesItsBuyWindow() {
        // The start is a bare date and the end carries minutes. A time inside the window matches,
        // the end date itself does not, and a day-first date string does not match either.
        CouponGoodsVersionModel version = version("42", "2024-05-01", "2024-06-01 00:00");
        assertTrue(version.matches("2024-05-15 12:00:00"));
        assertFalse(version.matches("2024-06-01"));
        assertFalse(version.matches("15/05/2024"));
        // The key joins coupon id, start and end with pipes, as in 7|2024-05-01|2024-06-01 00:00.
        // A null version gives an empty key rather than an exception.
        assertEquals("7|2024-05-01|2024-06-01 00:00", CouponGoodsVersionModel.getVersionKey(version));
        assertEquals("", CouponGoodsVersionModel.getVersionKey(null));
    }

    @Test
    public void discountItemFindsItsGoodsAndFaceValue() {
        DiscountItemModel item = new DiscountItemModel();
        CouponGoodsVersionModel goods = version("42", "2024-05-01", "2024-06-01 00:00");
        // Both windows cover the looked-up time, but only the second version has a non-blank goods
        // id, and that second version is the one expected back.
        item.setGoodsVersionList(Arrays.asList(version(" ", "2024-05-01", "2024-06-01"), goods));
        assertSame(goods, item.findGoodsVersion("2024-05-15 12:00:00"));

        // A non-empty coupon code gives the code plus _0 as the uuid. With an empty code, the uuid
        // falls back to the coupon id as text.
        item.couponCode = "ABC";
        assertEquals("ABC_0", item.getUuid());
        item.couponCode = "";
        item.setCouponId(42);
        assertEquals("42", item.getUuid());
        // The part-multiply type makes the item report true for both isDiscount and isUnDisKey.
        item.setDisType(DiscountItemModel.DISCOUNT_TYPE_PART_MULTIPLY);
        assertTrue(item.isDiscount() && item.isUnDisKey());
        // Null flags are accepted: a null exclude flag is not a group goods list, and a null
        // coupon type maps to group pay channel "0".
        item.setIsExcludeFixGoods(null);
        assertFalse(item.isGroupGoodsList());
        item.setCouponType(null);
        assertEquals("0", item.getGroupPayChannel());

        ProductModel product = new ProductModel();
        product.setGoodsId(42);
        product.setDiscountPrice(1800);
        // Stores product 42 with discount price 1800 so that updateDishFaceValue can find it by
        // goods id.
        SqliteProductManager.getInstance().saveProducts(Collections.singletonList(product), new ArrayList<>());
        item.setDetailType("01");
        item.setFaceValue(500);
        // With goods id 0 the preset face value of 500 stays. After switching to 42, it takes the
        // stored product's 1800.
        item.applyGoodsId(0);
        item.updateDishFaceValue();
        assertEquals(500, item.getFaceValue());
        item.applyGoodsId(42);
        item.updateDishFaceValue();
        assertEquals(1800, item.getFaceValue());
        item.setNewCoupon("1");
        assertEquals("2", item.getDishGroupType());
    }

    @Test
    public void payCouponKeepsItsBuyTimeAndNormalisesCounts() throws Exception {
        PayCouponModel coupon = new PayCouponModel();
        // setBuyTime writes the time into the memo JSON under buyTm next to the existing keys. A
        // fresh coupon given that memo reads the same buy time back.
        coupon.setDisMemo("{\"a\":1}");
        coupon.setBuyTime("T");
        assertEquals("T", new JSONObject(coupon.getDisMemo()).getString("buyTm"));
        PayCouponModel fromMemo = new PayCouponModel();
        fromMemo.setDisMemo(coupon.getDisMemo());
        assertEquals("T", fromMemo.getBuyTime());

        coupon.setCouponType("3");
        coupon.setTimesCount(10);
        coupon.setTimesUsed(4);
        // For coupon type 3, the count is times count minus times used, 10 - 4 = 6, and the dish
        // group type becomes "1".
        coupon.parseData();
        assertEquals(6, coupon.getCount());
        assertEquals("1", coupon.getDishGroupType());
        // Using 12 of 10 would give -2, which is asserted to come out as 0.
        coupon.setTimesUsed(12);
        coupon.parseData();
        assertEquals(0, coupon.getCount());

        // With no goods version set, the limit passed in, 2, is returned unchanged.
        assertEquals(2, coupon.getEffectiveOneOrderUseLimit(2));
        CouponGoodsVersionModel version = version("-5", null, null);
        version.setOneOrderUseLimit(0L);
        coupon.setGoodsVersion(version);
        // A version limit of 0 makes the effective limit -1 whatever value is passed in. The
        // version's goods id of -5 reads back as 0.
        assertEquals(-1, coupon.getEffectiveOneOrderUseLimit(5));
        assertEquals(0, coupon.getVersionGoodsId());
    }

    @Test
    public void productExpireParsesItsJson() {
        ProductExpireModel expire = new ProductExpireModel();
        // The JSON mixes kinds: startHours is text, sellDateType is "5", and the second element of
        // sellTimeDetailList is the bare number 5 rather than an object.
        expire.setJson("{\"hasExpire\":\"1\",\"startHours\":\"0900\",\"dayOfWeekArray\":[1,3],\"sellDateType\":\"5\","
                + "\"sellTimeDetailList\":[{\"periodIndex\":1,\"sellDateArray\":[2],\"moreHoursList\":[\"09:00-10:00\"]},5]}");
        // hasExpire "1" reads as true and the day array comes back as integers. Holiday
        // availability reads "1", and the absent top-level moreHoursList stays null. The
        // non-object list element is dropped, leaving one detail.
        assertTrue(expire.isHasExpire());
        assertEquals(Arrays.asList(1, 3), expire.getDayOfWeekArray());
        assertEquals("1", expire.getIsAvailableHoliday());
        assertNull(expire.getMoreHoursList());
        assertEquals(1, expire.getSellTimeDetailList().size());
        assertEquals(Collections.singletonList("09:00-10:00"), expire.getSellTimeDetailList().get(0).getMoreHoursList());

        // Invalid JSON leaves the previously parsed fields in place, so startHours still reads
        // 0900.
        expire.setJson("not json");
        assertEquals("0900", expire.getStartHours());
    }

    @Test
    public void taxInfoRoundTripsAndFindsItsSource() throws Exception {
        OrderTaxInfoModel tax = new OrderTaxInfoModel();
        // taxTypeId is a number at the top level but a string inside the detail list.
        tax.parseWithJSON(new JSONObject("{\"taxTypeId\":12,\"deriveType\":\"A\",\"taxType\":\"02\",\"isCollTax\":\"1\","
                + "\"taxAmount\":100,\"taxDetailInfoList\":[{\"goodsId\":5,\"taxTypeId\":\"12\",\"taxAmount\":50}]}"));
        // The instance key is the tax type id and the derive type joined by a colon.
        assertEquals("12:A", OrderTaxInfoModel.buildInstanceKey(tax));
        assertTrue(tax.isTaxOut());
        OrderTaxInfoModel copy = new OrderTaxInfoModel();
        // Serialising and reparsing gives an equal model. The detail's taxTypeId is written back
        // as the string "12", not as a number.
        copy.parseWithJSON(new JSONObject(tax.toJSONObject().toString()));
        assertEquals(tax, copy);
        assertEquals("12", tax.toJSONObject().getJSONArray("taxDetailInfoList").getJSONObject(0).get("taxTypeId"));

        OrderTaxInfoModel plain = new OrderTaxInfoModel();
        plain.setTaxTypeId(12);
        plain.setIsCollTax("1");
        List<OrderTaxInfoModel> taxes = Arrays.asList(plain, tax);
        // With both models listed, derive type A returns the derived model and B returns null.
        // With only the plain model, B falls back to it while its isCollTax is "1". Once isCollTax
        // is "0", even a null derive type finds nothing.
        assertSame(tax, OrderTaxInfoModel.findSourceTaxModel(taxes, 12, "A"));
        assertNull(OrderTaxInfoModel.findSourceTaxModel(taxes, 12, "B"));
        assertSame(plain, OrderTaxInfoModel.findSourceTaxModel(Collections.singletonList(plain), 12, "B"));
        plain.setIsCollTax("0");
        assertNull(OrderTaxInfoModel.findSourceTaxModel(Collections.singletonList(plain), 12, null));
    }

    @Test
    public void groupCouponDetailCarriesItsMemo() {
        GroupCouponDetailModel detail = new GroupCouponDetailModel();
        detail.setDisMemo("{\"buyTm\":\"T\"}");
        // The static getter returns the memo of a GroupCouponDetailModel and null for a plain
        // GroupPayDetail.
        assertEquals("{\"buyTm\":\"T\"}", GroupCouponDetailModel.getDisMemo(detail));
        assertNull(GroupCouponDetailModel.getDisMemo(new GroupPayDetail()));
    }

    /**
     * Renders each option as type:text, adds (off) when it is disabled and ends it with a
     * semicolon, so a whole list compares as one string.
     */
    private static String describe(List<WipeZeroOptionHelper.Option> options) {
        StringBuilder text = new StringBuilder();
        for (WipeZeroOptionHelper.Option option : options) {
            text.append(option.type).append(':').append(option.getText()).append(option.isEnabled() ? "" : "(off)").append(';');
        }
        return text.toString();
    }

    @Test
    public void wipeZeroOptionsPutTheConfiguredTypeFirst() {
        // For 1234 with configured type 01, that option comes first, then 03, 00 and 09, with
        // remainders 0.34 and 0.04.
        List<WipeZeroOptionHelper.Option> options = WipeZeroOptionHelper.create(1234, "01");
        assertEquals("01:四舍五入到元 0.34;03:抹分 0.04;00:抹角 0.34;09:任意金额;", describe(options));
        assertEquals("四舍五入到1（0.34）", options.get(0).getQuickText());
        // 1200 leaves zero remainders, so 00 and 03 are off, and a 06 option of 2.00 appears. Type
        // 02 shows a negative -0.66. An unrecognised type 07 with -5 gets no leading option of its
        // own, and its 03 and 00 options are disabled.
        assertEquals("00:抹零到元 0.00(off);03:抹分 0.00(off);06:抹零到十元 2.00;09:任意金额;",
                describe(WipeZeroOptionHelper.create(1200, "00")));
        assertEquals("02:进位到元 -0.66;03:抹分 0.04;00:抹角 0.34;09:任意金额;", describe(WipeZeroOptionHelper.create(1234, "02")));
        assertEquals("03:抹分 0.00(off);00:抹角 0.00(off);09:任意金额;", describe(WipeZeroOptionHelper.create(-5, "07")));
    }
}
