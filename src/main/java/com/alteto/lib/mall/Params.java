/*
 * Static helpers and process-wide flags shared across the mall library. The mutable static
 * booleans act as shared state: ProductCheckListener sets isHasProduct, GoodsListFragment toggles
 * isOpenedList, and showReLog gates every ReLog call. The device helpers each query an Android
 * system service or the secure settings and fall back to an empty string when the lookup throws;
 * GetGoodsListData sends several of them as request parameters. The display helpers format a
 * millisecond count, read the status bar height and pick the shorter screen side.
 */
package com.alteto.lib.mall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class Params {
	
	public static final String os = "android";
	public static final String sdk_version = "1.1.5";
	public static boolean isHasProduct = true;
	public static boolean isOpenedList = false;
	/**
	 * 是否輸出ReLog日誌
	 */
	public static boolean showReLog = false;


	public static int imageNum = 0;

	public static boolean isLog = true;

	public static boolean canBack = false;

	public static boolean isOtherPage = false;

	public static boolean isIconOrder = false;
	
	public static final int Max_Num = 8;

	public static final String TAG = "Params";

	/**
	 * 將毫秒轉換成時分秒
	 * @param duration 毫秒的數字
	 * @return str 時分秒文字
	 */
	public static String seek2Str(long duration) {
		int time = (int) duration;
		int timeUnit = 1000;
		// Each unit is taken from whole seconds: for 3725000 ms, seconds = 3725 % 60 = 5, minutes
		// = 62 % 60 = 2 and hours = 1, giving "1時2分5秒".
		int second = time / timeUnit % 60;
		int miniute = time / timeUnit / 60 % 60;
		int hour = time / timeUnit / 60 / 60 % 60;
		String str = "";
		// Seconds are always present, so 0 ms gives "0秒"; minutes and hours are prefixed only when
		// nonzero.
		str += second + "秒";
		if (miniute > 0)
			str = miniute + "分" + str;
		if (hour > 0)
			str = hour + "時" + str;

		return str;
	}

	/**
	 * 檢查網路連線
	 * @param context
	 * @return boolean 是否連線
	 */
	public static boolean haveInternet(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 取出網路連線的狀態
		NetworkInfo info = conn.getActiveNetworkInfo();
		// 判斷目前網路是否已連接或連線中
		if (info != null && info.isConnected()) {
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * @return int 螢幕寬
	 */
	public static int getScreenWidth(DisplayMetrics metrics) {
		// Returns the shorter side, so the value is the portrait width in either orientation, e.g.
		// 1080 for a 1920x1080 display.
		int width = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;

		return width;
	}

	/**
	 * 抓取網路卡MAC Address
	 * @return str MAC Address
	 */
	public static String getMacAddress(Context context){       
		String macAddress = "";
		try{
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);        
			WifiInfo wi = wm.getConnectionInfo();        
			macAddress = wi.getMacAddress();  

		}catch (Exception e) {

		}
		return macAddress;
	}  

	/**
	 * 抓取國碼
	 * @return 國碼
	 */
	public static String getCountry(Context context) {
		String country = "";
		try {
			TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = phone.getSimOperator();
			// getSimOperator returns the MCC followed by the MNC, so this keeps the first three
			// characters; a shorter string throws inside the try and leaves the result empty.
			country = imsi.substring(0, 3);

		} catch (Exception e) {

		}
		return country;
	}

	/**
	 * 抓取電信業者代碼
	 * @return 電信業者代碼
	 */
	public static String getOperatorName(Context context) {

		String operatorName = "";
		try {
			TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = phone.getSimOperator();

			// Keeps only the characters at indices 3 and 4; a string shorter than five characters
			// throws, and the empty default is returned.
			operatorName = imsi.substring(3, 5);
		} catch (Exception e) {

		}
		return operatorName;
	}

	/**
	 * 取得狀態列高度
	 * @param context
	 * @return 高度
	 */
	public static int getBarHeight(Context context){

		int barHeight = 0;
		// The platform status_bar_height dimension is looked up by name; an id of 0 means it was
		// not found, and the height stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			barHeight = context.getResources().getDimensionPixelSize(resourceId);

		}
		return barHeight;
	}

	/**
	 * 取得IMEI
	 * @param context
	 * @return IMEI
	 */
	public static String getIMEI(Context context) {

		TelephonyManager telephonyManager;
		String imei = "";
		try {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId(); 
		} catch (Exception e) {

		}
		return imei;
	}
	/**
	 * 取得Android ID
	 * @param context
	 * @return Android ID
	 */
	public static String getAndroid_id(Context context) {
		String android_id = "";
		try {
			android_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 

		} catch (Exception e) {

		}
		return android_id;
	}
}
