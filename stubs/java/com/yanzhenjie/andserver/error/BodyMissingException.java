/*
 * Stand-in for AndServer's BodyMissingException: a request without a usable body, answered 400.
 */
package com.yanzhenjie.andserver.error;

public class BodyMissingException extends HttpException {

    public BodyMissingException() {
        super(400, "RequestBody is missing.");
    }
}
