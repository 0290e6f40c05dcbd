/*
 * Opens a USB printer for writing. The constructor takes the first interface that has a bulk-OUT
 * endpoint, opens the device and claims that interface, and throws IOException when any of these
 * steps fails. writeBytes then sends data in 16 KiB bulk transfers, and close releases the
 * interface and the connection.
 */
package com.talvatia.pay.device.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * A USB printer opened through the Android USB host API: its printer interface is claimed and
 * bytes go out on its bulk-OUT endpoint.
 */
public class UsbPrinter {
    private static final int CHUNK = 16 * 1024;
    private static final int TIME_OUT = 5000;

    private final UsbDeviceConnection connection;
    private final UsbInterface usbInterface;
    private final UsbEndpoint endpoint;

    public UsbPrinter(Context context, UsbDevice device) throws IOException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbInterface found = null;
        UsbEndpoint out = null;
        // Stops at the first interface with a bulk OUT endpoint; the interface class is not
        // checked here.
        for (int i = 0; i < device.getInterfaceCount() && out == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            for (int e = 0; e < candidate.getEndpointCount(); e++) {
                UsbEndpoint point = candidate.getEndpoint(e);
                if (point.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && point.getDirection() == UsbConstants.USB_DIR_OUT) {
                    found = candidate;
                    out = point;
                    break;
                }
            }
        }
        if (out == null) {
            throw new IOException("no bulk-out endpoint on " + device.getDeviceName());
        }
        UsbDeviceConnection opened = usbManager.openDevice(device);
        if (opened == null) {
            throw new IOException("cannot open " + device.getDeviceName());
        }
        // force=true detaches a kernel driver holding the interface; on failure the connection is
        // closed so the device is not left open.
        if (!opened.claimInterface(found, true)) {
            opened.close();
            throw new IOException("cannot claim " + device.getDeviceName());
        }
        connection = opened;
        usbInterface = found;
        endpoint = out;
    }

    public void writeBytes(byte[] data) throws IOException {
        // 40000 bytes go out as 16384, 16384 and 7232 at offsets 0, 16384 and 32768; an empty
        // array sends nothing.
        for (int offset = 0; offset < data.length; offset += CHUNK) {
            int length = Math.min(CHUNK, data.length - offset);
            // A negative result, meaning an error or the 5 s timeout, aborts with the failing
            // offset.
            if (connection.bulkTransfer(endpoint, data, offset, length, TIME_OUT) < 0) {
                throw new IOException("bulkTransfer failed at " + offset);
            }
        }
    }

    public void close() {
        try {
            // Failures are ignored, so close never throws from the caller's finally block.
            connection.releaseInterface(usbInterface);
            connection.close();
        } catch (Exception ignore) {
        }
    }
}
