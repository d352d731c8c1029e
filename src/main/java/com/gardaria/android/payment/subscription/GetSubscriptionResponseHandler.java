/*
 * Maps the reply to the subscription GET into a deferred Action. On a 2xx reply with a data
 * member, it builds a SubscriptionsAndChecksum from the current user, that data object and the
 * server's Date header, and passes it to listener.onSuccess. Any other reply becomes an ApiError
 * for onErrorCode, chosen by status code.
 */
package com.gardaria.android.payment.subscription;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.callback.Action;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.payment.model.SubscriptionsAndChecksum;
import com.gardaria.android.userprofile.payload.UserProfilePayloads;
import com.gardaria.android.util.DateUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.Response;

import java.text.ParseException;

class GetSubscriptionResponseHandler implements RefreshTokenCallback.ResponseHandler {

    final SubscriptionApiClient apiClient;
    final ResponseCallback listener;

    GetSubscriptionResponseHandler(SubscriptionApiClient apiClient, ResponseCallback listener) {
        this.apiClient = apiClient;
        this.listener = listener;
    }

    @Override
    public Action handle(Response response) {
        String responseBody = apiClient.readBody(response);
        if (response.isSuccessful()) {
            // The current user is loaded on every successful reply because
            // parseSubscriptionsAndChecksum needs it alongside the data.
            User user = new UserRepository().getCurrentUser();
            JsonObject json = new JsonParser().parse(responseBody).getAsJsonObject();
            String date = response.header("Date");
            // Stays null when the Date header cannot be parsed. The error is logged and reported,
            // and null is passed to parseSubscriptionsAndChecksum instead of aborting the success
            // path.
            Long currentServerTime = null;
            try {
                currentServerTime = DateUtil.parseRfcDate(date);
            } catch (ParseException e) {
                TrackingLogger.logMessage(Log.ERROR, SubscriptionApiClient.logTag, "Transformation of time in milliseconds: " + e.getMessage());
                TrackingLogger.reportException(e);
            }

            if (json.has("data")) {
                JsonObject subscriptionData = json.get("data").getAsJsonObject();
                final SubscriptionsAndChecksum subscriptionsAndChecksum = UserProfilePayloads.parseSubscriptionsAndChecksum(user, subscriptionData, currentServerTime);
                return () -> listener.onSuccess(subscriptionsAndChecksum);
            }
        }
        // Also reached for a 2xx reply without a data member, which reports this generic update
        // failure. A 403 maps to AUTH_TOKEN_INVALID, and a 401 maps to the server's parsed error
        // when there is one.
        ApiError apiError = ApiError.SUBSCRIPTION_GET_UPDATE_FAILED;
        if (response.code() == 403) {
            apiError = ApiError.AUTH_TOKEN_INVALID;
        } else if (response.code() == 401) {
            apiError = apiClient.parseApiError(responseBody);
            if (apiError == null) {
                apiError = ApiError.SUBSCRIPTION_GET_UPDATE_FAILED;
            }
        }
        TrackingLogger.logMessage(Log.ERROR, SubscriptionApiClient.logTag, "GetSubscription: " + apiError.getMessage(apiClient.context));
        // Copied to an effectively final local so the lambda can capture it, because apiError is
        // reassigned above.
        ApiError finalApiError = apiError;
        return () -> listener.onErrorCode(finalApiError.getMessage(apiClient.context), finalApiError.code);
    }
}
