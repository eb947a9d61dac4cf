/*
 * Callback fired once from the timer thread when a countdown ends.
 */
package com.alteto.lib.frontcover;

public interface FrontCoverTimmerListener {
    public void onAlert();
}
