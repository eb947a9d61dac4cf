package com.alteto.lib.mall.staggered;

import android.content.Context;

/**
 * The mall's goods grid: the served staggered grid, under the name the mall uses.
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {
	public StaggeredGridView(Context context) {
		super(context);
	}
}
