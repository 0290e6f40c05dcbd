/*
 * Stand-in for AndServer's HttpMethod.
 */
package com.yanzhenjie.andserver.http;

import java.util.Locale;

public enum HttpMethod {
    GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS, TRACE;

    /** Whether a request of this method may carry a body. */
    public boolean allowBody() {
        return this == POST || this == PUT || this == PATCH || this == DELETE;
    }

    public static HttpMethod reverse(String method) {
        return valueOf(method.toUpperCase(Locale.ROOT));
    }
}
