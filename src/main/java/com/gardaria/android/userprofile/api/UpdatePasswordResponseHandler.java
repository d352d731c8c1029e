/*
 * Maps the response to changePassword onto the callback. A successful status yields an Action
 * calling onSuccess(null), as the result carries no data. Any other status is logged and yields
 * USER_FAILED_TO_CHANGE_PASSWORD. The body is never read, so a server error message is not passed
 * on, and nothing is stored locally.
 */
package com.gardaria.android.userprofile.api;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

import okhttp3.Response;

class UpdatePasswordResponseHandler implements RefreshTokenCallback.ResponseHandler {
    final SubscriptionUpdater subscriptionUpdater;
    final ResponseCallback callback;

    UpdatePasswordResponseHandler(SubscriptionUpdater subscriptionUpdater, ResponseCallback<Void> callback) {
        this.subscriptionUpdater = subscriptionUpdater;
        this.callback = callback;
    }

    @Override
    public Action handle(Response response) {
        if (response.isSuccessful()) {
            return new Action() {
                @Override
                public void perform() {
                    callback.onSuccess(null);
                }
            };
        }

        TrackingLogger.logMessage(
                Log.ERROR,
                SubscriptionUpdater.TAG,
                "UpdatePassword: Change password failed"
        );
        return new Action() {
            @Override
            public void perform() {
                callback.onErrorCode(ApiError.USER_FAILED_TO_CHANGE_PASSWORD.getMessage(subscriptionUpdater.context), ApiError.USER_FAILED_TO_CHANGE_PASSWORD.code);
            }
        };
    }
}
