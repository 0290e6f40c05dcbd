/*
 * Stand-in for AndServer's MappingHandler, the base of the generated route handlers. It keeps the
 * route's mapping for the stand-in server's routing; handle is the server's entry to onHandle.
 */
package com.yanzhenjie.andserver.framework.handler;

import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

import java.util.Collections;
import java.util.Map;

public abstract class MappingHandler {

    private final Mapping mapping;

    public MappingHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        this.mapping = mapping;
    }

    public Mapping getMapping() {
        return mapping;
    }

    /** The routes here have no {name} path segments, so there are no path variables. */
    protected Map<String, String> getPathVariable(String httpPath) {
        return Collections.emptyMap();
    }

    public View handle(HttpRequest request, HttpResponse response) throws Throwable {
        return onHandle(request, response);
    }

    protected abstract View onHandle(HttpRequest request, HttpResponse response) throws Throwable;
}
