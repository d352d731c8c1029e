/*
 * Supplies the Action for the failure path of a password change, where no Response is passed. It
 * logs under the SubscriptionUpdater tag and returns an Action that passes
 * USER_FAILED_TO_CHANGE_PASSWORD to onErrorCode, with its message resolved through the updater's
 * context. No local data is touched.
 */
package com.gardaria.android.userprofile.api;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

class UpdatePasswordFailureSupplier implements RefreshTokenCallback.FailureSupplier {
    final SubscriptionUpdater subscriptionUpdater;
    final ResponseCallback callback;
    UpdatePasswordFailureSupplier(SubscriptionUpdater subscriptionUpdater, ResponseCallback callback) {
        this.subscriptionUpdater = subscriptionUpdater;
        this.callback = callback;
    }

    @Override
    public Action provide() {
        TrackingLogger.logMessage(
                Log.ERROR,
                SubscriptionUpdater.TAG,
                "Update password failed"
        );
        return new Action() {
            @Override
            public void perform() {
                callback.onErrorCode(ApiError.USER_FAILED_TO_CHANGE_PASSWORD.getMessage(subscriptionUpdater.context), ApiError.USER_FAILED_TO_CHANGE_PASSWORD.code);
            }
        };
    }
}
