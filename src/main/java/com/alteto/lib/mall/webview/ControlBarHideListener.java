/*
 * Animator callback for hiding the control bar. When the slide-out finishes it marks the bar GONE,
 * so it no longer takes space or touches; a cancelled animation leaves visibility unchanged.
 */
package com.alteto.lib.mall.webview;

import android.animation.Animator;
import android.view.View;

final class ControlBarHideListener implements Animator.AnimatorListener {

    ControlBarHideListener(MallWebViewLayout layout) {
        this.layout = layout;
    }

    final MallWebViewLayout layout;

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        layout.controlBar.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
}
