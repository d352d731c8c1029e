/*
 * Handles any logout response, whatever its status, by delegating to finishLogout, which clears
 * the local user and returns an Action reporting onSuccess(true).
 */
package com.gardaria.android.userprofile.api;

import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;

import okhttp3.Response;

class LogoutResponseHandler implements RefreshTokenCallback.ResponseHandler {
    final LoginService loginService;
    final ResponseCallback callback;

    LogoutResponseHandler(LoginService loginService, ResponseCallback callback) {
        this.loginService = loginService;
        this.callback = callback;
    }

    @Override
    public Action handle(Response response) {
        return loginService.finishLogout(callback);
    }
}
