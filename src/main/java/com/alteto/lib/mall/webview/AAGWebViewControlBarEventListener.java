/*
 * Callback receiving the clicked control bar button view, identified by its id.
 */
package com.alteto.lib.mall.webview;

import android.view.View;

public interface AAGWebViewControlBarEventListener {
	public void onBarButtonClick(View view);
}
