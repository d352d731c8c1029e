/*
 * Requests the plans endpoint; all request handling comes from ApiRequestTask.
 */
package com.gardaria.android.network.request;

import android.os.Handler;

public class PlansRequest extends ApiRequestTask {

	public PlansRequest(Handler handler, RequestParams params) {
		super(handler, params);
		endpoint = "/plans";
	}

}
