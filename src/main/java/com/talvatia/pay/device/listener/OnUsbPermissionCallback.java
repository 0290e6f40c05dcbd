/*
 * Receives USBController's later answer to a permission request for one USB device.
 */
package com.talvatia.pay.device.listener;

import android.hardware.usb.UsbDevice;

public interface OnUsbPermissionCallback {
    void onUsbPermissionEvent(UsbDevice device, boolean hasPermission);
}
