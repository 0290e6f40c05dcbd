/*
 * Stand-in for the PAX POSLink SDK's payment request (SALE or RETURN). The Parse methods map names
 * to the SDK's codes; an unknown name gives -1.
 */
package com.pax.poslink;

import java.util.Arrays;
import java.util.List;

public class PaymentRequest {
    static final List<String> TENDER_TYPES = Arrays.asList(
            "ALL", "CREDIT", "DEBIT", "CHECK", "EBT", "GIFT", "LOYALTY", "CASH");
    static final List<String> TRANS_TYPES = Arrays.asList("SALE", "RETURN");

    public int TenderType = -1;
    public int TransType = -1;
    public String Amount;
    public String ECRRefNum;
    public String OrigRefNum;

    public int ParseTenderType(String name) {
        return TENDER_TYPES.indexOf(name);
    }

    public int ParseTransType(String name) {
        return TRANS_TYPES.indexOf(name);
    }
}
