/*
 * Requests a product page URL from the server stored under the product_url setting and parses the
 * XML reply. The constructor fills in device and app parameters, and setParams adds the store and
 * merchandise ids. The GetData base class then sends the request and hands the response stream to
 * xmlParser. xmlParser stores the url and error fields, then reports to onGetData on success or
 * onFailed otherwise.
 */
package com.alteto.lib.mall.webview;

import android.content.Context;
import android.os.Build;

import com.alteto.lib.mall.HodoMAll;
import com.alteto.lib.mall.Params;
import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.httpRequest.GetData;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetGoodsUrl extends GetData {
	/**
	 * Stays empty unless the reply contains a product_url tag; with several such tags the last one
	 * wins.
	 */
	public String url = "";
	Context context;
    HodoMAll mallSettings;
	public GetGoodsUrl(Context con) {
		super(con);

		context = con;
        mallSettings = new HodoMAll(context);

		setUrl(mallSettings.loadSetting("product_url"));

		addParams("os", "android");
		addParams("osversion", "" + Build.VERSION.SDK_INT);
		addParams("mobileType", Build.MODEL);
		addParams("sdk_version", Params.sdk_version);
		addParams("macaddress", Params.getMacAddress(mContext));
		addParams("appid", mallSettings.loadSetting("appid"));

		addParams("aduid", mallSettings.getAd_uid());
		addParams("market_id", mallSettings.loadSetting("market_id"));
		addParams("android_id", Params.getAndroid_id(mContext));
	}

	/**
	 * Call before the request starts so the ids go out with it.
	 */
	public void setParams(String store_id, String mdse_id) {
		addParams("store_id", store_id);
		addParams("mdse_id", mdse_id);
	}

	@Override
	public void xmlParser(InputStream stream) {
		// A missing response counts as failure without any parsing.
		if (stream == null) {
			onFailed(this);
		} else {
			try {
				XmlPullParserFactory pullParserFactory;
				pullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = pullParserFactory.newPullParser();

				parser.setInput(stream, "utf-8");

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("request_single_merchandise")) {
							error_code = parser.getAttributeValue(null, "error_code");
							error_msg = parser.getAttributeValue(null, "error_msg");
						} else if (parser.getName().equals("product_url")) {
							url = parser.getAttributeValue(null, "url");
							ReLog.d("GetGoodsUrl", "url = " + url);
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
				ReLog.d("GetGoodsUrl", "error_code=" + error_code);
				// Success is decided only by error_code, so a successful reply without a
				// product_url tag still reaches onGetData with an empty url.
				if (error_code.equals(SUCCESS)) {
					onGetData(this);
				} else {
					onFailed(this);
				}

			} catch (Exception e) {
				// Any read or parse error, including a malformed document, is reported as failure.
				e.printStackTrace();
				ReLog.e("GetGoodsUrl", "xmlParser Exception error=" + e);
				onFailed(this);
			}
		}
	}

}
