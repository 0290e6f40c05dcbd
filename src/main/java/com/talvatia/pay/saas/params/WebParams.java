package com.talvatia.pay.saas.params;

import java.io.Serializable;

import lombok.Getter;

/** The page WebActivity opens: its URL and its title. */
@Getter
public class WebParams implements Serializable {
    private final String url;
    private final String title;

    public WebParams(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
