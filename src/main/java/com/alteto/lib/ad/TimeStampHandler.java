/*
 * Runs the timed ad request on the main looper. On message 3 from TimeUpTask, it calls doRequest
 * on the application held as the TimeStamp's context.
 */
package com.alteto.lib.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alteto.lib.util.ReLog;

 final class TimeStampHandler extends Handler {
	final TimeStamp stamp;
	
	TimeStampHandler(TimeStamp stamp, Looper loop) {
		super(loop);
		this.stamp = stamp;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			// The cast fails unless TimeStamp was built with the HodoAdApplication as its context.
			HodoAdApplication thisMainApp = (HodoAdApplication) stamp.context;
			thisMainApp.doRequest();
			ReLog.d(TimeStamp.TAG, "doCheckTimeStamp");
			break;
		}
		super.handleMessage(msg);
	}
}
