/*
 * Calls openOrder on the title view's MallIndexActivity context, then sets Params.isIconOrder to
 * true once that call returns.
 */
package com.alteto.lib.mall.view;

import android.view.View;

import com.alteto.lib.mall.MallIndexActivity;
import com.alteto.lib.mall.Params;

final class OrderClickListener implements View.OnClickListener {
	final TitleView titleView;

	OrderClickListener(TitleView view) {
		titleView = view;
	}

	@Override
	public final void onClick(View view) {
		MallIndexActivity activity = (MallIndexActivity) titleView.context;
		activity.openOrder();
		Params.isIconOrder = true;
	}
}
