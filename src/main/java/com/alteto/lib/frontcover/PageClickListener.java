/*
 * Handles a tap on a carousel image by opening a GoodsWebviewFragment for that item's mdse_id
 * through the hosting activity.
 */
package com.alteto.lib.frontcover;

import android.util.Log;
import android.view.View;

import com.alteto.lib.mall.MallIndexActivity;
import com.alteto.lib.mall.webview.GoodsWebviewFragment;

final class PageClickListener implements View.OnClickListener {

    private MallIndexActivity  activity;
    final SetPageView setPageView;
    private final int  position;

    PageClickListener(SetPageView setPageView, int position)
    {
        this.setPageView = setPageView;
        // A data index, not a pager position, so copy pages open the same item as their real page.
        this.position = position;
        // The page context must be a MallIndexActivity, otherwise this cast throws
        // ClassCastException when the page is built.
        activity = (MallIndexActivity)setPageView.context;
    }
    public final void onClick(View view) {
        Log.w("FrontCoverView", "onClick");
        Log.w("params", "action=" + ((FrontCoverData)(setPageView.data.get(position))).action);
        Log.w("params", "params=" + ((FrontCoverData)(setPageView.data.get(position))).params);
        GoodsWebviewFragment gwf = new GoodsWebviewFragment();
        gwf.mdse_id = ((FrontCoverData)(setPageView.data.get(position))).mdse_id;
        activity.pushFragmentOnView(gwf);
    }
}
