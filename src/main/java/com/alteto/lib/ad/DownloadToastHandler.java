package com.alteto.lib.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

final class DownloadToastHandler extends Handler {
	final LikeCmd cmd;

	DownloadToastHandler(LikeCmd cmd, Looper mainLooper) {
		super(mainLooper);
		this.cmd = cmd;
	}

	public final void handleMessage(Message message) {

		// 0 means downloading, 1 means finished with a path, and 2 means finished without a path.
		// Other codes show nothing.
		switch (message.what) {
		case 0:
			Toast.makeText(cmd.context, "下載中...", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(cmd.context, "下載完成..\n路徑:/download/" + cmd.unusedText, Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(cmd.context, "下載完成...", Toast.LENGTH_LONG).show();
		}
		super.handleMessage(message);
	}

}
