/*
 * Animator callback for showing the control bar. It makes the bar VISIBLE as the slide-in starts,
 * so the bar is drawn during the animation rather than only after it.
 */
package com.alteto.lib.mall.webview;

import android.animation.Animator;
import android.view.View;

final class ControlBarShowListener implements Animator.AnimatorListener {

    final MallWebViewLayout layout;

    ControlBarShowListener(MallWebViewLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        layout.controlBar.setVisibility(View.VISIBLE);
    }
}
