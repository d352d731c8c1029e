/*
 * Requests the search endpoint; all request handling comes from ApiRequestTask.
 */
package com.gardaria.android.network.request;

import android.os.Handler;

public class SearchRequest extends ApiRequestTask {

	public SearchRequest(Handler handler, RequestParams params) {
		super(handler, params);
		endpoint = "/search";
	}

}
