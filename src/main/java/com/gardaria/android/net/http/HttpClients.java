/*
 * Builds the app's OkHttp setup in three steps. A request builder stamps every request with a
 * User-Agent that carries the platform SDK level. A client builder, on platforms below Lollipop,
 * installs an explicit TLS socket factory whose certificate and host name checks go to the
 * platform defaults. createClient is the usual entry point: it calls createClientBuilder, then
 * adds a cache from createCache and 15-second timeouts. Cache creation needs the application
 * context and yields null when that is unavailable.
 */
package com.gardaria.android.net.http;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class HttpClients {

    private static final String TAG = "q";

    /**
     * @return a new cache in the app's cache directory, or null if it could not be created.
     */
    public static Cache createCache(final String name, final int size) {
        Cache result = null;
        try {
            Context context = LooxApplication.getAppContext();
            if (context != null) {
                final File cacheDirectory = context.getCacheDir();
                // The name is appended directly to the absolute path, so it must begin with a
                // separator; for example, a cache directory ending in cache plus "/general" gives
                // cache/general.
                final File directory = new File(cacheDirectory.getAbsolutePath() + name);
                result = new Cache(directory, size);
            }
        } catch (Exception ex) {
            TrackingLogger.logMessage(Log.ERROR, TAG, "Error while create cache: " + name);
            TrackingLogger.reportException(ex);
        }

        return result;
    }

    public static Request.Builder createRequestBuilder() {
        final Request.Builder builder = new Request.Builder();
        builder.addHeader("User-Agent", "ANDROID-926 " + Build.VERSION.SDK_INT);

        return builder;
    }

    public static OkHttpClient.Builder createClientBuilder() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // On Lollipop and later the builder keeps OkHttp's own TLS defaults untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // on older platforms check certificates and host names with the platform defaults

            final X509TrustManager platformTrust;
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore initialises the factory with the platform's default trusted
                // certificates. The first manager is then cast to X509TrustManager, and any
                // failure here surfaces as a RuntimeException from this builder method.
                tmf.init((KeyStore) null);
                platformTrust = (X509TrustManager) tmf.getTrustManagers()[0];
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            // The wrapper forwards every check to the platform trust manager, so it accepts
            // exactly what the platform accepts.
            TrustManager[] arr = new TrustManager[]{new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return platformTrust.getAcceptedIssuers();
                }

                @Override
                public void checkServerTrusted(
                        final X509Certificate[] certs, final String authType
                ) throws CertificateException {
                    platformTrust.checkServerTrusted(certs, authType);
                }

                @Override
                public void checkClientTrusted(
                        final X509Certificate[] certs, final String authType
                ) throws CertificateException {
                    platformTrust.checkClientTrusted(certs, authType);
                }
            }};

            try {
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, arr, new SecureRandom());
                // The sslSocketFactory overload used here also takes the trust manager; arr[0] is
                // the wrapper built above.
                builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) arr[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
        }


        return builder;
    }

    public static OkHttpClient createClient() {
        final OkHttpClient.Builder builder = createClientBuilder();
        // 20 * 1024 * 1024 is 20,971,520 bytes; if createCache returned null, the client is built
        // without a cache.
        builder.cache(createCache("/general", 20 * 1024 * 1024));
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);

        return builder.build();
    }

}
