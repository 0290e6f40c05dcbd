/*
 * Stand-in for AndServer's RequestBody: the bytes of a request body and its Content-Type.
 */
package com.yanzhenjie.andserver.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class RequestBody {

    private final byte[] bytes;
    private final String contentType;

    public RequestBody(byte[] bytes, String contentType) {
        this.bytes = bytes;
        this.contentType = contentType;
    }

    public InputStream stream() {
        return new ByteArrayInputStream(bytes);
    }

    public String contentType() {
        return contentType;
    }
}
