/*
 * Serves requests cache first. When offline, or within 3 seconds of a network timeout, it forces a
 * cached copy that may be stale. Otherwise it tries the cache alone, then the network, and after a
 * network timeout it falls back to the stale cache. Cached HTML older than 14 days is refused by
 * throwing an IOException. lastFailureTime is the only state and is shared by every request that
 * passes through this instance.
 */
package com.gardaria.android.net.http;

import android.net.TrafficStats;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.feed.web.NewsfeedWebViewClient;
import com.gardaria.android.network.request.ApiRequestTask;
import com.gardaria.android.util.NetworkUtil;

import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;

public class CacheInterceptor implements Interceptor {

    private static final String TAG = "o";

    /**
     * Time in milliseconds of the last network timeout. Its start value of 0 keeps the 3-second
     * back-off from applying until a timeout happens.
     */
    private long lastFailureTime = 0;

    public CacheInterceptor(List<String> contentTypes) {
    }

    /**
     * FORCE_CACHE accepts any cached copy regardless of its age; when nothing is cached, OkHttp
     * answers with a 504, which is returned as is. An HTML copy is rejected once
     * receivedResponseAtMillis plus 14 days lies in the past, for example a page received 15 days
     * ago.
     */
    private Response fetchStaleCache(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        builder.cacheControl(CacheControl.FORCE_CACHE);
        request = builder.build();

        Response response = chain.proceed(request);
        if ("text/html".equals(NewsfeedWebViewClient.getContentType(response))) {
            long resourceAge = response.receivedResponseAtMillis();

            // 14 Days in milliseconds
            long maxStale = 14 * 24 * 60 * 60 * 1000; // Set cache time to 14 days
            long resourceTimestamp = resourceAge + maxStale;
            long now = System.currentTimeMillis();
            if (resourceTimestamp < now) {
                // If a resource cache time is exceeded we skip any further processing to make it outdated
                response.close();
                throw new IOException("Local cache exceeded");
            }
        }

        return response;
    }

    /**
     * only-if-cached makes OkHttp answer from the cache without using the network, and it returns
     * a 504 when the cache cannot satisfy the request.
     */
    private Response fetchCacheOnly(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        CacheControl.Builder cb = new CacheControl.Builder();
        cb.onlyIfCached();
        builder.cacheControl(cb.build());
        request = builder.build();

        return chain.proceed(request);
    }

    /**
     * Rebuilds the request unchanged, so it goes out with its original cache-control headers.
     */
    private Response fetchNetworkOnly(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        request = builder.build();

        return chain.proceed(request);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // For example, a timeout at time t sends every request before t + 3000 ms straight to the
        // stale cache.
        if (!NetworkUtil.isNetworkConnected() || lastFailureTime + 1000 * 3 > System.currentTimeMillis()) {
            // No network or still within the waiting time after a timeout
            return fetchStaleCache(chain);
        } else {
            okhttp3.HttpUrl url = chain.request().url();

            try {
                // First try to fetch cache only resource
                Response r = fetchCacheOnly(chain);
                // The unusable 504 response is closed before the network attempt, so it does not
                // hold resources.
                if (r.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) { // Error code from unsatisfiable force cache
                    r.close();
                } else {
                    return r;
                }
            } catch (IOException e) {
                // Cache not usable
                TrackingLogger.logMessage(Log.ERROR, TAG, "Failed to load resource from cache: " + url);
                TrackingLogger.reportException(e);
            }

            // Only a timeout falls back to the cache. Any other IOException from the network is
            // passed up to the caller.
            try {
                TrafficStats.setThreadStatsTag(ApiRequestTask.TRAFFIC_STATS_TAG);
                Response result = fetchNetworkOnly(chain);
                TrafficStats.clearThreadStatsTag();

                return result;
            } catch (SocketTimeoutException e) {
                TrafficStats.clearThreadStatsTag();

                // No response within the timeout
                // Skip this path for the next 3 seconds
                lastFailureTime = System.currentTimeMillis();
                return fetchStaleCache(chain);
            }
        }
    }
}
