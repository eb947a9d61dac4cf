/*
 * Sends form-encoded POST requests with Apache HttpClient: fields are collected through addParams,
 * then posted to the set URL. requestInputStream buffers a 200 response body into a byte stream
 * for XML parsing, while requestStr returns the body as text. Both log the URL, the fields and the
 * outcome through ReLog.
 */
package com.alteto.lib.mall.httpRequest;

import com.alteto.lib.mall.ReLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class PostHttp {
	public static final String TAG = "PostHttp";
	private HttpResponse response;
	private InputStream inputStream = null;
	private String url;
	private HttpPost httpPost = null;
	/**
	 * Raw list of BasicNameValuePair entries; addParams replaces a field of the same name, so
	 * adding "os" twice sends only the last value.
	 */
	private List params = null;

	public PostHttp() {
		params = new ArrayList<BasicNameValuePair>();
	}

	public PostHttp(String url) {
		this.url = url;
		params = new ArrayList<BasicNameValuePair>();
	}

	public void addParams(String name, String value) {
		if (params == null) {
			params = new ArrayList<BasicNameValuePair>();
		}

		BasicNameValuePair param = new BasicNameValuePair(name, value);

		BasicNameValuePair item;
		for (int i = 0; i < params.size(); i++) {
			item = (BasicNameValuePair) params.get(i);
			// An existing field with this name is dropped before the new pair is added, e.g.
			// appid=a then appid=b sends only appid=b.
			if (item.getName().equals(name)) {
				params.remove(item);
			}
		}
		params.add(param);
	}

	public InputStream requestInputStream() {

		ReLog.i(TAG, "serverURL=" + url);
		ReLog.d(TAG, "params" + params);

		httpPost = new HttpPost(url);
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// 30 s limits for connecting and for waiting on socket data; requestStr uses 10 s.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			httpPost.addHeader("Cache-Control", "no-cache");
			// The fields are sent as an application/x-www-form-urlencoded body in UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpPost.setParams(httpParameters);
			ReLog.w(TAG, "httpResponse start");
			response = new DefaultHttpClient().execute(httpPost);
			ReLog.w(TAG, "httpResponse getStatusCode="
					+ response.getStatusLine().getStatusCode());
			// Any other status code is only logged.
			if (response.getStatusLine().getStatusCode() == 200) {

				String strResult = EntityUtils.toString(response.getEntity(),
						"utf-8");

				ReLog.d(TAG, "strResult=" + strResult);

				// The whole body is read as UTF-8 text first, then turned back into bytes for the
				// parser.
				inputStream = new ByteArrayInputStream(strResult.getBytes());
			} else {
				ReLog.d(TAG, "httpResponse.getStatusLine().getStatusCode() "
						+ response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			ReLog.e(TAG, "requestInputStream error:" + e);
			// Timeouts, I/O or encoding errors yield null, which the xmlParser overrides treat as
			// a failed request.
			return null;
		}

		return inputStream;

	}

	public String requestStr() {

		ReLog.i(TAG, "serverURL=" + url);
		ReLog.d(TAG, "params" + params);
		// Stays empty on a non-200 status or an exception, so callers can't tell those cases from
		// an empty body.
		String result = "";

		httpPost = new HttpPost(url);
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			httpPost.addHeader("Cache-Control", "no-cache");
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpPost.setParams(httpParameters);
			ReLog.w(TAG, "execute httpRequest");
			response = new DefaultHttpClient().execute(httpPost);
			ReLog.w(TAG, "get httpResponse");

			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "utf-8");
				ReLog.d(TAG, "result=" + result);
			}
		} catch (Exception e) {
			ReLog.e(TAG, "requestStr error:" + e);
		}

		return result;

	}

	/**
	 * Takes effect on the next request, since both request methods build a new HttpPost from it on
	 * each call.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
