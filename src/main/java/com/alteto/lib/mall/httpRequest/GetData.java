/*
 * Holds a POST request's URL and form fields in a PostHttp, runs it on a new thread through
 * start(), hands the response stream to xmlParser, and reports through the listener. Subclasses
 * override xmlParser to fill the public result fields.
 */
package com.alteto.lib.mall.httpRequest;

import android.content.Context;

import java.io.InputStream;

public class GetData implements Runnable {

	public static final String SUCCESS = "000";
	public static final String NO_PRODUCT = "201";

	/**
	 * Filled by subclass parsers from the server reply; listeners read them from the GetData
	 * passed back.
	 */
	public String alert_msg,error_code, error_msg;
	public Context mContext;
	PostHttp postHttp;
	GetDataListener listener;
	String url;

	public static final String TAG = "GetData";

	public GetData(Context context) {
		this.mContext = context;
		postHttp = new PostHttp();
	}

	public void setUrl(String url) {
		this.url = url;
		postHttp.setUrl(url);
	}

	public void setListener(GetDataListener l) {
		this.listener = l;
	}

	public void addParams(String params, String value) {
		if (postHttp != null) {
			postHttp.addParams(params, value);
		}
	}

	public void onFailed(final GetData data) {
		if (listener != null) {
			listener.onFailed(data);
		}
	}

	public void onGetData(final GetData data) {
		if (listener != null) {
			listener.onGetData(data);
		}
	}

	/**
	 * The listener callbacks fire on this worker thread, not on the caller's thread.
	 */
	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		xmlParser(postHttp.requestInputStream());
	}

	/**
	 * Does nothing with the stream, so run() on a plain GetData reports nothing to the listener.
	 */
	public void xmlParser(InputStream inputStream) {

	}

}
