/*
 * Running pools of a group-buy calculation: what the whole order still has open to vouchers
 * (fixed-price and other goods), and the same two amounts within the scope of the voucher type
 * being worked on.
 */
package com.talvatia.saas.order.client.groupon;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GrouponCalcInfo {
    private long fixedAmt;
    private long nonFixedAmt;
    private long curFixedAmt;
    private long curNonFixedAmt;
    private boolean fixGoodsCanDis;
    private boolean canOverDis;

    public GrouponCalcInfo(long fixedPriceTotalAmt, long currentDisAmtOutFixed) {
        this.fixedAmt = fixedPriceTotalAmt;
        this.nonFixedAmt = currentDisAmtOutFixed;
        initCurAmt();
    }

    public long getDisAmt() {
        return fixedAmt + nonFixedAmt;
    }

    public long getCurDisAmt() {
        return curFixedAmt + curNonFixedAmt;
    }

    /** Scope = the whole order. */
    public void initCurAmt() {
        curFixedAmt = fixedAmt;
        curNonFixedAmt = nonFixedAmt;
    }

    public void clearCurAmt() {
        curFixedAmt = 0;
        curNonFixedAmt = 0;
    }

    public void setGrouponConfig(boolean fixGoodsCanDis, boolean canOverDis) {
        this.fixGoodsCanDis = fixGoodsCanDis;
        this.canOverDis = canOverDis;
    }
}
