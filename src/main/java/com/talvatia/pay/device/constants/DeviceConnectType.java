/*
 * Maps a printer's stored connect-type code to a constant (1 is network, 2 is USB);
 * SSDeviceManager.print compares getValue with the device's code, and getTitle gives the localized
 * label.
 */
package com.talvatia.pay.device.constants;

import com.talvatia.pay.device.R;
import com.talvatia.pay.translate.I18nUtils;

/**
 * How a printer is reached; value is the stored setting code.
 */
public enum DeviceConnectType {
    NETWORK(1, R.string.lian_jie_wang_luo), USB(2, R.string.lian_jie_usb);

    private final int value;
    private final int titleRes;

    DeviceConnectType(int value, int titleRes) {
        this.value = value;
        this.titleRes = titleRes;
    }

    public int getValue() {
        return value;
    }

    public String getTitle() {
        return I18nUtils.getString(titleRes);
    }
}
