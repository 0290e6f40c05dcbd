/*
 * Stand-in for the maker's cloud server, which can't be had here: a small HTTP server on the
 * loopback address that takes the app's form POSTs, checks their signature and answers
 * {"success","code","msg","data"} from the data files in stubs/data and from the request. Each
 * area of the app registers its routes in its own *Routes class.
 */
package com.talvatia.stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvatia.pay.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CloudServer {
    /** Where the data files are; a run from the project's folder finds them as they are. */
    public static final String DATA_DIR = System.getProperty("cloud.data", "stubs/data");
    /** The key the app signs with (LMAppConfig.signKey). */
    public static final String SIGN_KEY = "talvatia-pos-sign";

    public interface Route {
        Object handle(Map<String, String> form) throws Exception;
    }

    /** Thrown by a route to answer success=false with its message. */
    public static class Refused extends RuntimeException {
        final String code;

        public Refused(String msg) {
            this("1", msg);
        }

        public Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        LoginRoutes.register(this);
        CartRoutes.register(this);
        OfflineRoutes.register(this);
        PayRoutes.register(this);
        PrintRoutes.register(this);
        MenuRoutes.register(this);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public Route route(String path) {
        return routes.get(path);
    }

    public void stop() {
        server.stop(0);
    }

    public static <T> T data(String name, Type type) {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_DIR, name), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException("no data file " + name, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        int status = 200;
        Route route = routes.get(exchange.getRequestURI().getPath());
        if (route == null) {
            status = 404;
            answer.addProperty("success", false);
            answer.addProperty("code", "404");
            answer.addProperty("msg", "no such endpoint");
        } else {
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> files = new HashMap<>();
            Map<String, String> form = contentType.startsWith("multipart/form-data")
                    ? parseMultipart(exchange.getRequestBody().readAllBytes(), contentType.substring(contentType.indexOf("boundary=") + 9), files)
                    : parseForm(readAll(exchange.getRequestBody()));
            String mac = form.get(HttpParams.MAC);
            try {
                if (mac != null && !mac.equals(HttpParams.macOf(form, SIGN_KEY))) {
                    throw new Refused("403", "bad signature");
                }
                form.putAll(files);
                answer.addProperty("success", true);
                answer.addProperty("code", "0");
                answer.addProperty("msg", "ok");
                answer.add("data", GSON.toJsonTree(route.handle(form)));
            } catch (Refused refused) {
                answer.addProperty("success", false);
                answer.addProperty("code", refused.code);
                answer.addProperty("msg", refused.getMessage());
            } catch (Exception e) {
                status = 500;
                answer.addProperty("success", false);
                answer.addProperty("code", "500");
                answer.addProperty("msg", String.valueOf(e));
            }
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * The text parts of a multipart/form-data body; each file part goes into files as its content
     * in base64, with its file name under "<name>.filename".
     */
    private static Map<String, String> parseMultipart(byte[] body, String boundary, Map<String, String> files) {
        Map<String, String> form = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName.find()) {
                files.put(name.group(1), java.util.Base64.getEncoder().encodeToString(bytes));
                files.put(name.group(1) + ".filename", fileName.group(1));
            } else {
                form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
