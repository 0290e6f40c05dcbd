package com.talvatia.pay.saas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.pay.http.HttpParams;
import com.talvatia.pay.saas.ActivityManager;
import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.LMAppConfig;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.activity.stock.ShipmentProductActivity;
import com.talvatia.pay.saas.constants.DataConstants;
import com.talvatia.pay.saas.dialog.ChooseListDialog;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.message.LeftMenuMessage;
import com.talvatia.pay.saas.model.BookModel;
import com.talvatia.pay.saas.model.CacheStockData;
import com.talvatia.pay.saas.model.EnumFunctionModel;
import com.talvatia.pay.saas.model.ShopInfoModel;
import com.talvatia.pay.saas.params.WebParams;
import com.talvatia.pay.saas.setting.SSAppConfig;
import com.talvatia.pay.saas.utils.EventBusHelp;
import com.talvatia.pay.saas.utils.SharedPreferencesUtil;
import com.talvatia.pay.saas.views.LeftMenuView;
import com.talvatia.stub.cloud.CloudServer;
import com.talvatia.stub.cloud.MenuRoutes;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MenuFunctionDispatcherTest {

    private Main2024Activity activity;

    @Before
    public void start() {
        // Every test starts signed in with a built menu, because tap finds rows by their function
        // id.
        activity = AppTestSupport.startApp();
        AppTestSupport.waitFor(() -> menu().getChildCount() > 0);
    }

    @After
    public void restore() {
        LMAppConfig.isQssy = false;
        LMAppConfig.THIRD_PAY = false;
        MenuRoutes.register(AppTestSupport.cloud());
    }

    @Test
    public void panelRoutesSwitchTheMainPanelAndCloseTheMenu() {
        PanelMessages messages = new PanelMessages();
        // Subscribed only for the first two taps and unregistered afterwards, so that the event
        // bus does not keep it past the test.
        EventBusHelp.register(messages);
        View cashierPanel = activity.getCurrentPanel();
        tap(EnumFunctionModel.ORDER_LIST);
        // ORDER_LIST posts one LeftMenuMessage of its type, swaps the panel and hides the menu.
        assertEquals(List.of(LeftMenuView.LeftMenuType.ORDER_LIST), messages.types);
        assertTrue(activity.getCurrentPanel() != cashierPanel);
        assertEquals(View.GONE, menu().getVisibility());

        tap(EnumFunctionModel.SHIFT_CHANGE);
        assertEquals(LeftMenuView.LeftMenuType.SHIFT, messages.types.get(1));
        EventBusHelp.unregister(messages);
        tap(EnumFunctionModel.PRE_ORDER);
        // For these two rows, the panel is a TextView whose text panelText reads.
        assertEquals("预订单", panelText());
        tap(EnumFunctionModel.EMPLOYEE_CHECK_IN);
        assertEquals("员工打卡", panelText());
    }

    /**
     * The class and its handler are public, as the event bus needs in order to find and call the
     * handler; types records the message types in order of arrival.
     */
    public static class PanelMessages {
        final List<LeftMenuView.LeftMenuType> types = new ArrayList<>();

        @Subscribe
        public void onLeftMenuMessage(LeftMenuMessage message) {
            types.add(message.getMenuType());
        }
    }

    @Test
    public void screenRoutesStartTheirScreenWithTheirExtras() {
        tap(EnumFunctionModel.SELL_OUT);
        // Each started() call takes the next intent the activity started, so the taps below are
        // checked one at a time, in order.
        Intent intent = started(SellOutActivity.class);
        assertEquals(DataConstants.SCREEN_PRODUCT.NO_MARERIAL, intent.getSerializableExtra("screen_product"));
        assertEquals(View.GONE, menu().getVisibility());

        tap(EnumFunctionModel.PRODUCT_STRAP);
        assertEquals("1", started(CheckActivity.class).getStringExtra(BaseActivity.EXTRA_TYPE));
        tap(EnumFunctionModel.PRODUCT_SHIFT);
        assertEquals("03", started(StockActivity.class).getStringExtra(BaseActivity.EXTRA_TYPE));
        tap(EnumFunctionModel.IN_STOCK);
        // IN_STOCK starts the same screen as PRODUCT_SHIFT, but with no type extra at all.
        assertNull(started(StockActivity.class).getStringExtra(BaseActivity.EXTRA_TYPE));
        tap(EnumFunctionModel.PRINT_MANAGER);
        started(PrintSettingActivity.class);

        tap(EnumFunctionModel.LOGISTICS_MANAGE);
        // The started intent is used to build the screen itself, which shows its title once it is
        // set up.
        LogisticsManageActivity screen = Robolectric.buildActivity(LogisticsManageActivity.class,
                started(LogisticsManageActivity.class)).setup().get();
        assertEquals("物流管理", ((TextView) screen.findViewById(R.id.titleTv)).getText().toString());
    }

    @Test
    public void returnGoesToShopBySingleShopQssyOrTheDialog() {
        tap(EnumFunctionModel.RETURN_PRODUCT);
        // The default user gets the chooser, and its first entry starts the return with type "02"
        // and the to-shop extra true.
        choose(0);
        Intent intent = started(StockActivity.class);
        assertEquals("02", intent.getStringExtra(BaseActivity.EXTRA_TYPE));
        assertTrue(intent.getBooleanExtra(StockActivity.EXTRA_TO_SHOP, false));

        LoginCtrl.getInstance().getUserModel().setSingleShop(true);
        tap(EnumFunctionModel.RETURN_PRODUCT);
        // With true as the default, this passes only if the extra is present and false; the
        // single-shop user gets no chooser, since started() would otherwise time out.
        assertEquals(false, started(StockActivity.class).getBooleanExtra(StockActivity.EXTRA_TO_SHOP, true));

        LoginCtrl.getInstance().getUserModel().setSingleShop(false);
        LMAppConfig.isQssy = true;
        // Shown again so that the check below can tell this path leaves the menu open.
        menu().setVisibility(View.VISIBLE);
        tap(EnumFunctionModel.RETURN_PRODUCT);
        // With isQssy on, the return goes to the shop at once, without a chooser.
        assertTrue(started(StockActivity.class).getBooleanExtra(StockActivity.EXTRA_TO_SHOP, false));
        assertEquals(View.VISIBLE, menu().getVisibility());
    }

    @Test
    public void inventoryAsksForTheKindOfGoodsThenStartsTheStocktake() {
        tap(EnumFunctionModel.INVENTORY);
        // The third entry of the chooser starts the stocktake with the screen-product extra set to
        // NO_MARERIAL.
        choose(2);
        assertEquals(DataConstants.SCREEN_PRODUCT.NO_MARERIAL,
                started(CheckActivity.class).getSerializableExtra(CheckActivity.EXTRA_SCREEN_PRODUCT));
        assertEquals(View.GONE, menu().getVisibility());
    }

    @Test
    public void plateWritingNeedsThePlateSwitch() {
        tap(EnumFunctionModel.PLAT_WRITE);
        // With the plate switch off, the row only toasts: nothing starts and the menu stays open.
        assertEquals("请打开智能餐盘开关！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, menu().getVisibility());

        LMAppConfig.getSettings().edit().putBoolean(SSAppConfig.KEY_OPEN_PLATE, true).commit();
        tap(EnumFunctionModel.PLAT_WRITE);
        started(PlateWriteActivity.class);
    }

    @Test
    public void bookingLoadsTheWarehousesThenTheChosenOnesGoods() {
        tap(EnumFunctionModel.BOOK_PRODUCT);
        ChooseListDialog dialog = waitForChooser();
        assertEquals("请选择出货仓库", ((TextView) dialog.findViewById(R.id.titleTv)).getText().toString());
        // Confirming with nothing picked repeats the title as a toast and keeps the chooser open.
        dialog.findViewById(R.id.confirmBtn).performClick();
        AppTestSupport.waitFor(() -> "请选择出货仓库".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        // The first warehouse, 2001, starts booking with its loaded goods, the first priced 300,
        // and with no draft extra.
        choose(0);
        Intent intent = started(BookProductActivity.class);
        assertEquals(2001L, intent.getLongExtra(BookProductActivity.EXTRA_SHOP_ID, 0));
        BookModel book = (BookModel) intent.getSerializableExtra(BookProductActivity.EXTRA_BOOK);
        assertEquals("可乐", book.getGoodsList().get(0).getGoodsName());
        assertEquals(300, book.getGoodsList().get(0).getPrice());
        assertNull(intent.getSerializableExtra(BookProductActivity.EXTRA_CACHE));
        assertEquals(View.GONE, menu().getVisibility());
    }

    @Test
    public void aSavedBookingDraftIsOfferedFirst() {
        // A draft saved in the BIG_VALUES preferences under stock_cache_15 makes booking ask
        // first; confirming resumes the draft, with store 2002 as both the shop id and the draft's
        // store.
        activity.getSharedPreferences(SharedPreferencesUtil.BIG_VALUES, 0).edit().putString("stock_cache_15",
                "{\"storeId\":2002,\"goodsList\":[{\"goodsId\":503,\"goodsName\":\"矿泉水\",\"price\":200}]}").commit();
        tap(EnumFunctionModel.BOOK_PRODUCT);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("您有未完成的订货单，是否继续？", ((TextView) question.findViewById(R.id.messageTv)).getText().toString());
        question.findViewById(R.id.confirmBtn).performClick();

        Intent intent = started(BookProductActivity.class);
        assertEquals(2002L, intent.getLongExtra(BookProductActivity.EXTRA_SHOP_ID, 0));
        assertEquals(2002L, ((CacheStockData) intent.getSerializableExtra(BookProductActivity.EXTRA_CACHE)).storeId);
        assertTrue(!question.isShowing());
    }

    @Test
    public void bookingReportsAnEmptyListOrAFailedRequest() {
        // An empty warehouse list ends in a toast, and a Refused reply shows its own message;
        // neither starts a screen.
        AppTestSupport.cloud().route("/shop/list", form -> new ArrayList<>());
        tap(EnumFunctionModel.BOOK_PRODUCT);
        AppTestSupport.waitFor(() -> "仓库门店不存在，请先新建仓库门店".equals(ShadowToast.getTextOfLatestToast()));

        AppTestSupport.cloud().route("/shop/list", form -> {
            throw new CloudServer.Refused("门店服务暂停");
        });
        tap(EnumFunctionModel.BOOK_PRODUCT);
        AppTestSupport.waitFor(() -> "门店服务暂停".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anExpiredSignInLeavesNoRowsToTapUntilTheNewSignIn() throws Exception {
        CloudServer cloud = AppTestSupport.cloud();
        // route(path) returns the current handler, which is kept so it can be put back and called
        // from the slow handler.
        CloudServer.Route signIn = cloud.route("/user/login");
        CountDownLatch slowSignIn = new CountDownLatch(1);
        // The sign-in that follows the expired reply blocks on the latch, so the signed-out state
        // can be observed before the new sign-in finishes.
        cloud.route("/user/login", form -> {
            slowSignIn.await();
            return signIn.handle(form);
        });
        cloud.route("/shop/list", form -> {
            // Every /shop/list call answers with the expired-token code.
            throw new CloudServer.Refused(ActivityManager.CODE_TOKEN_EXPIRED, "登录已过期");
        });
        try {
            tap(EnumFunctionModel.BOOK_PRODUCT);
            AppTestSupport.waitFor(() -> LoginCtrl.getInstance().getUserModel() == null);
            assertEquals(0, menu().getChildCount());
        } finally {
            cloud.route("/user/login", signIn);
            MenuRoutes.register(cloud);
            slowSignIn.countDown();
        }

        // After the new sign-in, the menu comes back and booking reaches its chooser again.
        AppTestSupport.waitFor(() -> menu().getChildCount() > 0);
        tap(EnumFunctionModel.BOOK_PRODUCT);
        waitForChooser();
    }

    @Test
    public void wholesaleLoadsTheCustomersThenTheWholesaleScreen() {
        // The flag is turned on and the menu rebuilt, so the rows reflect the flag before STOCK_PF
        // is tapped.
        LMAppConfig.THIRD_PAY = true;
        ((LeftMenuView) menu()).refresh();
        tap(EnumFunctionModel.STOCK_PF);
        ChooseListDialog dialog = waitForChooser();
        assertEquals("张三批发", ((ListView) dialog.findViewById(R.id.chooseListView)).getAdapter().getItem(0).toString());
        choose(0);
        Intent intent = started(StockPfActivity.class);
        // The picked customer, shop 3001, and a book whose first price is 260 are handed to the
        // wholesale screen.
        assertEquals(Long.valueOf(3001), ((ShopInfoModel) intent.getSerializableExtra(StockPfActivity.EXTRA_CUSTOMER)).getShopId());
        assertEquals(260, ((BookModel) intent.getSerializableExtra(StockPfActivity.EXTRA_BOOK)).getGoodsList().get(0).getPrice());

        // a host that ends before the customers arrive shows no chooser
        CloudServer cloud = AppTestSupport.cloud();
        CloudServer.Route customers = cloud.route("/shop/list");
        CountDownLatch ended = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // Holds the customer reply until the activity has finished; answered opens once the
        // original handler has run, even if it throws.
        cloud.route("/shop/list", form -> {
            ended.await();
            try {
                return customers.handle(form);
            } finally {
                answered.countDown();
            }
        });
        // Clears the chooser from the first half, so getLatestDialog only sees dialogs shown after
        // this point.
        ShadowDialog.reset();
        tap(EnumFunctionModel.STOCK_PF);
        activity.finish();
        ended.countDown();
        AppTestSupport.waitFor(() -> answered.getCount() == 0);
        long until = System.currentTimeMillis() + 500;
        // The deadline turns the wait into a 500 ms pause that ends early only if a dialog shows;
        // the assert then requires that none appeared after the reply.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null || System.currentTimeMillis() > until);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shipmentOpensWithTheChosenShopOrWithNone() {
        tap(EnumFunctionModel.SHIPMENT_PRODUCT);
        waitForChooser();
        choose(2);
        Intent intent = started(ShipmentProductActivity.class);
        // The third entry passes shop id 2002 as a serializable extra, together with the book it
        // loaded.
        assertEquals(2002L, intent.getSerializableExtra(ShipmentProductActivity.EXTRA_SHOP_ID));
        assertEquals("矿泉水", ((BookModel) intent.getSerializableExtra(ShipmentProductActivity.EXTRA_BOOK)).getGoodsList().get(0).getGoodsName());

        tap(EnumFunctionModel.SHIPMENT_PRODUCT);
        waitForChooser();
        // The first entry starts shipment with neither extra.
        choose(0);
        intent = started(ShipmentProductActivity.class);
        assertNull(intent.getSerializableExtra(ShipmentProductActivity.EXTRA_SHOP_ID));
        assertNull(intent.getSerializableExtra(ShipmentProductActivity.EXTRA_BOOK));
    }

    @Test
    public void theReportOpensTheSignedSortedReportUrl() {
        tap(EnumFunctionModel.SHIFT_CHANGE_CHART);
        WebParams web = (WebParams) started(WebActivity.class).getSerializableExtra(WebActivity.EXTRA_WEB_PARAMS);
        assertEquals("报表", web.getTitle());
        String reportUrl = LoginCtrl.getInstance().getReportUrl();
        // The query starts with authStr, busiModel and dataLimit, with these fixed values.
        assertTrue(web.getUrl(), web.getUrl().startsWith(reportUrl + "?authStr=600001,600002&busiModel=2&dataLimit=30&"));
        Map<String, String> query = new LinkedHashMap<>();
        // Splits the text after reportUrl and the "?" on &, and each pair on its first =; the
        // LinkedHashMap keeps the order, which must be the keys in alphabetical order.
        for (String pair : web.getUrl().substring(reportUrl.length() + 1).split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals(List.of("authStr", "busiModel", "dataLimit", "deviceNo", "locale", "mac", "moneySymbol",
                "shopId", "timeZone", "timestamp", "token"), new ArrayList<>(query.keySet()));
        assertEquals("¥", query.get("moneySymbol"));
        assertEquals(LoginCtrl.getInstance().getUserModel().getToken(), query.get("token"));
        // The mac value must equal HttpParams.macOf computed over the parsed query with
        // LMAppConfig.signKey.
        assertEquals(HttpParams.macOf(query, LMAppConfig.signKey), query.get("mac"));
        assertEquals(View.GONE, menu().getVisibility());
    }

    @Test
    public void theReportWithoutAReportUrlAsksToSignInAgain() {
        // With no report URL, the row asks for a new sign-in, starts nothing and still hides the
        // menu.
        LoginCtrl.getInstance().getUserModel().setReportUrl(null);
        tap(EnumFunctionModel.SHIFT_CHANGE_CHART);
        assertEquals("请重新登录再试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, menu().getVisibility());
    }

    @Test
    public void theBackOfficeOpensWithAFreshToken() {
        tap(EnumFunctionModel.GO_TO_SP);
        Intent intent = started(WebActivity.class);
        WebParams web = (WebParams) intent.getSerializableExtra(WebActivity.EXTRA_WEB_PARAMS);
        assertTrue(web.getUrl(), web.getUrl().startsWith(AppTestSupport.cloud().getUrl() + "/sp?token="));
        assertEquals(View.VISIBLE, menu().getVisibility());

        // Built from the intent, the web screen shows its title and loads exactly that URL.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("商家后台", ((TextView) page.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(web.getUrl(), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void dialogRoutesShowTheirDialogOverTheMenu() {
        tap(EnumFunctionModel.MANUAL_WITHDRAW);
        // Each of these three rows shows a dialog fragment found by its tag, and the menu stays
        // open.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ShopCashRecordDialog") != null);
        tap(EnumFunctionModel.DEBT_ACCOUNTING);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CashierProxyReceiptDialog") != null);
        tap(EnumFunctionModel.OCTOPUS);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("OctopusMenuDialog") != null);
        assertEquals(View.VISIBLE, menu().getVisibility());
    }

    @Test
    public void mealAssistRoutesOpenTheirScreensForAnOldManEatUser() {
        // The user is marked as an old-man-eat user and the menu rebuilt before the meal assist
        // rows are tapped; reservation and report leave the menu open, while manager hides it.
        LoginCtrl.getInstance().getUserModel().setOldManEat(true);
        ((LeftMenuView) menu()).refresh();
        tap(EnumFunctionModel.MEAL_ASSIST_RESERVE);
        started(MealAssistReservationActivity.class);
        tap(EnumFunctionModel.MEAL_ASSIST_REPORT);
        started(MealAssistDataListActivity.class);
        assertEquals(View.VISIBLE, menu().getVisibility());
        tap(EnumFunctionModel.MEAL_ASSIST_MANAGER);
        started(MealAssistManagerActivity.class);
        assertEquals(View.GONE, menu().getVisibility());
    }

    @Test
    public void theMenuSettingHidesAndReordersTheFunctions() {
        activity.findViewById(R.id.leftMenuSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The setting list lays out its rows only when the looper runs; until then,
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.leftMenuSettingList);
        // The first row's box is disabled; clearing row 3's box and moving row 6 to the top then
        // produce the order, the missing ORDER_LIST row and the saved keys asserted below.
        assertEquals(false, settingRow(list, 0).findViewById(R.id.menuCheckBox).isEnabled());
        settingRow(list, 3).findViewById(R.id.menuCheckBox).performClick();
        settingRow(list, 6).findViewById(R.id.moveTopIv).performClick();
        dialog.findViewById(R.id.confirmBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(EnumFunctionModel.CASHIER.getFunctionId(), EnumFunctionModel.SHIFT_CHANGE.getFunctionId(),
                EnumFunctionModel.MANUAL_WITHDRAW.getFunctionId(), EnumFunctionModel.DEBT_ACCOUNTING.getFunctionId(),
                EnumFunctionModel.MEMBER.getFunctionId()), List.of(menu().getChildAt(0).getId(), menu().getChildAt(1).getId(),
                menu().getChildAt(2).getId(), menu().getChildAt(3).getId(), menu().getChildAt(4).getId()));
        // findViewById returns null because no menu row carries ORDER_LIST's id any more.
        assertNull(activity.findViewById(EnumFunctionModel.ORDER_LIST.getFunctionId()));
        assertEquals(List.of("CASHIER", "SHIFT_CHANGE", "MANUAL_WITHDRAW"), SSAppConfig.getGeneralConfig().getLeftMenuKeys().subList(0, 3));
    }

    /**
     * For a row the RecyclerView has not laid out, the holder is null and this throws a
     * NullPointerException.
     */
    private static View settingRow(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ViewGroup menu() {
        return activity.findViewById(R.id.leftMenuView);
    }

    private void tap(EnumFunctionModel model) {
        // Rows use their function id as view id; the looper is idled so that posted work runs
        // before the checks.
        activity.findViewById(model.getFunctionId()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String panelText() {
        return ((TextView) activity.getCurrentPanel()).getText().toString();
    }

    private ChooseListDialog waitForChooser() {
        // The latest dialog must be a chooser and showing, so a question dialog or a dismissed
        // chooser keeps the wait going.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseListDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (ChooseListDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the entry at position in the chooser shown last and confirms. */
    private void choose(int position) {
        ChooseListDialog dialog = waitForChooser();
        ListView list = dialog.findViewById(R.id.chooseListView);
        // Selects the row as a tap would, before confirm is clicked.
        shadowOf(list).performItemClick(position);
        dialog.findViewById(R.id.confirmBtn).performClick();
    }

    private Intent started(Class<?> screen) {
        // A one-element array lets the lambda store the intent; getNextStartedActivity removes the
        // intent, so the next call sees the one after it, and a class-name mismatch fails the
        // test.
        Intent[] started = new Intent[1];
        AppTestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }
}
