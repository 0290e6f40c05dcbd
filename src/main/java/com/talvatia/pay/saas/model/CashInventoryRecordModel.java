package com.talvatia.pay.saas.model;

import java.util.List;

import lombok.Data;

/**
 * A cash count of the drawer, in fen.
 */
@Data
public class CashInventoryRecordModel {
    private Long initImprestAmt;
    private Long proxyReceiptAmt;
    private Long cashExpenseAmt;
    private Long actualTotalAmt;
    private Long theoryTotalAmt;
    private List<CashInventoryDetailModel> detailList;
}
