package com.talvatia.pay.saas.print.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.Gson;
import com.talvatia.pay.device.constants.TicketTextSize;
import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.pay.saas.constants.FieldKey;
import com.talvatia.pay.saas.model.CashierShiftStatisticsModel;
import com.talvatia.pay.saas.model.EnumFunctionModel;
import com.talvatia.pay.saas.print.PrintManager;
import com.talvatia.pay.saas.print.PrintTestSupport;
import com.talvatia.pay.saas.print.template.PrintField;
import com.talvatia.pay.saas.print.template.PrintTemplateManager;
import com.talvatia.stub.cloud.PrintRoutes;
import com.talvatia.stub.printer.PrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShiftChangeJpTaskTest {
    /**
     * Amounts are in minor units: totalAmt 11000 prints as ¥110.00. The second test expects "备用金"
     * with ¥200.00, which matches lastCashInventory.initImprestAmt 20000 rather than imprestAmt
     * 10000, and expects actualTotalAmt 50000 as ¥500.00. Its one detail line, 3 × 10, is expected
     * as ¥30.00.
     */
    private static final String SHIFT = "{\"totalAmt\":11000,\"totalCount\":12,\"cashAmt\":9000,\"imprestAmt\":10000,\"totalWithdrawAmt\":-3000,"
            + "\"taxInfoList\":[{\"taxType\":\"01\",\"totalTaxAmount\":1200,\"totalTaxRefundAmt\":200}],"
            + "\"lastCashInventory\":{\"initImprestAmt\":20000,\"cashExpenseAmt\":-1000,\"actualTotalAmt\":50000,\"theoryTotalAmt\":52000,"
            + "\"detailList\":[{\"quantity\":3,\"denominationValue\":10,\"denominationType\":2,\"denominationUnit\":\"元\"}]}}";
    private PrinterStandIn printer;
    private Main2024Activity activity;

    @Before
    public void setUp() throws Exception {
        printer = new PrinterStandIn();
        // Clearing all three records matters: the keySet assertion below needs exactly one printer
        // key, and the mail test reads the first mail and the first upload.
        PrintRoutes.mails.clear();
        PrintRoutes.uploads.clear();
        PrintRoutes.cloudJobs.clear();
        activity = PrintTestSupport.startApp(printer);
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
    }

    @Test
    public void theShiftPanelPrintsTheHandoverReceiptAndMailsTheReport() {
        // The shift function button's view id is its function id. The summary fills in after the
        // click, hence the wait until it shows totalAmt as ¥110.00.
        activity.findViewById(EnumFunctionModel.SHIFT_CHANGE.getFunctionId()).performClick();
        TextView summary = activity.findViewById(R.id.shiftSummaryTv);
        AppTestSupport.waitFor(() -> summary.getText().toString().contains("¥110.00"));

        activity.findViewById(R.id.shiftHandOverBtn).performClick();
        String ticket = PrintTestSupport.awaitTicket(printer);
        for (String row : new String[]{"交接班报表", "收银员01", "本机交易", "12", "¥110.00", "¥10.00", "¥100.00", "支払状況",
                "現金", "10", "90.00", "PayPay", "20.00", "注文取消状況", "笔数: 1", "¥5.00", "¥100.00", "¥90.00", "¥30.00"}) {
            assertTrue(row + " in " + ticket, ticket.contains(row));
        }
        // Order matters as well as presence: the payment-status heading must come before the
        // PayPay row.
        assertTrue(ticket.indexOf("支払状況") < ticket.indexOf("PayPay"));
        // one copy for the shop's cloud shift printer, sent before the local print
        assertEquals(Set.of("C01"), PrintRoutes.cloudJobs.keySet());
        // Exactly one job for printer C01, and its content is the same handover report.
        assertEquals(1, PrintRoutes.cloudJobs.get("C01").size());
        assertTrue(PrintRoutes.cloudJobs.get("C01").get(0).get("content").contains("交接班报表"));

        activity.findViewById(R.id.shiftEmailBtn).performClick();
        AppTestSupport.waitFor(() -> !PrintRoutes.mails.isEmpty());
        Map<String, String> mail = PrintRoutes.mails.get(0);
        assertEquals("shop@example.com", mail.get("email"));
        assertTrue(mail.get("content").contains("<td>¥110.00</td>"));
        // The upload's key is the URL that the mail must carry as its only attachment, in a JSON
        // array of one string. The uploaded body is decoded as UTF-8 and must hold the
        // comma-separated cash row.
        String url = PrintRoutes.uploads.keySet().iterator().next();
        assertEquals("[\"" + url + "\"]", mail.get("attachmentUrlList"));
        assertTrue(new String(PrintRoutes.uploads.get(url), StandardCharsets.UTF_8).contains("现金,¥90.00"));
    }

    @Test
    public void cashFiguresComeFromTheLastCashInventoryWhenItIsPrinted() {
        CashierShiftStatisticsModel model = new Gson().fromJson(SHIFT, CashierShiftStatisticsModel.class);
        // The three flags are passed as given. The hidden-fields test below uses a different set.
        PrintManager.getInstance().addTask(new ShiftChangeJpTask(model, false, false, true));
        String ticket = PrintTestSupport.awaitTicket(printer);
        for (String row : new String[]{"门店交易", "备用金", "¥200.00", "¥10.00", "現金棚卸", "実際合計", "¥500.00",
                "盘点明细", "10元 硬貨", "¥30.00"}) {
            assertTrue(row + " in " + ticket, ticket.contains(row));
        }
        // The difference row is expected to be absent, even though actualTotalAmt and
        // theoryTotalAmt differ by 2000 in SHIFT.
        assertFalse(ticket.contains("差額"));

        printer.clear();
        // With no inventory, the inventory section is left out and a cash figure prints as ¥0.00.
        model.lastCashInventory = null;
        PrintManager.getInstance().addTask(new ShiftChangeJpTask(model, false, false, true));
        ticket = PrintTestSupport.awaitTicket(printer);
        assertFalse(ticket.contains("現金棚卸"));
        assertTrue(ticket.contains("¥0.00"));
    }

    @Test
    public void hiddenFieldsAreLeftOut() {
        PrintField taxField = null;
        // Template "09" is shared by the whole app; the loop keeps the last field whose id is
        // taxFee.
        for (PrintField field : PrintTemplateManager.getInstance().getTemplate("09").getNewTemplateFields()) {
            if (field.fieldId == FieldKey.taxFee) {
                taxField = field;
            }
        }
        // This changes the shared template in place, so the finally block sets the field back to
        // NORMAL for later tests.
        taxField.printTextSize = TicketTextSize.HIDE;
        try {
            CashierShiftStatisticsModel model = new Gson().fromJson(SHIFT, CashierShiftStatisticsModel.class);
            PrintManager.getInstance().addTask(new ShiftChangeJpTask(model, true, false, false));
            String ticket = PrintTestSupport.awaitTicket(printer);
            // The hidden tax label is gone, while the pre-tax amount row next to it still prints.
            assertFalse(ticket.contains("消费税"));
            assertTrue(ticket.contains("税前金额"));
        } finally {
            taxField.printTextSize = TicketTextSize.NORMAL;
        }
    }

}
