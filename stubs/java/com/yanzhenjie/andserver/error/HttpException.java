/*
 * Stand-in for AndServer's HttpException (com.yanzhenjie.andserver, not served): an error that
 * carries the HTTP status the server answers with.
 */
package com.yanzhenjie.andserver.error;

public class HttpException extends RuntimeException {

    private final int statusCode;

    public HttpException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
