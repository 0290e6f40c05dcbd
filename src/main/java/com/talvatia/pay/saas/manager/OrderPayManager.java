package com.talvatia.pay.saas.manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvatia.pay.http.HttpParams;
import com.talvatia.pay.http.HttpStatus;
import com.talvatia.pay.saas.ActivityManager;
import com.talvatia.pay.saas.data.OnDataListener;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.model.PosSettingModel;
import com.talvatia.pay.saas.thirdPay.ThirdPayEnum;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The channels' POS pay settings held by the cloud.
 */
public class OrderPayManager {
    /** The channels whose settings the cloud holds. */
    public static final Collection<ThirdPayEnum> THIRD_CONFIG_LIST = Collections.unmodifiableList(Arrays.asList(
            ThirdPayEnum.THIRD_PAX, ThirdPayEnum.THIRD_ADYEN, ThirdPayEnum.THIRD_STRIPE));
    /** The settings the cloud may send; the row's id, channel and update time stay the POS's. */
    private static final List<String> CONFIG_FIELDS = Arrays.asList("payMethod", "envType", "payId", "apiKey",
            "ip", "port", "otherParams", "account", "password", "serialPath", "baudRate");
    private static final Gson GSON = new Gson();

    /**
     * Asks the cloud for the channel's settings and merges them into model; a changed setting is
     * stored with a new update time. The listener hears success or failure; on failure nothing is
     * stored.
     */
    public static void getThirdPosPayParams(ThirdPayEnum channel, PosSettingModel model, boolean showLoading,
                                            OnDataListener<PosSettingModel> listener) {
        HttpParams params = HttpUtils.getHttpParams();
        params.put("thirdPayId", channel.payId);
        if (showLoading) {
            ActivityManager.getInstance().showDialog();
        }
        HttpUtils.<JsonObject>asyncWithUri(HttpUri.THIRD_POS_PAY_PARAMS, params, JsonObject.class, status -> {
            if (showLoading) {
                ActivityManager.getInstance().dismissDialog();
            }
            HttpStatus<PosSettingModel> result = new HttpStatus<>();
            result.code = status == null ? null : status.code;
            result.msg = status == null ? null : status.msg;
            if (status != null && status.success && status.obj != null) {
                try {
                    merge(model, status.obj);
                    model.thirdPayId = channel.payId;
                    PosSettingModel stored = SqliteProductManager.getInstance().getPosSettingWithThird(channel.payId);
                    if (!model.hasSameConfig(stored)) {
                        model.id = stored == null ? 0 : stored.id;
                        model.updatedAt = System.currentTimeMillis();
                        SqliteProductManager.getInstance().savePosSetting(model);
                    }
                    result.success = true;
                    result.obj = model;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    result.msg = String.valueOf(e.getMessage());
                }
            }
            listener.callBack(result);
        });
    }

    private static void merge(PosSettingModel model, JsonObject remote) throws ReflectiveOperationException {
        for (String name : CONFIG_FIELDS) {
            JsonElement value = remote.get(name);
            if (value == null) {
                continue;
            }
            Field field = PosSettingModel.class.getField(name);
            if (value.isJsonObject() || value.isJsonArray()) {
                field.set(model, value.toString());
            } else {
                field.set(model, value.isJsonNull() ? null : GSON.fromJson(value, field.getType()));
            }
        }
    }
}
