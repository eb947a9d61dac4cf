/*
 * Stacks a placeholder image, a top control bar and a WebView into one page viewer, and offers the
 * actions the bar triggers. The constructor wires LayoutWebViewClient, which hides the placeholder
 * once a page finishes. It also wires ControlBarEventHandler, which calls back into webViewGoBack,
 * webViewGoForward, webViewReload and copyUrl. openController and closeController slide the bar in
 * and out, with ControlBarShowListener and ControlBarHideListener toggling its visibility, and
 * controllerShown keeps repeat calls from restarting the animation.
 */
package com.alteto.lib.mall.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.util.ImageTool;

public class MallWebViewLayout extends RelativeLayout {
    MallWebView webView;
    String TAG = "MallWebViewLayout";

    /**
     * Starts false although the bar is added visible at translation 0, so closeController does
     * nothing until openController has run once.
     */
    boolean controllerShown = false;
    AAGWebViewControlBar controlBar;
    int controlBarHeight;
    Context context;

    private String url;
    private DisplayMetrics metrics;

    ImageView backgroundImage;

    public MallWebViewLayout(Context context) {
        super(context);

        this.context = context;

        ReLog.d(TAG, "init");
        setBackgroundColor(Color.WHITE);

        metrics = this.context.getResources().getDisplayMetrics();

        // Added first so it is drawn beneath the WebView, which is made transparent below so the
        // image shows while a page loads.
        backgroundImage = new ImageView(this.context);
        LayoutParams backgroundImageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundImageParams.addRule(CENTER_IN_PARENT);
        backgroundImage.setImageDrawable(ImageTool.getDrawable(this.context, "/webview_bg.png"));
        addView(backgroundImage, backgroundImageParams);

        webView = new MallWebView(this.context);
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new LayoutWebViewClient(this));
        WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支援自動開啟視窗

        // LOAD_NO_CACHE fetches every page from the network instead of reusing cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        controlBarHeight = (int) (40 * metrics.density);
        controlBar = new AAGWebViewControlBar(this.context);
        // The WebView's BELOW rule refers to this id, so it must be set before that rule is added.
        controlBar.setId(12);// 任意值
        controlBar.setOnControlBarEventListener(new ControlBarEventHandler(this));
        LayoutParams controlBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, controlBarHeight);
        controlBarLayoutParams.addRule(ALIGN_PARENT_TOP); // 這行說的是置於外層的頂端
        addView(controlBar, controlBarLayoutParams);
        LayoutParams webViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webViewLayoutParams.addRule(RelativeLayout.BELOW, controlBar.getId()); // 這行說的是置於指定 id 的元件之後
        addView(webView, webViewLayoutParams);
    }

    public void closeController() {
        ReLog.d(TAG, "closeController");
        if (controllerShown) {
            controllerShown = false;
            // Slides the bar up by its own height, e.g. 120 px at density 3.0, over 150 ms; the
            // listener set here replaces any earlier one on this view's animator.
            controlBar.animate().setListener(new ControlBarHideListener(this)).translationY(-controlBarHeight).setDuration(150).start();
        }


    }

    public void copyUrl(){
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the last URL passed to loadUrl, not a page reached by later navigation; it is
        // null if loadUrl was never called.
        ClipData clip = ClipData.newPlainText("label", this.url);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "已複製商品網址...", Toast.LENGTH_LONG).show();
    }

    public MallWebView getWebView(){
        return this.webView;
    }

    public void loadUrl(String url) {
        ReLog.d(TAG, "loadUrl = " + url);
        webView.loadUrl(url);
        this.url = url;
    }

    public void openController() {
        ReLog.d(TAG, "openController");
        if (!controllerShown) {
            controllerShown = true;
            ReLog.w(TAG, "do openController animate");
            controlBar.animate().setListener(new ControlBarShowListener(this)).translationY(0).setDuration(150).start();
        }


    }

    public void webViewGoBack() {
        // With no history in that direction these calls do nothing.
        if (this.webView != null && this.webView.canGoBack()) {
            ReLog.d(TAG, "webViewGoBack");
            this.webView.goBack();
        }
    }

    public void webViewGoForward() {
        if (this.webView != null && this.webView.canGoForward()) {
            ReLog.d(TAG, "webViewGoForward");
            this.webView.goForward();
        }
    }

    public void webViewReload() {
        if (this.webView != null) {
            ReLog.d(TAG, "webViewReload");
            this.webView.reload();
        }
    }


}
