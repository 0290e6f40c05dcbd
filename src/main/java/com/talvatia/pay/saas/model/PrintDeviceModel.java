package com.talvatia.pay.saas.model;

import lombok.Data;

/**
 * One of the shop's printers, from the cloud's device list.
 */
@Data
public class PrintDeviceModel {
    public static final String KEY_TICKET = "ticket";
    public static final String KEY_SHIFT_CLOUD = "shiftCloud";

    private String deviceId;
    private String deviceName;
    /**
     * Company key of DataConstants.TmModelType.DEVICE_TYPE_MAP.
     */
    private String deviceType;
    /**
     * DeviceConnectType value.
     */
    private int connectType;
    private String ip;
    /**
     * The role: KEY_TICKET, "_sortTicket" (the queue tickets) or KEY_SHIFT_CLOUD.
     */
    private String printKey;
}
