/*
 * Connects the local product data to sign-in. init opens the ObjectBox store and registers load as
 * a LoginCtrl login listener. load then sends separate asynchronous requests for products with
 * their types, for single-goods promotions and, for desk businesses, for desks, so their callbacks
 * can arrive in any order. Each success stores its result locally or in the promotion badge index,
 * and the product and desk requests also post a CartDataMessage so screens refresh. Each failure
 * goes to ActivityManager's HTTP error handling and changes nothing.
 */
package com.talvatia.pay.saas.cart;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvatia.pay.saas.ActivityManager;
import com.talvatia.pay.saas.calc.PromotionBadgeIndex;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.jarmodel.ProductPromotionModel;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.manager.ObjectBoxStore;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.pay.saas.message.CartDataMessage;
import com.talvatia.pay.saas.model.DeskInfoModel;
import com.talvatia.pay.saas.model.ProductModel;
import com.talvatia.pay.saas.model.ProductTypeModel;
import com.talvatia.pay.saas.utils.EventBusHelp;

import java.util.Collections;
import java.util.List;

import io.objectbox.Box;

/**
 * 启动时打开本地库；登录后从云端拉取商品、分类、单品活动与桌台。
 */
public final class CartDataLoader {

    private CartDataLoader() {
    }

    /** CustomApplicaiton.onCreate 调用 */
    public static void init(Context context) {
        // The store must be open before a desk callback writes into its box.
        ObjectBoxStore.init(context);
        LoginCtrl.getInstance().addOnLoginListener(CartDataLoader::load);
    }

    private static void load() {
        HttpUtils.<ProductData>asyncWithUri(HttpUri.PRODUCT_LIST, HttpUtils.getHttpParams(), ProductData.class, httpStatus -> {
            if (!httpStatus.success) {
                ActivityManager.getInstance().handleHttpError(httpStatus);
                return;
            }
            // Products and types are saved in one call, and the badge index is refreshed before
            // screens are told.
            SqliteProductManager.getInstance().saveProducts(httpStatus.obj.products, httpStatus.obj.types);
            PromotionBadgeIndex.getInstance().refreshProducts();
            EventBusHelp.post(new CartDataMessage());
        });
        // The TypeToken keeps the List element type for parsing, which a plain class literal
        // cannot carry.
        HttpUtils.<List<ProductPromotionModel>>asyncWithUri(HttpUri.PROMOTION_LIST, HttpUtils.getHttpParams(),
                new TypeToken<List<ProductPromotionModel>>() {
                }.getType(), httpStatus -> {
                    if (!httpStatus.success) {
                        ActivityManager.getInstance().handleHttpError(httpStatus);
                        return;
                    }
                    // Only the single-goods promotions come from this request; the three other
                    // arguments are passed as empty or null.
                    PromotionBadgeIndex.getInstance().updatePromotions(httpStatus.obj,
                            Collections.emptyList(), Collections.emptyMap(), null);
                });
        // Needs a signed-in user model; desks are fetched only when the user is a desk business.
        if (!LoginCtrl.getInstance().getUserModel().isDeskBusi()) {
            return;
        }
        HttpUtils.<List<DeskInfoModel>>asyncWithUri(HttpUri.DESK_LIST, HttpUtils.getHttpParams(),
                new TypeToken<List<DeskInfoModel>>() {
                }.getType(), httpStatus -> {
                    if (!httpStatus.success) {
                        ActivityManager.getInstance().handleHttpError(httpStatus);
                        return;
                    }
                    Box<DeskInfoModel> box = ObjectBoxStore.box(DeskInfoModel.class);
                    // removeAll before put replaces the stored desks with the server's list, so
                    // desks removed on the server also disappear locally.
                    box.removeAll();
                    box.put(httpStatus.obj);
                    EventBusHelp.post(new CartDataMessage());
                });
    }

    /** /product/list 的返回 */
    static class ProductData {
        /**
         * ProductData is given as the result class, so these fields are filled from the response
         * and then passed together to saveProducts.
         */
        List<ProductModel> products;
        List<ProductTypeModel> types;
    }
}
