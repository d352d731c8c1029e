/*
 * Turns the reply to the receipt upload into a deferred Action. A 2xx reply whose data.isValid is
 * true yields onSuccess(null). Any other 2xx reply, including one that fails to parse, yields the
 * generic SUBSCRIPTION_VALIDATE_PAYMENT_FAILED error. For a non-2xx reply the error depends on the
 * status: 403 gives AUTH_TOKEN_INVALID, a 401 with a parseable body gives the server's error, and
 * anything else gives the generic error.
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

class ValidatePaymentResponseHandler implements RefreshTokenCallback.ResponseHandler {

    final SubscriptionApiClient apiClient;
    final ResponseCallback listener;

    ValidatePaymentResponseHandler(SubscriptionApiClient apiClient, ResponseCallback listener) {
        this.apiClient = apiClient;
        this.listener = listener;
    }

    @Override
    public Action handle(Response response) {
        String responseBody = apiClient.readBody(response);
        if (response.isSuccessful()) {
            // The catch covers a body that is not JSON, a missing data member (json.get returns
            // null) and a missing validationCode in the log line. All of these are logged with the
            // raw body and end in the generic error below.
            try {
                JsonObject json = new JsonParser().parse(responseBody).getAsJsonObject();
                JsonObject data = json.get("data").getAsJsonObject();
                if (data.has("isValid") && data.getAsJsonPrimitive("isValid").getAsBoolean()) {
                    return () -> listener.onSuccess(null);
                } else {
                    TrackingLogger.logMessage(Log.ERROR, SubscriptionApiClient.logTag, "ValidatePayment failed: " + data.getAsJsonPrimitive("validationCode").getAsString());
                }
            } catch (Exception e) {
                TrackingLogger.logMessage(Log.ERROR, SubscriptionApiClient.logTag, "ValidatePayment failed: " + responseBody);
                TrackingLogger.reportException(e);
            }
            // Reached both when isValid is false or missing and when parsing threw.
            return () -> listener.onErrorCode(ApiError.SUBSCRIPTION_VALIDATE_PAYMENT_FAILED.getMessage(apiClient.context), ApiError.SUBSCRIPTION_VALIDATE_PAYMENT_FAILED.code);
        } else {
            ApiError apiError = ApiError.SUBSCRIPTION_VALIDATE_PAYMENT_FAILED;
            if (response.code() == 403) {
                apiError = ApiError.AUTH_TOKEN_INVALID;
            } else if (response.code() == 401) {
                apiError = apiClient.parseApiError(responseBody);
                if (apiError == null) {
                    apiError = ApiError.SUBSCRIPTION_VALIDATE_PAYMENT_FAILED;
                }
            }
            TrackingLogger.logMessage(Log.ERROR, SubscriptionApiClient.logTag, "ValidatePayment: " + apiError.getMessage(apiClient.context));
            // Copied to an effectively final local so the lambda can capture it after the
            // reassignments above.
            ApiError finalApiError = apiError;
            return () -> listener.onErrorCode(finalApiError.getMessage(apiClient.context), finalApiError.code);
        }
    }
}
