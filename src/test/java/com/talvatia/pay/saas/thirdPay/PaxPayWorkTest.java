package com.talvatia.pay.saas.thirdPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.model.PosSettingModel;
import com.talvatia.pay.saas.thirdPay.model.ThirdPayCallBack;
import com.talvatia.pay.saas.thirdPay.model.ThirdPayParams;
import com.talvatia.pay.saas.thirdPay.work.PaxPayWork;
import com.talvatia.stub.pax.PaxTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** PaxPayWork against the PAX terminal stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PaxPayWorkTest {
    /**
     * With a single group, a sale with an empty pay type goes ahead without asking. The first test
     * expects CARD as successPayType, PAX as payChannelType and CREDIT from payMethodList as
     * thirdPayType.
     */
    private static final String ONE_GROUP = "{\"channelType\":\"PAX\",\"payMethodGroups\":"
            + "[{\"payName\":\"Card\",\"payType\":\"CARD\",\"payMethodList\":[\"CREDIT\"]}]}";
    /**
     * Two groups with no method lists. An empty pay type opens a selector; a type matching one
     * group's payType skips it.
     */
    private static final String TWO_GROUPS = "{\"payMethodGroups\":[{\"payName\":\"Card\",\"payType\":\"CREDIT\"},"
            + "{\"payName\":\"Gift card\",\"payType\":\"GIFT\"}]}";

    private PaxTerminal terminal;
    private final PaxPayWork work = new PaxPayWork();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        terminal = new PaxTerminal(0, 0);
    }

    @After
    public void tearDown() throws Exception {
        terminal.close();
    }

    private void configure(String ip, int port, String otherParams) {
        PayTestSupport.clearPosSettings();
        PosSettingModel model = new PosSettingModel();
        model.thirdPayId = ThirdPayEnum.THIRD_PAX.payId;
        model.ip = ip;
        model.port = port;
        model.otherParams = otherParams;
        SqliteProductManager.getInstance().savePosSetting(model);
        // Without reloading, work would keep the settings it read before.
        work.loadSettingModel();
    }

    private static ThirdPayParams params(long amount, String thirdPayType, String transactionId) {
        ThirdPayParams params = new ThirdPayParams();
        params.payAmt = amount;
        params.thirdPayType = thirdPayType;
        params.transactionId = transactionId;
        return params;
    }

    /** Runs one operation and waits for its results; returns every result it reported. */
    private static List<ThirdPayCallBack> run(Consumer<OnThirdPayListener> operation) {
        List<ThirdPayCallBack> results = new ArrayList<>();
        // The listener ignores action and payEnum. waitFor returns once the first callback
        // arrives, so later callbacks may still be appended after that.
        operation.accept((action, payEnum, callBack) -> results.add(callBack));
        AppTestSupport.waitFor(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void saleRefundAndLookupGoThroughTheTerminal() {
        configure("127.0.0.1", terminal.getPort(), ONE_GROUP);
        ThirdPayParams sale = params(1250, "", null);
        // The sale's reference comes back as data and is also written into the params'
        // transactionId.
        ThirdPayCallBack paid = run(l -> work.pay(sale, l)).get(0);
        assertTrue(paid.msg, paid.success);
        assertEquals("000001", paid.data);
        assertEquals("000001", sale.transactionId);
        assertEquals("CARD", sale.successPayType);
        assertEquals("PAX", sale.payChannelType);
        assertEquals("CREDIT", sale.thirdPayType);

        ThirdPayCallBack found = run(l -> work.detail(params(0, "CREDIT", "000001"), l)).get(0);
        assertTrue(found.success);
        assertEquals("000001", found.data);
        // the lookup's loading dialog is closed with its result
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ThirdPayCallBack refunded = run(l -> work.refund(params(1250, "", "000001"), l)).get(0);
        assertTrue(refunded.success);
        // A refund is journaled under its own reference, the next number 000002.
        assertEquals("000002", refunded.data);

        // the terminal refuses a second refund of the same sale, and a reference it never issued
        ThirdPayCallBack again = run(l -> work.refund(params(1250, "", "000001"), l)).get(0);
        assertFalse(again.success);
        // The failure text carries the terminal's code and reply after a fixed prefix.
        assertEquals("PAX refund failed: 000100 DECLINE: INVALID AMOUNT", again.msg);
        ThirdPayCallBack unknown = run(l -> work.detail(params(0, "", "999999"), l)).get(0);
        // A failed lookup reports code "-100".
        assertEquals("-100", unknown.code);
        assertEquals("PAX query failed: 000100 NOT FOUND", unknown.msg);
    }

    @Test
    public void severalTenderGroupsAskTheUserUnlessTheTypeNamesOne() {
        configure("127.0.0.1", terminal.getPort(), TWO_GROUPS);
        ThirdPayParams named = params(500, "gift", null);
        // Lower-case "gift" still selects the group whose payType is GIFT.
        assertTrue(run(l -> work.pay(named, l)).get(0).success);
        assertEquals("GIFT", named.successPayType);

        ThirdPayParams asked = params(500, "", null);
        List<ThirdPayCallBack> results = new ArrayList<>();
        work.pay(asked, (action, payEnum, callBack) -> results.add(callBack));
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog selector = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, selector.getItems().length);
        // Item 1 is the second group, Gift card, whose payType then becomes the params'
        // thirdPayType.
        selector.clickOnItem(1);
        AppTestSupport.waitFor(() -> !results.isEmpty());
        assertTrue(results.get(0).success);
        assertEquals("GIFT", asked.thirdPayType);

        // Forgets the earlier selector, so the wait below sees only the new dialog.
        ShadowAlertDialog.reset();
        List<ThirdPayCallBack> cancelled = new ArrayList<>();
        work.pay(params(500, "", null), (action, payEnum, callBack) -> cancelled.add(callBack));
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitFor(() -> !cancelled.isEmpty());
        // Cancelling from the negative button reports no code, with the cancelled message.
        assertNull(cancelled.get(0).code);
        assertEquals("已取消", cancelled.get(0).msg);
    }

    @Test
    public void badSettingsAreRefusedBeforeAnyCall() {
        // 70000 is above the highest TCP port, 65535, so pay is refused with the settings message
        // before any connection.
        configure("127.0.0.1", 70000, ONE_GROUP);
        assertEquals("PAX配置不正确", run(l -> work.pay(params(100, "", null), l)).get(0).msg);
        // A group with no payName and an unknown payType is refused with the same message.
        configure("127.0.0.1", terminal.getPort(), "{\"payMethodGroups\":[{\"payType\":\"WECHAT\"}]}");
        assertEquals("PAX配置不正确", run(l -> work.pay(params(100, "", null), l)).get(0).msg);
        configure("", terminal.getPort(), ONE_GROUP);
        // An empty ip fails when POSLink is set up, reported through queryPos.
        assertEquals("PAX POSLink 初始化失败: Invalid PAX POSLink TCP settings", run(work::queryPos).get(0).msg);

        configure("127.0.0.1", terminal.getPort(), ONE_GROUP);
        // Amount 0 is outside the accepted range 1 to 999999999 and is refused before the terminal
        // is called.
        assertEquals("PAX payment failed: PAX amount must be between 1 and 999999999",
                run(l -> work.pay(params(0, "", null), l)).get(0).msg);
        // a tender the terminal does not take is declined by it
        assertEquals("PAX payment failed: 000100 DECLINE: TENDER NOT ACCEPTED",
                run(l -> work.pay(params(100, "EBT", null), l)).get(0).msg);
        // nothing above reached the terminal's journal
        assertEquals("000001", run(l -> work.pay(params(100, "", null), l)).get(0).data);
    }

    @Test
    public void stopEndsTheCallInFlightAndTheSelector() throws Exception {
        try (PaxTerminal slow = new PaxTerminal(0, 1000)) {
            configure("127.0.0.1", slow.getPort(), ONE_GROUP);
            List<ThirdPayCallBack> results = new ArrayList<>();
            work.pay(params(100, "", null), (action, payEnum, callBack) -> results.add(callBack));
            // a second sale waits behind the first; the stop ends it too
            work.pay(params(200, "", null), (action, payEnum, callBack) -> results.add(callBack));
            // Gives the first sale time to reach the slow terminal before the stop.
            Thread.sleep(300);
            work.onStopPay();
            // Only the in-flight sale reports, with the cancelled message. The queued second sale
            // never calls back, which the check after the next sleep confirms.
            assertEquals(1, results.size());
            assertEquals("已取消", results.get(0).msg);
            // time for the second sale to reach the terminal, were it to run
            Thread.sleep(300);
            // the aborted sale was not journaled: the lookup of its number fails
            ThirdPayCallBack lookup = run(l -> work.detail(params(0, "", "000001"), l)).get(0);
            assertEquals("PAX query failed: 000100 NOT FOUND", lookup.msg);
            assertEquals(1, results.size());
        }

        configure("127.0.0.1", terminal.getPort(), TWO_GROUPS);
        List<ThirdPayCallBack> results = new ArrayList<>();
        // An empty type with two groups opens the selector. Stopping closes it and reports exactly
        // once.
        work.pay(params(100, "", null), (action, payEnum, callBack) -> results.add(callBack));
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
        work.onStopPay();
        assertFalse(selector.isShowing());
        assertEquals(1, results.size());
        // The cancelled sale never reached this terminal, so the next sale still gets 000001.
        // "credit" selects the Card group without asking.
        assertEquals("000001", run(l -> work.pay(params(100, "credit", null), l)).get(0).data);
    }
}
