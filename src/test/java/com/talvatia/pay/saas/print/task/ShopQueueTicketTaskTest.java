package com.talvatia.pay.saas.print.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.talvatia.pay.device.constants.TicketTextSize;
import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.pay.saas.dialog.InputNumDialog;
import com.talvatia.pay.saas.model.ShopQueuePrintModel;
import com.talvatia.pay.saas.print.PrintTestSupport;
import com.talvatia.pay.saas.print.template.PrintField;
import com.talvatia.pay.saas.print.template.PrintTemplateManager;
import com.talvatia.stub.printer.PrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopQueueTicketTaskTest {
    private PrinterStandIn printer;
    private Main2024Activity activity;

    @Before
    public void setUp() throws Exception {
        printer = new PrinterStandIn();
        activity = PrintTestSupport.startApp(printer);
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
    }

    @Test
    public void aQueueNumberForFourGuestsPrintsItsTicket() {
        activity.getCurrentPanel().findViewById(R.id.cashierQueueBtn).performClick();
        // Runs pending main-thread work so the keypad dialog fragment is attached before it is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View keypad = ((InputNumDialog) activity.getSupportFragmentManager().findFragmentByTag("InputNumDialog")).getView();
        // The key tagged key_4 enters a party of 4, which the ticket then shows as "人数: 4".
        keypad.findViewWithTag("key_4").performClick();
        keypad.findViewById(R.id.inputNumConfirmBtn).performClick();

        String ticket = PrintTestSupport.awaitTicket(printer);
        String[] rows = {"中桌(3-4人)", "B001", "人数: 4", "前方: 0 桌", "\u001Dv0", "扫码查看排队进度", "听到叫号请到迎宾台"};
        // Starting at -1 means the first row only has to be present. Each later row's first
        // occurrence must come after the previous row's first occurrence.
        int at = -1;
        for (String row : rows) {
            assertTrue(row + " after " + at + " in " + ticket, ticket.indexOf(row) > at);
            at = ticket.indexOf(row);
        }
    }

    @Test
    public void anEmptyGuestsCountLeavesOutItsRow() {
        ShopQueuePrintModel model = new ShopQueuePrintModel();
        model.setQueueSetName("小桌(1-2人)");
        model.setQueueCd("A012");
        model.setQueueNum("3");
        // work() is called directly, not queued on PrintManager.
        new ShopQueueTicketTask(model).work();

        String ticket = PrintTestSupport.awaitTicket(printer);
        assertTrue(ticket.contains("A012"));
        // queueNum "3" is printed as the number of tables ahead.
        assertTrue(ticket.contains("前方: 3 桌"));
        assertFalse(ticket.contains("人数"));
        assertFalse(ticket.contains("\u001Dv0"));
    }

    @Test
    public void aPlainPrinterOutOfPaperEndsInTheOutOfPaperMessage() {
        printer.version = "V_20251201";   // firmware before strong print: the job goes out plain
        printer.state = 0x23;
        ShopQueuePrintModel model = new ShopQueuePrintModel();
        model.setQueueCd("A014");
        new ShopQueueTicketTask(model).work();

        AppTestSupport.waitFor(() -> "打印机缺纸".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PrintTestSupport.awaitTicket(printer).contains("A014"));
    }

    @Test
    public void aTicketWithEveryFieldHiddenIsNotSent() {
        List<PrintField> fields = PrintTemplateManager.getInstance().getTemplate("29").getNewTemplateFields();
        // Saves each field's size before hiding it, because template "29" is shared; the finally
        // block puts every size back.
        TicketTextSize[] sizes = new TicketTextSize[fields.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = fields.get(i).printTextSize;
            fields.get(i).printTextSize = TicketTextSize.HIDE;
        }
        try {
            ShopQueuePrintModel model = new ShopQueuePrintModel();
            model.setQueueCd("A013");
            new ShopQueueTicketTask(model).work();
        } finally {
            for (int i = 0; i < sizes.length; i++) {
                fields.get(i).printTextSize = sizes[i];
            }
        }
        assertEquals(0, printer.received().length);
    }

}
