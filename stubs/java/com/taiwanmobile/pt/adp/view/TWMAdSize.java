/* Stand-in for the TWMAd SDK (an ad service, not served): banner sizes. */
package com.taiwanmobile.pt.adp.view;

public enum TWMAdSize {
	BANNER, SMART_BANNER, IAB_BANNER, IAB_MRECT, IAB_LEADERBOARD
}
