/*
 * The cloud stand-in's printing routes: the shop's printer list (pointed at the printer stand-in's
 * loopback address), the cashier's shift statistics, queue numbers, the order list, cloud-print jobs,
 * file uploads and mails. What the app prints on a cloud printer, uploads and mails is kept for a
 * run or a test to look at.
 */
package com.talvatia.stub.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PrintRoutes {
    /**
     * The address of the printer stand-in that the device list points at.
     */
    public static volatile String printerHost = "127.0.0.1";
    public static final List<Map<String, String>> mails = new CopyOnWriteArrayList<>();
    /**
     * Uploaded files by their url.
     */
    public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /**
     * The jobs that the cloud printers took (the forms sent to /print/cloud), by device id.
     */
    public static final Map<String, List<Map<String, String>>> cloudJobs = new ConcurrentHashMap<>();
    private static final Map<String, Integer> queueCounters = new ConcurrentHashMap<>();

    private PrintRoutes() {
    }

    static void register(CloudServer server) {
        server.route("/print/device/list", form -> {
            JsonArray devices = CloudServer.data("print_devices.json", JsonArray.class);
            for (JsonElement device : devices) {
                if (device.getAsJsonObject().has("ip")) {
                    device.getAsJsonObject().addProperty("ip", printerHost);
                }
            }
            return devices;
        });
        server.route("/print/cloud", form -> {
            String deviceId = form.get("deviceId");
            for (JsonElement device : CloudServer.<JsonArray>data("print_devices.json", JsonArray.class)) {
                // a cloud printer is reached through the cloud: it has no address on the shop's network
                if (!device.getAsJsonObject().has("ip") && device.getAsJsonObject().get("deviceId").getAsString().equals(deviceId)) {
                    cloudJobs.computeIfAbsent(deviceId, id -> new CopyOnWriteArrayList<>()).add(form);
                    return null;
                }
            }
            throw new CloudServer.Refused("不是本店的云打印机");
        });
        server.route("/shift/statistics", form -> CloudServer.data("shift_statistics.json", JsonObject.class));
        server.route("/queue/take", form -> {
            int guests = Integer.parseInt(form.getOrDefault("guestsNum", "0"));
            if (guests <= 0) {
                throw new CloudServer.Refused("人数不正确");
            }
            String[] set = guests <= 2 ? new String[]{"A", "小桌(1-2人)"} : guests <= 4 ? new String[]{"B", "中桌(3-4人)"} : new String[]{"C", "大桌(5人以上)"};
            int number = queueCounters.merge(set[0], 1, Integer::sum);
            String queueCd = set[0] + String.format("%03d", number);
            JsonObject record = new JsonObject();
            record.addProperty("queueSetName", set[1]);
            record.addProperty("queueCd", queueCd);
            record.addProperty("guestsNum", String.valueOf(guests));
            record.addProperty("queueNum", String.valueOf(number - 1));
            record.addProperty("qrCode", server.getUrl() + "/queue/progress?queueCd=" + queueCd);
            record.addProperty("ydCodeUrl", "");
            return record;
        });
        server.route("/file/upload", form -> {
            String url = server.getUrl() + "/files/" + uploads.size() + "-" + form.getOrDefault("file.filename", "file");
            uploads.put(url, Base64.getDecoder().decode(form.getOrDefault("file", "")));
            return url;
        });
        server.route("/order/list", form -> CloudServer.data("orders.json", JsonArray.class));
        server.route("/mail/send", form -> {
            mails.add(form);
            return null;
        });
    }
}
