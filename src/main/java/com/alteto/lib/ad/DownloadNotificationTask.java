/*
 * Downloads a notification's small icon and big picture off the main thread, then posts the
 * notification on completion.
 */
package com.alteto.lib.ad;

import android.content.Intent;
import android.os.AsyncTask;

import com.alteto.lib.util.ImageTools;

final class DownloadNotificationTask extends AsyncTask<String, Integer, Integer> {

	final LikeCmd cmd;

	DownloadNotificationTask(LikeCmd cmd) {
		this.cmd = cmd;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int count = params.length;
		cmd.smallIcon = ImageTools.getBitmapFromURL(params[0]);
		cmd.bigPicture = ImageTools.getBitmapFromURL(params[1]);

		return count;
	}

	/**
	 * Builds the tap intent by running a fresh LikeCmd over the stored action. The title, message
	 * and downloaded bitmaps still come from the original command.
	 */
	protected void onPostExecute(Integer result) {
		LikeCmd cmd = new LikeCmd(this.cmd.context);
		Intent downloadIntent = cmd.parseCmd(this.cmd.action);
		Parameter.sendNotification(this.cmd.context, this.cmd.title, this.cmd.message, this.cmd.smallIcon, this.cmd.bigPicture, downloadIntent);

		super.onPostExecute(result);
	}
}
