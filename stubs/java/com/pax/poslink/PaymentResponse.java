/*
 * Stand-in for the PAX POSLink SDK's payment response, filled from the terminal's answer.
 */
package com.pax.poslink;

public class PaymentResponse {
    public String ResultCode;
    public String ResultTxt;
    public String RefNum;
}
