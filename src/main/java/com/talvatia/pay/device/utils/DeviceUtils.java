package com.talvatia.pay.device.utils;

import android.hardware.usb.UsbDevice;

public class DeviceUtils {

    /**
     * Product name (or device name) with vendor and product ids: "Printer (0483:5720)".
     */
    public static String getUSBName(UsbDevice device) {
        String name = device.getProductName() == null ? device.getDeviceName() : device.getProductName();
        return name + String.format(" (%04X:%04X)", device.getVendorId(), device.getProductId());
    }
}
