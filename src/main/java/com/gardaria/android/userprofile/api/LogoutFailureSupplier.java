/*
 * Supplies the Action for the failure path of the logout request. It logs the failure and returns
 * finishLogout, so the local user is still cleared and the callback still gets onSuccess(true).
 */
package com.gardaria.android.userprofile.api;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

class LogoutFailureSupplier implements RefreshTokenCallback.FailureSupplier {
    final LoginService loginService;
    final ResponseCallback callback;
    LogoutFailureSupplier(LoginService loginService, ResponseCallback callback) {
        this.loginService = loginService;
        this.callback = callback;
    }

    @Override
    public Action provide() {
        TrackingLogger.logMessage(Log.ERROR, LoginService.TAG, "Logout request failed");
        return loginService.finishLogout(callback);
    }
}
