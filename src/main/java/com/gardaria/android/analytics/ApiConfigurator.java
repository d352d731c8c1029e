/*
 * Attaches app and active-plan details as extras on the Sentry context, so later error reports
 * carry them, and writes a resume line to the tracking log. configureApi sets fixed API extras and
 * a development or release state taken from BuildConfig. setActivePlanKey overwrites the single
 * ActivePlan extra on each call. Both timestamping methods share the static isoDateFormat.
 */
package com.gardaria.android.analytics;

import android.util.Log;

import com.gardaria.android.BuildConfig;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;

import io.sentry.Sentry;
import io.sentry.context.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ApiConfigurator {

    /**
     * Shared by setActivePlanKey and logAppResumed; the quoted 'Z' is printed as a plain letter
     * and is not computed from any zone.
     */
    static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);

    public static void configureApi() {

        // API defaults
        Context c = Sentry.getContext();
        c.addExtra("API_ENDPOINT", "https://m-api.app.example/api");

        String appState;
        // IS_DEVELOPMENT is a Boolean, so it is unboxed here; true tags reports as development,
        // anything else as release.
        if (BuildConfig.IS_DEVELOPMENT.booleanValue()) {
            appState = "development";
        } else {
            appState = "release";
        }
        c.addExtra("APP_STATE", appState);
        c.addExtra("API_LEVEL", "1.0");

        c.addExtra("API_CACHE_ENABLED", true);
    }

    public static void setActivePlanKey(TrainingPlan activePlan) {
        Context c = Sentry.getContext();

        try {
            if (activePlan != null) {
                // Gives e.g. "id: 12 title: Push week: 3"; the week comes from a new repository
                // lookup, and any exception it throws is caught below.
                String planKeyValue = "id: " + activePlan.getApiId() + " title: " + activePlan.getTitle() + " week: " + new TrainingPlanRepository().getCurrentWeek(activePlan);

                // The creation date is a boxed millisecond count; null, zero or a negative value
                // leaves the created part off.
                if (activePlan.getCreationDate() != null && activePlan.getCreationDate() > 0) {
                    String dateString = isoDateFormat.format(new Date(activePlan.getCreationDate()));

                    planKeyValue += " created: " + dateString;
                }

                c.addExtra("ActivePlan", planKeyValue);
            } else {
                c.addExtra("ActivePlan", "no active plan");
            }
        } catch (Exception e) {
            // A failure while building the value leaves the previous ActivePlan extra in place and
            // is logged and reported instead of reaching the caller.
            TrackingLogger.logMessage(Log.ERROR, "CrashlyticsHelper", "Error while setting the keys for an active plan");
            TrackingLogger.reportException(e);
        }
    }

    public static void logAppResumed(String currentScreenName) {

        String dateString = isoDateFormat.format(new Date());

        TrackingLogger.logMessage(Log.INFO, "MainActivity", "App was resumed at " + dateString + " Fragment: " + currentScreenName);
    }

}
