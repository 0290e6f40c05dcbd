/*
 * Stand-in for AndServer's HttpRequest: method, path (without query), body and the attributes the
 * server sets before a handler runs.
 */
package com.yanzhenjie.andserver.http;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    private final HttpMethod method;
    private final String path;
    private final RequestBody body;
    private final Map<String, Object> attributes = new HashMap<>();

    public HttpRequest(HttpMethod method, String path, RequestBody body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    /** Null when the request has no body. */
    public RequestBody getBody() {
        return body;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}
