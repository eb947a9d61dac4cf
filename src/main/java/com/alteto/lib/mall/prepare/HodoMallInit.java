/*
 * Runs the app-init call. run() first fetches the advertising ID through Google Play services and
 * stops with onFailed when none is found; otherwise it adds the ID as a field, saves it in the
 * HodoMAll settings and posts to MallUrl.MALL_INIT. The XML reply is scanned for error_code and
 * error_msg on app_init and prefix_url on init_info, and only error_code "000" reports onGetData.
 * setParams adds the device and app fields, so it must run before start() for them to be sent.
 */
package com.alteto.lib.mall.prepare;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.alteto.lib.mall.HodoMAll;
import com.alteto.lib.mall.MallUrl;
import com.alteto.lib.mall.Params;
import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.httpRequest.GetData;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HodoMallInit extends GetData {
	// app_init的url
	public String prefix_url = "", aduid = "";
	Context context;
	HodoMAll mall;

	public HodoMallInit(Context context) {
		super(context);
		this.context = context;
		mall = new HodoMAll(context);
		setUrl(MallUrl.MALL_INIT);
	}

	@Override
	public void xmlParser(InputStream inputStream) {
		if (inputStream == null) {
			onFailed(HodoMallInit.this);
		} else {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(inputStream, "utf-8");

				int eventCode = parser.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					// Attributes are read only from these two start tags; text and end events are
					// skipped.
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("app_init")) {
							error_code = parser.getAttributeValue(null,
									"error_code");
							error_msg = parser.getAttributeValue(null,
									"error_msg");
						} else if (parser.getName().equals("init_info")) {
							prefix_url = parser.getAttributeValue(null,
									"prefix_url");
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
						break;
					}
					eventCode = parser.next();
				}

				// 成功取得資料就回呼onGetData,否則回呼onFailed
				if (error_code.equals(SUCCESS)) {
					// Unlike HodoMallStart, a "201" error_code counts as a failure here.
					onGetData(HodoMallInit.this);
				} else {
					onFailed(HodoMallInit.this);
				}

			} catch (Exception e) {
				// A reply with no app_init tag leaves error_code null; the resulting exception
				// also ends in onFailed.
				e.printStackTrace();
				ReLog.e("HodoMallInit", "xmlParser Exception error=" + e);
				onFailed(HodoMallInit.this);
			}
		}
	}

	/**
	 * Returns "" when any of the caught errors occurs, which run() treats as no ID.
	 */
	public static String getAdvertisingId(Context context) {
		ReLog.d("HodoMallInit", "getAdvertisingId");
		AdvertisingIdClient.Info adInfo;
		String advertisingId = "";
		try {

			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			advertisingId = adInfo.getId();

		} catch (IllegalStateException e) {
			ReLog.e("HodoMallInit", "IllegalStateException :" + e);
		} catch (GooglePlayServicesRepairableException e) {
			ReLog.e("HodoMallInit", "GooglePlayServicesRepairableException :" + e);
		} catch (IOException e) {
			ReLog.e("HodoMallInit", "IOException :" + e);
		} catch (GooglePlayServicesNotAvailableException e) {
			ReLog.e("HodoMallInit", "GooglePlayServicesNotAvailableException :" + e);
		}
		return advertisingId;
	}

	@Override
	public void run() {
		aduid = getAdvertisingId(context.getApplicationContext());
		// An empty ID skips the request entirely; error_msg is set here because no server reply
		// will fill it.
		if (aduid.equals("")) {
			error_msg = "can't get ID,please install/update google play service.";
			onFailed(this);
		} else {
			addParams("aduid", aduid);
			mall.saveSetting("aduid", aduid);
			// Sends the request, now with the aduid field, and parses the reply.
			super.run();
		}

	}

	public void setParams(String appid) {
		addParams("os", "android");
		addParams("osversion", Integer.toString(Build.VERSION.SDK_INT));
		addParams("mobileType", Build.MODEL);
		addParams("sdk_version", Params.sdk_version);
		addParams("macaddress", Params.getMacAddress(mContext));
		addParams("appid", appid);
	}
}
