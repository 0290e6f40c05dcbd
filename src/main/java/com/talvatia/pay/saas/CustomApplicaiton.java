package com.talvatia.pay.saas;

import android.app.Application;

import com.talvatia.pay.device.SSDeviceManager;
import com.talvatia.pay.saas.cart.CartDataLoader;
import com.talvatia.pay.saas.data.DataManager;
import com.talvatia.pay.saas.login.LoginCtrl;

/**
 * The application: holds itself for the helpers that need a Context and starts each process with
 * no one signed in.
 */
public class CustomApplicaiton extends Application {
    public static CustomApplicaiton applicaiton;

    @Override
    public void onCreate() {
        super.onCreate();
        applicaiton = this;
        DebugLeakCanaryConfig.install();
        LoginCtrl.newSession();
        LoginCtrl.getInstance().addOnLoginListener(DataManager.getInstance()::loadCustomPayTypeList);
        LoginCtrl.getInstance().addOnLoginListener(SSDeviceManager.getInstance()::loadDevices);
        registerActivityLifecycleCallbacks(ActivityManager.getInstance());
        CartDataLoader.init(this);
    }
}
