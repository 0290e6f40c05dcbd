package com.talvatia.pay.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.offline.controller.KDSDataController;
import com.talvatia.pay.offline.controller.KDSDataControllerGetKDSOrderVersionListHandler;
import com.talvatia.pay.offline.controller.MealOrderController;
import com.talvatia.pay.offline.controller.MealOrderControllerEditPackageSelectionHandler;
import com.talvatia.pay.saas.LMAppConfig;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.http.HttpMethod;

import java.net.InetAddress;

/**
 * The app's embedded HTTP server for KDS screens and handhelds on the shop's network, started with
 * the app. Port and listening address come from the settings ("offline_server_port", default 8089;
 * "offline_server_host", default every interface). It registers the two routes by hand in place
 * of AndServer's generated adapters.
 */
public final class OfflineServer {
    public static final String KEY_PORT = "offline_server_port";
    public static final String KEY_HOST = "offline_server_host";
    public static final int DEFAULT_PORT = 8089;

    private static Server server;

    private OfflineServer() {
    }

    /** (Re)starts the server; a port that cannot be bound is logged and the app goes on without it. */
    public static synchronized void start(Context context) {
        stop();
        SharedPreferences settings = LMAppConfig.getSettings();
        String host = settings.getString(KEY_HOST, "");
        try {
            server = AndServer.webServer(context)
                    .inetAddress(TextUtils.isEmpty(host) ? null : InetAddress.getByName(host))
                    .port(settings.getInt(KEY_PORT, DEFAULT_PORT))
                    .converter(new JsonMessageConverter())
                    .addHandler(new KDSDataControllerGetKDSOrderVersionListHandler(new KDSDataController(),
                            new Mapping("/kds/getKDSOrderVersionList", HttpMethod.POST), new Addition(), null))
                    .addHandler(new MealOrderControllerEditPackageSelectionHandler(new MealOrderController(),
                            new Mapping("/mealOrder/editPackageSelection", HttpMethod.POST), new Addition(), null))
                    .build();
            server.startup();
        } catch (Exception e) {
            XLog.e("offline server not started", e);
            server = null;
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    /** The bound port, -1 when the server is not running. */
    public static synchronized int getPort() {
        return server != null ? server.getPort() : -1;
    }
}
