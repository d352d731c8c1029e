/*
 * Fetches the start page JSON over HTTP and passes the parsed StartPage to a ResponseCallback.
 * loadStartPage builds the query string from the current user's gender code and an optional draft
 * status, and picks the cached start page OkHttpClient or falls back to the base client. It then
 * enqueues the call wrapped in RefreshTokenCallback with a response handler and a failure
 * supplier. Both return Action objects instead of calling the callback directly, so the callback
 * runs only when RefreshTokenCallback performs the returned action. Success leads to onSuccess,
 * invalid or empty JSON to onErrorCode, and the failure supplier's action to onComplete.
 */
package com.gardaria.android.browse.api;

import android.content.Context;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.browse.data.remote.parser.StartPageParser;
import com.gardaria.android.browse.model.StartPage;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.BaseApiClient;
import com.gardaria.android.net.http.ClientCache;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Loads the start page from the API.
 */
public class StartPageLoader extends BaseApiClient {

    private static final String TAG = "g";

    public StartPageLoader(Context context) {
        super(context);
    }

    /**
     * Without a current user, or with a user whose gender is null, the path stays "/homepage" with
     * no gender parameter; a null user is also logged.
     */
    public void loadStartPage(final ResponseCallback<StartPage> callback, boolean onlyDraftContent) {
        User currentUser = new UserRepository().getCurrentUser();
        String urlSuffix = "/homepage";
        if (currentUser == null) {
            TrackingLogger.logWithTag(TAG, "Version: 6.2.1, Code: 926 - Current user is null while fetching dynamic start page.");
        } else if (currentUser.getGenderAsEnum() != null) {
            urlSuffix = urlSuffix + "?gender=" + currentUser.getGenderAsEnum().getCode();
        }

        if (onlyDraftContent) {
            // The delimiter depends on whether gender was added, giving
            // "/homepage?gender=<code>&status=STATUS_DRAFT" or "/homepage?status=STATUS_DRAFT".
            final String delimiter = urlSuffix.contains("?") ? "&" : "?";
            urlSuffix = urlSuffix + delimiter + "status=" + "STATUS_DRAFT";
        }

        Request request = get("https://m-api.app.example/api", urlSuffix);
        OkHttpClient client = ClientCache.getStartpageClient();
        // Falls back to the base client's getHttpClient when the cache holds no start page client.
        if (client == null) {
            TrackingLogger.logMessage(Log.INFO, TAG, "Developer error - client is null.");
            client = getHttpClient();
        }

        RefreshTokenCallback.FailureSupplier failureSupplier = new RefreshTokenCallback.FailureSupplier() {
            @Override
            public Action provide() {
                return new Action() {
                    @Override
                    public void perform() {
                        callback.onComplete();
                    }
                };
            }
        };

        RefreshTokenCallback.ResponseHandler responseHandler = new RefreshTokenCallback.ResponseHandler() {
            @Override
            public Action handle(Response response) {
                String body = readBody(response);
                // When isSuccessful() is false, an offline device ends with onComplete alone, while an online
                // one gets STARTPAGE_LOAD_ERROR.
                if (!response.isSuccessful()) {
                    if (!isOnline()) {
                        return new Action() {
                            @Override
                            public void perform() {
                                callback.onComplete();
                            }
                        };
                    } else {
                        return new Action() {
                            @Override
                            public void perform() {
                                callback.onErrorCode(ApiError.STARTPAGE_LOAD_ERROR.getMessage(context),
                                        ApiError.STARTPAGE_LOAD_ERROR.code);
                            }
                        };
                    }
                }

                try {
                    // An empty body goes through the same JsonSyntaxException handler as a failing parse, so both
                    // report STARTPAGE_LOAD_ERROR.
                    if (body == null || body.isEmpty()) {
                        throw new JsonSyntaxException("The response body is either null or empty.");
                    }
                    // Only JsonSyntaxException becomes STARTPAGE_LOAD_ERROR here; any other
                    // exception thrown while parsing leaves handle uncaught.
                    JsonParser parser = new JsonParser();
                    JsonElement result = parser.parse(body);
                    // The result is final so the anonymous Action can capture it; parsing happens
                    // now, while onSuccess runs only when the action is performed.
                    final StartPage startPage = StartPageParser.parseStartPage(result);

                    return new Action() {
                        @Override
                        public void perform() {
                            callback.onSuccess(startPage);
                        }
                    };
                } catch (JsonSyntaxException e) {
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Startpage body is no valid json " + e.getMessage());
                    TrackingLogger.logInfo("Startpage empty");
                    return new Action() {
                        @Override
                        public void perform() {
                            callback.onErrorCode(ApiError.STARTPAGE_LOAD_ERROR.getMessage(context),
                                    ApiError.STARTPAGE_LOAD_ERROR.code);
                        }
                    };
                }
            }
        };

        // enqueue runs the request asynchronously, so loadStartPage returns before any callback
        // method is called.
        client.newCall(request).enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));
    }
}
