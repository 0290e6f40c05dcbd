/*
 * Tests group-buy voucher handling on one 13000-fen order: OrderDisService.calcOrderDis for the
 * deduction and its spread over lines, and GroupPayService.initGrouponInfo and checkGroupPayDis
 * for availability and entered counts. voucher builds a detail whose received amount is 90% of
 * face, and type attaches a group-pay type "01" to the request. Tests then change the request in
 * place and run the services again.
 */
package com.talvatia.saas.order.client;

import static com.talvatia.saas.order.client.OrderTestData.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvatia.saas.order.client.data.GroupPayDetail;
import com.talvatia.saas.order.client.data.req.GroupPayRequireData;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;
import com.talvatia.saas.order.client.groupon.CheckGrouponDisResp;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.service.GroupPayService;
import com.talvatia.saas.order.client.service.OrderDisService;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class GroupPayTest {

    /** 13000 fen: goods 1 (2 x 3000), goods 2 (4000) and fixed-price goods 3 (3000). */
    private static OrderDisReqData orderA() {
        ItemDisDetailData fixed = line(3, 3, 3000, 1);
        fixed.setFixedPriceGoods(true);
        OrderDisReqData req = new OrderDisReqData();
        req.setDetailDataList(Arrays.asList(line(1, 1, 3000, 2), line(2, 2, 4000, 1), fixed));
        return req;
    }

    /**
     * actualReceipts uses integer arithmetic: face 5000 gives 4500, face 1000 gives 900. entered
     * is the count the cashier typed.
     */
    private static GroupPayDetail voucher(long disId, long face, long entered) {
        GroupPayDetail detail = new GroupPayDetail();
        detail.setDisId(disId);
        detail.setFaceValue(face);
        detail.setActualReceipts(face * 9 / 10);
        detail.setCashierDiscountNum(entered);
        return detail;
    }

    private static GroupPayRequireData type(OrderDisReqData req, GroupPayDetail... details) {
        GroupPayRequireData type = new GroupPayRequireData();
        type.setGroupPayType("01");
        // The list is copied into an ArrayList so a test can add a second entry later.
        type.setGroupPayInfoList(new ArrayList<>(Arrays.asList(details)));
        // Appends to the request's own group-pay list, so calling type twice gives two types.
        req.getUserRequireDisData().getGroupPayList().add(type);
        return type;
    }

    @Test
    public void voucherDeductsItsFaceAndSpreadsTheDiscountPart() {
        OrderDisReqData req = orderA();
        GroupPayDetail detail = voucher(11, 5000, 1);
        type(req, detail);
        // a type that came without vouchers, and one whose voucher list is null
        req.getUserRequireDisData().getGroupPayList().add(new GroupPayRequireData());
        req.getUserRequireDisData().getGroupPayList().add(new GroupPayRequireData());
        req.getUserRequireDisData().getGroupPayList().get(2).setGroupPayInfoList(null);

        OrderDisCalcRspData rsp = new OrderDisService().calcOrderDis(req);

        // One 5000 voucher comes off 13000, leaving 8000 to pay. The 10000 not at fixed price
        // drops to 5000, and the fixed 3000 is untouched.
        assertEquals(5000, detail.getCashierDiscountAmt());
        assertEquals(5000, rsp.getGroupPayDisData().getGroupDisAmt());
        assertEquals(8000, rsp.getOrderPayAmt());
        assertEquals(5000, rsp.getGrouponCalcInfo().getNonFixedAmt());
        assertEquals(3000, rsp.getGrouponCalcInfo().getFixedAmt());
        // 5000 - 4500 received = 500 spread over 6000 / 4000 / 3000
        assertEquals(Arrays.asList(5770L, 3847L, 2883L), Arrays.asList(rsp.getDetailDataList().get(0).getCurrentGoodsPayAmt(),
                rsp.getDetailDataList().get(1).getCurrentGoodsPayAmt(), rsp.getDetailDataList().get(2).getCurrentGoodsPayAmt()));

        // a threshold of 200.00 on a 130.00 order skips the type
        req.getUserRequireDisData().getGroupPayList().get(0).setUseThreshold("01");
        req.getUserRequireDisData().getGroupPayList().get(0).setThresholdAmount(20000L);
        rsp = new OrderDisService().calcOrderDis(req);
        // A skipped type contributes neither discount nor face amount.
        assertEquals(0, rsp.getGroupPayDisData().getGroupDisAmt());
        assertEquals(0, rsp.getGroupPayDisData().getTotalFaceAmt());
        assertEquals(13000, rsp.getOrderPayAmt());
    }

    @Test
    public void availableCountsFollowFaceValueAndThreshold() {
        OrderDisReqData req = orderA();
        GroupPayDetail big = voucher(11, 5000, 0);
        GroupPayDetail small = voucher(12, 2000, 0);
        GroupPayRequireData type = type(req, big, small);

        // One entry, for the one type. big fits 10000 / 5000 = 2 times in the amount not at fixed
        // price, and small fits 10000 / 2000 = 5 times.
        assertEquals(1, new GroupPayService().initGrouponInfo(req).size());
        assertEquals(2, big.getAvailableDisCount());
        assertEquals(10000, big.getAvailableMaxDisAmt());
        assertTrue(big.isAvailable());
        assertEquals(5, small.getAvailableDisCount());

        // one 5000 entered leaves 5000 for the other
        big.setCashierDiscountNum(1);
        new GroupPayService().initGrouponInfo(req);
        // 5000 / 2000 truncates to 2, capped at 5000.
        assertEquals(2, small.getAvailableDisCount());
        assertEquals(5000, small.getAvailableMaxDisAmt());

        big.setCashierDiscountNum(0);
        type.setUseThreshold("01");
        type.setThresholdAmount(20000L);
        new GroupPayService().initGrouponInfo(req);
        assertFalse(big.isAvailable());
        assertEquals(0, big.getAvailableDisCount());
        assertEquals("800026", big.getLimitUseCode());
        assertEquals("订单金额未达使用门槛", big.getLimitUseMsg());

        // Without user require data, there is nothing to list.
        req.setUserRequireDisData(null);
        assertTrue(new GroupPayService().initGrouponInfo(req).isEmpty());
    }

    @Test
    public void enteredCountsPassUntilTheyExceedTheAmount() {
        OrderDisReqData req = orderA();
        GroupPayDetail detail = voucher(11, 5000, 2);
        detail.setSelected(true);
        type(req, detail);
        GroupPayService service = new GroupPayService();
        // the amounts the picker showed before do not count twice
        service.initGrouponInfo(req);

        CheckGrouponDisResp resp = service.checkGroupPayDis(req);
        assertFalse(resp.isOver());
        assertEquals("800013", resp.getCode());
        // Fen are shown as yuan with two decimals: 13000 as 130.00, 2 × 5000 face as 100.00, and
        // 3000 fixed as 30.00. Two vouchers just fit the 10000 limit, so the result is not over,
        // yet it still carries code 800013.
        assertEquals("当前实收金额为130.00元，券面值为100.00元，含固价商品金额30.00元，排除固价后最多可抵扣100.00元", resp.getDesc());
        assertEquals(10000, resp.getMaxDisAmt());

        detail.setCashierDiscountNum(3);
        resp = service.checkGroupPayDis(req);
        // Three vouchers make 15000, past the 10000 limit; the over result has no code.
        assertTrue(resp.isOver());
        assertNull(resp.getCode());
    }

    @Test
    public void everyFullAmountThresholdCapsTheCount() {
        OrderDisReqData req = orderA();
        GroupPayDetail detail = voucher(11, 1000, 3);
        GroupPayRequireData type = type(req, detail);
        // Threshold "02" allows one voucher per full 5000: 13000 / 5000 = 2, so 3 entered is over.
        type.setUseThreshold("02");
        type.setThresholdAmount(5000L);

        CheckGrouponDisResp resp = new GroupPayService().checkGroupPayDis(req);
        assertTrue(resp.isOver());
        assertEquals("800028", resp.getCode());
        assertEquals("使用张数超过使用门槛，订单金额每满50.00元可使用1张", resp.getDesc());

        // the calculation itself uses only 2 of the 3 entered, and none of a second entry of the same voucher
        type.getGroupPayInfoList().add(voucher(11, 1000, 1));
        OrderDisCalcRspData rsp = new OrderDisService().calcOrderDis(req);
        assertEquals(2000, rsp.getGroupPayDisData().getGroupDisAmt());
        assertEquals(2000, rsp.getGroupPayDisData().getTotalFaceAmt());
    }

    @Test
    public void vouchersNeverDeductPastWhatIsLeft() {
        OrderDisReqData req = orderA();
        type(req, voucher(11, 9000, 1));
        GroupPayDetail exceptFixed = voucher(12, 5000, 1);
        exceptFixed.setSelected(true);
        // The second type is given optional goods type "01".
        type(req, exceptFixed).setOptionalGoodsType("01");

        // 9000 already takes all but 1000 of the 10000 not at fixed price
        assertTrue(new GroupPayService().checkGroupPayDis(req).isOver());
        // The total is capped at the 10000 not at fixed price: 9000 from the first voucher plus
        // 1000 from the second.
        assertEquals(10000, new OrderDisService().calcOrderDis(req).getGroupPayDisData().getGroupDisAmt());
    }

    @Test
    public void perOrderLimitLeavesNoNegativeCount() {
        OrderDisReqData req = orderA();
        type(req, voucher(11, 1000, 4));
        GroupPayDetail same = voucher(11, 1000, 0);
        // The first type already entered 4 of disId 11. Against a limit of 3 this leaves −1, which
        // is expected to show as 0.
        same.setLimitNum(3);
        type(req, same);

        new GroupPayService().initGrouponInfo(req);
        assertEquals(0, same.getAvailableDisCount());
        assertEquals(0, same.getAvailableMaxDisAmt());
        assertFalse(same.isAvailable());
        assertEquals("800032", same.getLimitUseCode());
    }

    @Test
    public void timeRulesMakeAVoucherUnusable() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        // The window starts 2 hours after now and lasts 1 hour, so now lies outside it.
        String from = new SimpleDateFormat("HH:mm").format(later.getTime());
        later.add(Calendar.HOUR_OF_DAY, 1);
        String window = from + "-" + new SimpleDateFormat("HH:mm").format(later.getTime());
        // Maps a week-day number in 1 to 7 to a different one: 7 gives 1, 3 gives 4.
        String otherDay = String.valueOf(Integer.parseInt(
                com.talvatia.saas.order.client.util.DateUtils.getWeekOfDate(new Date())) % 7 + 1);

        // Each rule is paired with the limit code expected when it alone makes the voucher
        // unusable.
        String[][] cases = {{"holiday", "800030"}, {"week", "800014"}, {"hours", "800031"}, {"date", "800015"}};
        for (String[] rule : cases) {
            OrderDisReqData req = orderA();
            GroupPayDetail detail = voucher(11, 5000, 0);
            GroupPayRequireData type = type(req, detail);
            type.setHasExpire("1");
            if ("holiday".equals(rule[0])) {
                type.setIsAvailableHoliday("0");
                req.setHoliday(true);
            } else if ("week".equals(rule[0])) {
                type.setDayOfWeek("[" + otherDay + "]");
            } else if ("hours".equals(rule[0])) {
                type.setEffectiveTime(window);
            } else {
                type.setIsForever("0");
                // A date range that lies wholly in the past.
                type.setStartTm("2020-01-01");
                type.setEndTm("2020-12-31");
            }
            new GroupPayService().initGrouponInfo(req);
            // The rule name is the assertion message, so a failure shows which rule broke.
            assertFalse(rule[0], detail.isAvailable());
            assertEquals(rule[0], rule[1], detail.getLimitUseCode());
        }
    }
}
