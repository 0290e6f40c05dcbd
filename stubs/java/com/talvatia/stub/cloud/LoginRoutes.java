/*
 * The cloud stand-in's sign-in (a sign-in service, so plain): it accepts the account of
 * stubs/data/user.json and answers that user with a fresh token, the server's time and the report
 * page's address on this server.
 */
package com.talvatia.stub.cloud;

import com.google.gson.JsonObject;

import java.util.UUID;

final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(CloudServer server) {
        server.route("/user/login", form -> {
            JsonObject account = CloudServer.data("user.json", JsonObject.class);
            if (!account.get("account").getAsString().equals(form.get("account"))
                    || !account.get("password").getAsString().equals(form.get("password"))) {
                throw new CloudServer.Refused("账号或密码错误");
            }
            JsonObject user = account.getAsJsonObject("user");
            user.addProperty("token", UUID.randomUUID().toString());
            user.addProperty("serverTime", System.currentTimeMillis() + Long.getLong("cloud.clockOffsetMs", 0L));
            user.addProperty("reportUrl", server.getUrl() + "/report");
            return user;
        });
    }
}
