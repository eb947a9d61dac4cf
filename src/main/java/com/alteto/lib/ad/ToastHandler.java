/*
 * Shows the application's last log message as a short toast on the main thread. The message is
 * read when it is handled, not when it was sent.
 */
package com.alteto.lib.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {
    final ToastThread thread;

    ToastHandler(ToastThread thread, Looper mainLooper) {
        super(mainLooper);
        this.thread = thread;
    }

    public final void handleMessage(Message message) {
        Toast.makeText(thread.app.getApplicationContext(), thread.app.lastLogMessage, Toast.LENGTH_SHORT).show();
    }
}
