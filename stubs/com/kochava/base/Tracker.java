// Stand-in for the Kochava tracker SDK: records locally, sends nothing.
package com.kochava.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Attribution tracker. Configured, it keeps a device id in the app's preferences and logs the
 * events it is given; nothing is sent. Without a server to ask, consent is never required.
 */
public final class Tracker {

    private static final String TAG = "AttributionTracker";
    private static final String PREFS = "attribution_tracker";
    private static final String KEY_DEVICE_ID = "device_id";

    private static Configuration configuration;
    private static String deviceId;
    private static boolean consentGranted;
    private static int logLevel = Log.WARN;

    private Tracker() {
    }

    /**
     * Whether the user must consent before tracking; decided by the tracker's server, which the
     * stand-in has not, so never.
     */
    public static boolean isConsentRequired() {
        return false;
    }

    public static synchronized boolean isConfigured() {
        return configuration != null;
    }

    public static synchronized void setConsentGranted(boolean granted) {
        consentGranted = granted;
    }

    /**
     * Starts the tracker; a second call while configured is ignored.
     */
    public static synchronized void configure(Configuration config) {
        if (configuration != null) {
            return;
        }
        configuration = config;
        logLevel = config.logLevel;
        SharedPreferences prefs = config.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        log(Log.INFO, "configured for app " + config.appGuid + ", device " + deviceId);
    }

    /**
     * Stops the tracker; with deleteData the stored device id is removed as well.
     */
    public static synchronized void unConfigure(boolean deleteData) {
        if (configuration == null) {
            return;
        }
        if (deleteData) {
            configuration.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        }
        configuration = null;
        deviceId = null;
        log(Log.INFO, "unconfigured");
    }

    /**
     * Records an event (logged only); dropped while not configured.
     */
    public static synchronized void sendEvent(String name, String data) {
        if (configuration == null) {
            return;
        }
        log(Log.DEBUG, "event recorded (not sent): " + name + " = " + data + ", consent " + consentGranted);
    }

    /**
     * The device id, or "" while not configured.
     */
    public static synchronized String getDeviceId() {
        return deviceId != null ? deviceId : "";
    }

    private static void log(int priority, String message) {
        if (priority >= logLevel) {
            Log.println(priority, TAG, message);
        }
    }

    /**
     * Settings to configure the tracker with.
     */
    public static final class Configuration {

        private final Context context;
        private String appGuid;
        private int logLevel = Log.WARN;

        public Configuration(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
