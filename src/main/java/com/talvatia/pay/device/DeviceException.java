package com.talvatia.pay.device;

/**
 * A printer fault; code 5 is a printer state reported by the device.
 */
public class DeviceException extends Exception {
    private final int code;

    public DeviceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
