/*
 * Closes the dialog whenever any of its buttons is pressed.
 */
package com.alteto.lib.ad;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final LikeCmd cmd;

	DismissClickListener(LikeCmd likeCmd) {
		cmd = likeCmd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
