package com.talvatia.pay.saas.http;

/**
 * The cloud's endpoints.
 */
public enum HttpUri {
    LOGIN("/user/login");

    private final String path;

    HttpUri(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
