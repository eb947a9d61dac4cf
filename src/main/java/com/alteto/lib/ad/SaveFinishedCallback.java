/*
 * Forwards the end of a Parse save to HodoAdApplication.onSaveFinished, whatever the save's
 * outcome.
 */
package com.alteto.lib.ad;

import com.parse.ParseException;
import com.parse.SaveCallback;

final class SaveFinishedCallback implements SaveCallback {
	final HodoAdApplication app;

	SaveFinishedCallback(HodoAdApplication app) {
		this.app = app;
	}

	@Override
	public final void done(ParseException e) {
		HodoAdApplication.onSaveFinished(app);
	}
}
