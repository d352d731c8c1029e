/*
 * Completes updateUserData once the PUT response arrives. On a successful status, it saves the
 * already merged user through the updater's UserRepository. When the gender differs from before,
 * it also clears the newsfeed caches and reloads, and the Action then calls onSuccess(null). On an
 * error status, it logs and reports USER_FAILED_TO_UPDATE_DATA without saving.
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

class UpdateUserDataResponseHandler implements RefreshTokenCallback.ResponseHandler {
    final SubscriptionUpdater subscriptionUpdater;
    final User user;
    final boolean genderChanged;
    final ResponseCallback callback;

    UpdateUserDataResponseHandler(SubscriptionUpdater subscriptionUpdater, User user, boolean genderChanged, ResponseCallback<Void> callback) {
        this.subscriptionUpdater = subscriptionUpdater;
        this.user = user;
        this.genderChanged = genderChanged;
        this.callback = callback;
    }

    @Override
    public Action handle(Response response) {
        if (response.isSuccessful()) {
            // Saving comes before the newsfeed reset, and both run inside handle, before the
            // callback hears of success.
            subscriptionUpdater.userRepository.update(user);

            if (genderChanged) {
                subscriptionUpdater.resetNewsfeed();
            }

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
                "UpdateUserData: user data update failed"
        );
        return new Action() {
            @Override
            public void perform() {
                callback.onErrorCode(ApiError.USER_FAILED_TO_UPDATE_DATA.getMessage(subscriptionUpdater.context), ApiError.USER_FAILED_TO_UPDATE_DATA.code);
            }
        };
    }
}
