/*
 * Callbacks for a close click and a more click.
 */
package com.alteto.lib.mall.webview;

public interface AAGWebViewEventListener {
	public void onCloseButtonClick();
	public void onMoreButtonClick();
}
