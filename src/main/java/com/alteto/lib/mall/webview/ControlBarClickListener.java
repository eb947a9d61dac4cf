/*
 * Click listener shared by all control bar buttons. It passes each clicked view to the bar's event
 * listener as it stands at click time, or drops the click when none is set.
 */
package com.alteto.lib.mall.webview;

import android.view.View;

import com.alteto.lib.mall.ReLog;

final class ControlBarClickListener implements View.OnClickListener {
    final AAGWebViewControlBar bar;

    ControlBarClickListener(AAGWebViewControlBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(android.view.View view) {
        ReLog.d("WebPageControlBar","onBarButtonClickHandler onClick");
        if (bar.mControlBarEventListener != null)
            bar.mControlBarEventListener.onBarButtonClick(view);
    }
}
