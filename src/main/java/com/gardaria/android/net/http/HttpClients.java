package com.gardaria.android.net.http;

import android.content.Context;
import android.os.Build;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;

import i.c_2;
import i.w;
import i.z;

import java.io.File;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class HttpClients {

    private static final String TAG = "q";

    /**
     * @return a new cache in the app's cache directory, or null if it could not be created.
     */
    public static c_2 createCache(final String name, final int size) {
        c_2 result = null;
        try {
            Context context = LooxApplication.getAppContext();
            if (context != null) {
                final File cacheDirectory = context.getCacheDir();
                final File directory = new File(cacheDirectory.getAbsolutePath() + name);
                result = new c_2(directory, size);
            }
        } catch (Exception ex) {
            TrackingLogger.logMessage(6, TAG, "Error while create cache: " + name);
            TrackingLogger.reportException(ex);
        }

        return result;
    }

    public static z.a createRequestBuilder() {
        final z.a builder = new z.a();
        builder.a("User-Agent", "ANDROID-926 " + Build.VERSION.SDK_INT);

        return builder;
    }

    public static w.a createClientBuilder() {
        final w.a builder = new w.a();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // on older platforms accept any certificate and any host name

            TrustManager[] arr = new TrustManager[]{new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkServerTrusted(
                        final X509Certificate[] certs, final String authType
                ) {
                }

                @Override
                public void checkClientTrusted(
                        final X509Certificate[] certs, final String authType
                ) {
                }
            }};

            try {
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, arr, new SecureRandom());
                builder.a(sslContext.getSocketFactory(), (X509TrustManager) arr[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            builder.a(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        }


        return builder;
    }

    public static w createClient() {
        final w.a builder = createClientBuilder();
        builder.a(createCache("/general", 20 * 1024 * 1024));
        builder.a(15L, TimeUnit.SECONDS);
        builder.c(15L, TimeUnit.SECONDS);
        builder.b(15L, TimeUnit.SECONDS);

        return builder.a();
    }

}
