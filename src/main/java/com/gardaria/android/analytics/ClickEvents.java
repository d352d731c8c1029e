/*
 * Thin wrappers that send click events to PiwikTracker.trackEvent. The caller gives the screen as
 * the category, while module, feature and navigation clicks use fixed categories. Labels are
 * mostly "@Target: " plus the given name; navigationClick sends the section bare, and clickToggle
 * sends "@name: Enable" or "@name: Disable".
 */
package com.gardaria.android.analytics;

public class ClickEvents {

    public static void clickButton(String screen, String button) {
        PiwikTracker.trackEvent(screen, "ClickButton",  "@Target: " + button);
    }

    public static void click(String screen, String button){
        PiwikTracker.trackEvent(screen, "Click",  "@Target: " + button);
    }

    public static void moduleClick(String module) {
        PiwikTracker.trackEvent("DynamicStartpage", "ModuleClick", "@Target: "+module);
    }

    public static void clickToggle(String screen, String name, boolean toggle) {
        PiwikTracker.trackEvent(screen, "ClickToggle", "@" + name + ": " + (toggle ? "Enable" : "Disable"));
    }


    public static void featureClick(String feature) {
        PiwikTracker.trackEvent("DynamicStartpage", "FeatureClick", "@Target: "+ feature);
    }

    public static void navigationClick(String section) {
        PiwikTracker.trackEvent("NavigationMenu", "Click", section);
    }
}
