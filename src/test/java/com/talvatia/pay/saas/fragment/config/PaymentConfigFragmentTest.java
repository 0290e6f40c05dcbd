/*
 * Starts the app, opens the print settings activity from the menu and drives the payment channel
 * list. It covers the rows, the summary and last-sync lines, per-row settings, refresh and the
 * test payment. Channel settings go through SqliteProductManager, which both the test and the
 * screen read. So a test seeds rows with savePosSetting and reads them back with
 * getPosSettingWithThird. The static SettingConst.isChangeLanguage flag decides which channels are
 * listed: set, the list holds PAX, Adyen and Stripe; cleared, only the serial-port channel
 * appears.
 */
package com.talvatia.pay.saas.fragment.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.activity.Main2024Activity;
import com.talvatia.pay.saas.activity.PrintSettingActivity;
import com.talvatia.pay.saas.dialog.AppWaitDialog;
import com.talvatia.pay.saas.dialog.PayPosSettingDialog;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.EnumFunctionModel;
import com.talvatia.pay.saas.model.PosSettingModel;
import com.talvatia.pay.saas.setting.constants.SettingConst;
import com.talvatia.pay.saas.thirdPay.PayTestSupport;
import com.talvatia.pay.saas.thirdPay.ThirdOrderPayManager;
import com.talvatia.pay.saas.thirdPay.ThirdPayEnum;
import com.talvatia.pay.saas.views.IPEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The payment settings screen, opened from the menu's PRINT_MANAGER after sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class PaymentConfigFragmentTest {
    private ActivityController<PrintSettingActivity> controller;
    private PrintSettingActivity activity;

    @Before
    public void setUp() {
        // The flag is static, so it is set before the app starts and cleared again after each
        // test.
        SettingConst.isChangeLanguage = true;
        Main2024Activity main = AppTestSupport.startApp();
        // Stored channel settings are removed, so each test starts with nothing configured.
        PayTestSupport.clearPosSettings();
        AppTestSupport.waitFor(() -> main.findViewById(EnumFunctionModel.PRINT_MANAGER.getFunctionId()) != null);
        main.findViewById(EnumFunctionModel.PRINT_MANAGER.getFunctionId()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrintSettingActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(PrintSettingActivity.class, intent).setup();
        activity = controller.get();
        // Setup finishes only once all three channel rows are laid out.
        AppTestSupport.waitFor(() -> rows().size() == 3);
    }

    @After
    public void tearDown() {
        SettingConst.isChangeLanguage = false;
    }

    private List<View> rows() {
        RecyclerView list = activity.findViewById(R.id.paymentConfigList);
        List<View> rows = new ArrayList<>();
        // list may be null before the screen exists, which gives an empty list so waitFor can keep
        // polling; only rows the RecyclerView has laid out are its children.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private View row(String name) {
        for (View row : rows()) {
            if (name.equals(text(row, R.id.paymentDeviceName))) {
                return row;
            }
        }
        // Fails the test instead of returning null when no row has that name.
        throw new AssertionError("no row " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String screenText(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void reopen() {
        // Rows are read again only after changeShow; the tests call this after writing settings
        // straight to the database.
        fragment().changeShow();
        AppTestSupport.waitFor(() -> true);
    }

    private void storePax(String otherParams, long updatedAt) {
        PosSettingModel model = new PosSettingModel();
        model.thirdPayId = ThirdPayEnum.THIRD_PAX.payId;
        model.ip = "127.0.0.1";
        model.port = 10009;
        // otherParams is JSON; its terminalId and payMethodGroups feed the row's details and pay
        // types.
        model.otherParams = otherParams;
        model.updatedAt = updatedAt;
        SqliteProductManager.getInstance().savePosSetting(model);
    }

    @Test
    public void listsTheRegionsChannelsConfiguredFirst() {
        long updatedAt = System.currentTimeMillis();
        // The duplicate Card group appears once and the order is kept, giving "Card / QR".
        storePax("{\"terminalId\":\"T1001\",\"payMethodGroups\":[{\"payName\":\"Card\"},{\"payName\":\"Card\"},{\"payName\":\"QR\"}]}",
                updatedAt);
        reopen();

        // The configured PAX is listed first, ahead of the unconfigured Adyen and Stripe.
        assertEquals("PAX", text(rows().get(0), R.id.paymentDeviceName));
        assertEquals("Adyen", text(rows().get(1), R.id.paymentDeviceName));
        assertEquals("Stripe", text(rows().get(2), R.id.paymentDeviceName));
        View pax = row("PAX");
        assertEquals("Card / QR", text(pax, R.id.paymentPayType));
        assertEquals("局域网", text(pax, R.id.paymentConnection));
        // The update time is formatted as MM-dd HH:mm in the default locale, so the expected text
        // is built the same way.
        assertEquals("终端号：T1001  ·  127.0.0.1:10009  ·  更新于"
                + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(updatedAt)),
                text(pax, R.id.paymentDetails));
        assertEquals(View.VISIBLE, pax.findViewById(R.id.paymentTest).getVisibility());
        View adyen = row("Adyen");
        // An unconfigured channel shows only a placeholder, with its test button and connection
        // label hidden.
        assertEquals("未配置", text(adyen, R.id.paymentDetails));
        assertEquals(View.GONE, adyen.findViewById(R.id.paymentTest).getVisibility());
        assertEquals(View.GONE, adyen.findViewById(R.id.paymentConnection).getVisibility());
        assertEquals("已配置1个，未配置2个", screenText(R.id.paymentConfigSummary));
        // The last-sync line stays a dash until a cloud refresh has run.
        assertEquals("最近同步：—", screenText(R.id.paymentConfigLastSync));

        // the mainland's serial-port channel, whose settings the cloud does not hold
        PosSettingModel yqsh = new PosSettingModel();
        yqsh.thirdPayId = ThirdPayEnum.THIRD_YQSH.payId;
        yqsh.serialPath = "/dev/ttyS1";
        yqsh.baudRate = "9600";
        SqliteProductManager.getInstance().savePosSetting(yqsh);
        // Clearing the flag switches the list so that only the serial channel remains.
        SettingConst.isChangeLanguage = false;
        reopen();
        assertEquals(1, rows().size());
        assertEquals("串口", text(row("YQSH"), R.id.paymentConnection));
        // The serial channel shows its path and baud rate; with no updatedAt set, the time is a
        // dash.
        assertEquals("/dev/ttyS1  ·  9600  ·  更新于—", text(row("YQSH"), R.id.paymentDetails));
        row("YQSH").findViewById(R.id.paymentRefresh).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Refreshing a channel that has no remote settings only explains why, by toast.
        assertEquals("此通道没有远程配置接口，请通过设置修改本机配置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSaveTheTerminalAndCancelChangesNothing() {
        // The empty otherParams gives no terminal number, so the details start with the address.
        storePax("{}", 1);
        reopen();
        row("PAX").findViewById(R.id.paymentSettings).performClick();
        AppTestSupport.waitFor(() -> dialog() != null);
        // While one channel's settings dialog is open, the other channels' settings buttons are
        // disabled.
        assertFalse(row("Stripe").findViewById(R.id.paymentSettings).isEnabled());
        ((IPEditView) dialog().getView().findViewById(R.id.ipEditView)).setText("127.0.0.2");
        ((EditText) dialog().getView().findViewById(R.id.portEt)).setText("10010");
        dialog().getView().findViewById(R.id.saveBtn).performClick();
        AppTestSupport.waitFor(() -> dialog() == null);
        // Saving closes the dialog, shows the new address and port, and unlocks the other rows.
        assertTrue(text(row("PAX"), R.id.paymentDetails).startsWith("127.0.0.2:10010  ·  更新于"));
        assertTrue(row("Stripe").findViewById(R.id.paymentSettings).isEnabled());

        row("PAX").findViewById(R.id.paymentSettings).performClick();
        AppTestSupport.waitFor(() -> dialog() != null);
        ((EditText) dialog().getView().findViewById(R.id.portEt)).setText("99999");
        dialog().getView().findViewById(R.id.saveBtn).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // A port of 99999 is refused by toast and the dialog stays open.
        assertEquals("端口不正确", ShadowToast.getTextOfLatestToast());
        dialog().getView().findViewById(R.id.cancelBtn).performClick();
        AppTestSupport.waitFor(() -> dialog() == null);
        // Cancel keeps the values saved before and unlocks the rows.
        assertTrue(text(row("PAX"), R.id.paymentDetails).startsWith("127.0.0.2:10010  ·  更新于"));
        assertTrue(row("Stripe").findViewById(R.id.paymentSettings).isEnabled());
    }

    private PayPosSettingDialog dialog() {
        return (PayPosSettingDialog) activity.getSupportFragmentManager().findFragmentByTag("PayPosSettingDialog");
    }

    @Test
    public void refreshStoresTheCloudSettingsAndASecondFullRefreshWaits() {
        activity.findViewById(R.id.paymentConfigRefresh).performClick();
        // The full refresh is awaited through its summary toast: all three channels fetched, none
        // failed.
        AppTestSupport.waitFor(() -> "同步完成：3个成功，0个失败，失败项保留原配置".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已配置2个，未配置1个", screenText(R.id.paymentConfigSummary));
        assertNotEquals("最近同步：—", screenText(R.id.paymentConfigLastSync));
        assertEquals("刷卡", text(row("PAX"), R.id.paymentPayType));
        assertTrue(text(row("Stripe"), R.id.paymentDetails).startsWith("终端号：WSC51300012"));
        assertEquals("云端", text(row("Adyen"), R.id.paymentConnection));

        // a local change survives a full refresh inside the cooldown, but not one of its channel
        PosSettingModel pax = SqliteProductManager.getInstance().getPosSettingWithThird("pax");
        int port = pax.port;
        pax.port = 1;
        SqliteProductManager.getInstance().savePosSetting(pax);
        View refresh = activity.findViewById(R.id.paymentConfigRefresh);
        // Right after a full refresh, the button is disabled and dimmed to 0.45 alpha for the
        // cooldown.
        assertFalse(refresh.isEnabled());
        assertEquals(0.45f, refresh.getAlpha(), 0.001f);
        ShadowToast.reset();
        // Inside the cooldown, neither the tap nor a direct refreshAll may act: no toast appears,
        // and the local port 1 stays.
        refresh.performClick();
        ((com.talvatia.pay.saas.views.PaymentConfigView) activity.findViewById(R.id.paymentConfigView)).refreshAll();
        AppTestSupport.waitFor(() -> true);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, SqliteProductManager.getInstance().getPosSettingWithThird("pax").port);

        // A single channel's refresh is not held back by the cooldown and puts the cloud port
        // back.
        row("PAX").findViewById(R.id.paymentRefresh).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("同步完成：1个成功，0个失败，失败项保留原配置", ShadowToast.getTextOfLatestToast());
        assertEquals(port, SqliteProductManager.getInstance().getPosSettingWithThird("pax").port);
    }

    @Test
    public void testPayRunsOnTheTerminalAndCanBeCancelled() {
        activity.findViewById(R.id.paymentConfigRefresh).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // the wait dialog as it comes up: whether PAX was locked then, and a cancel tap when asked
        List<Boolean> lockedWhileWaiting = new ArrayList<>();
        // A one-element array lets the anonymous callback read a flag the test changes later.
        boolean[] cancelOnShow = {false};
        // false limits the callbacks to this activity manager's own fragments, not their child
        // fragments.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f instanceof AppWaitDialog) {
                    assertNotNull(f.getView().findViewById(R.id.countdownView));
                    // Records whether the PAX settings button is locked at the moment the wait
                    // dialog resumes.
                    lockedWhileWaiting.add(!row("PAX").findViewById(R.id.paymentSettings).isEnabled());
                    if (cancelOnShow[0]) {
                        f.getView().findViewById(R.id.cancelBtn).performClick();
                    }
                }
            }
        }, false);

        row("PAX").findViewById(R.id.paymentTest).performClick();
        Dialog confirmation = ShadowDialog.getLatestDialog();
        // Tapping Test first asks for confirmation of a real $1.00 transaction.
        assertEquals("通过PAX发起$1.00的真实测试交易，支付成功后请处理退款",
                ((TextView) confirmation.findViewById(R.id.messageTv)).getText().toString());
        confirmation.findViewById(R.id.confirmBtn).performClick();
        // Waits until the manager reports the test payment over; exactly one wait dialog came up,
        // and PAX was locked during it.
        AppTestSupport.waitFor(() -> !ThirdOrderPayManager.getInstance().isTestPayInProgress());
        assertEquals(Collections.singletonList(true), lockedWhileWaiting);
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("支付成功"));
        assertEquals("支付成功，请处理退款 (RefNum 000001)", ShadowToast.getTextOfLatestToast());
        // After success the wait dialog is gone and PAX is unlocked again.
        assertNull(waitDialog());
        assertTrue(row("PAX").findViewById(R.id.paymentSettings).isEnabled());

        // From here on, the wait dialog is cancelled as soon as it resumes.
        cancelOnShow[0] = true;
        row("PAX").findViewById(R.id.paymentTest).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        AppTestSupport.waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        // The second wait dialog was recorded too; cancelling it ends the test payment and unlocks
        // PAX.
        assertEquals(2, lockedWhileWaiting.size());
        assertFalse(ThirdOrderPayManager.getInstance().isTestPayInProgress());
        assertNull(waitDialog());
        assertTrue(row("PAX").findViewById(R.id.paymentSettings).isEnabled());

        // the confirmation's cancel only unlocks; a cloud channel other than Adyen is not tested alone
        row("PAX").findViewById(R.id.paymentTest).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        assertTrue(row("PAX").findViewById(R.id.paymentSettings).isEnabled());
        PosSettingModel cloud = new PosSettingModel();
        cloud.payMethod = 2;
        // Calls onTestPay directly with a Stripe setting whose payMethod is 2; the fragment
        // answers only with a toast.
        fragment().onTestPay(ThirdPayEnum.THIRD_STRIPE, cloud);
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("此通道"));
        assertEquals("此通道暂不支持独立云支付测试，请在业务收款流程中验证", ShadowToast.getTextOfLatestToast());

        // leaving the screen ends a running test
        cancelOnShow[0] = false;
        row("PAX").findViewById(R.id.paymentTest).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        // Without a cancel, the test payment is still running when the activity is torn down.
        assertTrue(ThirdOrderPayManager.getInstance().isTestPayInProgress());
        // Pausing, stopping and destroying the activity must end the running test payment.
        controller.pause().stop().destroy();
        assertFalse(ThirdOrderPayManager.getInstance().isTestPayInProgress());
    }

    private AppWaitDialog waitDialog() {
        return (AppWaitDialog) activity.getSupportFragmentManager().findFragmentByTag("AppWaitDialog");
    }

    private PaymentConfigFragment fragment() {
        // Finds the fragment by type among the manager's fragments; returns null when none is
        // attached.
        return (PaymentConfigFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PaymentConfigFragment).findFirst().orElse(null);
    }
}
