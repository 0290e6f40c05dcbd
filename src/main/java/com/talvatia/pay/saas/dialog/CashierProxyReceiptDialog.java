/*
 * Title-only dialog: TitleDialog supplies the layout and shows this string resource.
 */
package com.talvatia.pay.saas.dialog;

import com.talvatia.pay.saas.R;

/** 代收记账 (proxy receipts). */
public class CashierProxyReceiptDialog extends TitleDialog {

    public CashierProxyReceiptDialog() {
        super(R.string.dai_shou_ji_zhang);
    }
}
