/*
 * Stand-in for AndServer's entry point: AndServer.webServer(context) gives the builder of the
 * app's embedded HTTP server (see Server).
 */
package com.yanzhenjie.andserver;

import android.content.Context;

public class AndServer {

    public static Server.Builder webServer(Context context) {
        return new Server.Builder(context);
    }
}
