/*
 * Wraps one static Piwik tracker for screen views and events. initialize creates it once and syncs
 * the enabled flag from the Analytics setting. updateTrackingEnabled must be called again whenever
 * that setting changes, because trackScreen and trackEvent read only the cached flag. Each hit is
 * built from createTrackHelper, so it carries the device brand and model, and every call, sent or
 * not, also goes to TrackingLogger.logEvent.
 */
package com.gardaria.android.analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;

public class PiwikTracker {

    private static final String logTag = "w";
    /**
     * Null until initialize runs; the null check there makes repeated calls keep the first
     * instance.
     */
    private static k.d.a.e_2 tracker;
    private static boolean trackingEnabled;

    public static void initialize(Context context) {
        if (tracker == null) {
            tracker = k.d.a.b.a(context).a(k.d.a.f_2.a("https://usage.app.example", 2));
            tracker.a("https://m-api.app.example/api");
            tracker.a(20L);
            updateTrackingEnabled();
        }
    }

    public static k.d.a.e_2 getTracker() {
        return tracker;
    }

    public static void updateTrackingEnabled() {
        // Caches whether the Analytics option is ON, defaulting to OFF, and passes the inverse to
        // the tracker: ON passes false, OFF passes true. With no tracker yet only the cached flag
        // changes.
        boolean enabled = trackingEnabled = new AppSettingBusiness().getSetting(AppSettingEnum.Analytics, AppSettingOptionEnum.OFF)
                .equals(AppSettingOptionEnum.ON);
        k.d.a.e_2 currentTracker = PiwikTracker.tracker;
        if (currentTracker != null) {
            currentTracker.a(!enabled);
        }
    }

    // custom dimension 1 carries the device brand and model
    private static org.piwik.sdk.extra.c_2 createTrackHelper() {
        org.piwik.sdk.extra.c_2.c_3 trackHelper = org.piwik.sdk.extra.c_2.a().a(1, Build.BRAND + " " + Build.MODEL);
        // Dimension 2 is set to the same fixed string on every hit.
        trackHelper.a(2, "6.2.1");
        return trackHelper;
    }

    public static void trackScreen(String screen) {
        // Sends only while the cached flag is on; the debug log and TrackingLogger.logEvent record
        // the screen in either case.
        if (trackingEnabled) {
            TrackingLogger.logMessage(Log.DEBUG, logTag, ">> Tracking.trackScreen(screen=" + screen + ")");
            org.piwik.sdk.extra.c_2.e_2 screenTrack = createTrackHelper().a(screen);
            screenTrack.a(screen);
            screenTrack.a(tracker);
        } else {
            TrackingLogger.logMessage(Log.DEBUG, logTag, ">> TRACKING DISABLED! SCREEN WAS NOT TRACKED! (screen=" + screen + ")");
        }
        TrackingLogger.logEvent("Screen: " + screen);
    }

    public static void trackEvent(String category, String action, String label, int customDimensionNum, String customDimensionValue) {
        if (trackingEnabled) {
            TrackingLogger.logMessage(Log.DEBUG, logTag,
                    ">> Tracking.trackEvent(category=" + category + ", action=" + action + ", label=" + label
                    + ", customDimensionNum=" + customDimensionNum + ", customDimensionValue=" + customDimensionValue + ")");
            // An extra dimension is added only when the number is not -1 and the value is not
            // null, which are the defaults the short overloads pass. Both branches then set the
            // label and a null value before sending to the tracker.
            if (customDimensionNum != -1 && customDimensionValue != null) {
                org.piwik.sdk.extra.c_2.d_2 event = createTrackHelper().a(customDimensionNum, customDimensionValue).a(category, action);
                event.a(label);
                event.a((Float) null);
                event.a(tracker);
            } else {
                org.piwik.sdk.extra.c_2.d_2 event = createTrackHelper().a(category, action);
                event.a(label);
                event.a((Float) null);
                event.a(tracker);
            }
        } else {
            TrackingLogger.logMessage(Log.DEBUG, logTag,
                    ">> TRACKING DISABLED! EVENT WAS NOT TRACKED! (category=" + category + ", action=" + action + ", label=" + label
                    + ", customDimensionNum=" + customDimensionNum + ", customDimensionValue=" + customDimensionValue + ")");
        }
        TrackingLogger.logEvent("Event: category=" + category + ", action=" + action + ", label=" + label);
    }

    public static void trackEvent(String category, String action, String label) {
        // Passes -1 and null, so no extra dimension is added.
        trackEvent(category, action, label, -1, null);
    }

    public static void trackSimpleEvent(String category, String action) {
        // Sends an empty label, e.g. trackSimpleEvent("Plans", "Open") tracks label "".
        trackEvent(category, action, "", -1, null);
    }

    public static void noop() {}
}
