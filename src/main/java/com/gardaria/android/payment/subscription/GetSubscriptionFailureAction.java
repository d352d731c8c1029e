/*
 * Gives RefreshTokenCallback the failure action for the subscription fetch. It logs an error
 * immediately and returns an Action that reports SUBSCRIPTION_GET_UPDATE_FAILED to
 * listener.onErrorCode.
 */
package com.gardaria.android.payment.subscription;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.callback.Action;

class GetSubscriptionFailureAction implements RefreshTokenCallback.FailureSupplier {

    final SubscriptionApiClient apiClient;
    final ResponseCallback listener;

    GetSubscriptionFailureAction(SubscriptionApiClient apiClient, ResponseCallback listener) {
        this.apiClient = apiClient;
        this.listener = listener;
    }

    @Override
    public Action provide() {
        TrackingLogger.logMessage(Log.ERROR, SubscriptionApiClient.logTag, "Get subscription failed");
        // The failure path always uses this fixed error, whatever caused it. It never forwards a
        // server message.
        return () -> listener.onErrorCode(ApiError.SUBSCRIPTION_GET_UPDATE_FAILED.getMessage(apiClient.context), ApiError.SUBSCRIPTION_GET_UPDATE_FAILED.code);
    }
}
