/*
 * Supplies the Action for the failure path of the user-data update, where no Response is passed.
 * It logs under the SubscriptionUpdater tag and reports USER_FAILED_TO_UPDATE_DATA through
 * onErrorCode. The repository is not updated, though updateUserData has already copied the new
 * values onto the in-memory user before sending.
 */
package com.gardaria.android.userprofile.api;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

class UpdateUserDataFailureSupplier implements RefreshTokenCallback.FailureSupplier {
    final SubscriptionUpdater subscriptionUpdater;
    final ResponseCallback callback;
    UpdateUserDataFailureSupplier(SubscriptionUpdater subscriptionUpdater, ResponseCallback callback) {
        this.subscriptionUpdater = subscriptionUpdater;
        this.callback = callback;
    }

    @Override
    public Action provide() {
        TrackingLogger.logMessage(
                Log.ERROR,
                SubscriptionUpdater.TAG,
                "Update user data failed"
        );
        return new Action() {
            @Override
            public void perform() {
                callback.onErrorCode(ApiError.USER_FAILED_TO_UPDATE_DATA.getMessage(subscriptionUpdater.context), ApiError.USER_FAILED_TO_UPDATE_DATA.code);
            }
        };
    }
}
