package com.talvatia.pay.saas.data;

import com.google.gson.reflect.TypeToken;
import com.talvatia.pay.device.SSDeviceManager;
import com.talvatia.pay.http.HttpFile;
import com.talvatia.pay.http.HttpParams;
import com.talvatia.pay.http.HttpStatus;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.jarmodel.PayTypeModel;
import com.talvatia.pay.saas.model.BookModel;
import com.talvatia.pay.saas.model.PrintDeviceModel;
import com.talvatia.pay.saas.model.ShopInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The app's data from the cloud; callbacks come on the main thread. */
public class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    private List<PayTypeModel> customPayTypeList = new ArrayList<>();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /** The shop's own pay types, as loaded after sign-in; never null. */
    public List<PayTypeModel> getCustomPayTypeList() {
        return customPayTypeList;
    }

    public void loadCustomPayTypeList() {
        HttpUtils.<List<PayTypeModel>>asyncWithUri(HttpUri.CUSTOM_PAY_TYPE_LIST, HttpUtils.getHttpParams(),
                new TypeToken<List<PayTypeModel>>() { }.getType(), httpStatus -> {
                    if (httpStatus.success && httpStatus.obj != null) {
                        customPayTypeList = httpStatus.obj;
                    }
                });
    }

    /** The cloud printers that print shift reports, by device id. */
    public HashMap<String, PrintDeviceModel> getPrintCloudShiftDeviceHash() {
        HashMap<String, PrintDeviceModel> devices = new HashMap<>();
        for (PrintDeviceModel device : SSDeviceManager.getInstance().getDevices()) {
            if (PrintDeviceModel.KEY_SHIFT_CLOUD.equals(device.getPrintKey())) {
                devices.put(device.getDeviceId(), device);
            }
        }
        return devices;
    }

    /** Uploads a file (blocking); obj is its url. Never null: a failure has success false and msg. */
    public HttpStatus uploadImageSync(HttpFile httpFile) {
        return HttpUtils.uploadSync(HttpUri.UPLOAD_FILE, HttpUtils.getHttpParams(), httpFile);
    }

    /** Wholesale customers when isCustomer, else the merchant's warehouse shops; never a null list on success. */
    public void getShopList(boolean isCustomer, OnDataListener<List<ShopInfoModel>> listener) {
        HttpParams params = HttpUtils.getHttpParams();
        params.put("isCustomer", isCustomer);
        HttpUtils.<List<ShopInfoModel>>asyncWithUri(HttpUri.SHOP_LIST, params,
                new TypeToken<List<ShopInfoModel>>() { }.getType(), httpStatus -> {
                    if (httpStatus.success && httpStatus.obj == null) {
                        httpStatus.obj = new ArrayList<>();
                    }
                    listener.callBack(httpStatus);
                });
    }

    /** The goods, with their stock, of one warehouse or customer shop. */
    public void getRepositoryGoodsList(long shopId, OnDataListener<BookModel> listener) {
        HttpParams params = HttpUtils.getHttpParams();
        params.put("repositoryShopId", shopId);
        HttpUtils.asyncWithUri(HttpUri.REPOSITORY_GOODS_LIST, params, BookModel.class, listener);
    }
}
