/*
 * Runs on the Timer thread when the delay ends. It hands control to the main-thread handler
 * through message 3, which is the only code TimeStampHandler acts on.
 */
package com.alteto.lib.ad;

import android.os.Message;

import com.alteto.lib.util.ReLog;

import java.util.TimerTask;

final class TimeUpTask extends TimerTask {
	final private TimeStamp stamp;

	TimeUpTask(TimeStamp stamp) {
		this.stamp = stamp;
	}

	public final void run() {
		ReLog.d(TimeStamp.TAG, "time's up!!!");
		Message msg = new Message();
		msg.what = 3;
		//把訊息送到 handler 裡要求他處理
		stamp.handler.sendMessage(msg);
		// Timer类安排的工作仅仅被每个工作每次执行一次
	}
}
