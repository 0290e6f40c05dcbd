/*
 * Talks to the offline server over loopback HTTP, as KDS screens and handhelds do, once the app
 * has signed in and stored product 9001, with a KdsPeer set as the KDS device. post returns the
 * status and body as one string; body insists on 200 and parses the JSON; versions turns a
 * version-list reply into a set of orderKey:version strings that is compared with keys. One test
 * polls version lists before and after a package edit. The other edits an ordered package and
 * checks the order detail, the stored KDS version, the message the peer received and two refused
 * edits.
 */
package com.talvatia.pay.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvatia.pay.http.HttpParams;
import com.talvatia.pay.http.HttpStatus;
import com.talvatia.pay.kds.KdsMsgChannel;
import com.talvatia.pay.kds.KdsOrderVersionStore;
import com.talvatia.pay.saas.AppTestSupport;
import com.talvatia.pay.saas.LMAppConfig;
import com.talvatia.pay.saas.http.HttpUri;
import com.talvatia.pay.saas.http.HttpUtils;
import com.talvatia.pay.saas.jarmodel.OrderModel;
import com.talvatia.pay.saas.jarmodel.OrderProductModel;
import com.talvatia.pay.saas.manager.SqliteProductManager;
import com.talvatia.stub.kds.KdsPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The offline server as KDS screens and handhelds use it: HTTP to the server the app started, with
 * a stand-in KDS screen listening for the POS's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineServerTest {
    /**
     * Request body for editPackageSelection: the order number and detail number are filled in, and
     * the single change adds one of goods 9103 under spec 92.
     */
    private static final String ADD_SPRITE = "{\"orderNo\":%d,\"thirdDetailNo\":\"%s\","
            + "\"changeList\":[{\"specId\":92,\"goodsId\":9103,\"delta\":1}]}";
    private KdsPeer kds;
    private String base;

    @Before
    public void startApp() throws IOException {
        kds = new KdsPeer(0);
        // Written before the app starts, so that the app's KDS channel sends to this peer.
        LMAppConfig.getSettings().edit().putString(KdsMsgChannel.KEY_KDS_DEVICES, kds.getAddress()).commit();
        AppTestSupport.startApp();
        // Waits for product 9001 in the local database before any request is sent.
        AppTestSupport.waitFor(() -> SqliteProductManager.getInstance().findProductSimple(9001) != null);
        // AppTestSupport.launch sets the server port to 0, so the bound port is read only after
        // the app is up.
        base = "http://127.0.0.1:" + OfflineServer.getPort();
    }

    @After
    public void stop() throws IOException {
        OfflineServer.stop();
        kds.close();
    }

    @Test
    public void kdsPollsTheStoredVersions() throws IOException {
        // The two raises receive versions 1 and 2 from one counter shared by an order key and an
        // order number; the watermark entry holds the highest value.
        KdsOrderVersionStore.raise(0, "MT8812");
        KdsOrderVersionStore.raise(1024001, null);
        assertEquals(keys("MT8812:1", "1024001:2", "__KDS_GLOBAL_HIGH_WATERMARK__:2"),
                versions(post("/kds/getKDSOrderVersionList", "{\"version\":0}")));
        // Asking from 2 returns nothing, so only versions above the one asked for are listed.
        assertEquals(keys(), versions(post("/kds/getKDSOrderVersionList", "{\"version\":2}")));

        // The package edit raises order 5002 to version 3, the next value of the same counter.
        assertEquals(0, body(post("/mealOrder/editPackageSelection", String.format(ADD_SPRITE, 5002, "5002-1")))
                .get("code").getAsInt());
        assertEquals(keys("5002:3", "__KDS_GLOBAL_HIGH_WATERMARK__:3"),
                versions(post("/kds/getKDSOrderVersionList", "{\"version\":2}")));

        // An empty body is turned away with status 400 and this text, which post joins into one
        // string.
        assertEquals("400 RequestBody is missing.", post("/kds/getKDSOrderVersionList", ""));
    }

    @Test
    public void handheldAddsAnOptionToAnOrderedPackage() throws Exception {
        JsonObject reply = body(post("/mealOrder/editPackageSelection", String.format(ADD_SPRITE, 5001, "5001-1")));
        // The reply text serves as the assertion message, so a nonzero code shows the server's
        // message.
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());

        HttpParams params = HttpUtils.getHttpParams();
        params.put("orderNo", 5001);
        HttpStatus<OrderModel> order = HttpUtils.syncWithUri(HttpUri.ORDER_DETAIL, params, OrderModel.class);
        OrderProductModel line = order.obj.getProductList().get(0);
        // The added option is the third package entry, with quantity 1 and extra price 200, and
        // the line price and the order amount both read 3200 after the edit.
        assertEquals(3, line.getPackageDetailList().size());
        OrderProductModel sprite = line.getPackageDetailList().get(2);
        assertEquals(9103, sprite.getGoodsId());
        assertEquals("雪碧", sprite.getGoodsName());
        assertEquals(1, sprite.getGoodsNumber(), 0);
        assertEquals(200, sprite.getPkgGoodsExtraPrice());
        assertEquals(3200, line.getGoodsPrice());
        assertEquals(3200, order.obj.getOrderAmount());
        // The edit gives order 5001 KDS version 1, and the peer gets exactly one message carrying
        // that key and version, with type 1.
        assertEquals(1, SqliteProductManager.getInstance().findKdsOrderVersion(5001, null));
        AppTestSupport.waitFor(() -> kds.getMessages().size() == 1);
        JsonObject message = JsonParser.parseString(kds.getMessages().get(0)).getAsJsonObject();
        assertEquals("5001", message.get("orderKey").getAsString());
        assertEquals(1, message.get("version").getAsLong());
        assertEquals(1, message.get("type").getAsInt());

        // Repeating the same addition is refused with code 1, and so is an unknown detail number,
        // whose message names it.
        reply = body(post("/mealOrder/editPackageSelection", String.format(ADD_SPRITE, 5001, "5001-1")));
        assertEquals(1, reply.get("code").getAsInt());
        assertEquals("饮料已选满", reply.get("msg").getAsString());
        reply = body(post("/mealOrder/editPackageSelection", String.format(ADD_SPRITE, 5001, "5001-9")));
        assertEquals(1, reply.get("code").getAsInt());
        assertTrue(reply.get("msg").getAsString().contains("5001-9"));
    }

    /** "status body" of a JSON POST. */
    private String post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws for status 400 and above, so the error stream is read instead; it
        // can be null when there is no body.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                in.transferTo(body);
            }
        }
        return status + " " + body.toString(StandardCharsets.UTF_8);
    }

    private static JsonObject body(String response) {
        assertTrue(response, response.startsWith("200 "));
        // Strips the status and the space; any other status fails the test with the whole response
        // as the message.
        return JsonParser.parseString(response.substring(4)).getAsJsonObject();
    }

    /**
     * Builds a set, so the comparison does not depend on the order in which the server lists
     * entries; an entry with orderKey MT8812 and version 1 becomes MT8812:1.
     */
    private static Set<String> versions(String response) {
        JsonArray data = body(response).getAsJsonArray("data");
        Set<String> versions = new HashSet<>();
        for (JsonElement item : data) {
            versions.add(item.getAsJsonObject().get("orderKey").getAsString() + ":"
                    + item.getAsJsonObject().get("version").getAsLong());
        }
        return versions;
    }

    private static Set<String> keys(String... versions) {
        return new HashSet<>(Arrays.asList(versions));
    }
}
