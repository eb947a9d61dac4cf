/*
 * Fragment that shows a goods page in a MallWebViewLayout. Before its view is created the caller
 * sets either url, which is loaded directly, or store_id and mdse_id. In the second case the ids
 * are sent through GetGoodsUrl while a progress indicator shows, and canvas then loads the
 * returned URL and hides the indicator.
 */
package com.alteto.lib.mall.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alteto.lib.mall.BaseFragment;
import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.httpRequest.GetData;

public class GoodsWebviewFragment extends BaseFragment {
	public MallWebViewLayout webLayout;
	String TAG = "GoodsWebviewFragment";
	public String store_id = "";
	public String mdse_id = "";
	public String url = "";

	GetGoodsUrl goodsUrlRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ReLog.d(TAG, "onCreateView");


		webLayout = new MallWebViewLayout(getActivity());
		webLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// An empty url selects the lookup path; goodsUrlRequest is only created here, so canvas
		// depends on this branch having run.
		if (url.length() > 0) {
			ReLog.d(TAG, "load url="+url);
			webLayout.loadUrl(url);
		} else {
			goodsUrlRequest = new GetGoodsUrl(getActivity());
			goodsUrlRequest.setParams(store_id,mdse_id);
			goodsUrlRequest.setListener(this);
			goodsUrlRequest.start();
			showProgress();

		}
		return webLayout;
	}

	public MallWebViewLayout getWebLayout(){
		return webLayout;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
    public void canvas(LinearLayout layout,GetData s) {
        super.canvasHandler();
		ReLog.d(TAG,"getGoodsUrl.url="+goodsUrlRequest.url);
		// Loads whatever the request parsed, which is empty if the reply had no product_url tag.
		webLayout.loadUrl(goodsUrlRequest.url);
		dismissProgress();
	}
	
}
