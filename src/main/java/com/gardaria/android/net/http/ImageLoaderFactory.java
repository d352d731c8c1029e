/*
 * Builds the app's Picasso image loader on the application context and downloads images through
 * the shared general OkHttp client from ClientCache. Debug builds also turn on Picasso's on-image
 * source indicators and its logging.
 */
package com.gardaria.android.net.http;

import android.content.Context;

import com.gardaria.android.BuildConfig;
import com.gardaria.android.LooxApplication;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public final class ImageLoaderFactory {

    public static Picasso createImageLoader() {

        Context               context = LooxApplication.getAppContext();
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new OkHttp3Downloader(ClientCache.getGeneralClient()));
        Picasso loader = builder.build();

        // Turn on debug mode
        if (BuildConfig.DEBUG) {
            loader.setIndicatorsEnabled(true);
            loader.setLoggingEnabled(true);
        }

        return loader;
    }
}
