/*
 * Sends plan archive actions as Piwik events in category PlanArchive.
 */
package com.gardaria.android.analytics;

/**
 * Tracking for actions on plan archive
 */

public class PlanArchiveEvents {

    public static String savePlanEvent = "SavePlan";
    public static String sideBarEvent = "SideBar";
    public static String deleteByIconEvent = "DeletePlanByIcon";
    public static String deleteBySwipeEvent = "DeletePlanBySwipe";

    public static final String PLAN_ARCHIVE_CATEGORY = "PlanArchive";

    /**
     * Callers pass one of the name fields above as eventName; additionalInformation becomes the
     * event label unchanged.
     */
    public static void logPlanArchiveEvent(String eventName, String additionalInformation) {

        PiwikTracker.trackEvent(PLAN_ARCHIVE_CATEGORY, eventName, additionalInformation);
    }
}
