/*
 * WebView subclass that passes each scroll position change, after the normal handling, to one
 * optional callback. Only one callback is held, so setting another replaces it and null turns
 * reporting off.
 */
package com.alteto.lib.mall.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports scroll changes to an {@link OnScrollChangedCallback}.
 */
public class MallWebView extends WebView {

    public MallWebView(Context context) {
        super(context);
    }

    public MallWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnScrollChangedCallback {
        public void onScroll(int l, int t, int oldl, int oldt);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.scrollCallback = onScrollChangedCallback;
    }

    private OnScrollChangedCallback scrollCallback;
    /**
     * The arguments are the new and previous horizontal and vertical scroll offsets in pixels,
     * passed on unchanged.
     */
    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) scrollCallback.onScroll(l, t, oldl, oldt);
    }
}
