/*
 * Supplies the path suffix and query string appended after an endpoint.
 */
package com.gardaria.android.network.request;

public interface RequestParams {

    public String getPathSuffix();

    public String getQueryString();
}
