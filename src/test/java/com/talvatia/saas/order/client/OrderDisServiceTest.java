/*
 * Runs whole orders through OrderDisService and checks the result in fen. Bundles are split,
 * priced by share and merged, and a bundle out of reach is reported as pending. A multi-item
 * bargain spreads a fixed total over the units that reach its threshold. order builds a request
 * from lines. describe flattens the result lines into goodsId x number @ discounted price, with J
 * marking lines joined into a bundle, so one string checks quantities, prices, line order and
 * bundle membership at once.
 */
package com.talvatia.saas.order.client;

import static com.talvatia.saas.order.client.OrderTestData.combo;
import static com.talvatia.saas.order.client.OrderTestData.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvatia.saas.order.client.data.collision.CollisionPendingItem;
import com.talvatia.saas.order.client.data.collision.CollisionSuccessItem;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.itemDis.bargain.multi.MultiBargainDisParamData;
import com.talvatia.saas.order.client.service.OrderDisService;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OrderDisServiceTest {

    private static OrderDisReqData order(ItemDisDetailData... lines) {
        OrderDisReqData req = new OrderDisReqData();
        req.setDetailDataList(Arrays.asList(lines));
        return req;
    }

    private static String describe(List<ItemDisDetailData> lines) {
        StringBuilder text = new StringBuilder();
        for (ItemDisDetailData line : lines) {
            // Quantities are doubles, so one unit prints as 1.0.
            text.append(line.getGoodsId()).append('x').append(line.getGoodsNumber()).append('@')
                    .append(line.getGoodsDisPrice()).append(line.isJoinCollision() ? "J" : "").append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void bundleSplitsOneBurgerAndReprices() {
        OrderDisReqData req = order(line(1, 101, 1500, 2), line(2, 201, 800, 1));
        req.setCollisionConfigList(Collections.singletonList(combo(2000, "01")));

        OrderDisCalcRspData rsp = new OrderDisService().calcOrderDis(req);

        // One burger and one 201 are worth 2300 and become 2000, a 300 saving: 3800 → 3500.
        assertEquals(3500, rsp.getCurrentDisAmt());
        assertEquals(3500, rsp.getOrderPayAmt());
        // Formula 01 shares the 2000 by value: 1500 × 2000 / 2300 ≈ 1304.3 gives 1304, and the 201
        // line takes the remaining 696. The second burger is split off unchanged at 1500.
        assertEquals("101x1.0@1304J 101x1.0@1500 201x1.0@696J", describe(rsp.getDetailDataList()));
        ItemDisDetailData piece = rsp.getDetailDataList().get(0);
        assertEquals(1, piece.getOriginalDetailNo());
        assertTrue(piece.isSplitGoods() && piece.isNotCalcGoodsDis());
        assertEquals(9001, piece.getCollisionGoodsId());
        // The piece's price as a percentage of its original: 1304 / 1500 = 86.93.
        assertEquals(86.93, piece.getGoodsCashierDiscount(), 0);
        assertEquals(1304, piece.getCurrentGoodsPayAmt());
        CollisionSuccessItem success = rsp.getCollisionDisData().getSuccessList().get(0);
        assertEquals(1, success.getCollisionCount());
        assertEquals(300, rsp.getCollisionDisData().getCollisionDisAmt());
        // the request's own lines are left as they were
        assertEquals(2, req.getDetailDataList().get(0).getGoodsNumber(), 0);
    }

    @Test
    public void bundleCopiesMergeBackAndLimitedCopiesCap() {
        OrderDisReqData req = order(line(1, 101, 1500, 2), line(2, 201, 800, 3));
        req.setCollisionConfigList(Collections.singletonList(combo(2000, "01")));
        OrderDisCalcRspData rsp = new OrderDisService().calcOrderDis(req);
        // Two bundle copies fit, each saving 300: 5400 → 4800. Both copies' pieces merge into one
        // line per goods, and the third 201 stays outside at 800.
        assertEquals(5400 - 600, rsp.getCurrentDisAmt());
        assertEquals("101x2.0@1304J 201x2.0@696J 201x1.0@800", describe(rsp.getDetailDataList()));

        // The same request runs again, which relies on the service leaving the request's lines as
        // they were. One allowed copy means a single 300 saving.
        req.getCollisionConfigList().get(0).setLimitedCopies(1);
        rsp = new OrderDisService().calcOrderDis(req);
        assertEquals(5400 - 300, rsp.getCurrentDisAmt());
        assertEquals(1, rsp.getCollisionDisData().getSuccessList().size());
    }

    @Test
    public void bundleOutOfReachListsWhatIsMissingAndChangesNothing() {
        OrderDisReqData req = order(line(1, 101, 1500, 2));
        req.setCollisionConfigList(Collections.singletonList(combo(2000, "01")));
        OrderDisCalcRspData rsp = new OrderDisService().calcOrderDis(req);

        // Without a 201 line no bundle forms, so the total stays 1500 × 2.
        assertEquals(3000, rsp.getCurrentDisAmt());
        assertEquals("101x2.0@1500", describe(rsp.getDetailDataList()));
        CollisionPendingItem pending = rsp.getCollisionDisData().getPendingList().get(0);
        assertEquals(9001, pending.getCollisionGoodsId());
        // The pending entry names the missing group by its range type and range ids.
        assertEquals(Collections.singletonList(201L), pending.getPendingRangeIds());
        assertEquals("01", pending.getPendingRangeType());
    }

    @Test
    public void noBundleConfigOrUnfillableSubRuleGivesNoSaving() {
        OrderDisReqData req = order(line(1, 101, 1500, 2), line(2, 201, 800, 1));
        OrderDisCalcRspData rsp = new OrderDisService().calcOrderDis(req);
        assertEquals(3800, rsp.getCurrentDisAmt());
        // With no bundle config the response carries no bundle data at all.
        assertNull(rsp.getCollisionDisData());

        // the burger sub-rule needs 3 per copy and the order has 2
        req.setCollisionConfigList(Collections.singletonList(combo(2000, "01")));
        // This is the stair of the first group (goods 101), so one copy would need 3 burgers.
        req.getCollisionConfigList().get(0).getRelateGroupList().get(0).get(0).getRuleDetailList().get(0).setQuantity(3);
        rsp = new OrderDisService().calcOrderDis(req);
        assertEquals(3800, rsp.getCurrentDisAmt());
        assertEquals("101x2.0@1500 201x1.0@800", describe(rsp.getDetailDataList()));
        // Either no bundle data or an empty success list is accepted.
        assertTrue(rsp.getCollisionDisData() == null || rsp.getCollisionDisData().getSuccessList().isEmpty());
    }

    @Test
    public void multiBargainSharesTheActivityTotalOverItsLines() {
        OrderDisReqData req = order(line(1, 1, 500, 1), line(2, 2, 400, 1), line(3, 3, 300, 2));
        MultiBargainDisParamData param = new MultiBargainDisParamData();
        param.setPromotionId(77);
        param.setDisStartNumber(3);
        // Threshold 3 over goods 1, 2 and 3, while the lines hold 1 + 1 + 2 = 4 units, so only one
        // unit of goods 3 is taken and split off.
        param.setGoodsTotalDisAmt(1000);
        param.setGoodsIdList(Arrays.asList(1L, 2L, 3L));
        req.setMultiBargainList(Collections.singletonList(param));
        // a bundle over the same goods no longer applies to lines the bargain took
        req.setCollisionConfigList(Collections.singletonList(combo(100, "01")));

        OrderDisCalcRspData rsp = new OrderDisService().calcOrderDis(req);

        // the shares add up to the activity's 10.00, the last line taking what is left
        assertEquals("1x1.0@416 2x1.0@333 3x1.0@251 3x1.0@300", describe(rsp.getDetailDataList()));
        // The bargain's 1000 plus the untaken goods 3 unit at 300.
        assertEquals(1000 + 300, rsp.getCurrentDisAmt());
        ItemDisDetailData piece = rsp.getDetailDataList().get(2);
        assertTrue(piece.isItemDisActivity() && piece.isDiscounted());
        assertEquals(77, piece.getPromotionId());
        // The unit outside the bargain keeps its price and carries no activity mark.
        assertFalse(rsp.getDetailDataList().get(3).isItemDisActivity());
    }

    @Test
    public void multiBargainOnOneLineTakesOnlyTheThresholdAndNeverRaisesAPrice() {
        MultiBargainDisParamData param = new MultiBargainDisParamData();
        param.setDisStartNumber(3);
        param.setGoodsTotalDisAmt(1000);
        param.setGoodsIdList(Collections.singletonList(5L));

        OrderDisReqData req = order(line(1, 5, 500, 5));
        req.setMultiBargainList(Collections.singletonList(param));
        OrderDisCalcRspData rsp = new OrderDisService().calcOrderDis(req);
        // Only the three units the threshold needs join, at 1000 / 3 → 333 each. That is 999, plus
        // 2 × 500 for the rest gives 1999.
        assertEquals("5x3.0@333 5x2.0@500", describe(rsp.getDetailDataList()));
        assertEquals(999 + 1000, rsp.getCurrentDisAmt());

        req = order(line(1, 5, 300, 3));
        req.setMultiBargainList(Collections.singletonList(param));
        rsp = new OrderDisService().calcOrderDis(req);
        // Three units at 300 are worth 900, below the bargain's 1000, so the bargain is not
        // applied and the price stays 300.
        assertEquals("5x3.0@300", describe(rsp.getDetailDataList()));
        assertSame(false, rsp.getDetailDataList().get(0).isItemDisActivity());
    }
}
