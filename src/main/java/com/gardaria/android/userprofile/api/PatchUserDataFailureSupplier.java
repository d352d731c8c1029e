/*
 * Supplies the Action for the failure path of the user-data patch, where no Response is passed. It
 * logs under the SubscriptionUpdater tag and returns an Action that reports
 * USER_FAILED_TO_PATCH_DATA to the callback, with its message resolved through the updater's
 * context. Nothing local is changed.
 */
package com.gardaria.android.userprofile.api;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

class PatchUserDataFailureSupplier implements RefreshTokenCallback.FailureSupplier {
    final SubscriptionUpdater subscriptionUpdater;
    final ResponseCallback callback;

    PatchUserDataFailureSupplier(SubscriptionUpdater subscriptionUpdater, ResponseCallback callback) {
        this.subscriptionUpdater = subscriptionUpdater;
        this.callback = callback;
    }

    @Override
    public Action provide() {
        TrackingLogger.logMessage(
                Log.ERROR,
                SubscriptionUpdater.TAG,
                "Patch user data failed"
        );
        return new Action() {
            @Override
            public void perform() {
                callback.onErrorCode(ApiError.USER_FAILED_TO_PATCH_DATA.getMessage(subscriptionUpdater.context), ApiError.USER_FAILED_TO_PATCH_DATA.code);
            }
        };
    }
}
