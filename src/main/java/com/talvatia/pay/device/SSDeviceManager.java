/*
 * Keeps the shop's printer list, which loadDevices fetches asynchronously from the server, and
 * sends tickets to those printers by print key. printTicket and TicketTask.execute both go through
 * printOn, which calls print once per requested copy and turns a DeviceException into a log entry
 * plus a toast posted on the main thread. print picks the transport from the device's connect
 * type: USB devices are written directly, and any other type goes through a TicketDataWork over
 * TCP port 9100. Until loadDevices has answered successfully the list is empty, so every lookup
 * returns null and printOn only logs that no printer is configured.
 */
package com.talvatia.pay.device;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;
import com.google.gson.reflect.TypeToken;
import com.talvatia.pay.device.bean.NetTicketBean;
import com.talvatia.pay.device.bean.TicketPrintBean;
import com.talvatia.pay.device.constants.DeviceConnectType;
import com.talvatia.pay.device.socket.data.TicketDataWork;
import com.talvatia.pay.device.usb.USBController;
import com.talvatia.pay.device.usb.UsbPrinter;
import com.talvatia.pay.device.utils.EscPosUtils;
import com.talvatia.pay.saas.CustomApplicaiton;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.model.PrintDeviceModel;
import com.talvatia.pay.saas.utils.AppInfoUtils;
import com.talvatia.pay.translate.I18nUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shop's printers (loaded from the cloud after sign-in) and the printing on them.
 */
public class SSDeviceManager {
    public static final int PRINTER_PORT = 9100;
    private static final SSDeviceManager instance = new SSDeviceManager();

    /**
     * loadDevices replaces the reference rather than editing the list, so a loop in findDevice
     * keeps walking the list it started with while a reload swaps in a new one.
     */
    private volatile List<PrintDeviceModel> devices = new ArrayList<>();
    /**
     * Shared by all network prints; each copy takes the next value, starting at 1, and passes it
     * to TicketDataWork as its job index.
     */
    private final AtomicInteger printIndex = new AtomicInteger();
    private final TicketTask ticketTask = new TicketTask();

    public static SSDeviceManager getInstance() {
        return instance;
    }

    public void loadDevices() {
        HttpUtils.<List<PrintDeviceModel>>asyncWithUri(HttpUri.PRINT_DEVICE_LIST, HttpUtils.getHttpParams(),
                new TypeToken<List<PrintDeviceModel>>() {
                }.getType(), httpStatus -> {
                    // A failed request or a null result leaves the previous list in place.
                    if (httpStatus.success && httpStatus.obj != null) {
                        devices = httpStatus.obj;
                    }
                });
    }

    public List<PrintDeviceModel> getDevices() {
        return devices;
    }

    /**
     * printKey must not be null, because equals is called on it; the first device with a matching
     * key wins.
     */
    public PrintDeviceModel findDevice(String printKey) {
        for (PrintDeviceModel device : devices) {
            if (printKey.equals(device.getPrintKey())) {
                return device;
            }
        }
        return null;
    }

    /**
     * The local ticket printer's worker.
     */
    public TicketTask getTicketTask() {
        return ticketTask;
    }

    /**
     * Prints on the network printer of the bean's role, or the ticket printer when the role has none.
     */
    public void printTicket(NetTicketBean netTicketBean) {
        PrintDeviceModel device = findDevice(netTicketBean.key);
        // Falls back to the device keyed KEY_TICKET; if neither device exists, printOn only logs.
        printOn(device != null ? device : findDevice(PrintDeviceModel.KEY_TICKET), netTicketBean.bean);
    }

    void printOn(PrintDeviceModel device, TicketPrintBean bean) {
        if (device == null) {
            XLog.e("SSDeviceManager 未配置打印机 type=" + bean.getPrintType());
            return;
        }
        try {
            // Copies print one after another on the calling thread, and the first failure stops
            // the rest: printCount 3 failing on the second copy leaves one printed.
            for (int i = 0; i < bean.getPrintCount(); i++) {
                print(device, bean);
            }
        } catch (DeviceException e) {
            XLog.e("SSDeviceManager 打印失败 " + device.getDeviceName() + " " + e.getMessage());
            // The toast is posted to the main looper because this method may run on a print-queue
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> AppInfoUtils.toast(e.getMessage()));
        }
    }

    /**
     * One copy: over TCP 9100 for a network printer, through the first USB printer otherwise.
     */
    public void print(PrintDeviceModel device, TicketPrintBean bean) throws DeviceException {
        if (device.getConnectType() == DeviceConnectType.USB.getValue()) {
            // null means no vendor filter; the job goes to the first printer found, whatever
            // device was passed in.
            List<UsbDevice> usbDevices = USBController.getInstance().findAllUsbPrinter(null);
            if (usbDevices.isEmpty()) {
                throw new DeviceException(1, I18nUtils.getString(R.string.mei_you_ke_xuan_ze_de_usbshe_bei));
            }
            UsbPrinter printer = null;
            try {
                printer = new UsbPrinter(CustomApplicaiton.applicaiton, usbDevices.get(0));
                printer.writeBytes(EscPosUtils.encode(bean));
            } catch (Exception e) {
                // Open and write errors both become code 2; the finally block still releases the
                // printer.
                throw new DeviceException(2, e.getMessage());
            } finally {
                if (printer != null) {
                    printer.close();
                }
            }
            return;
        }
        // Collects the TicketDataWork log lines; the finally block writes them out even when print
        // throws.
        StringBuffer msg = new StringBuffer();
        try {
            TicketDataWork.create(device.getDeviceType(), bean, printIndex.incrementAndGet()).print(device.getIp(), PRINTER_PORT, msg);
        } finally {
            XLog.d(msg.toString());
        }
    }

    /**
     * Prints a ticket on the shop's ticket printer, on the calling (print queue) thread.
     */
    public class TicketTask {
        public void execute(TicketPrintBean bean) {
            printOn(findDevice(PrintDeviceModel.KEY_TICKET), bean);
        }
    }
}
