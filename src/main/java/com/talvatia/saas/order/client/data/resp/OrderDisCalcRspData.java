/*
 * The result of a discount calculation: the order's lines as the steps left them and the order
 * amounts, in fen. Lines are found by identity.
 */
package com.talvatia.saas.order.client.data.resp;

import com.talvatia.saas.order.client.data.collision.CollisionDisData;
import com.talvatia.saas.order.client.groupon.GrouponCalcInfo;
import com.talvatia.saas.order.client.itemDis.ItemDisData;
import com.talvatia.saas.order.client.itemDis.ItemDisDetailData;
import com.talvatia.saas.order.client.order.GroupPayDisData;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class OrderDisCalcRspData {
    private List<ItemDisDetailData> detailDataList = new ArrayList<>();
    /** Amount still open to discounts (special-charge lines left out). */
    private long currentDisAmt;
    /** Amount the order pays now. */
    private long orderPayAmt;
    /** Part of currentDisAmt on fixed-price lines. */
    private long fixedPriceTotalAmt;
    private CollisionDisData collisionDisData;
    /** Group-buy pools after the vouchers entered. */
    private GrouponCalcInfo grouponCalcInfo;
    private GroupPayDisData groupPayDisData;

    /** Part of currentDisAmt not on fixed-price lines. */
    public long getCurrentDisAmtOutFixed() {
        return currentDisAmt - fixedPriceTotalAmt;
    }

    /** Removes that line object (by identity). */
    public void removeDetailData(ItemDisDetailData detailData) {
        for (int i = 0; i < detailDataList.size(); i++) {
            if (detailDataList.get(i) == detailData) {
                detailDataList.remove(i);
                return;
            }
        }
    }

    public void replaceSplitDetailData(ItemDisDetailData original, ItemDisDetailData fixedNumData,
                                       ItemDisDetailData remainData) {
        ItemDisData.replaceSplitDetailData(detailDataList, original, fixedNumData, remainData);
    }
}
