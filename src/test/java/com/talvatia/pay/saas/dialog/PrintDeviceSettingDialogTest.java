/*
 * Opens PrintDeviceSettingDialog from the print settings screen and checks the bytes it sends to a
 * printer over the network or over USB. It also checks the toasts shown for requests the dialog
 * turns down. A printer object with its own host address records what arrives over the network,
 * while a Robolectric shadow of UsbDeviceConnection keeps whatever is written over USB. Each test
 * drives the dialog through tap and pick, which idle the main looper for a second after every
 * click. Send results are awaited through AppTestSupport.waitFor rather than read at once.
 */
package com.talvatia.pay.saas.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.pay.saas.activity.PrintSettingActivity;
import com.talvatia.pay.saas.model.EnumFunctionModel;
import com.talvatia.pay.saas.print.PrintDeviceCmdHelps;
import com.talvatia.stub.printer.PrinterStandIn;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintDeviceSettingDialogTest.RecordingUsbConnection.class)
public class PrintDeviceSettingDialogTest {
    private PrinterStandIn printer;
    private FragmentActivity activity;
    private PrintDeviceSettingDialog dialog;

    /** Keeps what is written to any USB connection (Robolectric's own pipe holds only 1 KB). */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingUsbConnection extends ShadowUsbDeviceConnection {
        /**
         * Static, so one stream serves every connection the app opens; the USB test reads it while
         * holding its lock.
         */
        static final ByteArrayOutputStream written = new ByteArrayOutputStream();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // Writes may come from a thread other than the test's, so both the writer and the
            // reader lock the stream.
            synchronized (written) {
                written.write(buffer, offset, length);
            }
            // Returning the full length tells the caller every byte went through.
            return length;
        }
    }

    @Before
    public void openDialog() throws Exception {
        // A fresh printer for each test, closed again after it.
        printer = new PrinterStandIn();
        // the double-tap guard's last tap survives from an earlier test, while the clock starts over
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        Main2024Activity main = AppTestSupport.startApp();
        // The menu's PRINT_MANAGER entry only starts an intent here, so the settings activity is
        // built from that intent by hand.
        main.findViewById(EnumFunctionModel.PRINT_MANAGER.getFunctionId()).performClick();
        activity = Robolectric.buildActivity(PrintSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.printDeviceSettingBtn).performClick();
        idle();
        // The dialog is found by its fragment tag, so the button tap must have been idled through
        // first.
        dialog = (PrintDeviceSettingDialog) activity.getSupportFragmentManager().findFragmentByTag("PrintDeviceSettingDialog");
    }

    @After
    public void closePrinter() throws Exception {
        printer.close();
    }

    @Test
    public void sendsTheCodePageSwitchAndTheSelfTestPageToTheNetworkPrinter() {
        typeIp(printer.getHost());
        tap(R.id.switchCharsetBtn);
        pick("日本語");
        // The chosen code page is sent at once, and the wait covers both the success toast and all
        // five expected bytes.
        AppTestSupport.waitFor(() -> "切换字符页(日本語)发送成功".equals(ShadowToast.getTextOfLatestToast())
                && printer.received().length >= 5);
        assertArrayEquals(new byte[]{0x1C, 0x43, 0x01, 0x1C, 0x26}, printer.received());

        printer.clear();
        tap(R.id.selfTestBtn);
        // The self-test page names the network host and the code page picked before it, so the
        // earlier charset choice carries over.
        byte[] selfTest = PrintDeviceCmdHelps.buildSelfTestCmd("LAN-JB-CD-ZDJ", "佳博",
                "网络:" + printer.getHost(), 0, "日本語");
        AppTestSupport.waitFor(() -> "打印自检页发送成功".equals(ShadowToast.getTextOfLatestToast())
                && printer.received().length >= selfTest.length);
        assertArrayEquals(selfTest, printer.received());
    }

    @Test
    public void refusesWhatCannotBeSent() {
        // Each refusal shows a toast and sends nothing, which the empty received buffer confirms
        // at the end. The refusals are: no IP, a mode switch the brand lacks, an unsupported code
        // page, and USB without a device.
        tap(R.id.selfTestBtn);
        assertEquals("请先输入打印机IP", ShadowToast.getTextOfLatestToast());

        tap(R.id.modeTv);
        assertEquals("佳博不支持切换指令模式", ShadowToast.getTextOfLatestToast());

        typeIp(printer.getHost());
        tap(R.id.switchCharsetBtn);
        pick("ไทย");
        assertEquals("佳博不支持切换为ไทย字符页", ShadowToast.getTextOfLatestToast());

        tap(R.id.deviceTypeTv);
        pick("USB");
        tap(R.id.usbInfoTv);
        assertEquals("没有可选择的USB设备", ShadowToast.getTextOfLatestToast());
        tap(R.id.selfTestBtn);
        assertEquals("请先选择USB设备", ShadowToast.getTextOfLatestToast());
        assertEquals(0, printer.received().length);
    }

    @Test
    public void writesTheSelfTestPageToAGrantedUsbPrinter() {
        // The device carries one configuration holding one interface with one endpoint.
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        printerInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{printerInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, "Gprinter", "USB Printer",
                "1.0", new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // true grants permission, so the dialog can open the device without a permission request.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);

        tap(R.id.deviceTypeTv);
        pick("USB");
        tap(R.id.usbInfoTv);
        // The row label joins the product name with the vendor and product ids in four-digit hex.
        pick("USB Printer (0483:5720)");
        tap(R.id.selfTestBtn);
        AppTestSupport.waitFor(() -> "打印自检页发送成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (RecordingUsbConnection.written) {
            // No code page was picked in this test, so the expected page names the default one and
            // the USB label.
            assertArrayEquals(PrintDeviceCmdHelps.buildSelfTestCmd("LAN-JB-CD-ZDJ", "佳博",
                    "USB-USB Printer (0483:5720)", 0, "默认"), RecordingUsbConnection.written.toByteArray());
        }
    }

    private void typeIp(String ip) {
        ViewGroup ipEditView = dialog.getView().findViewById(R.id.ipEditView);
        // The IP must have four dotted parts; the four fields sit at child indexes 0, 2, 4 and 6.
        String[] parts = ip.split("\\.");
        for (int i = 0; i < 4; i++) {
            ((EditText) ipEditView.getChildAt(i * 2)).setText(parts[i]);
        }
    }

    private void tap(int id) {
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    /** Taps the row with the text in the open picker, then its confirm button. */
    private void pick(String text) {
        // Rows are matched by exact text. If none matches, confirm is still tapped, and the picker
        // must close either way.
        SelectListDialog<?> picker = (SelectListDialog<?>) activity.getSupportFragmentManager().findFragmentByTag("SelectListDialog");
        ViewGroup rows = picker.getView().findViewById(R.id.selectListLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text.equals(((android.widget.TextView) row).getText().toString())) {
                row.performClick();
            }
        }
        picker.getView().findViewById(R.id.selectConfirmBtn).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SelectListDialog"));
    }

    /** Runs the main looper, past the double-tap guard. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
