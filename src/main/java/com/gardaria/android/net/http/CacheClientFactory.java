/*
 * Builds OkHttp clients that each have their own disk cache and 5-second connect, write and read
 * timeouts. The newsfeed client uses 200 MiB under "/newsfeed" with CacheInterceptor; the start
 * page client uses 10 MiB under "/startpage" with StartPageCacheInterceptor. ClientCache keeps the
 * built clients for reuse.
 */
package com.gardaria.android.net.http;

import okhttp3.OkHttpClient;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class CacheClientFactory {

    public static OkHttpClient createNewsfeedClient() {
        OkHttpClient.Builder builder = newCacheBuilder("/newsfeed", 200 * 1024 * 1024);
        builder.addInterceptor(new CacheInterceptor(Arrays.asList("html")));
        return builder.build();
    }

    public static OkHttpClient createStartpageClient() {
        OkHttpClient.Builder builder = newCacheBuilder("/startpage", 10 * 1024 * 1024);
        builder.addInterceptor(new StartPageCacheInterceptor());
        return builder.build();
    }

    /**
     * Sizes are in bytes, so 10 * 1024 * 1024 is 10,485,760.
     */
    private static OkHttpClient.Builder newCacheBuilder(String dir, int cacheSize) {
        final OkHttpClient.Builder builder = HttpClients.createClientBuilder();
        builder.cache(HttpClients.createCache(dir, cacheSize));
        // Override timeouts
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.writeTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(5L, TimeUnit.SECONDS);
        return builder;
    }

}
