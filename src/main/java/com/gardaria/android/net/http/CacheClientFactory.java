package com.gardaria.android.net.http;

import i.w;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class CacheClientFactory {

    public static w createNewsfeedClient() {
        // 200 * 1024 * 1024 = 209,715,200 bytes of disk cache.
        w.a builder = newCacheBuilder("/newsfeed", 200 * 1024 * 1024);
        builder.a(new CacheInterceptor(Arrays.asList("html")));
        return builder.a();
    }

    public static w createStartpageClient() {
        // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
        w.a builder = newCacheBuilder("/startpage", 10 * 1024 * 1024);
        builder.a(new CacheInterceptor2());
        return builder.a();
    }

    private static w.a newCacheBuilder(String dir, int cacheSize) {
        final w.a builder = HttpClients.createClientBuilder();
        builder.a(HttpClients.createCache(dir, cacheSize));
        // Override timeouts
        builder.a(5L, TimeUnit.SECONDS);
        builder.c(5L, TimeUnit.SECONDS);
        builder.b(5L, TimeUnit.SECONDS);
        return builder;
    }

}
