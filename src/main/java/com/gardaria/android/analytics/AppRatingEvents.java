package com.gardaria.android.analytics;

import com.gardaria.android.rating.BehaviorEvent;

import java.util.List;

public class AppRatingEvents {

    private static String joinEventNames(List<BehaviorEvent> events) {
        String nameList = "";
        boolean first = true;
        for (BehaviorEvent event : events) {
            if (first) {
                nameList += "\"" + event.describe() + "\"";
                first = false;
            } else {
                nameList += ", \"" + event.describe() + "\"";
            }
        }
        return nameList;
    }

    /**
     * Category =   "AppRatingDialog"
     * Action =     "Later"
     * Name =       "@Events: " followed by the quoted event names
     */
    public static void logRatingLater(List<BehaviorEvent> events) {
        PiwikTracker.trackEvent("AppRatingDialog", "Later",
                "@Events: " + joinEventNames(events));
    }

    /**
     * Category =   "AppRatingDialog"
     * Action =     "No"
     * Name =       "@Events: " followed by the quoted event names
     */
    public static void logRatingDeclined(List<BehaviorEvent> events) {
        PiwikTracker.trackEvent("AppRatingDialog", "No",
                "@Events: " + joinEventNames(events));
    }

    /**
     * Category =   "AppRatingDialog"
     * Action =     "Rate"
     * Name =       "@Events: " followed by the quoted event names
     */
    public static void logRatingAccepted(List<BehaviorEvent> events) {
        PiwikTracker.trackEvent("AppRatingDialog", "Rate",
                "@Events: " + joinEventNames(events));
    }

}
