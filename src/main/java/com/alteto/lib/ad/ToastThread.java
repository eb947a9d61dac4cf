/*
 * Lets a background thread trigger a toast. It binds a ToastHandler to the main looper and sends
 * it an empty message, so ToastHandler shows the toast on the UI thread.
 */
package com.alteto.lib.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ToastThread extends Thread {
	final HodoAdApplication app;

	ToastThread(HodoAdApplication app) {
		this.app = app;
	}

	public final void run() {
		final Handler handler = new ToastHandler(this, Looper.getMainLooper());
		Message msg = handler.obtainMessage();
		msg.sendToTarget();
	}
}
