package com.alteto.lib.mall;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log that forwards only while Params.showReLog is true.
 */
public class ReLog {

public static void d(String TAG, String str){
	if(Params.showReLog)Log.d(TAG, str);
}

public static void e(String TAG,String str) {
	if(Params.showReLog)Log.e(TAG, str);
	
}
public static void i(String TAG,String str) {
	if(Params.showReLog)Log.i(TAG, str);
	
}
public static void w(String TAG,String str) {
	if(Params.showReLog)Log.w(TAG, str);
	
}
}
