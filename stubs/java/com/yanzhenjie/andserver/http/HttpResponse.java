/*
 * Stand-in for AndServer's HttpResponse. The handlers here write nothing to it: the stand-in
 * server writes the returned View.
 */
package com.yanzhenjie.andserver.http;

public class HttpResponse {
}
