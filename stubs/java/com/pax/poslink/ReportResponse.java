/*
 * Stand-in for the PAX POSLink SDK's report response.
 */
package com.pax.poslink;

public class ReportResponse {
    public String ResultCode;
    public String ResultTxt;
    public String RefNum;
}
