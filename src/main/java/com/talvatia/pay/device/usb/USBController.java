/*
 * Lists the attached USB printers through the system UsbManager and obtains access to them.
 * findAllUsbPrinter keeps devices that have at least one printer-class interface, and
 * SSDeviceManager.print sends to the first of them. requestPermission returns true at once when
 * access is already held. Otherwise it registers a one-shot receiver for its own broadcast action,
 * has UsbManager show the permission prompt, and reports the answer through
 * OnUsbPermissionCallback.
 */
package com.talvatia.pay.device.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.talvatia.pay.device.listener.OnUsbPermissionCallback;
import com.talvatia.pay.saas.CustomApplicaiton;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the attached USB printers and asks the user for permission to use them.
 */
public class USBController {
    private static final String ACTION_USB_PERMISSION = "com.talvatia.pay.USB_PERMISSION";
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile USBController instance;

    public static USBController getInstance() {
        if (instance == null) {
            synchronized (USBController.class) {
                if (instance == null) {
                    instance = new USBController();
                }
            }
        }
        return instance;
    }

    private Context getContext() {
        return CustomApplicaiton.applicaiton;
    }

    private UsbManager getUsbManager() {
        return (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
    }

    /**
     * The attached devices with a printer interface; vendorId, when given, keeps only that vendor.
     */
    public List<UsbDevice> findAllUsbPrinter(Integer vendorId) {
        List<UsbDevice> printers = new ArrayList<>();
        UsbManager usbManager = getUsbManager();
        if (usbManager == null) {
            // Without the USB service the result is an empty list rather than null.
            return printers;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // vendorId is unboxed for the comparison; null keeps every vendor.
            if (vendorId != null && device.getVendorId() != vendorId) {
                continue;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    printers.add(device);
                    // A device is added once even when several of its interfaces are printers.
                    break;
                }
            }
        }
        return printers;
    }

    /**
     * True when permission is already held (the callback is then not called); otherwise asks and
     * answers through the callback later.
     */
    public boolean requestPermission(UsbDevice device, OnUsbPermissionCallback callback) {
        UsbManager usbManager = getUsbManager();
        if (usbManager.hasPermission(device)) {
            return true;
        }
        Context context = getContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // The receiver unregisters on its first broadcast, so each request registers its
                // own.
                receiverContext.unregisterReceiver(this);
                UsbDevice granted = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Falls back to the requested device when the intent carries none.
                callback.onUsbPermissionEvent(granted == null ? device : granted,
                        intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The export flag exists from API 33; NOT_EXPORTED lets only this app's own
            // broadcasts, such as the one built below, reach the receiver.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // FLAG_MUTABLE lets the system add the device and grant extras to this intent, and the
        // explicit package keeps the mutable intent aimed at this app.
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(device, pendingIntent);
        // false means the answer arrives later through the callback.
        return false;
    }
}
