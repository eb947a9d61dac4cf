/*
 * Entry point a host app uses to set up and open the mall. Its settings live in the private
 * SharedPreferences file "hodo_setting", read and written through loadSetting and saveSetting with
 * the key constants below. prepare must run first: it records device id and app id, checks
 * connectivity, then either runs the one-time init request or starts the mall directly, reporting
 * failures to the listener. The open methods launch MallIndexActivity with an action extra of 0, 1
 * or 2 that selects the list, cart or order page, and some set static Params flags the Back
 * handling reads.
 */
package com.alteto.lib.mall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.alteto.lib.mall.prepare.HodoMallInit;
import com.alteto.lib.mall.prepare.HodoMallStart;
import com.alteto.lib.mall.view.TitleView;
import com.alteto.lib.mall.webview.AAGWebViewControlBar;

public class HodoMAll {
	
	/**
	 * Keys into "hodo_setting"; all values are stored as strings.
	 */
	public static final String ADUID = "aduid" ;
	public static final String STORE_NAME = "store_name" ;
	public static final String MARKET_ID = "market_id" ;
	public static final String APP_ID = "appid" ;
	public static final String APP_INIT = "app_init";
	public static final String IMEI = "imei" ;
	public static final String PRODUCT_URL = "product_url" ;
	public static final String APPLIST_URL = "applist_url" ;
	public static final String CART_LIST_URL = "cart_list_url" ;
	public static final String CART_NUM_URL = "cart_num_url" ;
	public static final String ORDER_URL = "order_url" ;
	
	public HodoMAll( Context context ){
		this.context = context ;
	}
	private SharedPreferences settingsPrefs;
	String TAG = "HodoMAll" ;
	boolean prepared = false ;

	Context context ;
	String imei ;
	String appId;
	HodoMallListener listener ;
	
	

	
	/*
	 * start 
	 */
	final void startMall( ){
		HodoMallStart init = new HodoMallStart( context , this ) ;
		init.setListener( new ProductCheckListener(  this )) ;
		init.start();
	}
	public String getAd_uid( ){
	 return  loadSetting( HodoMAll.ADUID );
	}
	
	/**
	 * Asks the telephony service directly; an exception yields a fixed fallback, while a null from
	 * getDeviceId is returned as is.
	 */
	public String getIMEI( ){
		String imei = "";
		try {
			TelephonyManager telephonyManager =  (TelephonyManager )context.getSystemService( Context.TELEPHONY_SERVICE );
		    imei = telephonyManager.getDeviceId();
		} catch( Exception e ){
			ReLog.d( TAG ,  "can not get IMEI" );
			imei = "myimei" ;
		}
		return imei ;
	}
	public String getMarket_id( ){
		return loadSetting( HodoMAll.MARKET_ID ) ;
	}
	
	public String get_prefix_url( ){
		return loadSetting( "prefix_url" );
	}
	public String getorder_url( ){
		String url =   loadSetting( HodoMAll.ORDER_URL  );
		ReLog.d( TAG  , "getorder_url :" + url   );
		return url ; 
	}
	
	/*
	 * get shopping_cart url
	 */
	public String getshopping_cart_url( ){
		
		// Values are concatenated without URL encoding. Example: stored cart URL C, aduid 7 and
		// market id 3 give "C?aduid=7&store_id=3"; with no stored URL the result starts with "?".
		String url =  loadSetting( HodoMAll.CART_LIST_URL );
		ReLog.d( TAG  , "getshopping_cart_url :" + url + "?aduid="+this.getAd_uid() +"&store_id="+this.getMarket_id()  );
		return url + 
		"?aduid="+this.getAd_uid() +"&store_id="+this.getMarket_id() ;   
	}
	
	/*
	 *  is have product 
	 */
	public boolean isHasProduct() {
		// Reads a static flag in Params, not the preferences.
		return Params.isHasProduct  ;
	}
	
	
	
	
	/*
	 * load setting
	 */
	public String loadSetting(  String key) {
    	// A missing key yields "", never null, so callers can call length() or equals() on the
    	// result directly.
    	settingsPrefs = context.getSharedPreferences(  "hodo_setting"  , Context.MODE_PRIVATE);
    	return settingsPrefs.getString( key, "");
    }
	
	/*
	 * open cart 
	 */
	public void openCart(){
		// Set before launch so the Back handler in NavigationActivity takes its other-page path on
		// the next key up.
		Params.isOtherPage = true ;
		ReLog.d( TAG , "Parameter.isOtherPage = " + Params.isOtherPage  );

		// Android rejects an activity start from a non-Activity context without the new-task flag,
		// which is not added here, so context should be an Activity.
		Intent intent = new Intent( context   , MallIndexActivity.class );
		intent.putExtra( "action" , 1 );
		context.startActivity( intent);
	}
	
	
	/*
	 * open list 
	 */
	public void openList(){
		ReLog.d( TAG , "openList " );
		ReLog.d( TAG , "Parameter.isOtherPage = " + Params.isOtherPage  );
		String prefix_url =  loadSetting( "prefix_url");
		// An empty prefix_url means none was stored; the listener, if set, is told and no activity
		// starts.
		if( prefix_url.length( )<= 0 ) { 
			if( listener != null )
			listener.onPrepareFailed("Prepare Failed...");
			return ;  
		}
		
		
		Intent intent = new Intent( context   , MallIndexActivity.class );
		intent.putExtra( "action" , 0 );
		context.startActivity( intent);
	}
	
	/*
	 * open order list
	 */
	public void openOrder(){
		Intent intent = new Intent( context   , MallIndexActivity.class );
		intent.putExtra( "action" , 2 );
		context.startActivity( intent);
	}
	
	/*
	 * prepare the mall: run the app init once, otherwise start directly
	 */
	public void  prepare( String  appId     ){
		
		try{
			
			// The checks below only decide Params.showReLog: a matching device id turns it on, and
			// the MAC address is checked only when no id was found.
			imei = Params.getIMEI( context );
			 String mac_address = Params.getMacAddress( context) ;
			
			if( imei != null ){
				if(  imei.equals(  "000000000000001"  )  ||
						imei.equals("000000000000002")    ||
						  imei.equals("000000000000003")   ||
						          imei.equals("000000000000004")  || 
						          imei.equals("000000000000005")   || 
						          imei.equals("000000000000006") ){
					
					Params.showReLog = true ;
				}
			 }else if( mac_address != null ){
				 if(
						 mac_address.equals( "00:00:5e:00:53:01")
				 ){
					 Params.showReLog = true ;
				 }
			 }
		}catch( Exception e ){
			  // Any failure while reading the ids forces the flag off and preparation continues.
			  Params.showReLog = false ;
			  ReLog.e( TAG , "init e:" + e );
		  }

		
		 // Device id and app id are saved before the connectivity check, so they persist even when
		 // preparation stops below.
		 this.saveSetting( IMEI , imei );
		 
		// setting appId
		 this.appId = appId ;
		 this.saveSetting( APP_ID , appId ) ;
		 
		 
		 ReLog.d( TAG , "prepare init="+loadSetting("init") );
		 // Without a connection preparation stops here and neither init nor start runs.
		 if(!Params.haveInternet( context )){
			 ReLog.e( TAG ,  "No Internet" );
			 if( listener != null )
			 listener.onPrepareFailed("No Internet");
			 return  ;
		 }
		 
		 // Any stored value other than "0", including the "" returned for a missing key, runs the
		 // init request; PrefixInitListener receives its outcome.
		 if( !loadSetting( APP_INIT ).equals( "0") ){ 
			 ReLog.d( TAG , "HodoMallInit" );
			 // init 
			 HodoMallInit app_init = new HodoMallInit( context );
			 app_init.setParams(   appId ) ;
			 app_init.setListener( new    PrefixInitListener( this )  );
			 app_init.start();
			 
		 }else { ReLog.d( TAG ,  "init already doStart" );
			 this.startMall();
		 }
		 
	}
	
	/*
	 * save custom setting
	 */
	public void saveSetting( String key , String value ) {
		 ReLog.d( TAG , "saveSetting "+key+":"+value );
		 settingsPrefs = context.getSharedPreferences( 
   				 "hodo_setting", Context.MODE_PRIVATE);
		 // commit writes synchronously, so the value is on disk when this returns.
		 settingsPrefs.edit().putString(   key , value).commit();
	}

	public void setListener(  HodoMallListener listener ){
		this.listener = listener ;
	}
	
	/*
	 * 顏色
	 */
	public void setBarColor( int color ){
		// Static fields, so the color applies process-wide to both bar classes.
		AAGWebViewControlBar.AAGBarColor = color ;
		TitleView.titleBarColor = color ;
	}
	
	

}
