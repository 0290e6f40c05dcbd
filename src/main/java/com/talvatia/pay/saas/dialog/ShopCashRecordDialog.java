/*
 * Title-only dialog whose TitleDialog base shows the cash_expenses string.
 */
package com.talvatia.pay.saas.dialog;

import com.talvatia.pay.saas.R;

/** 现金支出 (cash expenses). */
public class ShopCashRecordDialog extends TitleDialog {

    public ShopCashRecordDialog() {
        super(R.string.cash_expenses);
    }
}
