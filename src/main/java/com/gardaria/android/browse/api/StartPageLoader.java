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

import e.d.b.l_2;
import e.d.b.q;
import e.d.b.u;

import i.b0;
import i.w;
import i.z;

/**
 * Loads the start page from the API.
 */
public class StartPageLoader extends BaseApiClient {

    private static final String TAG = "g";

    public StartPageLoader(Context context) {
        super(context);
    }

    /**
     * Builds the homepage URL from the current user's gender and the draft flag, then queues the
     * request; every outcome reaches the callback through an Action.
     */
    public void loadStartPage(final ResponseCallback<StartPage> callback, boolean onlyDraftContent) {
        User currentUser = new UserRepository().getCurrentUser();
        String urlSuffix = "/homepage";
        // A missing user is only logged; the page is then requested without a gender filter.
        if (currentUser == null) {
            TrackingLogger.logWithTag(TAG, "Version: 6.2.1, Code: 926 - Current user is null while fetching dynamic start page.");
        } else if (currentUser.getGenderAsEnum() != null) {
            urlSuffix = urlSuffix + "?gender=" + currentUser.getGenderAsEnum().getApiValue();
        }

        if (onlyDraftContent) {
            // The draft filter joins with "&" if the gender parameter already opened the query,
            // else with "?". For example, "/homepage" becomes "/homepage?status=STATUS_DRAFT".
            final String delimiter = urlSuffix.contains("?") ? "&" : "?";
            urlSuffix = urlSuffix + delimiter + "status=" + "STATUS_DRAFT";
        }

        z request = get("https://m-api.app.example/api", urlSuffix);
        w client = ClientCache.getStartpageClient();
        // Falls back to getHttpClient() when ClientCache holds no client, so the request is still
        // sent.
        if (client == null) {
            TrackingLogger.logMessage(Log.INFO, TAG, "Developer error - client is null.");
            client = getHttpClient();
        }

        // If RefreshTokenCallback takes this path, the caller only gets onComplete, with no error
        // code.
        RefreshTokenCallback.FailureSupplier failureSupplier = new RefreshTokenCallback.FailureSupplier() {
            @Override
            public Action provide() {
                return new Action() {
                    @Override
                    public void invoke() {
                        callback.onComplete();
                    }
                };
            }
        };

        RefreshTokenCallback.ResponseHandler responseHandler = new RefreshTokenCallback.ResponseHandler() {
            @Override
            public Action handle(b0 response) {
                String body = readBody(response);
                // When h() is false, an offline device ends with onComplete alone, while an online
                // one gets STARTPAGE_LOAD_ERROR.
                if (!response.h()) {
                    if (!isOnline()) {
                        return new Action() {
                            @Override
                            public void invoke() {
                                callback.onComplete();
                            }
                        };
                    } else {
                        return new Action() {
                            @Override
                            public void invoke() {
                                callback.onErrorCode(ApiError.STARTPAGE_LOAD_ERROR.getMessage(context),
                                        ApiError.STARTPAGE_LOAD_ERROR.code);
                            }
                        };
                    }
                }

                try {
                    // An empty body goes through the same u handler as a failing parse, so both
                    // report STARTPAGE_LOAD_ERROR.
                    if (body == null || body.isEmpty()) {
                        throw new u("The response body is either null or empty.");
                    }
                    q parser = new q();
                    l_2 result = parser.a(body);
                    final StartPage startPage = StartPageParser.parseStartPage(result);

                    return new Action() {
                        @Override
                        public void invoke() {
                            callback.onSuccess(startPage);
                        }
                    };
                } catch (u e) {
                    TrackingLogger.logMessage(Log.ERROR, TAG, "Startpage body is no valid json " + e.getMessage());
                    TrackingLogger.logInfo("Startpage empty");
                    return new Action() {
                        @Override
                        public void invoke() {
                            callback.onErrorCode(ApiError.STARTPAGE_LOAD_ERROR.getMessage(context),
                                    ApiError.STARTPAGE_LOAD_ERROR.code);
                        }
                    };
                }
            }
        };

        client.a(request).a(RefreshTokenCallback.create(responseHandler, failureSupplier));
    }
}
