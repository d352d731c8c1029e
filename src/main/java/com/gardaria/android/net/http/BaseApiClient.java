/*
 * Base class for API clients. It builds OkHttp requests from a base URL and a path, and attaches
 * the stored user token on requests to the main API. It also gates authenticated work behind a
 * token freshness check: executeWithToken either runs the caller's action at once, reports a
 * missing token, completes quietly when offline, or calls the refresh endpoint and hands over the
 * action only after a successful refresh. The time of the last refresh is stored in SettingsPrefs
 * under "authorization_token_timestamp", which extractToken, the refresh handler and isTokenFresh
 * all share. parseApiError turns an error body into an ApiError.
 */
package com.gardaria.android.net.http;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.network.request.ApiRequestTask;
import com.gardaria.android.callback.Action;
import com.gardaria.android.util.AppUtil;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.NetworkUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.joda.time.Duration;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.Date;

public class BaseApiClient {

    private static final String TAG = "h";

    /**
     * Used for the connectivity check and to resolve ApiError message strings.
     */
    public Context context;

    protected BaseApiClient(final Context context) {
        this.context = context;
    }

    protected Request post(String apiUrl, String path, RequestBody body) {
        return buildRequest(apiUrl, path, body, AppUtil.HttpMethod.POST);
    }

    protected Request put(String apiUrl, String path, RequestBody body) {
        return buildRequest(apiUrl, path, body, AppUtil.HttpMethod.PUT);
    }

    protected Request patch(String apiUrl, String path, RequestBody body) {
        return buildRequest(apiUrl, path, body, AppUtil.HttpMethod.PATCH);
    }

    /**
     * A null body and the GET method leave the builder at its default request method.
     */
    protected Request get(String url, String subUrl) {
        return buildRequest(url, subUrl, null, AppUtil.HttpMethod.GET);
    }

    protected boolean isOnline() {
        return NetworkUtil.isContextNetworkConnected(context);
    }

    protected OkHttpClient getHttpClient() {
        return ClientCache.getGeneralClient();
    }

    /**
     * Reads the token from the response's Authorization header, which may be null. The refresh
     * timestamp is written here only when none is stored yet, so later calls never reset an
     * existing one.
     */
    protected String extractToken(Response hurl) {
        String token = hurl.headers().get("Authorization");
        if (!SettingsPrefs.hasKey("authorization_token_timestamp")) {
            SettingsPrefs.setString("authorization_token_timestamp", getCurrentTimestamp());
        }
        return token;
    }

    public String readBody(Response hurl) {
        return BodyReader.readBody(hurl);
    }

    protected void clearUser() {
        UserRepository userRepo = new UserRepository();
        userRepo.logout();
    }

    /**
     * The URL is plain concatenation, for example the base plus "/app/refresh". Only POST, PUT and
     * PATCH attach the body.
     */
    private Request buildRequest(String apiUrl, String path, RequestBody body, AppUtil.HttpMethod method) {
        Request.Builder builder = HttpClients.createRequestBuilder();
        builder.url(apiUrl + path);
        if (method.equals(AppUtil.HttpMethod.POST)) {
            builder.post(body);
        }
        if (method.equals(AppUtil.HttpMethod.PUT)) {
            builder.put(body);
        }
        if (method.equals(AppUtil.HttpMethod.PATCH)) {
            builder.patch(body);
        }

        // Only add authentication token for requests to the main API url
        if ("https://api.training-app.example/api".equals(apiUrl)) {
             // The check is exact string equality with the main API base, so requests to any other
             // base go out without the header. A null or empty token is also left out.
             UserRepository userRepo = new UserRepository();
             User    currentUser = userRepo.getCurrentUser();
             String token = currentUser.getToken();
             if (token != null && token.length() > 0) {
                 builder.addHeader("Authorization", token);
             }
        }

        return builder.build();
    }

    /**
     * Builds the callback for the refresh call. RefreshTokenCallback runs both returned Actions on
     * the main thread, so cb is notified there. RefreshTokenCallback handles a 403 itself before
     * this handler is reached.
     */
    private <T> RefreshTokenCallback createRefreshCallback(ResponseCallback<T> cb, Action actionAfterRefresh) {
        RefreshTokenCallback.FailureSupplier supplier = new RefreshTokenCallback.FailureSupplier() {
            @Override
            public Action provide() {
                TrackingLogger.logMessage(Log.ERROR, TAG, "Refresh token failed.");
                return () -> cb.onErrorCode(ApiError.REFRESH_TOKEN_FAILED.getMessage(context), ApiError.REFRESH_TOKEN_FAILED.code);
            }
        };

        return RefreshTokenCallback.create(new RefreshTokenCallback.ResponseHandler() {
            @Override
            public Action handle(Response response) {
                final Action action;
                if (response.isSuccessful()) {
                    // Store refresh timestamp and new token
                    SettingsPrefs.setString("authorization_token_timestamp", getCurrentTimestamp());
                    // The timestamp was set just above, so extractToken only reads the header
                    // here. The new token replaces the stored one on the current user before the
                    // waiting action runs.
                    String token = extractToken(response);
                    UserRepository userRepo = new UserRepository();
                    User user = userRepo.getCurrentUser();
                    user.setToken(token);
                    userRepo.save(user);
                    action = actionAfterRefresh;

                } else {
                    int statusCode = response.code();
                    // Either status means the token was rejected: the app restarts on the UI
                    // thread and the caller gets AUTH_TOKEN_INVALID. Every other failed status
                    // becomes GENERAL_FAILURE.
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        AppContextHolder.getActivity().runOnUiThread(() -> LooxApplication.restartWithActivity(AppContextHolder.getActivity()));

                        action = () -> cb.onErrorCode(ApiError.AUTH_TOKEN_INVALID.getMessage(context), ApiError.AUTH_TOKEN_INVALID.code);
                    } else {
                        action = () -> cb.onErrorCode(ApiError.GENERAL_FAILURE.getMessage(context), ApiError.GENERAL_FAILURE.code);
                    }
                }
                return action;
            }
        }, supplier);
    }

    private String getCurrentTimestamp() {
        return DateUtil.currentIsoTimestamp();
    }

    /**
     * A token counts as fresh when fewer than 84600 seconds have passed since the last refresh.
     * For example, a refresh 20 hours ago is fresh and one 24 hours ago is not. An unparsable
     * timestamp counts as stale, which leads to a refresh when online.
     */
    private boolean isTokenFresh(String tokenTimestamp) {
        boolean tokenFresh = false;
        try {
            Date now = DateUtil.parseIsoDate(DateUtil.currentIsoTimestamp());
            Date refreshLastTime = DateUtil.parseIsoDate(tokenTimestamp);
            Duration duration = new Duration(refreshLastTime.getTime(), now.getTime());
            tokenFresh = duration.getStandardSeconds() < 84600L;
        } catch (ParseException e) {
            // Timestamp could not be parsed, token is treated as not fresh
        }
        return tokenFresh;
    }

    /**
     * The checks run in this order. With no stored timestamp, the caller gets AUTH_TOKEN_NOTSET. A
     * fresh token runs the action right away on the calling thread. When offline, only onComplete
     * is called and the action never runs. Otherwise the refresh request is queued and the action
     * waits for its result.
     */
    private <T> void refreshTokenIfNeeded(ResponseCallback<T> callback, Action actionAfterRefresh) {
        String timestamp = SettingsPrefs.getString("authorization_token_timestamp");

        if (timestamp == null || timestamp.isEmpty()) {
            callback.onErrorCode(ApiError.AUTH_TOKEN_NOTSET.getMessage(context), ApiError.AUTH_TOKEN_NOTSET.code);

        } else if (isTokenFresh(timestamp)) {
            actionAfterRefresh.perform();

        } else if (!isOnline()) {
            callback.onComplete();

        } else {
            // The traffic stats tag is set only around queuing the call and is cleared right
            // afterwards.
            TrafficStats.setThreadStatsTag(ApiRequestTask.TRAFFIC_STATS_TAG);
            Request toCall = get("https://api.training-app.example/api", "/app/refresh");
            RefreshTokenCallback refreshTokenCallback = createRefreshCallback(callback, actionAfterRefresh);
            getHttpClient().newCall(toCall).enqueue(refreshTokenCallback);
            TrafficStats.clearThreadStatsTag();
        }
    }

    protected <T> void executeWithToken(ResponseCallback<T> callback, Action actionAfterRefresh) {
        refreshTokenIfNeeded(callback, actionAfterRefresh);
    }

    /**
     * Expects a body such as {"message": 1009} or {"message": "1009"}; both give
     * USER_EMAIL_LOGIN_BAD_CREDENTIALS. Returns null when there is no message key or the code is
     * unknown. Any parse failure, including a non-numeric text, is logged and reported and also
     * yields null.
     */
    public ApiError parseApiError(final String body) {
        try {
            JsonObject jsonObject = new JsonParser().parse(body).getAsJsonObject();

            if(jsonObject.has("message")) {
                if (jsonObject.getAsJsonPrimitive("message").isNumber()) {
                    return ApiError.fromCode(jsonObject.get("message").getAsInt());
                } else if (jsonObject.getAsJsonPrimitive("message").isString()) {
                    final String stringMessage = jsonObject.get("message").getAsString();
                    // Match special backend string message for disabled user
                    if ("User is disabled".equals(stringMessage)) {
                        return ApiError.USER_ACCOUNT_IS_BLOCKED_BY_ADMIN;
                    }
                    return ApiError.fromCode(Integer.valueOf(stringMessage));
                }
            }
           return null;
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, TAG, "Parse Json failed " + e.getClass().getName());
            TrackingLogger.reportException(e);
            return null;
        }
    }
}
