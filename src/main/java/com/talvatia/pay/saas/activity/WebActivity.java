/*
 * Shows a page inside the app. Callers pass a WebParams in the intent, and onCreate reads it back
 * to set the title and load its url, with JavaScript enabled.
 */
package com.talvatia.pay.saas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvatia.pay.saas.R;
import com.talvatia.pay.saas.params.WebParams;

/** Shows a web page under its title. */
public class WebActivity extends BaseActivity {

    public static final String EXTRA_WEB_PARAMS = "webParams";

    public static void toThere(Context context, WebParams webParams) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_WEB_PARAMS, webParams);
        context.startActivity(intent);
    }

    /**
     * Same intent as toThere, so either entry point opens the page the same way.
     */
    public static void showWebView(Context context, WebParams webParams) {
        toThere(context, webParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The screen must be started with this extra, as toThere does, because the next lines
        // dereference webParams without a check.
        WebParams webParams = (WebParams) getIntent().getSerializableExtra(EXTRA_WEB_PARAMS);
        ((TextView) findViewById(R.id.titleTv)).setText(webParams.getTitle());
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(webParams.getUrl());
    }
}
