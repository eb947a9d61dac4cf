/*
 * Sends form-encoded POST requests with the Apache HTTP client and returns the reply body, either
 * as a string or as an in-memory stream. Callers fill the form list through the constructor or
 * addParams, set the endpoint, then call requestStr or requestInputStream; each call opens a new
 * client with 10-second connect and read timeouts. Both request methods log and swallow failures,
 * so callers see only an empty string or null. The stream from requestInputStream is also kept in
 * a field that requestStr later closes.
 */
package com.alteto.lib.httprequest;

import android.util.Log;

import com.alteto.lib.mall.ReLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PostHttp {
	
	private String serverUrl = null;
	/**
	 * Last stream handed out by requestInputStream; reset to null at the start of each such call.
	 */
	private InputStream responseStream = null;
	/**
	 * Raw list whose entries must be BasicNameValuePair, because addParams casts each one.
	 */
	private List params = null;

	/**
	 * A null list becomes a new empty list; a non-null list is kept by reference, so later
	 * addParams calls change the caller's list too.
	 */
	public PostHttp(String serverUrl, List params) {
		ReLog.d("PostHttp", "params=" + params);
		this.serverUrl = serverUrl;
		if (params == null) {
			this.params = new ArrayList();
		} else {
			this.params = params;
		}
	}

	/**
	 * Leaves serverUrl null, so setUrl must be called before a request.
	 */
	public PostHttp() {
		this.params = new ArrayList();
	}

	public void addParams(String name, String value) {
		if (params == null) {
			params = new ArrayList();
		}

		// Every existing pair with the same name is dropped before the new one is appended, so
		// each name appears once and moves to the end. Example: [a=1, b=2, a=3] plus a=9 becomes
		// [b=2, a=9].
		BasicNameValuePair nvp = new BasicNameValuePair(name, value);
		for (int i = 0; i < params.size(); i++) {
			BasicNameValuePair i_nvp = (BasicNameValuePair) params.get(i);
			if (i_nvp.getName().equals(name)) {
				params.remove(i_nvp);
				// Step back so the element shifted into slot i is checked too.
				i--;
			}
		}

		params.add(nvp);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getParams() {
		return this.params;
	}

	/**
	 * readLine strips line breaks, so "a\nb" comes back as "ab"; bytes are decoded with the
	 * platform default charset and the stream is left open.
	 */
	public String inputStream2String(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = in.readLine()) != null) {
			buffer.append(line);
		}
		return buffer.toString();
	}

	public String requestStr() {

		ReLog.d("PostHttp", "serverURL:" + serverUrl);
		ReLog.e("PostHttp", "params:" + params);
		String result = "";
		// Built outside the try, so anything the constructor throws for the URL reaches the caller
		// instead of being logged.
		HttpPost httpPost = new HttpPost(this.serverUrl);
		try {
			HttpParams timeoutParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(timeoutParams, 10000);
			HttpConnectionParams.setSoTimeout(timeoutParams, 10000);
			httpPost.addHeader("Cache-Control", "no-cache");
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpPost.setParams(timeoutParams);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();
			// Any other status leaves result as the empty string, the same value returned after an
			// exception.
			if (statusCode == 200) {

				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity, "utf-8");
				ReLog.e("PostHttp", "result=" + result);
			}

		} catch (Exception e) {
			ReLog.e("PostHttp", "requestStr: e" + e);

		} finally {
			// Closes the stream requestInputStream last stored in the shared field, if any; this
			// call opens none of its own.
			try {
				if (responseStream != null) {
					responseStream.close();
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * The whole body is read into memory and then wrapped in a stream. Returns null unless this
	 * call gets a 200.
	 */
	public InputStream requestInputStream() {
		// Cleared first so a stream from an earlier call is never returned after a failure.
		this.responseStream = null;

		ReLog.d("PostHttp", "requestInputStream1 serverURL:" + serverUrl);
		ReLog.e("PostHttp", "params:" + params);
		HttpPost httpPost = new HttpPost(this.serverUrl);
		try {
			HttpParams timeoutParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(timeoutParams, 10000);
			HttpConnectionParams.setSoTimeout(timeoutParams, 10000);
			httpPost.addHeader("Cache-Control", "no-cache");
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpPost.setParams(timeoutParams);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {

				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity, "utf-8");

				ByteArrayInputStream resultInputStream = new ByteArrayInputStream(
						result.getBytes());

				this.responseStream = resultInputStream;
			}

		} catch (Exception e) {

			Log.e("PostHttp", "requestInputStream e:" + e);
		}

		return this.responseStream;
	}

	/**
	 * Only changes the endpoint; the form list is kept, so one instance can be reused for several
	 * requests.
	 */
	public void setUrl(String url) {
		this.serverUrl = url;
	}

}
