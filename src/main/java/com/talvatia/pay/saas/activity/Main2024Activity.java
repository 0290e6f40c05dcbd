/*
 * Runs the main screen. onCreate wires the menu toggle and the menu dispatcher, registers itself
 * as ActivityManager's main activity and on the event bus, starts the offline server and signs in.
 * Sign-in uses the settings' account unless LoginCtrl already holds a user; success rebuilds the
 * menu and shows the cashier panel. The content area holds one panel at a time: LeftMenuMessage
 * events and the public show methods each replace it.
 */
package com.talvatia.pay.saas.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvatia.pay.offline.OfflineServer;
import com.talvatia.pay.saas.ActivityManager;
import com.talvatia.pay.saas.LMAppConfig;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.manager.UserLoginManager;
import com.talvatia.pay.saas.message.LeftMenuMessage;
import com.talvatia.pay.saas.utils.EventBusHelp;
import com.talvatia.pay.saas.views.CashierPanelView;
import com.talvatia.pay.saas.views.LeftMenuView;
import com.talvatia.pay.saas.views.OrderListPanelView;
import com.talvatia.pay.saas.views.ShiftPanelView;
import com.talvatia.pay.translate.I18nUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * The main screen: signs in with the account in the settings, then shows the function menu and the
 * panel of the chosen menu type.
 */
public class Main2024Activity extends BaseActivity {
    private LeftMenuView leftMenuView;
    private FrameLayout mainContainer;
    private View currentPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2024);
        leftMenuView = findViewById(R.id.leftMenuView);
        mainContainer = findViewById(R.id.mainContainer);
        // The toggle flips the menu between visible and gone. The dispatcher gets a callback that
        // hides it.
        findViewById(R.id.menuToggle).setOnClickListener(v ->
                leftMenuView.setVisibility(leftMenuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        MenuFunctionDispatcher dispatcher = new MenuFunctionDispatcher(this, () -> leftMenuView.setVisibility(View.GONE));
        leftMenuView.setOnMenuClickListener(dispatcher::open);
        // Registered before signIn, so an expired-token answer can reach this screen's signIn
        // through ActivityManager.
        ActivityManager.getInstance().setMainActivity(this);
        EventBusHelp.register(this);
        // start stops any running server first, so a recreated screen does not bind the port
        // twice.
        OfflineServer.start(getApplicationContext());
        signIn();
    }

    /**
     * Signs in unless someone is signed in already; the menu is built only for a signed-in user, so
     * it offers no rows while a sign-in runs.
     */
    public void signIn() {
        // A held user model skips the request. ActivityManager logs out first when it needs a real
        // sign-in.
        if (LoginCtrl.getInstance().getUserModel() != null) {
            onSignedIn();
            return;
        }
        leftMenuView.removeAllViews();
        UserLoginManager.getInstance().login(LMAppConfig.getAccount(), LMAppConfig.getPassword(), httpStatus -> {
            // The answer can come after the screen has closed; then its views are left alone.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (httpStatus.success) {
                onSignedIn();
            } else {
                // A failed sign-in leaves the menu empty and the old panel in place, until signIn
                // is called again.
                toast(I18nUtils.getString(R.string.login_failed, httpStatus.msg));
            }
        });
    }

    private void onSignedIn() {
        leftMenuView.refresh();
        showPanel(LeftMenuView.LeftMenuType.CASHIER);
    }

    /**
     * Any LeftMenuMessage posted on the bus switches the panel. EventBus delivers on the posting
     * thread by default, so posts must come from the main thread.
     */
    @Subscribe
    public void onLeftMenuMessage(LeftMenuMessage message) {
        showPanel(message.getMenuType());
    }

    public void showPanel(LeftMenuView.LeftMenuType type) {
        showContent(createPanel(type));
    }

    /** The booking orders (预订单); the flag is passed on by the menu as false. */
    public void showBookingOrderFragment(boolean isCreate) {
        showContent(titlePanel(R.string.const_order_book));
    }

    public void showEmployeeCheckInFragment() {
        showContent(titlePanel(R.string.check_in_title));
    }

    private void showContent(View panel) {
        // The old panel is removed before the new one is added, so the container holds one child
        // and currentPanel names it.
        mainContainer.removeAllViews();
        currentPanel = panel;
        mainContainer.addView(currentPanel);
    }

    public View getCurrentPanel() {
        return currentPanel;
    }

    /**
     * CASHIER, ORDER_LIST and SHIFT get real panels, and ORDER_CELL and MEMBER get a centered
     * title. Every other type falls to the default title.
     */
    private View createPanel(LeftMenuView.LeftMenuType type) {
        switch (type) {
            case CASHIER:
                return new CashierPanelView(this);
            case ORDER_LIST:
                return new OrderListPanelView(this);
            case ORDER_CELL:
                return titlePanel(R.string.base_take_out);
            case MEMBER:
                return titlePanel(R.string.hui_yuan);
            case SHIFT:
                return new ShiftPanelView(this);
            default:
                return titlePanel(R.string.jiao_ban);
        }
    }

    private View titlePanel(int titleRes) {
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(titleRes);
        return title;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no event reaches a destroyed screen.
        EventBusHelp.unregister(this);
        super.onDestroy();
    }
}
