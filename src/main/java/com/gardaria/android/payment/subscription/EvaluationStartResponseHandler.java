/*
 * Turns the reply to the start-evaluation POST into a deferred Action for RefreshTokenCallback. A
 * 2xx body whose data.isValid is true does not call the listener itself. It chains into
 * apiClient.fetchSubscriptions with the same listener, so the caller's success value is the
 * subscription list that the fetch later delivers. Every other reply ends in listener.onErrorCode.
 */
package com.gardaria.android.payment.subscription;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.callback.Action;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.Response;

class EvaluationStartResponseHandler implements RefreshTokenCallback.ResponseHandler {

    final SubscriptionApiClient apiClient;
    final ResponseCallback listener;

    EvaluationStartResponseHandler(SubscriptionApiClient apiClient, ResponseCallback listener) {
        this.apiClient = apiClient;
        this.listener = listener;
    }

    @Override
    public Action handle(Response response) {
        // The body is read once, before any branch, because both the success parse and the 401
        // error parse need it.
        String body = apiClient.readBody(response);
        if (response.isSuccessful()) {
            // Gson's getAsJsonObject throws if the body is not a JSON object, so this path expects
            // an object on a 2xx reply.
            JsonObject responseBody = new JsonParser().parse(body).getAsJsonObject();
            if (responseBody.has("data")) {
                JsonObject data = responseBody.getAsJsonObject("data");
                if (data.has("isValid") && data.get("isValid").getAsBoolean()) {
                    // The fetch starts only when the returned Action runs.
                    // GetSubscriptionResponseHandler then calls onSuccess or onErrorCode on this
                    // listener.
                    return () -> apiClient.fetchSubscriptions(listener);
                }
            }
        }
        // Only a 401 with a parseable error body passes the server's error on. Everything else,
        // including isSuccessful() with isValid missing or false, ends in the generic start failure.
        if (response.code() == 401) {
            // A null result means the 401 body held no error the client could parse, and control
            // falls through to the generic failure.
            ApiError apiError = apiClient.parseApiError(body);
            if (apiError != null) {
                TrackingLogger.logMessage(Log.ERROR, SubscriptionApiClient.logTag, "StartEvaluation: " + apiError.getMessage(apiClient.context));
                return () -> listener.onErrorCode(apiError.getMessage(apiClient.context), apiError.code);
            }
        }
        TrackingLogger.logMessage(Log.ERROR, SubscriptionApiClient.logTag, "StartEvaluation: " + ApiError.SUBSCRIPTION_EVALUATION_START_FAILED.getMessage(apiClient.context));
        return () -> listener.onErrorCode(ApiError.SUBSCRIPTION_EVALUATION_START_FAILED.getMessage(apiClient.context), ApiError.SUBSCRIPTION_EVALUATION_START_FAILED.code);
    }
}
