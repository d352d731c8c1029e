/*
 * Requests the status endpoint; all request handling comes from ApiRequestTask.
 */
package com.gardaria.android.network.request;

import android.os.Handler;

public class StatusRequest extends ApiRequestTask {

	public StatusRequest(Handler handler, RequestParams params) {
		super(handler, params);
		endpoint = "/status";
	}

}
