/*
 * The cloud stand-in's routes for the left menu's functions (stands in for the maker's shop and
 * stock services and its web sign-on): the merchant's warehouse shops or wholesale customers from
 * stubs/data/menu_shops.json, the goods of a shop from stubs/data/repository_goods.json, and a
 * fresh web token for the back-office page on this server.
 */
package com.talvatia.stub.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

public final class MenuRoutes {
    private MenuRoutes() {
    }

    public static void register(CloudServer server) {
        server.route("/shop/list", form -> CloudServer.<JsonObject>data("menu_shops.json", JsonObject.class)
                .getAsJsonArray(Boolean.parseBoolean(form.get("isCustomer")) ? "customers" : "warehouses"));
        server.route("/repository/goods/list", form -> {
            String shopId = form.get("repositoryShopId");
            JsonArray goods = CloudServer.<JsonObject>data("repository_goods.json", JsonObject.class).getAsJsonArray(shopId);
            if (goods == null) {
                throw new CloudServer.Refused("门店不存在");
            }
            JsonObject book = new JsonObject();
            book.addProperty("shopId", Long.parseLong(shopId));
            book.add("goodsList", goods);
            return book;
        });
        server.route("/user/token", form -> {
            JsonObject web = new JsonObject();
            web.addProperty("url", server.getUrl() + "/sp?token=" + UUID.randomUUID());
            web.addProperty("title", "商家后台");
            return web;
        });
    }
}
