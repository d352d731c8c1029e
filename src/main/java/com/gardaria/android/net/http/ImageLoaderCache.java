/*
 * Keeps a single Picasso instance under the fixed key "type_general". It is built on first use
 * through ImageLoaderFactory, and the same object is returned afterwards.
 */
package com.gardaria.android.net.http;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ImageLoaderCache {

    private static Map<String, Picasso> loaders = Collections.synchronizedMap(new ConcurrentHashMap<>());

    public static Picasso getImageLoader() {
        String cacheId = "type_general";
        Picasso cached = loaders.get(cacheId);
        if (cached == null) {
            cached = ImageLoaderFactory.createImageLoader();
            loaders.put(cacheId, cached);
        }
        return cached;
    }
}
