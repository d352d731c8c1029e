package com.gardaria.android.net.http;

import com.gardaria.android.analytics.TrackingLogger;

import i.b0;
import i.c0;

public final class BodyReader {

    private static final String TAG = "p";

    public static String readBody(final b0 response) {
        String body = null;
        try (final c0 responseBody = response.a()) {
            if (responseBody == null) {
                throw new Exception("Failed to get response body. Returned body is null.");
            } else {
                body = responseBody.e();
            }
        } catch (Exception e) {
            final String errorMessage = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            TrackingLogger.logMessage(5, TAG, "Failed to get json body: " + errorMessage);
        }
        return body;
    }

}
