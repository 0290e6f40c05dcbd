/*
 * Plain data holder for a cashier's shift summary as the cloud returns it. Callers read the public
 * fields directly. Amounts are in fen and counts are plain ints.
 */
package com.talvatia.pay.saas.model;

import java.util.List;

/**
 * A cashier's shift totals from the cloud; amounts in fen.
 */
public class CashierShiftStatisticsModel {
    public CashInventoryRecordModel lastCashInventory;
    public List<ShiftTaxInfoModel> taxInfoList;
    public List<ShiftItemDataModel> shiftItemDataList;
    public ShiftGoodsSpecData shiftGoodsSpecData;
    public String loginTimeStr;
    public String logoutTimeStr;
    public long totalAmt;
    public int totalCount;
    public int totalGuestsCount;
    public int refundCount;
    public long avgGuestsAmt;
    public long refundAmt;
    public long imprestAmt;
    public long cashAmt;
    public long memberCashAmt;
    public long proxyReceiptAmt;
    public long payCashAmt;
    public long discountAmt;
    /**
     * This is a boxed Long, unlike the other amounts, so it can be null where the long fields
     * default to 0.
     */
    public Long totalWithdrawAmt;
    public List<OrderExtraPayModel> orderTalvatiaPayList;
    public List<OrderExtraPayModel> orderExtraPayList;

    /**
     * Nested holder for the shift's goods-spec total. It is a double, so the total can carry
     * fractional quantities.
     */
    public static class ShiftGoodsSpecData {
        public double totalNumber;
    }
}
