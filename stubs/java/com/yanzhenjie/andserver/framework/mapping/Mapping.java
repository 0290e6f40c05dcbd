/*
 * Stand-in for AndServer's Mapping: the path of a route and the methods it accepts.
 */
package com.yanzhenjie.andserver.framework.mapping;

import com.yanzhenjie.andserver.http.HttpMethod;

import java.util.Arrays;
import java.util.List;

public class Mapping {

    private final String path;
    private final List<HttpMethod> methods;

    public Mapping(String path, HttpMethod... methods) {
        this.path = path;
        this.methods = Arrays.asList(methods);
    }

    public String getPath() {
        return path;
    }

    public List<HttpMethod> getMethods() {
        return methods;
    }
}
