/*
 * WebViewClient for MallWebViewLayout that mostly logs each page event and delegates to the
 * default behaviour. Two events do more. Each resource load and each finished page rewrites the
 * shared Params.canBack flag from the WebView's back history, and a finished page hides the
 * layout's placeholder background image.
 */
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

final class LayoutWebViewClient extends WebViewClient {
	final MallWebViewLayout layout;

    LayoutWebViewClient(MallWebViewLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        Log.d(layout.TAG, "onLoadResource url=" + url);
        ReLog.d(layout.TAG, "BAck = "+layout.webView.canGoBack());
        // Params.canBack is set true when the WebView has no page to go back to and false when it
        // has one; onPageFinished repeats the same rule.
        if (!layout.webView.canGoBack()) {
            ReLog.d(layout.TAG, "set canBack = true");
            Params.canBack = true;
        } else {
            ReLog.d(layout.TAG, "set canBack = false");
            Params.canBack = false;
        }

        super.onLoadResource(webView, url);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Log.e(layout.TAG, "onPageFinished args=" + url);
        // The WebView is transparent, so the placeholder shows through until the first page
        // finishes; later pages find it already hidden.
        if (layout.backgroundImage.getVisibility() == View.VISIBLE)
            layout.backgroundImage.setVisibility(View.INVISIBLE);

        ReLog.d(layout.TAG, "BAck = "+layout.webView.canGoBack());
        if (!layout.webView.canGoBack()) {
            ReLog.d(layout.TAG, "set canBack = true");
            Params.canBack = true;
        } else {
            ReLog.d(layout.TAG, "set canBack = false");
            Params.canBack = false;
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        Log.w(layout.TAG, "onPageStarted url=" + url);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Log.e(layout.TAG, "onReceivedError failingUrl=" + failingUrl);
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm) {
        Log.d(layout.TAG, "onReceivedHttpAuthRequest host=" + host + ", realm=" + realm);
        super.onReceivedHttpAuthRequest(webView, handler, host, realm);
    }

    @Override
    public final void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
        Log.e(layout.TAG, "onReceivedLoginRequest args=" + args);
        super.onReceivedLoginRequest(webView, realm, account, args);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        Log.e(layout.TAG, "onReceivedSslError error=" + error);
        super.onReceivedSslError(webView, handler, error);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.d(layout.TAG, "shouldOverrideUrlLoading url=" + url);
        // Returning the default result lets the WebView itself load the requested link rather than
        // handing it off.
        return super.shouldOverrideUrlLoading(webView, url);
    }
    
}
