/*
 * Static helpers for app-wide tasks. They read the installed version code and name from the
 * PackageManager, open the store listing, and sort network exceptions into expected ones logged at
 * INFO and others reported as errors. A default id and an enum of HTTP methods are kept here too.
 * Each helper takes its Context from the application or the current activity, never from an
 * instance.
 */
package com.gardaria.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public abstract class AppUtil extends Context {

    public static String getAppVersionCode() {
        final Context context = LooxApplication.getAppContext();
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();
        String packageVersion = null;
        // Reads this app's package info with no extra flags. If the lookup throws
        // NameNotFoundException, the method logs and reports it and returns "n.a." instead of
        // null.
        try {
            // versionCode is an int, so String.valueOf turns, for example, 42 into "42".
            packageVersion = String.valueOf(packageManager.getPackageInfo(packageName, 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
            packageVersion = "n.a.";
            TrackingLogger.logMessage(Log.ERROR, "UrlUtil", "Error while extracting the app version code");
            TrackingLogger.reportException(e);
        }

        return packageVersion;
    }

    public static String getAppVersionName() {
        final Context context = LooxApplication.getAppContext();
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();
        String packageVersion = null;
        try {
            // Same lookup as getAppVersionCode, but returns versionName as stored, with the same
            // "n.a." fallback.
            packageVersion = packageManager.getPackageInfo(packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            packageVersion = "n.a.";
            TrackingLogger.logMessage(Log.ERROR, "UrlUtil", "Error while extracting the app version name");
            TrackingLogger.reportException(e);
        }
        return packageVersion;
    }

    public static void openPlayStore() {
        final Context context = LooxApplication.getAppContext();
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.gardaria.android"));
        final PackageManager manager = context.getPackageManager();
        // Lists every activity that can handle the market URI. Only the one from the
        // com.android.vending package is used, pinned by component so the system shows no chooser.
        final List<ResolveInfo> infos = manager.queryIntentActivities(marketIntent, 0);
        boolean availableApps = false;
        for (ResolveInfo info : infos) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                availableApps = true;
                final ActivityInfo activity = info.activityInfo;
                final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // These two flags start the store in its own task rather than on top of this app's
                // back stack.
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                marketIntent.setComponent(name);
                AppContextHolder.getActivity().startActivity(marketIntent);
                break;
            }
        }
        // When no handler belongs to that package, including when there are no handlers at all,
        // the https listing URL is opened instead, built from the runtime package name.
        if (!availableApps) {
            final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            AppContextHolder.getActivity().startActivity(webIntent);
        }
    }

    /**
     * The exception must not be null, since the message checks below call e.getMessage(). Expected
     * network failures are logged at INFO with a short category; anything else is logged at ERROR
     * and reported.
     */
    public static void logNetworkError(String TAG, Exception e) {
        if (e instanceof SocketTimeoutException) {
            TrackingLogger.logMessage(Log.INFO, TAG, e.getMessage());
            TrackingLogger.logInfo("Socket timeout");
        }
        else if (e instanceof SSLHandshakeException) {
            TrackingLogger.logMessage(Log.INFO, TAG, e.getMessage());
            TrackingLogger.logInfo("SSL handshake aborted");
        }
        else if (e instanceof SSLException) {
            TrackingLogger.logMessage(Log.INFO, TAG, e.getMessage());
            TrackingLogger.logInfo("SSL exception");
        }
        else if (e instanceof UnknownHostException) {
            TrackingLogger.logMessage(Log.INFO, TAG, e.getMessage());
            TrackingLogger.logInfo("Unknown host exception");
        }
        else if (e instanceof ConnectException) {
            TrackingLogger.logMessage(Log.INFO, TAG, e.getMessage());
            TrackingLogger.logInfo("Connection exception");
        }
        else if (e instanceof SocketException) {
            TrackingLogger.logMessage(Log.INFO, TAG, e.getMessage());
            TrackingLogger.logInfo("Socket exception");
        }
        else if (e.getMessage() != null && e.getMessage().startsWith("unexpected end of stream on Connection")) {
            TrackingLogger.logMessage(Log.INFO, TAG, e.getMessage());
            TrackingLogger.logInfo("IO exception");
        }
        else if ("Local cache exceeded".equals(e.getMessage())) {
            TrackingLogger.logMessage(Log.INFO, TAG, e.getMessage());
            TrackingLogger.logInfo("Local cache exceeded");
        }

        else {
            TrackingLogger.logMessage(Log.ERROR, TAG, "Something else failed");
            TrackingLogger.reportException(e);
        }
    }

    public static String getDefaultId() {
        return "0";
    }

    public enum HttpMethod {
        GET,
        HEAD,
        POST,
        PUT,
        PATCH,
        DELETE,
        OPTIONS,
        TRACE,
    }
}
