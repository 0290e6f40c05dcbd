/*
 * Turns a tapped left-menu item into navigation. open switches on the EnumFunctionModel and takes
 * one of four routes: it posts a LeftMenuMessage on the event bus, starts an activity from the
 * host activity, shows a dialog, or first fetches data (shop lists, warehouse goods, a web token)
 * and navigates from the async callback. The host activity is shared by every route as context,
 * progress owner and lifecycle check. onOpened is the caller's cleanup and runs only after a
 * navigation happens. On dialog and request routes it fires later, from inside a callback, or not
 * at all.
 */
package com.talvatia.pay.saas.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.baselibrary.util.ArrayUtils;
import com.talvatia.pay.dialog.CommomDialog;
import com.talvatia.pay.http.HttpParams;
import com.talvatia.pay.http.HttpStatus;
import com.talvatia.pay.saas.ActivityManager;
import com.talvatia.pay.saas.LMAppConfig;
import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.activity.stock.ShipmentProductActivity;
import com.talvatia.pay.saas.activity.test.TestActivity;
import com.talvatia.pay.saas.constants.DataConstants;
import com.talvatia.pay.saas.constants.PermissionAction;
import com.talvatia.pay.saas.data.DataManager;
import com.talvatia.pay.saas.data.OnDataListener;
import com.talvatia.pay.saas.dialog.CashierProxyReceiptDialog;
import com.talvatia.pay.saas.dialog.ChooseListDialog;
import com.talvatia.pay.saas.dialog.DialogUtils;
import com.talvatia.pay.saas.dialog.OctopusMenuDialog;
import com.talvatia.pay.saas.dialog.SelectCheckProductDialog;
import com.talvatia.pay.saas.dialog.SelectReturnPlaceDialog;
import com.talvatia.pay.saas.dialog.ShopCashRecordDialog;
import com.talvatia.pay.saas.factory.MealAssistFactory;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.manager.UserLoginManager;
import com.talvatia.pay.saas.message.LeftMenuMessage;
import com.talvatia.pay.saas.model.BookModel;
import com.talvatia.pay.saas.model.CacheStockData;
import com.talvatia.pay.saas.model.EnumFunctionModel;
import com.talvatia.pay.saas.model.ShopInfoModel;
import com.talvatia.pay.saas.params.WebParams;
import com.talvatia.pay.saas.permission.AppPermissionHelps;
import com.talvatia.pay.saas.setting.SSAppConfig;
import com.talvatia.pay.saas.utils.AppInfoUtils;
import com.talvatia.pay.saas.utils.EventBusHelp;
import com.talvatia.pay.saas.utils.ObjectJsonMapper;
import com.talvatia.pay.saas.utils.SharedPreferencesUtil;
import com.talvatia.pay.saas.views.LeftMenuView;
import com.talvatia.pay.translate.I18nUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 左侧功能菜单点击分发器。
 *
 * <p>根据菜单功能项直接跳转、弹框选择后跳转,或拉取数据后跳转;
 * 跳转完成后通过 {@link Runnable onOpened} 通知调用方做收尾。
 */
final class MenuFunctionDispatcher {

    /**
     * Host used as Context for intents and dialogs. It is captured by the async callbacks below,
     * which is why some of them check isFinishing or isDestroyed before navigating.
     */
    private final BaseActivity activity;

    /** 菜单跳转完成后的收尾动作。 */
    private final Runnable onOpened;

    /**
     * Both arguments are kept as is; open and every callback dereference them without null checks.
     */
    MenuFunctionDispatcher(BaseActivity activity, Runnable onOpened) {
        this.activity = activity;
        this.onOpened = onOpened;
    }

    /**
     * Each case ends in one of four ways. It may navigate synchronously and then run onOpened at
     * once. It may start a dialog or request whose callback later navigates and runs onOpened. It
     * may open something without ever running onOpened, as MANUAL_WITHDRAW, DEBT_ACCOUNTING,
     * OCTOPUS, GO_TO_SP and the last two meal-assist entries do. Or it may only toast. Enum values
     * with no case do nothing.
     */
    void open(EnumFunctionModel model) {
        switch (model) {
            case CASHIER:
                // No screen is started here; the posted message carries the target menu type.
                // onOpened runs right after posting, without waiting for any reaction to the
                // message.
                EventBusHelp.post(new LeftMenuMessage(LeftMenuView.LeftMenuType.CASHIER));
                onOpened.run();
                break;
            case MANUAL_WITHDRAW:
                // Only a dialog is shown and onOpened is not run, so the caller's cleanup is
                // skipped for this item.
                new ShopCashRecordDialog().show();
                break;
            case DEBT_ACCOUNTING:
                new CashierProxyReceiptDialog().show();
                break;
            case ORDER_LIST:
                EventBusHelp.post(new LeftMenuMessage(LeftMenuView.LeftMenuType.ORDER_LIST));
                onOpened.run();
                break;
            case ORDER_CELL:
                EventBusHelp.post(new LeftMenuMessage(LeftMenuView.LeftMenuType.ORDER_CELL));
                onOpened.run();
                break;
            case MEMBER:
                EventBusHelp.post(new LeftMenuMessage(LeftMenuView.LeftMenuType.MEMBER));
                onOpened.run();
                break;
            case SHIFT_CHANGE:
                //点击交接班按钮
                EventBusHelp.post(new LeftMenuMessage(LeftMenuView.LeftMenuType.SHIFT));
                onOpened.run();
                break;
            case SHIFT_CHANGE_CHART:
                // goShiftStatis may return early with a toast when no report URL is set, yet
                // onOpened still runs afterwards.
                goShiftStatis();
                onOpened.run();
                break;
            case PRINT_MANAGER:
                activity.startActivity(new Intent(activity, PrintSettingActivity.class));
                onOpened.run();
                break;
            case SELL_OUT:
                Intent intent = new Intent(activity, SellOutActivity.class);
                // The sell-out screen opens with the NO_MARERIAL product filter preselected.
                intent.putExtra("screen_product", DataConstants.SCREEN_PRODUCT.NO_MARERIAL);//默认不选择
                activity.startActivity(intent);
                onOpened.run();
                break;
            case PRE_ORDER:
                // The main activity registered with ActivityManager must be a Main2024Activity, or
                // the cast throws ClassCastException. If it is null, the next call fails.
                ((Main2024Activity) ActivityManager.getInstance().getMainActivity()).showBookingOrderFragment(false);
                onOpened.run();
                break;
            case INVENTORY:
                // onOpened runs inside the listener, so it fires only when the dialog reports a
                // chosen product type.
                DialogUtils.showSelectCheckProductDialog(activity, new SelectCheckProductDialog.SelectProductListener() {
                    @Override
                    public void selectProductType(DataConstants.SCREEN_PRODUCT screen_product) {
                        CheckActivity.toThereForCheck(activity, screen_product);
                        onOpened.run();
                    }
                });
                break;
            case PRODUCT_VAILD_DATE:
                activity.startActivity(GoodVaildDateActivity.class);
                onOpened.run();
                break;
            case PRODUCT_STRAP:
                activity.startActivity(CheckActivity.class, "1");
                onOpened.run();
                break;
            case PRINT_LABEL:
                activity.startActivity(new Intent(activity, LabelPrintActivity.class));
                onOpened.run();
                break;
            case PLAT_WRITE:
                // Navigation is gated on the plate switch in the device config. When the switch is
                // off, only a toast is shown and onOpened is not run.
                if (SSAppConfig.getDeviceConfig().isOpenPlate()) {
                    activity.startActivity(new Intent(activity, PlateWriteActivity.class));
                    onOpened.run();
                } else {
                    AppInfoUtils.toast(I18nUtils.getString(R.string.qing_da_kai_zhi_neng_can_pan_kai_guan_i));
                }
                break;
            case OCTOPUS:
                new OctopusMenuDialog().show();
                break;
            case EMPLOYEE_CHECK_IN:
                ((Main2024Activity) ActivityManager.getInstance().getMainActivity()).showEmployeeCheckInFragment();
                onOpened.run();
                break;
            case TEST:
                activity.startActivity(new Intent(activity, TestActivity.class));
                onOpened.run();
                break;
            case WINE_CUPBOARD:
                activity.startActivity(WineCupboradActivity.class);
                onOpened.run();
                break;
            case IN_STOCK:
                activity.startActivity(new Intent(activity, StockActivity.class));
                onOpened.run();
                break;
            case STOCK_PF:
                // This branch is asynchronous. onOpened runs later from stockPfProductInfo, after
                // a customer is chosen and that customer's goods are loaded.
                stockPfShopInfo();
                break;
            case PRODUCT_SHIFT:
                // Starts the same StockActivity as IN_STOCK but with the "03" argument;
                // RETURN_PRODUCT below passes "02".
                activity.startActivity(StockActivity.class, "03");
                onOpened.run();
                break;
            case LOGISTICS_MANAGE:
                activity.startActivity(new Intent(activity, LogisticsManageActivity.class));
                onOpened.run();
                break;
            case MAKE_PRODUCE:
                activity.startActivity(new Intent(activity, MakeProductActivity.class));
                onOpened.run();
                break;
            case PRODUCE_SPLIT:
                activity.startActivity(new Intent(activity, SplitProductActivity.class));
                onOpened.run();
                break;
            case RETURN_PRODUCT:
                // Single-shop users open the return page directly with false. When
                // LMAppConfig.isQssy is set, the page opens with true and onOpened is not run.
                // Otherwise a dialog lets the user pick, and its boolean becomes the third
                // argument.
                if (LoginCtrl.getInstance().getUserModel().isSingleShop()) {
                    StockActivity.toThere(activity, "02", false);
                    onOpened.run();
                } else if (LMAppConfig.isQssy) {
                    StockActivity.toThere(activity, "02", true);
                } else {
                    DialogUtils.showSelectReturnPlaceDialog(activity, new SelectReturnPlaceDialog.SelectPlaceListener() {
                        @Override
                        public void selectReturnPlace(boolean isToShop) {
                            StockActivity.toThere(activity, "02", isToShop);
                            onOpened.run();
                        }
                    });
                }
                break;
            case BOOK_PRODUCT:
                // A non-empty value under stock_cache_15 is parsed as a CacheStockData from an
                // earlier booking. An empty or missing value goes straight to the shop list.
                String cacheString = SharedPreferencesUtil.getBigValue("stock_cache_15", "");
                if (!TextUtils.isEmpty(cacheString)) {
                    CacheStockData cacheStockData = ObjectJsonMapper.parseJsonObject(cacheString, CacheStockData.class);
                    // Only a usable cache prompts the user. Confirming resumes with the cached
                    // storeId and the cache itself, and cancelling starts over from the shop list.
                    // Either way the dialog is then dismissed.
                    if (cacheStockData.isCanUse()) {
                        CommomDialog commomDialog = new CommomDialog(activity, I18nUtils.getString(R.string.stock_toast_book_no_complete_hint));
                        commomDialog.setTitle(I18nUtils.getString(R.string.tips)).
                                setNegativeButton(I18nUtils.getString(R.string.cancel)).
                                setPositiveButton(I18nUtils.getString(R.string.goon))
                                .setListener(new CommomDialog.OnCloseListener() {
                                    @Override
                                    public void onClick(Dialog dialog, boolean confirm) {
                                        if (confirm) {
                                            // This is the only call that passes a cache through to
                                            // BookProductActivity; every other path passes null.
                                            loadTansShopProductInfo(cacheStockData.storeId, cacheStockData, STOCK_SENCE_BOOK);
                                        } else {
                                            loadShopList();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        commomDialog.show();
                    } else {
                        loadShopList();
                    }
                } else {
                    loadShopList();
                }
                break;
            case GO_TO_SP:
                gotoSp();
                break;
            case PRE_PACHAGE:
                activity.startActivity(new Intent(activity, PrePackageActivity.class));
                onOpened.run();
                break;
            case SHIPMENT_PRODUCT:
                // A null selection opens the shipment page with no shop and no goods and runs
                // onOpened at once. A chosen shop first loads its goods, and onOpened then runs
                // from that request's callback.
                DialogUtils.showSelectShipMentDialog(activity, shopInfoModel -> {
                    if (shopInfoModel != null) {
                        loadTansShopProductInfo(shopInfoModel.getShopId().longValue(), STOCK_SENCE_SHIPMENT);
                    } else {
                        ShipmentProductActivity.Companion.toThere(activity, null, null);
                        onOpened.run();
                    }
                });
                break;
            case PRODUCT_MANAGER:
                activity.startActivity(new Intent(activity, ProductManagerActivity.class));
                onOpened.run();
                break;
            case MESSAGE_CENTER:
                activity.startActivity(new Intent(activity, MessageCenterActivity.class));
                onOpened.run();
                break;
            case WHOLESALE_SALE:
                activity.startActivity(new Intent(activity, WholesaleSaleActivity.class));
                onOpened.run();
                break;
            ///////////////////////////////呼叫餐功能//////////////////////////////////////////////
            case MEAL_ASSIST_MANAGER:
                // Only the manager screen runs onOpened; the reservation and report entries below
                // open without it.
                MealAssistFactory.get().openManagerActivity(activity);
                onOpened.run();
                break;
            case MEAL_ASSIST_RESERVE:
                MealAssistFactory.get().openReservationActivity(activity);
                break;
            case MEAL_ASSIST_REPORT:
                MealAssistFactory.get().openDataList(activity);
                break;
            ///////////////////////////////呼叫餐功能//////////////////////////////////////////////
        }
    }

    /** 获取令牌后打开网页。 */
    private void gotoSp() {
        // The token request is async, and a response with a null obj is dropped silently. onOpened
        // is never run on this path, whether or not the page opens.
        UserLoginManager.getInstance().loadToken(new OnDataListener<WebParams>() {
            @Override
            public void callBack(HttpStatus<WebParams> httpStatus) {
                if (httpStatus.obj == null) return;
                WebActivity.toThere(activity, httpStatus.obj);
            }
        });
    }

    /** 交接班报表。 */
    private void goShiftStatis() {
        // Without a report URL there is nothing to build on, so a toast asks the user to log in
        // again and no page opens.
        if (TextUtils.isEmpty(LMAppConfig.getReportUrl())) {
            activity.toast(I18nUtils.getString(R.string.qing_zhong_xin_deng_lu_zai_shi_i));
            return;
        }
        // The URL is built as base + "?" + "key=value&" for every parameter, then the final
        // character is removed. For example, parameters a=1 and b=2 give base?a=1&b=2.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(LMAppConfig.getReportUrl()).append("?");
        // Starts from HttpUtils' common parameters and adds user, locale, time zone and currency
        // fields on top.
        HttpParams httpParams = HttpUtils.getHttpParams();
        httpParams.put("busiModel", LoginCtrl.getInstance().getUserModel().getBusiModel());
        httpParams.put("dataLimit", LoginCtrl.getInstance().getUserModel().getDataLimit());
        Locale locale = Locale.getDefault();
        // Country codes TW and JP map to cht and jp. Any other locale sends its language code, so
        // zh_CN sends zh and en_US sends en.
        if (locale.getCountry().equalsIgnoreCase("TW")) {
            httpParams.put("locale", "cht");
        } else if (locale.getCountry().equalsIgnoreCase("JP")) {
            httpParams.put("locale", "jp");
        } else {
            httpParams.put("locale", Locale.getDefault().getLanguage());
        }
        httpParams.put("timeZone", TimeZone.getDefault().getID());
        httpParams.put("moneySymbol", SSAppConfig.getGeneralConfig().getMoneySymbol());
        List<String> stringList = AppPermissionHelps.getPermissionList(PermissionAction.H5_PERMISSION_List);
        // authStr is added only when the H5 permission list is non-empty.
        if (!stringList.isEmpty()) {
            httpParams.put("authStr", ArrayUtils.listToString(stringList));
        }
        // Signing runs after every put, so the full parameter set is present when calcMacSign is
        // called.
        if (httpParams.enableSign) {
            httpParams.calcMacSign(LMAppConfig.signKey);
        }
        for (String key : httpParams.keySet()) {
            stringBuffer.append(key + "=" + httpParams.get(key) + "&");
        }

        // Removes the trailing "&" left by the loop. Parameters are always put above, so the
        // removed character is never the "?".
        stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
        XLog.d("交接班报表URL=" + stringBuffer);
        WebActivity.showWebView(activity, new WebParams(stringBuffer.toString(), I18nUtils.getString(R.string.bao_biao)));

    }

    /** 拉店铺列表,选择后拉货品列表跳库存调货页。 */
    private void loadShopList() {
        // The shop list arrives later; if the host is finishing by then, the callback does
        // nothing.
        DataManager.getInstance().getShopList(false, new OnDataListener<List<ShopInfoModel>>() {
            @Override
            public void callBack(HttpStatus<List<ShopInfoModel>> httpStatus) {
                if (activity == null || activity.isFinishing()) return;
                if (httpStatus.success) {
                    List<ShopInfoModel> shopInfoModels = httpStatus.obj;
                    // An empty list shows a hint to create a warehouse first. A failed request
                    // toasts the server message and hands the status to ActivityManager's shared
                    // error handling.
                    if (shopInfoModels.size() > 0) {
                        ChooseListDialog chooseListDialog = new ChooseListDialog(activity);
                        chooseListDialog.setPositiveButton(I18nUtils.getString(R.string.confirm));
                        chooseListDialog.setListener((dialog, confirm, infos) -> {
                            if (confirm) {
                                // Only the first selected entry is used. Confirming with nothing
                                // selected keeps the dialog open and repeats the prompt as a
                                // toast.
                                if (!infos.isEmpty()) {
                                    dialog.dismiss();
                                    loadTansShopProductInfo(((ShopInfoModel) infos.get(0)).getShopId(), STOCK_SENCE_BOOK);
                                } else {
                                    AppInfoUtils.toast(I18nUtils.getString(R.string.qing_xuan_ze_chu_huo_cang_ku));
                                }
                            }
                        });
                        chooseListDialog.setTitle(I18nUtils.getString(R.string.qing_xuan_ze_chu_huo_cang_ku));
                        chooseListDialog.setChooseList(shopInfoModels);
                        chooseListDialog.show();
                    } else {
                        AppInfoUtils.toast(I18nUtils.getString(R.string.cang_ku_men_dian_bu_cun_zai_dqing_xian_xin_jian_cang_ku_men_dian));
                    }
                } else {
                    AppInfoUtils.toast(httpStatus.msg);
                    ActivityManager.getInstance().handleHttpError(httpStatus);
                }
            }
        });
    }

    /**
     * Overload for paths with no cached draft; cacheStockData becomes null.
     */
    private void loadTansShopProductInfo(long shopId, int sence) {
        loadTansShopProductInfo(shopId, null, sence);
    }

    /**
     * 调货/出货单下单共用: 拉目标店铺商品列表,跳转到 BookProductActivity / ShipmentProductActivity。
     * 页面仍有效时会触发 {@link #onOpened} 做收尾。
     */
    private void loadTansShopProductInfo(long shopId, CacheStockData cacheStockData, int sence) {
        // Progress is shown before the request and dismissed first thing in the callback, whatever
        // the outcome.
        activity.showProgress();
        DataManager.getInstance().getRepositoryGoodsList(shopId, new OnDataListener<BookModel>() {
            @Override
            public void callBack(HttpStatus<BookModel> httpStatus) {
                activity.dismissProgress();
                // Navigation and onOpened are skipped if the host is finishing or destroyed by
                // then, or if the request failed; a failure toasts the server message.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (!httpStatus.success) {
                        AppInfoUtils.toast(httpStatus.msg);
                        ActivityManager.getInstance().handleHttpError(httpStatus);
                        return;
                    }
                    // sence picks the target: 15 opens BookProductActivity with the optional
                    // cache, and 24 opens the shipment page. Any other value only toasts, but
                    // onOpened still runs.
                    if (sence == STOCK_SENCE_BOOK) {
                        BookProductActivity.toThere(activity, shopId, httpStatus.obj, cacheStockData);
                    } else if (sence == STOCK_SENCE_SHIPMENT) {
                        ShipmentProductActivity.Companion.toThere(activity, shopId, httpStatus.obj);
                    } else {
                        AppInfoUtils.toast(I18nUtils.getString(R.string.not_support));
                    }
                    onOpened.run();
                }
            }
        });
    }

    private void stockPfShopInfo() {
        // Same chooser flow as loadShopList, but it calls getShopList(true) and uses customer
        // wording. The chosen entry is passed whole to stockPfProductInfo rather than only its id.
        DataManager.getInstance().getShopList(true, new OnDataListener<List<ShopInfoModel>>() {
            @Override
            public void callBack(HttpStatus<List<ShopInfoModel>> httpStatus) {
                if (activity == null || activity.isFinishing()) return;
                if (httpStatus.success) {
                    List<ShopInfoModel> shopInfoModels = httpStatus.obj;
                    if (shopInfoModels.size() > 0) {
                        ChooseListDialog chooseListDialog = new ChooseListDialog(activity);
                        chooseListDialog.setTitle(I18nUtils.getString(R.string.qing_xuan_ze_ke_hu));
                        chooseListDialog.setPositiveButton(I18nUtils.getString(R.string.confirm));
                        chooseListDialog.setListener((dialog, confirm, infos) -> {
                            if (confirm) {
                                if (!infos.isEmpty()) {
                                    dialog.dismiss();
                                    stockPfProductInfo((ShopInfoModel) infos.get(0));
                                } else {
                                    AppInfoUtils.toast(I18nUtils.getString(R.string.qing_xuan_ze_ke_hu));
                                }
                            }
                        });
                        chooseListDialog.setTitle(I18nUtils.getString(R.string.qing_xuan_ze_ke_hu));
                        chooseListDialog.setChooseList(shopInfoModels);
                        chooseListDialog.show();
                    } else {
                        AppInfoUtils.toast(I18nUtils.getString(R.string.mei_you_ke_xuan_ke_hu_lie_biao));
                    }
                } else {
                    AppInfoUtils.toast(httpStatus.msg);
                    ActivityManager.getInstance().handleHttpError(httpStatus);
                }
            }
        });
    }

    private void stockPfProductInfo(ShopInfoModel shopInfoModel) {
        // No progress is shown. If the host is finishing by then, the callback does nothing; a
        // failed request toasts the server message. Otherwise the wholesale page is started with
        // the customer and the goods, then onOpened runs.
        DataManager.getInstance().getRepositoryGoodsList(shopInfoModel.getShopId(), new OnDataListener<BookModel>() {
            @Override
            public void callBack(HttpStatus<BookModel> httpStatus) {
                if (activity == null || activity.isFinishing()) return;
                if (!httpStatus.success) {
                    AppInfoUtils.toast(httpStatus.msg);
                    ActivityManager.getInstance().handleHttpError(httpStatus);
                    return;
                }
                StockPfActivity.toThere(activity, shopInfoModel, httpStatus.obj);
                onOpened.run();

            }
        });
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }

    /**
     * Scene codes passed to loadTansShopProductInfo to choose the destination page; in this code
     * they are only ever compared there.
     */
    private static final int STOCK_SENCE_BOOK = 15;// 库存调货下单
    private static final int STOCK_SENCE_SHIPMENT = 24;// 出货单下单

}
