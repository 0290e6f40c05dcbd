/*
 * Checks the discount rules beneath the order service on small orders priced in fen. It covers
 * splitting one line into a split-off piece and a remainder, a bundle priced by reverse deduction,
 * and a bundle whose per-unit price loses a fen to rounding. It also covers stair pricing by goods
 * type. calc puts one bundle config and the given lines into a request and runs the whole service,
 * and sum totals the pay amounts of the result lines, optionally only those joined into a bundle,
 * so a test can check that no fen goes missing.
 */
package com.talvatia.saas.order.client;

import static com.talvatia.saas.order.client.OrderTestData.combo;
import static com.talvatia.saas.order.client.OrderTestData.group;
import static com.talvatia.saas.order.client.OrderTestData.line;
import static com.talvatia.saas.order.client.OrderTestData.stair;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvatia.saas.order.client.data.collision.CollisionGoodsConfig;
import com.talvatia.saas.order.client.data.collision.CollisionGoodsRelate;
import com.talvatia.saas.order.client.data.req.OrderDisReqData;
import com.talvatia.saas.order.client.data.resp.OrderDisCalcRspData;
import com.talvatia.saas.order.client.itemDis.ItemDetailSplitFactory;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.service.OrderDisService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OrderCalcRulesTest {

    private static OrderDisCalcRspData calc(CollisionGoodsConfig config, ItemDisDetailData... lines) {
        OrderDisReqData req = new OrderDisReqData();
        req.setDetailDataList(Arrays.asList(lines));
        req.setCollisionConfigList(Collections.singletonList(config));
        return new OrderDisService().calcOrderDis(req);
    }

    private static long sum(List<ItemDisDetailData> lines, boolean onlyJoined) {
        long total = 0;
        for (ItemDisDetailData line : lines) {
            if (!onlyJoined || line.isJoinCollision()) {
                total += line.getCurrentGoodsPayAmt();
            }
        }
        return total;
    }

    @Test
    public void splitKeepsTheTotalThroughItsAdjustments() {
        ItemDisDetailData line = line(7, 1, 300, 3);
        // The line is now worth 3 × 299 + 2 = 899, and the split must keep that total: 599 on the
        // two units split off and 300 on the one unit left.
        line.setGoodsDisPrice(299);
        line.setSplitAmtAdj(2);
        OrderDisCalcRspData rsp = new OrderDisCalcRspData();
        rsp.getDetailDataList().addAll(Arrays.asList(line(6, 2, 100, 1), line));

        ItemDetailSplitFactory factory = new ItemDetailSplitFactory(line, 2);
        factory.replaceDetailData(rsp);

        ItemDisDetailData fixed = factory.getFixedNumData();
        // The remainder is the original object, now holding one unit; the two split units go to a
        // new line that keeps detail 7 as its origin.
        assertSame(line, factory.getRemainData());
        assertEquals(2, fixed.getGoodsNumber(), 0);
        assertEquals(7, fixed.getOriginalDetailNo());
        assertEquals(599, fixed.getCurrentGoodsPayAmt());
        assertEquals(300, line.getCurrentGoodsPayAmt());
        assertEquals(1, line.getGoodsNumber(), 0);
        // The new piece is expected just before the line it came from, giving the order 6, new, 7.
        assertEquals(Arrays.asList(6L, fixed.getDetailNo(), 7L), Arrays.asList(rsp.getDetailDataList().get(0).getDetailNo(),
                rsp.getDetailDataList().get(1).getDetailNo(), rsp.getDetailDataList().get(2).getDetailNo()));

        // the whole quantity: nothing is split
        ItemDetailSplitFactory whole = new ItemDetailSplitFactory(line, 1);
        // After the split above the line holds a single unit, so asking for one unit takes it
        // whole and the list keeps its three lines.
        whole.replaceDetailData(rsp);
        assertTrue(whole.isSameData());
        assertNull(whole.getRemainData());
        assertEquals(3, rsp.getDetailDataList().size());
    }

    @Test
    public void reverseDeductionSplitsOffTheLostFenAndMarksFixedPrice() {
        CollisionGoodsConfig config = combo(2000, "02");
        // With formula type 02 the whole saving of 1500 + 800 − 2000 = 300 is expected on the 201
        // line, 800 − 300 = 500. The fixed-price flag reports the 2000 bundle apart from the 1500
        // burger left outside it.
        config.setIsFixedPriceGoods("1");
        OrderDisCalcRspData rsp = calc(config, line(1, 101, 1500, 2), line(2, 201, 800, 1));
        assertEquals(3500, rsp.getCurrentDisAmt());
        assertEquals(2000, rsp.getFixedPriceTotalAmt());
        assertEquals(1500, rsp.getCurrentDisAmtOutFixed());
        assertEquals(500, rsp.getDetailDataList().get(2).getGoodsDisPrice());

        // 3 units at 1000 for 2200: 733 x 3 loses 1 fen, so one unit is split off at 734
        CollisionGoodsConfig triple = new CollisionGoodsConfig();
        triple.setGoodsId(9002);
        triple.setIsSupportWholesale("0");
        triple.setCollisionGoodsPrice(2200);
        // Stair 3..3 on goods 300 asks for exactly three units per bundle.
        triple.setRelateGroupList(Collections.singletonList(group("01", 300, "01", stair(3, 3, null))));
        rsp = calc(triple, line(1, 300, 1000, 3));
        assertEquals(2200, rsp.getCurrentDisAmt());
        // The joined lines must make exactly 734 + 733 + 733 = 2200, and the unit carrying the
        // extra fen comes first.
        assertEquals(2200, sum(rsp.getDetailDataList(), true));
        assertEquals(734, rsp.getDetailDataList().get(0).getGoodsDisPrice());
        assertEquals(733, rsp.getDetailDataList().get(1).getGoodsDisPrice());
    }

    @Test
    public void stairModeAppliesTheRateOfTheReachedStairAndSkipsOverlaps() {
        CollisionGoodsConfig config = new CollisionGoodsConfig();
        config.setGoodsId(9003);
        // No bundle price is set here. Each group is expected to be priced by the discount rate of
        // the stair its quantity reaches.
        config.setIsSupportWholesale("1");
        List<List<CollisionGoodsRelate>> groups = new ArrayList<>();
        groups.add(group("01", 101, "01", stair(1, 1, null)));
        // Stairs are listed out of order. Cola and juice, both goods type 5, hold 2 + 2 = 4 units,
        // which falls in 3..5, so rate 50 halves them: 800 → 400 and 600 → 300.
        groups.add(group("02", 5, "02", stair(3, 5, 50), stair(1, 2, 80)));
        config.setRelateGroupList(groups);
        ItemDisDetailData cola = line(2, 201, 800, 2);
        cola.setGoodsTypeList(Collections.singletonList(5L));
        ItemDisDetailData juice = line(3, 202, 600, 2);
        juice.setGoodsTypeList(Collections.singletonList(5L));

        OrderDisCalcRspData rsp = calc(config, line(1, 101, 1500, 1), cola, juice);
        // The 1500 burger plus half of the 1600 + 1200 in cola and juice.
        assertEquals(1500 + 2800 - 1400, rsp.getCurrentDisAmt());
        assertEquals(400, rsp.getDetailDataList().get(1).getGoodsDisPrice());
        assertEquals(300, rsp.getDetailDataList().get(2).getGoodsDisPrice());

        // overlapping stairs [4..8, 1..4]: the config is skipped
        groups.set(1, group("02", 5, "02", stair(4, 8, 50), stair(1, 4, 80)));
        // Both stairs include 4, so no discount applies and the total stays 1500 + 1600 + 1200 =
        // 4300.
        rsp = calc(config, line(1, 101, 1500, 1), cola, juice);
        assertEquals(4300, rsp.getCurrentDisAmt());
        assertEquals(800, rsp.getDetailDataList().get(1).getGoodsDisPrice());
    }
}
