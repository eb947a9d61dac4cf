/*
 * Holds the SDK's shared static settings, such as request URLs, switches and banner sizes,
 * together with stateless helpers. The helpers read device identifiers, SIM, network and screen
 * data, format durations, and post the ad notification. All fields are static and mutable, so
 * every caller sees the same values. The metrics, bannerWidth and bannerHight fields stay null or
 * zero until setBannerSize has run. Most device readers catch their exceptions and return an empty
 * string instead of failing.
 */
package com.alteto.lib.ad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.alteto.lib.util.ImageTools;
import com.alteto.lib.util.ReLog;

import java.io.IOException;
import java.util.HashMap;

public class Parameter {
	public static final String TAG = "Parameter";
	public static final String sdk_version = "1.1.0";
	public static final String os = "android";
	public static final int Max_Num = 8;
	public static boolean showReLog = false;
	public static boolean isInRegion = false;
	public static int imageNum = 0;
	
	public static boolean isLog = true; 

	public static boolean batteryMode = false;	//電池模式

	public static HashMap beaconHM = new HashMap();
	public static DisplayMetrics metrics;
	/**
	 * Set by setBannerSize from the shorter screen side.
	 */
	public static int bannerWidth;
	public static int bannerHight;
	public static double nextDistance = 0;

	/**
	 * Switch of doing request
	 */
	public static boolean doRequest = true;
	public static String requestADUrl_InsideTest = "http://ad3.adserver.example/beacon/request.php";
	public static String requestADUrl = "http://www.shop.example/beacon/request.php";
	/**
	 * 收集使用者Beacon Data 所要送至Server 之url
	 * Url to do sending Beacon Data
	 * */
	public static String collectBeaconUrl = "http://www.shop.example/beacon/parse_beacon.php";
	
	public static String actionClick = "http://sdktest.adserver.example/slave/video_click.php";

	/**
	 * Uses the fixed request code 1 with FLAG_CANCEL_CURRENT and the fixed notification id 1. Each
	 * call therefore replaces the previous pending intent and the previous notification instead of
	 * stacking them.
	 */
	public static void sendNotification(Context themContext,String appName,String adName,Bitmap smallIcon,Bitmap bigPicture,Intent intent) { 
		PendingIntent pending = PendingIntent.getActivity(themContext.getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
   	    NotificationManager mgr = (NotificationManager) themContext.getSystemService(Context.NOTIFICATION_SERVICE); 
   	    int id = ImageTools.getDrawableInt(themContext.getApplicationContext(), "hodo_small");

   	    Notification.Builder builder;
   	    	    
   	    builder = new Notification.Builder(themContext.getApplicationContext());
	    
   	    builder.setSmallIcon(id);
   	    // The small icon bitmap is scaled to 64x64 and shown as the large icon, while the
   	    // status-bar icon is the "hodo_small" drawable.
   	    smallIcon = ImageTools.zoomImage(smallIcon, 64, 64);
   	    builder.setLargeIcon(smallIcon);
   	    builder.setContentTitle(appName);     
   	    builder.setContentText(adName);	
   	    builder.setContentIntent(pending);
   	    builder.setAutoCancel(true);

	    // Without a big picture, the expanded view shows the full ad text. With one, the picture
	    // is scaled to 450x250 and the text becomes the summary line.
	    if(bigPicture == null){
	    	Notification.BigTextStyle style = new Notification.BigTextStyle();
	    	style.setBigContentTitle(appName);
	    	style.bigText(adName);
			builder.setStyle(style);
	    }
	    else if(bigPicture != null){
	    	Notification.BigPictureStyle style = new Notification.BigPictureStyle();
	    	style.setBigContentTitle(appName);
	    	bigPicture = ImageTools.zoomImage(bigPicture, 450, 250);
	    	style.bigPicture(bigPicture);
	    	style.setSummaryText(adName);
	    	builder.setStyle(style);
	    }

   	    Notification no;
   	   
	    no = builder.build();
	      
	    // DEFAULT_ALL turns on the default sound, vibration and lights for this notification.
	    no.defaults = Notification.DEFAULT_ALL;	
		
   	    mgr.notify(1, no);
	}

	public static void setBannerSize(Context themContext){
		metrics = themContext.getResources().getDisplayMetrics();
		ReLog.d(TAG,"user_screen_width="+metrics.widthPixels);
		ReLog.d(TAG,"user_screen_height="+metrics.heightPixels);
		// Takes the shorter side, adding 2 pixels when that side is the width. The height keeps a
		// 320:50 ratio. For example, at 1080x1920 the width is 1082 and the height is
		// (int)(1082/320f*50) = 169, and at 1920x1080 they are 1080 and 168.
		bannerWidth = (metrics.widthPixels<metrics.heightPixels)?(int)metrics.widthPixels+2:(int)metrics.heightPixels;
		bannerHight = (int)((float)bannerWidth/320*50) ;
	}	 
	
	public static int getScreenWidth(DisplayMetrics dm){
		int width ;
		// Returns the shorter side, so the result is the same in portrait and landscape.
		width = Math.min(dm.widthPixels, dm.heightPixels);
		return width;
	}
	
	 public static int getBarHeight(Context themContext){
	    	int status_bar_height = 0;
			// getIdentifier returns 0 when the system dimension is not found, and in that case the
			// height stays 0.
			int resourceId = themContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
			
			if (resourceId > 0) {
				status_bar_height = themContext.getResources().getDimensionPixelSize(resourceId);
			}
			return status_bar_height;
	    }
	
	/**
	 * Any exception leaves the result as the empty string.
	 */
	public static String getMacAddress(Context themContext) {
        String macAddress = "";
        try {
            WifiManager wifiMan = (WifiManager) themContext.getSystemService(Context.WIFI_SERVICE);
            macAddress = wifiMan.getConnectionInfo().getMacAddress();
        }
        catch (Exception e) {

        }
        return macAddress;
    }

	/**
	 * Returns false when there is no active network or it is not connected. Otherwise it returns
	 * whether the network is available.
	 */
	public static boolean haveInternet(Context themContext) {
        NetworkInfo info = ((ConnectivityManager) themContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        //沒網路
        if (info == null || !info.isConnected()) {
            return false;
        }
        //已連線,回傳是否可用
        return info.isAvailable();
    }

	/**
	 * The Play services lookup blocks and throws IllegalStateException on the main thread. That
	 * case and the listed failures are caught, leaving the empty string.
	 */
	public static String getAdvertisingId(Context themContext) {
		String id = "";
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(themContext);
			id = adInfo.getId();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Any exception, such as a missing phone-state permission, yields the empty string.
	 */
	public static String getIMEI(Context themContext){
		String imei="";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) themContext.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		}
		catch (Exception e) {

		}
		return imei;
	}

	public static String getOperatorName(Context themContext){
		String operatorName = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) themContext.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM operator string is the mobile country code followed by the network code.
			// Characters 3 to 4 give a two-digit network code, and a shorter string throws, which
			// yields the empty string.
			operatorName = telephonyManager.getSimOperator().substring(3,5);
		}
		catch (Exception e) {

		}
		return operatorName;
	}

	public static String getCountry(Context themContext) {
		String countryName = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) themContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Takes the three-digit mobile country code from the start of the SIM operator string,
			// or the empty string on failure.
			countryName = telephonyManager.getSimOperator().substring(0,3);
		}
		catch (Exception e) {

		}
		return countryName;
	}

	/**
	 * Converts milliseconds to hours, minutes and seconds. The long is narrowed to int before
	 * dividing, and the minute and hour parts appear only when nonzero. For example, 3725000 gives
	 * a = 3725, b = 5, c = 2 and d = 1, so the result is "1時2分5秒". Zero gives "0秒".
	 */
	public static String seek2Str(long sek){		
		int a,b,c,d;
		String aa ="";
		a=(int)sek/1000;      
		b=a%60;
		c=a/60%60;
		// Hours are also taken modulo 60, so 61 hours shows as 1.
		d=a/60/60%60;
		aa=""+b+"秒";
		if(c>0){
			aa=c+"分"+aa;
		}
		if(d>0){
			aa=d+"時"+aa;
		}
			
		return aa;	
	}
	
}
