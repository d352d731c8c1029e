/*
 * Supplies the Action for the failure path of the current-user fetch, where no Response is passed.
 * It logs under the SubscriptionUpdater tag and reports USER_FAILED_TO_FETCH_DATA through
 * onErrorCode. FetchUserDataResponseHandler reports the same error for an error status, so callers
 * cannot tell the two cases apart by code.
 */
package com.gardaria.android.userprofile.api;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

class UserInfoFailureSupplier implements RefreshTokenCallback.FailureSupplier {
    final SubscriptionUpdater subscriptionUpdater;
    final ResponseCallback callback;
    UserInfoFailureSupplier(SubscriptionUpdater subscriptionUpdater, ResponseCallback callback) {
        this.subscriptionUpdater = subscriptionUpdater;
        this.callback = callback;
    }

    @Override
    public Action provide() {
        TrackingLogger.logMessage(
                Log.ERROR,
                SubscriptionUpdater.TAG,
                "Get user info failed"
        );
        return new Action() {
            @Override
            public void perform() {
                callback.onErrorCode(ApiError.USER_FAILED_TO_FETCH_DATA.getMessage(subscriptionUpdater.context), ApiError.USER_FAILED_TO_FETCH_DATA.code);
            }
        };
    }
}
