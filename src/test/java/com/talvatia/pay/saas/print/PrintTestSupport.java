package com.talvatia.pay.saas.print;

import com.talvatia.pay.device.SSDeviceManager;
import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.stub.cloud.PrintRoutes;
import com.talvatia.stub.printer.PrinterStandIn;

/**
 * Starts the app with the shop's printers pointed at a printer stand-in, and reads its tickets.
 */
public final class PrintTestSupport {
    private PrintTestSupport() {
    }

    public static Main2024Activity startApp(PrinterStandIn printer) {
        PrintRoutes.printerHost = printer.getHost();
        Main2024Activity activity = AppTestSupport.startApp();
        AppTestSupport.waitFor(() -> !SSDeviceManager.getInstance().getDevices().isEmpty());
        return activity;
    }

    /** The text (GB18030) of what the printer received, once a ticket's cut has come. */
    public static String awaitTicket(PrinterStandIn printer) {
        AppTestSupport.waitFor(() -> printer.receivedText("ISO-8859-1").contains("\u001DVB\u0000"));
        return printer.receivedText("GB18030");
    }
}
