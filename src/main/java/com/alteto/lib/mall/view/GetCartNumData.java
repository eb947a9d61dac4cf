/*
 * Builds the cart-count request and parses its XML reply. The constructor takes the URL from the
 * "cart_num_url" setting and adds device and app parameters. xmlParser then reads error_code and
 * the product count from the reply and calls the inherited onGetData on success or onFailed
 * otherwise.
 */
package com.alteto.lib.mall.view;

import android.content.Context;
import android.os.Build;

import com.alteto.lib.mall.HodoMAll;
import com.alteto.lib.mall.Params;
import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.httpRequest.GetData;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetCartNumData extends GetData {
	Context context;
	HodoMAll hodoMall;
	/**
	 * Stays 0 unless the reply holds a customer_cart element.
	 */
	public int cart_num;

	public GetCartNumData(Context context) {
		super(context);
		this.context = context;
		hodoMall = new HodoMAll(context);
		setUrl(hodoMall.loadSetting("cart_num_url"));
		setParams();
	}

	public void setParams() {
		addParams("os", "android");
		addParams("appid", hodoMall.loadSetting("appid"));
		// The API level as a decimal string, e.g. "19".
		addParams("osversion", Integer.toString(Build.VERSION.SDK_INT));
		addParams("mobileType", Build.MODEL);
		addParams("sdk_version", Params.sdk_version);
		
		addParams("market_id", hodoMall.loadSetting("market_id"));
		addParams("aduid", hodoMall.getAd_uid());

		addParams("macaddress", Params.getMacAddress(mContext));
		addParams("countrycode", Params.getCountry(mContext));
		addParams("carriername", Params.getOperatorName(mContext));

	}

	

	@Override
	public void xmlParser(InputStream isr) {
		if (isr == null) {
			onFailed(this);
		} else {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(isr, "utf-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// Attributes missing from an element come back as null.
						if (name.equals("request_customer_cart")) {
							this.error_code = parser.getAttributeValue(null, "error_code");
							this.error_msg = parser.getAttributeValue(null, "error_msg");
						} else if (name.equals("customer_cart")) {
							// A missing or non-numeric buy_products makes parseInt throw, which
							// the catch below turns into onFailed.
							String num = parser.getAttributeValue(null, "buy_products");
							this.cart_num = Integer.parseInt(num);
						} 
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
				
				ReLog.d("GetCartNumData", "error_code=" + error_code);
				ReLog.d("GetCartNumData", "cart_num=" + cart_num);
				// Success depends only on error_code matching the inherited SUCCESS value, so
				// cart_num can stay 0 on success when no customer_cart element appeared.
				if (error_code.equals(SUCCESS)) {
					onGetData(this);
				} else {
					onFailed(this);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ReLog.e("GetCartNumData", "xmlParser Exception error=" + e);
				onFailed(this);
			}
		}

	}

}
