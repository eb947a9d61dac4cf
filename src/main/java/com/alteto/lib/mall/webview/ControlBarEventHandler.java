/*
 * Turns control bar button clicks into actions on a MallWebViewLayout, choosing by the clicked
 * view's id. Back, forward and reload go to the layout's guarded WebView helpers, and the copy
 * button copies the loaded URL. On the root fragment, close asks whether to exit. Otherwise it
 * refreshes a goods list underneath before popping the current fragment.
 */
package com.alteto.lib.mall.webview;

import android.view.View;

import com.alteto.lib.mall.MallIndexActivity;
import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.goods.GoodsListFragment;

final class ControlBarEventHandler implements AAGWebViewControlBarEventListener {

    ControlBarEventHandler(MallWebViewLayout layout) {
        this.layout = layout;
    }

    final MallWebViewLayout layout;

    @Override
    public final void onBarButtonClick(View view) {
        // Ids other than the five bar constants do nothing.
        switch(view.getId()){

            case AAGWebViewControlBar.ID_BAR_ICON_CLOSE:
                // Requires the layout's context to be a MallIndexActivity; any other context
                // throws ClassCastException here.
                MallIndexActivity act = (MallIndexActivity)layout.context;
                if(act.isOnRootFragment()){
                    ReLog.d(layout.TAG, "now is onRootFragment,showExitDialog");
                    act.showExitDialog();
                }else {
                    // Refreshing the cart count and list data before popping lets the goods list
                    // show current data when it becomes visible again.
                    if(act.getBackFragment() instanceof GoodsListFragment) {
                        ReLog.d(layout.TAG, "act.getBackFragment() instanceof GoodsListFragment");
                        GoodsListFragment gl = (GoodsListFragment) act.getBackFragment();
                        gl.titleView.rightButton.getCartNum();

                        gl.requestGoodsListData();
                    }
                    ((MallIndexActivity) layout.context).popFragment();
                }
                break;
            case AAGWebViewControlBar.ID_BAR_ICON_PRE:
                ReLog.d(layout.TAG, "ID_BAR_ICON_PRE");
                layout.webViewGoBack();
                break;
            case AAGWebViewControlBar.ID_BAR_ICON_NEXT:
                ReLog.d(layout.TAG, "ID_BAR_ICON_NEXT");
                layout.webViewGoForward();
                break;
            case AAGWebViewControlBar.ID_BAR_ICON_RELOAD:
                layout.webViewReload();
                break;
            case AAGWebViewControlBar.ID_BAR_ICON_MORE:
                layout.copyUrl();
                break;
        }

    }
}
