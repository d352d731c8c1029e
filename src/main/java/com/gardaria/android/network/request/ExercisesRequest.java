/*
 * Requests the exercises endpoint; all request handling comes from ApiRequestTask.
 */
package com.gardaria.android.network.request;

import android.os.Handler;

public class ExercisesRequest extends ApiRequestTask {

	public ExercisesRequest(Handler handler, RequestParams params) {
		super(handler, params);
		endpoint = "/exercises";
	}

}
