/*
 * The callback pair a GetData uses to report a failed or a completed request.
 */
package com.alteto.lib.mall.httpRequest;

/**
 * 取資料的callback
 */
public interface GetDataListener {
	public void onFailed(final GetData data);

	public void onGetData(final GetData data);
}
