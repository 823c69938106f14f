/*
 * Shows one web address in an in-app WebView with JavaScript turned on. display() starts the
 * screen with the address as an intent extra. The base class calls parseIntentData to read it
 * before initializeUI loads it. A WebViewClient shows the progress view while a page loads and
 * hides it again when the page finishes.
 */
package com.braneren.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braneren.bloodpressure.R;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.UIToolkit;

public class InternalWebview extends DefaultActivity
{
    private static final String EXTRA_URL = "url";

    private String url;

    public static void display(Activity activity, String url)
    {
        Intent intent = new Intent(activity, InternalWebview.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    public int getContentViewId()
    {
        return R.layout.internal_webview;
    }

    @Override
    protected void parseIntentData()
    {
        url = getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    protected void initializeUI()
    {
        WebView webView = (WebView) findViewById(R.id.ads_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, link clicks load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new ProgressClient());

        // A start without the extra leaves the view blank instead of loading a null address.
        if (url != null)
            webView.loadUrl(url);
    }

    private void showProgress(boolean visible)
    {
        UIToolkit.setNotGone(this, R.id.webview_progress, visible);
    }

    private class ProgressClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            showProgress(true);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            showProgress(false);
        }
    }
}
