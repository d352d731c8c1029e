package com.gardaria.android.net.http;

import android.net.TrafficStats;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.network.request.ApiRequestTask;
import com.gardaria.android.util.NetworkUtil;

import i.b0;
import i.d_2;
import i.s;
import i.t;
import i.z;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class CacheInterceptor2 implements t {

    private final static String TAG = "s";

    /**
     * Loads the cached response; fails if it is older than two weeks.
     */
    private b0 fetchStaleCache(final t.a chain) throws IOException {
        b0 mResponse;
        z.a mRequest = chain.b().g();
        mRequest.a(d_2.o);
        mResponse = chain.a(mRequest.a());
        final long expired = 1209600000L;

        if (mResponse.u() + expired < System.currentTimeMillis()) {
            mResponse.close();
            throw new IOException("Local cache exceeded");
        }

        return mResponse;
    }

    /**
     * Checks the local cache only.
     */
    private b0 fetchCacheOnly(t.a chain) throws IOException {
        b0 result;
        z.a mRequest = chain.b().g();
        d_2.a mCacheControl = new d_2.a();
        mCacheControl.d();
        mRequest.a(mCacheControl.a());
        result = chain.a(mRequest.a());

        return result;
    }

    /**
     * Loads from the network.
     */
    private b0 fetchNetwork(t.a chain) throws IOException {
        z.a mRequest = chain.b().g();
        mRequest.a(d_2.n);

        return chain.a(mRequest.a());
    }

    @Override
    public b0 a(t.a chain) throws IOException {
        b0 mResponse;
        if (!NetworkUtil.isNetworkConnected()) {
            mResponse = fetchStaleCache(chain);

            return mResponse;
        }

        s url = chain.b().h();

        try {
            mResponse = fetchCacheOnly(chain);
            if (mResponse.d() != HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                return mResponse;
            }
            mResponse.close();
        } catch (IOException e) {
            TrackingLogger.logMessage(6, TAG, "Failed to load resource from cache: " + url);
            TrackingLogger.reportException(e);
        }

        try {
            TrafficStats.setThreadStatsTag(ApiRequestTask.trafficStatsTag);
            mResponse = fetchNetwork(chain);
            TrafficStats.clearThreadStatsTag();

            return mResponse;
        } catch (SocketTimeoutException e) {
            mResponse = fetchStaleCache(chain);

            return mResponse;
        }
    }

}
