package com.talvatia.pay.saas.model;

import lombok.Data;

/**
 * A queue number taken at the door, as the cloud gives it.
 */
@Data
public class ShopQueuePrintModel {
    private String queueSetName;
    private String queueCd;
    private String guestsNum;
    private String queueNum;
    private String qrCode;
    private String ydCodeUrl;
}
