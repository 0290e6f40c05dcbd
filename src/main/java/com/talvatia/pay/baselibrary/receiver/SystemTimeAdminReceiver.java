package com.talvatia.pay.baselibrary.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin component that DevicePolicyManager.setTime names.
 */
public class SystemTimeAdminReceiver extends DeviceAdminReceiver {
}
