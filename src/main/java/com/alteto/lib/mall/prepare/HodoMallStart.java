/*
 * Runs the app-start call to the prefix URL held by HodoMAll. The constructor gathers the device,
 * ID, location and carrier fields at once, so creating the object does that work on the calling
 * thread. The start_info attributes in the reply (store ID, list, product, cart, order and
 * cart-count URLs, and store name) are saved into the HodoMAll settings as they are parsed, and
 * error_code "000" or "201" reports onGetData.
 */
package com.alteto.lib.mall.prepare;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.alteto.lib.mall.HodoMAll;
import com.alteto.lib.mall.Params;
import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.httpRequest.GetData;
import com.alteto.lib.mall.util.GetLocation;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HodoMallStart extends GetData {
	/**
	 * Cached from start_info and also written to the HodoMAll settings.
	 */
	String appInitUrl, storeId, applistUrl, productUrl, cartListUrl, orderUrl, cartNumUrl;
	public String store_name = "";
	Context context;
	HodoMAll mall;
		
	public HodoMallStart(Context context, HodoMAll mall) {
		super(context);
		this.context = context;
		this.setUrl(mall.get_prefix_url());
		// Must be assigned before setParams, which reads this.mall for the aduid field.
		this.mall = mall;
		this.setParams(mall.loadSetting("appid"));
	}

	/**
	 * Called by the constructor with the stored "appid" setting.
	 */
	public void setParams(String appid) {
		addParams("uid", Params.getIMEI(context));
		addParams("os", "android");
		addParams("osversion", Integer.toString(Build.VERSION.SDK_INT));
		addParams("mobileType", Build.MODEL);
		addParams("sdk_version", Params.sdk_version);

		// Unlike HodoMallInit, the ID comes from mall rather than a fresh lookup, and uid carries
		// the IMEI.
		addParams("aduid", mall.getAd_uid());

		addParams("macaddress", Params.getMacAddress(mContext));
		addParams("appid", appid);

		GetLocation getLocation = new GetLocation(context);
		Location location = getLocation.getLocation();
		// Only the cached fix is sent, so the updates getLocation asked for end here.
		getLocation.destory();

		// Without a fix, both coordinates are still sent as empty strings, so the server always
		// gets the same set of fields.
		if (location != null) {
			addParams("longitude", String.valueOf(location.getLongitude()));
			addParams("latitude", String.valueOf(location.getLatitude()));
		} else {
			addParams("longitude", "");
			addParams("latitude", "");
		}
		addParams("countrycode", Params.getCountry(mContext));
		addParams("carriername", Params.getOperatorName(mContext));
	}

	@Override
	public void xmlParser(InputStream inputStream) {
		if (inputStream == null) {
			onFailed(HodoMallStart.this);
		} else {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(inputStream, "utf-8");

				int eventCode = parser.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						// Only the app_start and start_info start tags are read; every other event
						// is skipped.
						if (parser.getName().equals("app_start")) {
							error_code = parser.getAttributeValue(null,
									"error_code");
							error_msg = parser.getAttributeValue(null,
									"error_msg");
						} else if (parser.getName().equals("start_info")) {
							appInitUrl = parser.getAttributeValue(null,
									"app_init");
							storeId = parser.getAttributeValue(null, "store_id");
							applistUrl = parser.getAttributeValue(null,
									"applist_url");
							productUrl = parser.getAttributeValue(null,
									"product_url");
							cartListUrl = parser.getAttributeValue(null,
									"cart_list_url");
							orderUrl = parser
									.getAttributeValue(null, "order_url");
							store_name = parser.getAttributeValue(null,
									"store_name");
							cartNumUrl = parser.getAttributeValue(null,
									"cart_num_url");
							Log.d("HodoMallStart", "cart_num_url" + cartNumUrl);
							// Settings are saved as soon as start_info is seen, even if error_code
							// later leads to onFailed; store_id is stored under the key market_id.
							mall.saveSetting("app_init", appInitUrl);
							mall.saveSetting("market_id", storeId);
							mall.saveSetting("applist_url", applistUrl);
							mall.saveSetting("product_url", productUrl);
							mall.saveSetting("cart_list_url", cartListUrl);
							mall.saveSetting("order_url", orderUrl);
							mall.saveSetting("cart_num_url", cartNumUrl);
							mall.saveSetting("store_name", store_name);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
						break;
					}
					eventCode = parser.next();
				}

				// 成功或沒有商品就回呼onGetData,否則回呼onFailed
				ReLog.d("HodoMallStart", "error_code="+error_code);
				// A reply without app_start leaves error_code null, and the exception is caught
				// below and reported as onFailed.
				if (error_code.equals(SUCCESS) || error_code.equals(NO_PRODUCT)) {
					onGetData(HodoMallStart.this);
				} else {
					onFailed(HodoMallStart.this);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ReLog.e("HodoMallStart", "xmlParser Exception error=" + e);
				onFailed(HodoMallStart.this);
			}
		}
	}

}
