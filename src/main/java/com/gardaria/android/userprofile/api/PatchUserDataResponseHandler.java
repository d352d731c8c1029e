/*
 * Handles the response to patchUserData. On a successful status, it copies the two values sent in
 * the request (the version string and the newsletter flag) onto the given user and saves that user
 * through the updater's UserRepository. The Action then reports the user to onSuccess. On an error
 * status, it logs and reports USER_FAILED_TO_PATCH_DATA, leaving the user untouched.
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

class PatchUserDataResponseHandler implements RefreshTokenCallback.ResponseHandler {
    final SubscriptionUpdater subscriptionUpdater;
    final User user;
    final String appVersion;
    final boolean newsletterActive;
    final ResponseCallback callback;

    PatchUserDataResponseHandler(SubscriptionUpdater subscriptionUpdater, User user, String appVersion, boolean newsletterActive, ResponseCallback<User> callback) {
        this.subscriptionUpdater = subscriptionUpdater;
        this.user = user;
        this.appVersion = appVersion;
        this.newsletterActive = newsletterActive;
        this.callback = callback;
    }

    @Override
    public Action handle(Response response) {
        if (response.isSuccessful()) {
            // The local user changes only after the server accepted the patch, so a rejected
            // request leaves the stored values as they were.
            user.setAgbAcceptedAppVersion(appVersion);
            user.setIsNewsletterActive(newsletterActive);
            subscriptionUpdater.userRepository.update(user);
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
                "PatchUserData: user data patch failed"
        );
        return new Action() {
            @Override
            public void perform() {
                callback.onErrorCode(ApiError.USER_FAILED_TO_PATCH_DATA.getMessage(subscriptionUpdater.context), ApiError.USER_FAILED_TO_PATCH_DATA.code);
            }
        };
    }
}
