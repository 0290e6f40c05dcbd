/*
 * Pushes one KDS message to each screen listed in the kds_devices setting, one after another on
 * the calling thread. The JSON line is built once. For every host:port entry, a fresh socket
 * connects with a 3-second timeout, writes the line and closes. A screen that fails is logged and
 * skipped, so the rest still get the message; nothing is read back.
 */
package com.talvatia.pay.kds;

import com.elvishew.xlog.XLog;
import com.talvatia.pay.saas.LMAppConfig;
import com.talvatia.pay.saas.model.kds.BaseMsg;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends KDS messages to the KDS screens of the settings ("kds_devices": host:port, comma
 * separated): one connection per screen, the message's JSON as one line.
 */
public final class KdsMsgChannel {
    public static final String KEY_KDS_DEVICES = "kds_devices";

    private KdsMsgChannel() {
    }

    public static void send(BaseMsg msg) {
        String text = msg.toJson(new JSONObject()) + "\n";
        // An empty setting splits into one empty entry, which the blank check skips.
        for (String device : LMAppConfig.getSettings().getString(KEY_KDS_DEVICES, "").split(",")) {
            if (device.trim().isEmpty()) {
                continue;
            }
            // If an entry has no port or a non-numeric port, it fails inside the try and is only
            // logged.
            String[] hostPort = device.trim().split(":");
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 3000);
                OutputStream out = socket.getOutputStream();
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                XLog.e("KDS " + device + " unreachable", e);
            }
        }
    }
}
