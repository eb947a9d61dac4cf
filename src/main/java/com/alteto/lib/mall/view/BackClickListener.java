/*
 * Handles the title bar back button: on the root fragment it asks the activity to show its exit
 * dialog, otherwise it pops one fragment.
 */
package com.alteto.lib.mall.view;

import android.view.View;

import com.alteto.lib.mall.MallIndexActivity;
import com.alteto.lib.mall.NavigationActivity;

final class BackClickListener implements android.view.View.OnClickListener {
	final TitleView titleView;
	private final NavigationActivity activity;

	BackClickListener(TitleView view, NavigationActivity activity) {
		this.titleView = view;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The title view's context must be a MallIndexActivity or this cast throws.
		MallIndexActivity activity = (MallIndexActivity) titleView.context;
		if (activity.isOnRootFragment()) {
			activity.showExitDialog();
		} else {
			this.activity.popFragment();
		}
	}
}
