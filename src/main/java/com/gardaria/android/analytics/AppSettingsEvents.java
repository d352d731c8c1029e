/*
 * Sends one Piwik event under category AppSettings when a setting changes, with action and name
 * taken as translated strings for the setting and the chosen option.
 */
package com.gardaria.android.analytics;

import com.gardaria.android.settings.element.AppSettingItem;
import com.gardaria.android.settings.model.AppSettingOptionEnum;
import com.gardaria.android.util.TranslationUtil;

public class AppSettingsEvents {

    /**
     * Category:    AppSettings
     * Action:      Übersetzung von getTrackingActionStringIdentifier() der Einstellung
     * Name:        Übersetzung von getTrackingLabelStringIdentifier() der gewählten Option
     */
    public static void logSettingChanged(AppSettingItem settingItem, AppSettingOptionEnum value) {

        // The action text comes from the setting behind the item and the name from the selected
        // option, both resolved through TranslationUtil, so the sent text follows the string
        // resources.
        String actionString = TranslationUtil.getString(settingItem.getSetting().getTrackingActionStringIdentifier());
        String nameString = TranslationUtil.getString(value.getTrackingLabelStringIdentifier());

        PiwikTracker.trackEvent("AppSettings", actionString, nameString);
    }

}
