/*
 * Signs a user in to the cloud and fetches a back-office web token, each through one asynchronous
 * HTTP call that reports to the caller's listener. login, on a reply with a user, records that
 * user with LoginCtrl and syncs the device clock to the server time before the listener runs.
 */
package com.talvatia.pay.saas.manager;

import com.talvatia.pay.baselibrary.util.SystemTimeSyncUtils;
import com.talvatia.pay.http.HttpParams;
import com.talvatia.pay.saas.CustomApplicaiton;
import com.talvatia.pay.saas.data.OnDataListener;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.login.LoginCtrl;
import com.talvatia.pay.saas.model.UserModel;
import com.talvatia.pay.saas.params.WebParams;

/**
 * Signs in to the cloud.
 */
public class UserLoginManager {
    private static final UserLoginManager INSTANCE = new UserLoginManager();

    public static UserLoginManager getInstance() {
        return INSTANCE;
    }

    public void login(String account, String password, OnDataListener<UserModel> listener) {
        HttpParams params = HttpUtils.getHttpParams();
        params.put("account", account);
        params.put("password", password);
        HttpUtils.<UserModel>asyncWithUri(HttpUri.LOGIN, params, UserModel.class, httpStatus -> {
            if (httpStatus.success && httpStatus.obj != null) {
                LoginCtrl.getInstance().login(httpStatus.obj);
                SystemTimeSyncUtils.requestSync(CustomApplicaiton.applicaiton, httpStatus.obj.getServerTime());
            } else {
                // A success reply without a user is turned into a failure, so listeners see
                // success only when obj is set.
                httpStatus.success = false;
            }
            // The listener is called on both paths, after the user is recorded, so it can read the
            // signed-in user.
            listener.callBack(httpStatus);
        });
    }

    /** A fresh web token for the back office: obj is its page (null on failure). */
    public void loadToken(OnDataListener<WebParams> listener) {
        HttpUtils.asyncWithUri(HttpUri.USER_TOKEN, HttpUtils.getHttpParams(), WebParams.class, listener);
    }
}
