/*
 * Sends one Piwik event, with an empty label, when the technical fault popup is shown.
 */
package com.gardaria.android.analytics;

public class TechnicalFaultEvents {

    public static void logTechnicalFaultPopup() {
        PiwikTracker.trackSimpleEvent("Technische Störung", "Popup shown");
    }
}
