/*
 * Sends the login and logout requests of the user API through the BaseApiClient HTTP client. Each
 * call is queued with RefreshTokenCallback, which takes a ResponseHandler for a received Response
 * and a FailureSupplier for its failure path. Each handler does its work first, such as clearing
 * or filling in the user, and returns an Action that only then reports to the ResponseCallback.
 * Login puts the token and profile fields on the user from UserRepository. Logout clears the local
 * user, and logoutAndDeleteAllData also wipes the database and local storage. Only logout goes
 * through executeWithToken.
 */
package com.gardaria.android.userprofile.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardaria.android.analytics.KochavaTracker;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Action;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.dao2.LocalStorageCleaner;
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

public class LoginService extends BaseApiClient {
    static final String TAG = "j0";

    public LoginService(Context context) {
        super(context);
    }

    /**
     * Clears the local user, all data of the default DatabaseManager and all local storage, then
     * returns an Action reporting true. Both paths of logoutAndDeleteAllData use it, so the data
     * is wiped whatever the server answers.
     */
    private Action completeLogout(final ResponseCallback<Boolean> callback) {
        clearUser();

        DatabaseManager.getDefaultInstance().clearAllData();
        LocalStorageCleaner.getInstance().clearAll();

        return new Action() {
            @Override
            public void perform() {
                callback.onSuccess(true);
            }
        };
    }

    /**
     * Calls the logout endpoint without executeWithToken, unlike logout, and removes all local
     * data through completeLogout on either a response or a failure.
     */
    public void logoutAndDeleteAllData(final ResponseCallback<Boolean> callback) {
        Request request = get("https://u-api.example/api", "/app/logout");
        RefreshTokenCallback.FailureSupplier failureSupplier = new RefreshTokenCallback.FailureSupplier() {
            @Override
            public Action provide() {
                TrackingLogger.logMessage(
                        Log.ERROR,
                        LoginService.TAG,
                        "Logout and delete all data request failed"
                );

                // A failed request still clears the user, the database and local storage, as on
                // the response path.
                return completeLogout(callback);
            }
        };
        RefreshTokenCallback.ResponseHandler responseHandler = new RefreshTokenCallback.ResponseHandler() {
            @Override
            public Action handle(Response response) {
                // The status is not checked, so an error response leads to the same wipe and
                // onSuccess(true) as a 2xx one.
                return completeLogout(callback);
            }
        };
        getHttpClient()
                .newCall(request)
                .enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));
    }

    /**
     * Clears only the local user. It is shared by
     * LogoutFailureSupplier and LogoutResponseHandler.
     */
    final Action finishLogout(final ResponseCallback<Boolean> callback) {
        // clearUser runs as soon as the handler or supplier is invoked, while onSuccess(true)
        // waits for the Action. An error status or failed call therefore still counts as a
        // successful logout.
        clearUser();

        return new Action() {
            @Override
            public void perform() {
                callback.onSuccess(true);
            }
        };
    }

    /**
     * The request is built and queued inside the lambda given to executeWithToken.
     * LogoutResponseHandler or LogoutFailureSupplier then clears the local user on every outcome.
     */
    public void logout(final ResponseCallback<Boolean> callback) {
        executeWithToken(callback, () -> {
            Request request = get("https://u-api.example/api", "/app/logout");
            RefreshTokenCallback.FailureSupplier failureSupplier = new LogoutFailureSupplier(LoginService.this, callback);
            RefreshTokenCallback.ResponseHandler responseHandler = new LogoutResponseHandler(LoginService.this, callback);
            getHttpClient()
                    .newCall(request)
                    .enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));
        });
    }

    /**
     * Posts the email and password as JSON and, on success, sets the returned token and profile
     * fields on the current user. When offline, only onComplete is called, with neither onSuccess
     * nor onErrorCode.
     */
    public void login(final String email, final String password, final ResponseCallback<User> callback) {
        if(!isOnline()){
            callback.onComplete();
            return;
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        JsonObject payload = new JsonObject();
        // The device id is added only when KochavaTracker is configured; otherwise the body holds
        // just email and password.
        if (KochavaTracker.isConfigured()) {
            payload.addProperty("kochava_device_id", KochavaTracker.getDeviceId());
        }
        payload.addProperty("email", email);
        payload.addProperty("password", password);

        Request request = post("https://u-api.example/api", "/app/login", RequestBody.create(mediaType, payload.toString()));

        RefreshTokenCallback.FailureSupplier failureSupplier = new RefreshTokenCallback.FailureSupplier() {
            @Override
            public Action provide() {
                TrackingLogger.logMessage(
                        Log.ERROR,
                        LoginService.TAG,
                        "Login failed"
                );
                return new Action() {
                    @Override
                    public void perform() {
                        callback.onErrorCode(ApiError.USER_EMAIL_LOGIN_FAILED.getMessage(context), ApiError.USER_EMAIL_LOGIN_FAILED.code);
                    }
                };
            }
        };
        RefreshTokenCallback.ResponseHandler responseHandler = new RefreshTokenCallback.ResponseHandler() {
            @Override
            public Action handle(Response response) {
                // The body is read before the status check because both the success path and the
                // 401 path parse it.
                final String bodyString = readBody(response);
                if (response.isSuccessful()) {
                    String token = extractToken(response);
                    // A null or empty token is treated as a failed login even with a 2xx status,
                    // and it reports USER_EMAIL_LOGIN_FAILED.
                    if (token != null && !token.isEmpty()) {
                        UserRepository userRepository = new UserRepository();
                        User user = userRepository.getCurrentUser();
                        // The token and payload fields are set on the object returned by
                        // getCurrentUser, and that same object is passed to onSuccess.
                        user.setToken(token);

                        // Expects a JSON object body with a "data" object; a body of another shape
                        // makes these Gson calls throw inside handle.
                        JsonObject data = new JsonParser().parse(bodyString).getAsJsonObject();
                        JsonObject userData = data.get("data").getAsJsonObject();

                        UserProfilePayloads.applyPayload(user, userData);

                        return new Action() {
                            @Override
                            public void perform() {
                                callback.onSuccess(user);
                            }
                        };
                    }
                    TrackingLogger.logMessage(
                            Log.ERROR,
                            LoginService.TAG,
                            "EmailLogin: No token!"
                    );
                    return new Action() {
                        @Override
                        public void perform() {
                            callback.onErrorCode(ApiError.USER_EMAIL_LOGIN_FAILED.getMessage(context), ApiError.USER_EMAIL_LOGIN_FAILED.code);
                        }
                    };
                } else {
                    // Only a 401 body is parsed for a server-specific ApiError. If parsing gives
                    // null, or the status is any other error, the generic USER_EMAIL_LOGIN_FAILED
                    // is reported. Example: a 401 with a readable error body reports that error's
                    // message and code, while a 500 reports USER_EMAIL_LOGIN_FAILED.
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
                    }
                    return new Action() {
                        @Override
                        public void perform() {
                            callback.onErrorCode(ApiError.USER_EMAIL_LOGIN_FAILED.getMessage(context), ApiError.USER_EMAIL_LOGIN_FAILED.code);
                        }
                    };
                }
            }
        };
        getHttpClient()
                .newCall(request)
                .enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));
    }
}
