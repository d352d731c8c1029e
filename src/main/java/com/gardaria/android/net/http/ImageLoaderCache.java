package com.gardaria.android.net.http;

import e.f.b.t;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ImageLoaderCache {

    private static Map<String, t> loaders = Collections.synchronizedMap(new ConcurrentHashMap<>());

    /**
     * Keeps a single loader under the fixed key "type_general", built on the first call and shared
     * by all callers.
     */
    public static t getImageLoader() {
        String cacheId = "type_general";
        t cached = loaders.get(cacheId);
        if (cached == null) {
            cached = ImageLoaderFactory.createImageLoader();
            loaders.put(cacheId, cached);
        }
        return cached;
    }
}
