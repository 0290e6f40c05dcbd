package com.talvatia.pay.offline;

import com.google.gson.Gson;
import com.yanzhenjie.andserver.framework.MessageConverter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * The offline server's JSON converter (gson, UTF-8). An empty body converts to null, which the
 * handlers answer as a missing body.
 */
public class JsonMessageConverter implements MessageConverter {
    private final Gson gson = new Gson();

    @Override
    public String convert(Object output, String mediaType) {
        return gson.toJson(output);
    }

    @Override
    public <T> T convert(InputStream stream, String mediaType, Type type) {
        return gson.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), type);
    }
}
