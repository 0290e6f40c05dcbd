/*
 * The cloud stand-in's payment routes: each channel's POS pay settings, from
 * stubs/data/pay_pos_params.json, and the shop's own pay types, from stubs/data/pay_custom_types.json. The PAX channel's settings point at a PAX terminal stand-in that
 * this starts on loopback.
 */
package com.talvatia.stub.cloud;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talvatia.stub.pax.PaxTerminal;

import java.io.IOException;
import java.util.Map;

public final class PayRoutes {
    /** How long the customer takes at the terminal stand-in. */
    public static final long TERMINAL_DELAY_MS = 1500;

    private PayRoutes() {
    }

    static void register(CloudServer s) throws IOException {
        PaxTerminal terminal = new PaxTerminal(0, TERMINAL_DELAY_MS);
        s.route("/pay/thirdPosPayParams", form -> {
            Map<String, JsonObject> all = CloudServer.data("pay_pos_params.json",
                    new TypeToken<Map<String, JsonObject>>() { }.getType());
            JsonObject params = all.get(form.get("thirdPayId"));
            if (params == null) {
                throw new CloudServer.Refused("no pay settings for " + form.get("thirdPayId"));
            }
            if ("pax".equals(form.get("thirdPayId"))) {
                params.addProperty("ip", "127.0.0.1");
                params.addProperty("port", terminal.getPort());
            }
            return params;
        });
        s.route("/pay/customPayTypes", form -> CloudServer.data("pay_custom_types.json", Object.class));
    }
}
