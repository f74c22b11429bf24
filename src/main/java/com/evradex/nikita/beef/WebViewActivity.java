/*
 * Shows the page named by MyApplication.getUrlToLoad() in a full-screen WebView with JavaScript
 * enabled.
 */
package com.evradex.nikita.beef;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page MyApplication.getUrlToLoad() names.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a WebViewClient set, links clicked on the page load inside this view instead of
        // opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(((MyApplication) getApplication()).getUrlToLoad());
    }
}
