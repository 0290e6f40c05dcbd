/*
 * One group-buy voucher type chosen for the order, with its vouchers (details) and rules. It is a
 * map key while its details change, so it keeps identity equality.
 */
package com.talvatia.saas.order.client.data.req;

import com.talvatia.saas.order.client.data.GroupPayDetail;
import com.talvatia.saas.order.client.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GroupPayRequireData implements Comparable<GroupPayRequireData> {
    private List<GroupPayDetail> groupPayInfoList = new ArrayList<>();
    private String groupPayType;
    private String groupPayName;
    /** "01" all but fixed-price goods; "02" only the listed goods; "03" all but the listed goods; other: all goods. */
    private String optionalGoodsType;
    private List<Long> optionalGoodsIdList;
    /** Fixed-price goods may be deducted. */
    private boolean fixGoodsCanDis;
    /** A voucher's face may exceed the amount left. */
    private boolean canOverDis;
    /** "01": thresholds never apply. */
    private String detailType;
    /** "00"/empty none; "01" order amount >= X; "02" one per full X of order; "03" goods amount >= X; "04" one per full X of goods. */
    private String useThreshold;
    /** X, in fen. */
    private Long thresholdAmount;
    /** "0": no time rules. */
    private String hasExpire;
    /** "0": not on holidays. */
    private String isAvailableHoliday;
    /** E.g. "[1,2,3,4,5]", 1 = Monday. */
    private String dayOfWeek;
    /** "HHmm". */
    private String startHours;
    private String endHours;
    /** "HH:mm-HH:mm[,...]"; replaces start/endHours when set. */
    private String effectiveTime;
    /** "0": the date range applies. */
    private String isForever;
    private String startTm;
    private String endTm;

    /** Goods-limited types come first, then "all but fixed-price", then whole-order types. */
    @Override
    public int compareTo(GroupPayRequireData other) {
        return Integer.compare(rank(), other.rank());
    }

    private int rank() {
        if (CollectionUtil.isNotEmpty(optionalGoodsIdList)) {
            return 0;
        }
        return "01".equals(optionalGoodsType) ? 1 : 2;
    }
}
