/*
 * Keeps the Kochava SDK in step with the user's Analytics setting. initialize stores a weak
 * context reference and calls updateConsent, which grants or withdraws consent and then configures
 * or unconfigures the SDK. Later calls to updateConsent, after the setting changes, reuse that
 * stored context. sendEvent, and with it the first-start event, only sends while the SDK is
 * configured.
 */
package com.gardaria.android.analytics;

import android.content.Context;
import android.util.Log;

import com.kochava.base.Tracker;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;

import java.lang.ref.WeakReference;

public class KochavaTracker {

    /**
     * Weak, so a stored Activity is not kept alive; once it is collected, updateConsent skips
     * configuring.
     */
    private static WeakReference<Context> contextRef;
    private static final String logTag = "s";

    public static void initialize(Context context) {
        contextRef = new WeakReference<>(context);
        if(Tracker.isConsentRequired()) {
            TrackingLogger.logMessage(Log.DEBUG, logTag, "Kochava consent required");
        }

        updateConsent();
    }

    public static boolean isConfigured() {
        return Tracker.isConfigured();
    }

    public static void updateConsent() {
        AppSettingBusiness appSettingBusiness = new AppSettingBusiness();
        // A missing setting defaults to OFF, so analytics counts as enabled only when the stored
        // option is ON.
        AppSettingOptionEnum appSettingOptionOn = appSettingBusiness.getSetting(AppSettingEnum.Analytics, AppSettingOptionEnum.OFF);
        boolean analyticsEnabled = appSettingOptionOn.equals(AppSettingOptionEnum.ON);

        // Consent is passed on every call, before any configure or unconfigure step.
        Tracker.setConsentGranted(analyticsEnabled);

        if(analyticsEnabled && !Tracker.isConfigured()) {
            // Without a live context the SDK stays unconfigured, and the sendEvent call below then
            // sends nothing.
            if(contextRef != null && (contextRef.get() != null)) {
                Tracker.configure(new Tracker.Configuration(contextRef.get())
                        .setAppGuid("YOUR_KOCHAVA_APP_GUID")
                        .setLogLevel(Log.DEBUG));
            }

            // A stored zero means no first start has been recorded; the current time is saved
            // afterwards, so this block runs once per stored preferences.
            if (SettingsPrefs.getLong("triggered_first_app_start") == 0) {
                KochavaTracker.sendEvent("Start app first time", "1");
                SettingsPrefs.setLong("triggered_first_app_start", System.currentTimeMillis());
            }

        } else if(!analyticsEnabled && Tracker.isConfigured()) {
            // Reached only when analytics is off while the SDK is still configured; the other
            // combinations need no change.
            Tracker.unConfigure(true);

        }
    }

    /**
     * Sends an event to Kochava.
     *
     * @param name          The name or category of the event.
     * @param data          The data/associated value for the event.
     */
    public static void sendEvent(String name, String data) {
        if(Tracker.isConfigured()) {
            Tracker.sendEvent(name, data);
        }
    }

    public static String getDeviceId() {
        return Tracker.getDeviceId();
    }
}
