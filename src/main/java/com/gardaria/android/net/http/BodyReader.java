/*
 * Reads an OkHttp response body into a string and closes the body through try-with-resources. A
 * missing body or any read failure is logged as a warning and gives null instead of an exception.
 */
package com.gardaria.android.net.http;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BodyReader {

    private static final String TAG = "p";

    public static String readBody(final Response response) {
        String body = null;
        try (final ResponseBody responseBody = response.body()) {
            if (responseBody == null) {
                throw new Exception("Failed to get response body. Returned body is null.");
            } else {
                body = responseBody.string();
            }
        } catch (Exception e) {
            // Falls back to the exception's class name when the exception carries no message.
            final String errorMessage = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            TrackingLogger.logMessage(Log.WARN, TAG, "Failed to get json body: " + errorMessage);
        }
        return body;
    }

}
