/*
 * Stand-in for AndServer's web server, over the JDK's com.sun.net.httpserver. It routes a request
 * by path and method to its MappingHandler (404 when no path fits, 405 when the method does not),
 * sets the "android.context" and "http.message.converter" attributes, and writes the returned
 * View's output through the converter with status 200. An HttpException answers its own status
 * (BodyMissingException: 400), any other error 500. Handlers are registered by hand with
 * addHandler (stub-only): the real library finds them through generated code.
 */
package com.yanzhenjie.andserver;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.andserver.error.HttpException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {

    private final Builder builder;
    private HttpServer httpServer;
    private ExecutorService executor;

    private Server(Builder builder) {
        this.builder = builder;
    }

    /**
     * Here startup binds and starts synchronously, returns at once when already running, and
     * throws IOException if the port cannot be bound; the real AndServer server starts in the
     * background and reports start and failure through a listener instead of throwing.
     */
    public synchronized void startup() throws IOException {
        if (httpServer != null) {
            return;
        }
        InetSocketAddress address = builder.inetAddress != null
                ? new InetSocketAddress(builder.inetAddress, builder.port) : new InetSocketAddress(builder.port);
        HttpServer server = HttpServer.create(address, 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "andserver");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        httpServer = server;
    }

    public synchronized void shutdown() {
        if (httpServer != null) {
            httpServer.stop(0);
            executor.shutdownNow();
            httpServer = null;
        }
    }

    /** The bound port (the chosen one when built with port 0); -1 when not running. */
    public synchronized int getPort() {
        return httpServer != null ? httpServer.getAddress().getPort() : -1;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            List<MappingHandler> onPath = new ArrayList<>();
            // The stub matches only when the request path equals the mapping's path string
            // exactly, with no path-variable segments or other patterns; the real AndServer router
            // also matches patterned routes such as {name} segments.
            for (MappingHandler handler : builder.handlers) {
                if (handler.getMapping().getPath().equals(path)) {
                    onPath.add(handler);
                }
            }
            if (onPath.isEmpty()) {
                write(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
                return;
            }
            MappingHandler target = null;
            StringBuilder allow = new StringBuilder();
            for (MappingHandler handler : onPath) {
                for (HttpMethod method : handler.getMapping().getMethods()) {
                    if (method.name().equals(exchange.getRequestMethod())) {
                        target = handler;
                    }
                    allow.append(allow.length() > 0 ? ", " : "").append(method.name());
                }
            }
            if (target == null) {
                exchange.getResponseHeaders().set("Allow", allow.toString());
                write(exchange, 405, "text/plain; charset=utf-8", "Method not allowed.");
                return;
            }
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            RequestBody body = bytes.length > 0
                    ? new RequestBody(bytes, exchange.getRequestHeaders().getFirst("Content-Type")) : null;
            HttpRequest request = new HttpRequest(HttpMethod.reverse(exchange.getRequestMethod()), path, body);
            request.setAttribute("android.context", builder.context);
            request.setAttribute("http.message.converter", builder.converter);
            View view = target.handle(request, new HttpResponse());
            Object output = view.output();
            if (builder.converter != null) {
                write(exchange, 200, "application/json; charset=utf-8",
                        output == null ? "" : builder.converter.convert(output, null));
            } else {
                write(exchange, 200, "text/plain; charset=utf-8", output == null ? "" : output.toString());
            }
        } catch (HttpException e) {
            write(exchange, e.getStatusCode(), "text/plain; charset=utf-8", e.getMessage());
        } catch (Throwable e) {
            write(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e.getMessage()));
        }
    }

    private static void write(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static class Builder {
        private final Context context;
        private final List<MappingHandler> handlers = new ArrayList<>();
        private InetAddress inetAddress;
        private int port;
        private MessageConverter converter;

        Builder(Context context) {
            this.context = context;
        }

        /** Null (the default) listens on every interface. */
        public Builder inetAddress(InetAddress inetAddress) {
            this.inetAddress = inetAddress;
            return this;
        }

        /** 0 takes any free port. */
        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public Builder converter(MessageConverter converter) {
            this.converter = converter;
            return this;
        }

        public Builder addHandler(MappingHandler handler) {
            handlers.add(handler);
            return this;
        }

        public Server build() {
            return new Server(this);
        }
    }
}
