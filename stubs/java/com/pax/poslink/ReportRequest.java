/*
 * Stand-in for the PAX POSLink SDK's report request (a lookup of one transaction by RefNum).
 */
package com.pax.poslink;

import java.util.Collections;
import java.util.List;

public class ReportRequest {
    static final List<String> TRANS_TYPES = Collections.singletonList("LOCALDETAILREPORT");

    public int TransType = -1;
    public int EDCType = -1;
    public String RefNum;

    public int ParseTransType(String name) {
        return TRANS_TYPES.indexOf(name);
    }

    public int ParseEDCType(String name) {
        return PaymentRequest.TENDER_TYPES.indexOf(name);
    }
}
