/*
 * Turns the response of the current-user request into an Action for RefreshTokenCallback. On a
 * successful status, the owning SubscriptionUpdater reads and parses the body and also writes the
 * user to its repository; the returned Action then hands the stored user to the callback. Any
 * other status is logged, and the Action reports USER_FAILED_TO_FETCH_DATA.
 */
package com.gardaria.android.userprofile.api;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.core.model.User;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

import okhttp3.Response;

class FetchUserDataResponseHandler implements RefreshTokenCallback.ResponseHandler {
    final SubscriptionUpdater subscriptionUpdater;
    final ResponseCallback callback;

    FetchUserDataResponseHandler(SubscriptionUpdater subscriptionUpdater, ResponseCallback<User> callback) {
        this.subscriptionUpdater = subscriptionUpdater;
        this.callback = callback;
    }

    @Override
    public Action handle(Response response) {
        if (response.isSuccessful()) {
            // Reading, parsing and storing all run inside handle, before the Action is created, so
            // the repository already holds the new data when onSuccess fires.
            final String bodyString = subscriptionUpdater.readBody(response);
            final User user = subscriptionUpdater.parseAndStoreUser(bodyString);
            return new Action() {
                @Override
                public void perform() {
                    callback.onSuccess(user);
                }
            };
        }

        TrackingLogger.logMessage(
                Log.ERROR,
                SubscriptionUpdater.TAG,
                "FetchUserData: user data fetch failed"
        );
        return new Action() {
            @Override
            public void perform() {
                callback.onErrorCode(ApiError.USER_FAILED_TO_FETCH_DATA.getMessage(subscriptionUpdater.context), ApiError.USER_FAILED_TO_FETCH_DATA.code);
            }
        };
    }
}
