/*
 * Stand-in for AndServer's MultipartRequest. The stand-in server parses no multipart bodies, so
 * no request is one.
 */
package com.yanzhenjie.andserver.http.multipart;

public interface MultipartRequest {
}
