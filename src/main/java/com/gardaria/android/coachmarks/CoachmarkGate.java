package com.gardaria.android.coachmarks;

import com.gardaria.android.BuildConfig;
import com.gardaria.android.settings2.SettingsPrefs;

public class CoachmarkGate {

    public CoachmarkGate() {
    }

    /**
     * check if coachmark has been shown earlier
     *
     * @param screenName
     * @return true if the coachmark is blocked for this screen
     */
    private boolean isBlocked(String screenName) {
        return SettingsPrefs.getBoolean(screenName);
    }

    /**
     * checks if this this coachmark is enabled
     */
    public boolean isEnabledFor(String screenName) {
        // The global switch wins over debug. Debug forces display only in debug builds, and
        // otherwise the stored flag decides.
        if (!CoachmarkConfig.enabled) {
            return false; //coachmarks disabled globally
        } else if (CoachmarkConfig.debug && BuildConfig.DEBUG) {
            return true; //always shown in debug mode
        } else {
            return !isBlocked(screenName); //unless coachmark was shown previously
        }
    }

    /**
     * Stores whether the coachmark of the associated screen is blocked.
     *
     * @param screenName Name of the screen of the issuer
     */
    public void setEnabledFor(String screenName, boolean enabled) {
        // The flag is stored with the screen name itself as key, so screen names must be unique
        // among preference keys.
        SettingsPrefs.setBoolean(screenName, enabled);
    }

}
