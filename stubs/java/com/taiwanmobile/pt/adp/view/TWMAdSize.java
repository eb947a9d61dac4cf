/* Stand-in for the TWMAd SDK (an ad service, not served): banner sizes in dp. */
package com.taiwanmobile.pt.adp.view;

public enum TWMAdSize {
	BANNER(320, 50), SMART_BANNER(-1, 50), IAB_BANNER(468, 60), IAB_MRECT(300, 250), IAB_LEADERBOARD(728, 90);

	public final int width, height;

	TWMAdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
