/*
 * The constants carry no fields, so code can refer to them only by name or ordinal. Inserting a
 * constant in the middle shifts the ordinal of every constant after it.
 */
package com.talvatia.pay.saas.constants;

/**
 * The data a template field prints.
 */
public enum FieldKey {
    invoiceName, printTime, cashierId, loginTime, logoutTime, staticWeidu, salesTotalNumber, goodsBeforeSSAmt,
    wholeOrderCount, guestsCount, guestsAvgAmt, salePayType, taxFee, finalTotalAmt, refundTotalAmt, discountName,
    imprestAmt, cashAmt, withdrawalAmt, payableCashAmt, printCashInventory, printCashInventoryDetail,
    tableName, remark, mealCode, aheadCount, otherRemark, queueQR, tableQrCodeUrl,
    orderNo, invoiceAmt, invoiceTax, invoiceIndex
}
