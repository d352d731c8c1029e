package com.gardaria.android.net.http;

import android.content.Context;

import com.gardaria.android.BuildConfig;
import com.gardaria.android.LooxApplication;

import e.e.a.a;
import e.f.b.t;

public final class ImageLoaderFactory {

    public static t createImageLoader() {

        Context               context = LooxApplication.getAppContext();
        t.b builder = new t.b(context);
        // Image requests go through the shared general HTTP client and use its configuration.
        builder.a(new a(ClientCache.getGeneralClient()));
        t loader = builder.a();

        // Turn on debug mode
        if (BuildConfig.DEBUG) {
            loader.a(true);
            loader.b(true);
        }

        return loader;
    }
}
