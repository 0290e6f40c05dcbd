/*
 * Stand-in for AndServer's MessageConverter: the app's converter turns a request body into the
 * handler's argument type and a controller's output into the response text. The media type is
 * the request's Content-Type header as text (null when unknown).
 */
package com.yanzhenjie.andserver.framework;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public interface MessageConverter {

    String convert(Object output, String mediaType);

    <T> T convert(InputStream stream, String mediaType, Type type) throws IOException;
}
