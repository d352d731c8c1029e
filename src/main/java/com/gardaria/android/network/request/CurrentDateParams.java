/*
 * Sends the stored base-exercise update date as an updateDate query opened in the path suffix, and
 * leaves the query string empty.
 */
package com.gardaria.android.network.request;

import com.gardaria.android.settings2.SettingsPrefs;

public class CurrentDateParams implements RequestParams {

    // ------ Override Methods -------

    @Override
    public String getPathSuffix() {
        return "?updateDate=" + SettingsPrefs.getString("Base Exercise Last Update");
    }


    @Override
    public String getQueryString() {
        return "";
    }
}
