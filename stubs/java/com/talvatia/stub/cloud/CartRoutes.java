/*
 * Cloud stand-in routes of the cashier panel: the shop's products with their types, its
 * promotions and its tables, each read from a data file in stubs/data.
 */
package com.talvatia.stub.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CartRoutes {
    private CartRoutes() {
    }

    static void register(CloudServer server) {
        server.route("/product/list", form -> {
            JsonObject data = new JsonObject();
            data.add("products", CloudServer.data("products.json", JsonElement.class));
            data.add("types", CloudServer.data("types.json", JsonElement.class));
            return data;
        });
        server.route("/promotion/list", form -> CloudServer.data("promotions.json", JsonElement.class));
        server.route("/desk/list", form -> CloudServer.data("tables.json", JsonElement.class));
    }
}
