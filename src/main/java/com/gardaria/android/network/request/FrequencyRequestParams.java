/*
 * Puts the client type, app version, API level and an optional ping flag into a query opened in
 * the path suffix, and leaves the query string empty; with ping false the suffix is
 * ?client=droid&client_version=<version>&api_level=1.0.
 */
package com.gardaria.android.network.request;

import com.gardaria.android.util.AppUtil;

public class FrequencyRequestParams implements RequestParams {


    private boolean ping;

    public FrequencyRequestParams(boolean ping) {
        this.ping = ping;
    }

    @Override
    public String getPathSuffix() {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        builder.append("client=droid");
        builder.append("&client_version=").append(AppUtil.getAppVersionName());
        builder.append("&api_level=1.0");
        if (ping)
            builder.append("&ping=1");

        return builder.toString();
    }

    @Override
    public String getQueryString() {
        return "";
    }
}
