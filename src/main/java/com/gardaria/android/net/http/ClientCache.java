/*
 * Creates each OkHttpClient lazily and then reuses it, one per kind: the general client comes from
 * HttpClients, and the newsfeed and start page clients come from CacheClientFactory. Reusing a
 * client lets its requests share one connection pool and, for the cached kinds, one disk cache.
 */
package com.gardaria.android.net.http;

import okhttp3.OkHttpClient;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientCache {

    /**
     * Only the constant names are used, as map keys.
     */
    private enum CacheType {  GENERAL, STARTPAGE, NEWSFEED }

    private static Map<String, OkHttpClient> clients = Collections.synchronizedMap(new ConcurrentHashMap<>());

    public static OkHttpClient getGeneralClient() {
        OkHttpClient cached = clients.get(CacheType.GENERAL.name());
        if (cached == null) {
            cached = HttpClients.createClient();
            clients.put(CacheType.GENERAL.name(), cached);
        }
        return cached;
    }

    public static OkHttpClient getNewsfeedClient() {
        OkHttpClient cached = clients.get(CacheType.NEWSFEED.name());
        if (cached == null) {
            cached = CacheClientFactory.createNewsfeedClient();
            clients.put(CacheType.NEWSFEED.name(), cached);
        }
        return cached;
    }

    public static OkHttpClient getStartpageClient() {
        OkHttpClient cached = clients.get(CacheType.STARTPAGE.name());
        if (cached == null) {
            cached = CacheClientFactory.createStartpageClient();
            clients.put(CacheType.STARTPAGE.name(), cached);
        }
        return cached;
    }
}
