/*
 * Builds the goods list request and parses its XML reply. The constructor takes the URL from the
 * saved applist_url setting and adds app, device and store values as parameters; xmlParser then
 * fills goodsDataList and frontDataList in document order. The root element's error_code picks the
 * outcome: SUCCESS or NO_PRODUCT calls onGetData, while a null stream, any other code or any parse
 * exception calls onFailed.
 */
package com.alteto.lib.mall.goods;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alteto.lib.frontcover.FrontCoverData;
import com.alteto.lib.mall.HodoMAll;
import com.alteto.lib.mall.Params;
import com.alteto.lib.mall.ReLog;
import com.alteto.lib.mall.httpRequest.GetData;

import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 抓取清單資料Class
 * */
public class GetGoodsListData
extends GetData {
	Context context;
	HodoMAll mall;
	public GetGoodsListData(Context context)
	{
		super(context);
		this.context = context;
		// The mall instance is created before setUrl and setParams because both read saved
		// settings through it.
		mall = new HodoMAll(context);
		setUrl(mall.loadSetting("applist_url"));
		setParams();

		goodsDataList = new Vector();
		frontDataList = new Vector();

	} 

	public void setParams() {
		String version = "";
		PackageManager manager = context.getPackageManager();
		// If the package lookup fails, app_ver is sent as an empty string.
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		addParams("os", Params.os);
		addParams("app_ver", version);
		addParams("appid",  mall.loadSetting("appid"));
		addParams("osversion", Integer.toString(android.os.Build.VERSION.SDK_INT));
		addParams("mobileType", Build.MODEL);
		addParams("sdk_version",Params.sdk_version);
		addParams("store_id",  mall.loadSetting("market_id"));
		// The device helpers return an empty string when their lookup throws, so these parameters
		// can be empty.
		addParams("android_id",  Params.getAndroid_id(mContext));
		addParams("aduid",  mall.getAd_uid());
		addParams("macaddress",  Params.getMacAddress(mContext));
		addParams("countrycode",  Params.getCountry(mContext));
		addParams("carriername",  Params.getOperatorName(mContext));
	}

	/**
	 * Filled by xmlParser and read directly by GoodsListFragment, which hands goodsDataList to its
	 * adapter.
	 */
	public Vector goodsDataList; 
	public Vector frontDataList; 

	public void xmlParser(InputStream input) {
		if(input == null) onFailed(this);
		else{
			XmlPullParser parser;
			try {
				parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(input, "utf-8");

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {

					case XmlPullParser.START_TAG:
						// The root element's attributes supply the code and message checked after
						// the loop.
						if (parser.getName().equals("request_merchandise_list")) {

							error_code = parser.getAttributeValue(null, "error_code");
							error_msg = parser.getAttributeValue(null, "error_msg");
						}
						else if (parser.getName().equals("merchandise_data")) {

							// Each merchandise_data element becomes one GoodsData; the title fills
							// both goodsName and goodsInfo.
							GoodsData data = new GoodsData();
							data.store_id = parser.getAttributeValue(null, "store_id");
							data.goods_id = parser.getAttributeValue(null, "mdse_id");
							data.goodsName = parser.getAttributeValue(null, "mdse_title");
							data.goodsInfo = parser.getAttributeValue(null, "mdse_title");
							data.mdse_price = parser.getAttributeValue(null, "mdse_price");
							data.original_mdse_price = parser.getAttributeValue(null, "original_mdse_price");
							data.url = parser.getAttributeValue(null, "mdse_img");

							goodsDataList.add(data);
						}
						else if (parser.getName().equals("front_cover")) {
							// Each front_cover element becomes one FrontCoverData; mdse_id is
							// copied into both params and mdse_id.
							FrontCoverData data = new FrontCoverData();
							data.store_id = parser.getAttributeValue(null, "store_id");
							data.params = parser.getAttributeValue(null, "mdse_id");
							data.mdse_id = parser.getAttributeValue(null, "mdse_id");
							data.title = parser.getAttributeValue(null, "title");
							data.image_url = parser.getAttributeValue(null, "img_url");
							String time = parser.getAttributeValue(null, "display_time");
							// A missing or non-numeric display_time throws NumberFormatException,
							// which the catch below turns into onFailed for the whole reply.
							data.viewMilliSec = Integer.parseInt(time);

							data.action = 11;

							frontDataList.add(data);
						}

						break;
					}

					// Elements other than the three handled ones are passed over, and their
					// children are still visited.
					eventType = parser.next();
				}

				ReLog.d("GetGoodsListData", "error_code=" + error_code);
				// NO_PRODUCT counts as a delivered result, so the fragment can show its empty view
				// instead of an error.
				if(error_code.equals(SUCCESS)	|| error_code.equals(NO_PRODUCT)){
					onGetData(this);
				}else{
					onFailed(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ReLog.e("GetGoodsListData", "xmlParser Exception error=" + e);
				onFailed(this);
			}
		}
	}

}
