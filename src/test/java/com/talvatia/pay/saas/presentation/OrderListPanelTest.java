package com.talvatia.pay.saas.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.pay.saas.dialog.InputNumDialog;
import com.talvatia.pay.saas.dialog.SelectListDialog;
import com.talvatia.pay.saas.model.EnumFunctionModel;
import com.talvatia.pay.saas.print.PrintTestSupport;
import com.talvatia.stub.printer.PrinterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderListPanelTest {
    private PrinterStandIn printer;
    private Main2024Activity activity;
    private ListView orderList;

    @Before
    public void setUp() throws Exception {
        printer = new PrinterStandIn();
        activity = PrintTestSupport.startApp(printer);
        activity.findViewById(EnumFunctionModel.ORDER_LIST.getFunctionId()).performClick();
        orderList = activity.findViewById(R.id.orderListView);
        AppTestSupport.waitFor(() -> orderList.getCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
    }

    @Test
    public void anOrderIsSplitIntoInvoicesAndTheirLabelsPrint() {
        assertEquals(List.of("拆分发票"), openActions(0));
        pick("拆分发票");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("金额 ¥100.00（含税 ¥9.09）", text(dialog, R.id.invoiceSplitSummary));
        assertEquals("打印整单发票", text(dialog, R.id.confirmBtn));

        split(dialog, "");
        assertEquals("拆分金额无效", ShadowToast.getTextOfLatestToast());
        split(dialog, "30");
        split(dialog, "20");
        assertEquals("金额 ¥50.00（含税 ¥4.54）", text(dialog, R.id.invoiceSplitSummary));
        assertEquals(List.of("2 金额 ¥30.00（含税 ¥2.73）", "3 金额 ¥20.00（含税 ¥1.82）"), rows(dialog));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.invoiceSplitSummaryIndex).getVisibility());
        assertEquals("打印 3 张发票", text(dialog, R.id.confirmBtn));

        rowView(dialog, 0).findViewById(R.id.invoiceSplitRemove).performClick();
        assertEquals(List.of("2 金额 ¥20.00（含税 ¥1.82）"), rows(dialog));
        assertEquals("金额 ¥80.00（含税 ¥7.27）", text(dialog, R.id.invoiceSplitSummary));
        split(dialog, "30");

        dialog.findViewById(R.id.confirmBtn).performClick();
        idle();
        assertEquals("已发起发票打印", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
        AppTestSupport.waitFor(() -> printer.receivedText("ISO-8859-1").split("\u001DVB\u0000", -1).length == 4);
        String[] labels = printer.receivedText("GB18030").split("\u001DVB\u0000");
        String[][] expected = {{"¥20.00", "¥1.82", "1/3"}, {"¥30.00", "¥2.73", "2/3"}, {"¥50.00", "¥4.54", "3/3"}};
        for (int i = 0; i < 3; i++) {
            assertTrue(labels[i].contains("領収書") && labels[i].contains("202612160001"));
            for (String value : expected[i]) {
                assertTrue(value + " in " + labels[i], labels[i].contains(value));
            }
        }
    }

    @Test
    public void anOrderPaidByOctopusShowsItsReceipt() {
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals(List.of("拆分发票", "八达通小票"), openActions(1));
        pick("八达通小票");
        ViewGroup panel = (ViewGroup) activity.getCurrentPanel();
        assertEquals(2, panel.getChildCount());
        assertEquals("-$12.5", text(panel, R.id.octopusDeductedTv));
        assertEquals("$87.3", text(panel, R.id.octopusRemainingTv));
        assertEquals("$13.0", text(panel, R.id.octopusTotalTv));
        assertEquals("-$0.5", text(panel, R.id.octopusDiscountTv));
        assertEquals("午市優惠", text(panel, R.id.octopusSchemeTv));

        panel.findViewById(R.id.confirmBtn).performClick();
        assertEquals(1, panel.getChildCount());

        assertEquals(List.of("拆分发票"), openActions(2));
    }

    /** Taps the order's row; the texts of the actions offered. */
    private List<String> openActions(int position) {
        orderList.performItemClick(orderList.getAdapter().getView(position, null, orderList), position, position);
        idle();
        ViewGroup rows = picker().getView().findViewById(R.id.selectListLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private void pick(String text) {
        ViewGroup rows = picker().getView().findViewById(R.id.selectListLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        picker().getView().findViewById(R.id.selectConfirmBtn).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SelectListDialog"));
    }

    private SelectListDialog<?> picker() {
        return (SelectListDialog<?>) activity.getSupportFragmentManager().findFragmentByTag("SelectListDialog");
    }

    /** Taps "split by amount", types the yuan on the keypad and confirms. */
    private void split(Dialog dialog, String yuan) {
        dialog.findViewById(R.id.invoiceSplitAdd).performClick();
        idle();
        View keypad = ((InputNumDialog) activity.getSupportFragmentManager().findFragmentByTag("InputNumDialog")).getView();
        for (char digit : yuan.toCharArray()) {
            keypad.findViewWithTag("key_" + digit).performClick();
        }
        keypad.findViewById(R.id.inputNumConfirmBtn).performClick();
        idle();
    }

    private static List<String> rows(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.invoiceSplitPreview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowView(dialog, i);
            rows.add(((TextView) row.findViewById(R.id.invoiceSplitItemIndex)).getText() + " "
                    + ((TextView) row.findViewById(R.id.invoiceSplitItemText)).getText());
        }
        return rows;
    }

    private static View rowView(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.invoiceSplitPreview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 480);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
