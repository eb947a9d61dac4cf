package com.alteto.lib.mall.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alteto.lib.mall.Params;
import com.alteto.lib.mall.ReLog;

/**
 * Logs each callback and defers to WebViewClient. It also hides the background image and updates
 * Params.canBack.
 */
final class LayoutWebViewClient extends WebViewClient {
	final MallWebViewLayout layout;

    LayoutWebViewClient(MallWebViewLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public final void onLoadResource(WebView webView, String s) {
        Log.d(layout.TAG, (new StringBuilder("onLoadResource url=")).append(s).toString());
        ReLog.d(layout.TAG, "BAck = "+layout.webView.canGoBack());
        // Params.canBack is set true when the web view has no back history and false when it has.
        // This is rechecked on every resource load.
        if (!layout.webView.canGoBack()) {
            ReLog.d(layout.TAG, "set canBack = true");
            Params.canBack = true;
        } else {
            ReLog.d(layout.TAG, "set canBack = false");
            Params.canBack = false;
        }

        super.onLoadResource(webView, s);
    }

    @Override
    public final void onPageFinished(WebView webView, String s) {
        super.onPageFinished(webView, s);
        Log.e(layout.TAG, (new StringBuilder("onPageFinished args=")).append(s).toString());
        // Checking for VISIBLE means only the first finished page changes it. INVISIBLE keeps its
        // space in the layout.
        if (layout.backgroundImage.getVisibility() == View.VISIBLE)
            layout.backgroundImage.setVisibility(View.INVISIBLE);

        ReLog.d(layout.TAG, "BAck = "+layout.webView.canGoBack());
        // Same rule as in onLoadResource, applied again once the page is done.
        if (!layout.webView.canGoBack()) {
            ReLog.d(layout.TAG, "set canBack = true");
            Params.canBack = true;
        } else {
            ReLog.d(layout.TAG, "set canBack = false");
            Params.canBack = false;
        }
    }

    @Override
    public final void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        super.onPageStarted(webview, s, bitmap);
        Log.w(layout.TAG, (new StringBuilder("onPageStarted url=")).append(s).toString());
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String s, String s1) {
        Log.e(layout.TAG, (new StringBuilder("onReceivedError failingUrl=")).append(s1).toString());
        super.onReceivedError(webView, i, s, s1);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler httpauthhandler, String s, String s1) {
        Log.d(layout.TAG, (new StringBuilder("onReceivedHttpAuthRequest host=")).append(s).append(", realm=").append(s1).toString());
        super.onReceivedHttpAuthRequest(webview, httpauthhandler, s, s1);
    }

    @Override
    public final void onReceivedLoginRequest(WebView webview, String s, String s1, String s2) {
        Log.e(layout.TAG, (new StringBuilder("onReceivedLoginRequest args=")).append(s2).toString());
        super.onReceivedLoginRequest(webview, s, s1, s2);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslerrorhandler, SslError sslerror) {
        Log.e(layout.TAG, (new StringBuilder("onReceivedSslError error=")).append(sslerror).toString());
        // The base class decides how the SSL error is handled; this override only adds a log line.
        super.onReceivedSslError(webView, sslerrorhandler, sslerror);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
        Log.d(layout.TAG, (new StringBuilder("shouldOverrideUrlLoading url=")).append(s).toString());
        // Returning the base result leaves link handling to the WebView.
        return super.shouldOverrideUrlLoading(webview, s);
    }
    
}
