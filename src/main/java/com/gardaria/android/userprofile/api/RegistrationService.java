/*
 * Validates sign-up input and posts a registration request built from a User. The request is
 * queued with RefreshTokenCallback, whose handler or failure supplier returns an Action that
 * reports to the ResponseCallback. The two validators only test strings against regular
 * expressions, and register does not call them.
 */
package com.gardaria.android.userprofile.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.core.model.User;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.BaseApiClient;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.userprofile.payload.UserProfilePayloads;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.net.HttpURLConnection;

public class RegistrationService extends BaseApiClient {

    private static final String TAG = "k0";

    public RegistrationService(Context context) {
        super(context);
    }

    /**
     * Checks if given {@link String} matches the general e-mail address pattern.
     * @param email e-mail address as {@link String}.
     * @return true if pattern matches given string, otherwise false.
     */
    public boolean isValidEmail(String email) {
        String pattern = "[a-z0-9._%+-]+@[a-z0-9.-]+\\.[a-z]{2,}";
        String value = email.toLowerCase();

        if (!value.matches(pattern)) {
            return false;
        }

        return true;
    }

    /**
     * Checks if given {@link String} matches the general password pattern.
     * @param password password as {@link String}.
     * @return true if pattern matches given string, otherwise false.
     */
    public boolean isValidPassword(String password) {
        // The lookaheads require at least one digit, one lowercase letter and one uppercase
        // letter, and .{6,} requires at least six characters of any kind. Example: "Abc123"
        // passes, while "abc123" fails for lack of an uppercase letter.
        String pattern = "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{6,}$";
        if (!password.matches(pattern)) {
            return false;
        }

        return true;
    }

    /**
     * When offline, only onComplete is called. The payload holds the user fields and the
     * confirmation, plus a fixed acceptance flag of 1 and the constant version string.
     */
    public void register(final User user, String passwordConfirmation, final ResponseCallback<User> callback){
        if(!isOnline()){
            callback.onComplete();
            return;
        }
        JsonObject data = UserProfilePayloads.toPayload(user, passwordConfirmation);
        data.addProperty("agb_accepted", 1);
        data.addProperty("agb_accepted_app_version", "20181008");

        Request request = post(
                "https://u-api.example/api",
                "/app/register",
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString())
        );

        RefreshTokenCallback.FailureSupplier failureSupplier = new RefreshTokenCallback.FailureSupplier() {
            @Override
            public Action provide() {
                TrackingLogger.logMessage(
                        Log.ERROR,
                        RegistrationService.TAG,
                        "Register: registration failed"
                );
                return new Action() {
                    @Override
                    public void perform() {
                        callback.onErrorCode(ApiError.USER_FAILED_TO_REGISTER.getMessage(context), ApiError.USER_FAILED_TO_REGISTER.code);
                    }
                };
            }
        };
        RefreshTokenCallback.ResponseHandler responseHandler = new RefreshTokenCallback.ResponseHandler() {
            @Override
            public Action handle(Response response) {
                // On success, the callback gets the same User object that was passed in; the
                // response body is not read.
                if (response.isSuccessful()) {
                    // registration completed
                    return new Action() {
                        @Override
                        public void perform() {
                            callback.onSuccess(user);
                        }
                    };
                }
                final String bodyString = readBody(response);
                // Only a 401 body is parsed into an ApiError. If that gives null, or the status is
                // any other error, USER_FAILED_TO_REGISTER is reported.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    final ApiError error = parseApiError(bodyString);
                    if (error != null) {
                        return new Action() {
                            @Override
                            public void perform() {
                                callback.onErrorCode(error.getMessage(context), error.code);
                            }
                        };
                    }
                    return new Action() {
                        @Override
                        public void perform() {
                            callback.onErrorCode(ApiError.USER_FAILED_TO_REGISTER.getMessage(context), ApiError.USER_FAILED_TO_REGISTER.code);
                        }
                    };
                }
                return new Action() {
                    @Override
                    public void perform() {
                        callback.onErrorCode(ApiError.USER_FAILED_TO_REGISTER.getMessage(context), ApiError.USER_FAILED_TO_REGISTER.code);
                    }
                };
            }
        };
        getHttpClient()
                .newCall(request)
                .enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));

    }
}
