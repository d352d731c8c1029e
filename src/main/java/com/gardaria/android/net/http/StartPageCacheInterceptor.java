/*
 * Serves requests cache-first through OkHttp. Offline, it returns the cached response if it is
 * within the age limit. Online, it tries the cache alone, then the network, and after a socket
 * timeout the cache again. Each helper copies the chain's request with a different CacheControl
 * and proceeds with it, so one intercept call may proceed more than once.
 */
package com.gardaria.android.net.http;

import android.net.TrafficStats;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.network.request.ApiRequestTask;
import com.gardaria.android.util.NetworkUtil;

import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class StartPageCacheInterceptor implements Interceptor {

    private final static String TAG = "s";

    /**
     * Loads the cached response; fails if it is older than two weeks.
     */
    private Response fetchStaleCache(final Interceptor.Chain chain) throws IOException {
        Response mResponse;
        Request.Builder mRequest = chain.request().newBuilder();
        mRequest.cacheControl(CacheControl.FORCE_CACHE);
        mResponse = chain.proceed(mRequest.build());
        // 1209600000 ms is 14 × 24 × 3600 × 1000, so a response received 15 days ago is rejected
        // and one received 13 days ago is returned.
        final long expired = 1209600000L;

        if (mResponse.receivedResponseAtMillis() + expired < System.currentTimeMillis()) {
            mResponse.close();
            throw new IOException("Local cache exceeded");
        }

        return mResponse;
    }

    /**
     * Checks the local cache only.
     */
    private Response fetchCacheOnly(Interceptor.Chain chain) throws IOException {
        Response result;
        Request.Builder mRequest = chain.request().newBuilder();
        CacheControl.Builder mCacheControl = new CacheControl.Builder();
        mCacheControl.onlyIfCached();
        mRequest.cacheControl(mCacheControl.build());
        result = chain.proceed(mRequest.build());

        return result;
    }

    /**
     * Loads from the network.
     */
    private Response fetchNetwork(Interceptor.Chain chain) throws IOException {
        Request.Builder mRequest = chain.request().newBuilder();
        mRequest.cacheControl(CacheControl.FORCE_NETWORK);

        return chain.proceed(mRequest.build());
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response mResponse;
        if (!NetworkUtil.isNetworkConnected()) {
            mResponse = fetchStaleCache(chain);

            return mResponse;
        }

        HttpUrl url = chain.request().url();

        try {
            mResponse = fetchCacheOnly(chain);
            // With only-if-cached, OkHttp answers a cache miss with a synthetic 504, so that code
            // means nothing usable was cached; the miss response is closed before the network
            // attempt.
            if (mResponse.code() != HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                return mResponse;
            }
            mResponse.close();
        } catch (IOException e) {
            // A cache read that throws is logged and reported but is not fatal; the network is
            // still tried.
            TrackingLogger.logMessage(Log.ERROR, TAG, "Failed to load resource from cache: " + url);
            TrackingLogger.reportException(e);
        }

        try {
            // Tags this thread's network traffic for Android's traffic statistics while the
            // request runs.
            TrafficStats.setThreadStatsTag(ApiRequestTask.TRAFFIC_STATS_TAG);
            mResponse = fetchNetwork(chain);
            TrafficStats.clearThreadStatsTag();

            return mResponse;
        } catch (SocketTimeoutException e) {
            mResponse = fetchStaleCache(chain);

            return mResponse;
        }
    }

}
