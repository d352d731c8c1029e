package com.gardaria.android.api.json;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;
import e.d.b.q;
import e.d.b.u;

public class JsonUtils {
    /**
     * One parser instance is shared by all calls.
     */
    static q parser = new q();

    public static l_2 parseJson(Object content) {
        l_2 result = null;
        // content must be a String or null; any other type throws ClassCastException here.
        String aContent = (String) content;

        // Null or empty input and malformed JSON both give null, with only a log entry.
        if (aContent != null && !aContent.isEmpty()) {
            try {
                result = parser.a(aContent);
            } catch (u ex) {
                TrackingLogger.logMessage(Log.ERROR, "Parser", "Exception while parsing Json Element: " + content.toString());
                TrackingLogger.reportException(ex);
            }
        } else {
            result = null;
            TrackingLogger.logMessage(Log.WARN, JsonUtils.class.getSimpleName(), "Got empty response instead of json");
        }
        return result;
    }

    /**
     * Get the current maxResult indicator
     *
     * @throws MissingKeyException if the element has no maxResult key
     */
    public static int getMaxResult(l_2 jsonElement) throws MissingKeyException {
        o oRootJsonObject = jsonElement.e();
        if (!oRootJsonObject.e("maxResult")) {
            throw new MissingKeyException("Missing key: maxResult in the current JSON element: " + jsonElement.toString());
        }
        return oRootJsonObject.a("maxResult").c();
    }

    /**
     * Extract the data array if there is one
     */
    public static i_2 extractDataArray(l_2 el) {
        // Uses the "data" array when present, otherwise the root itself. An IllegalStateException
        // during extraction is logged and yields null.
        i_2 arr = null;
        try {
            if (el != null) {
                o oel = el.e();
                if (oel.e("data")) {
                    arr = oel.b("data");
                } else {
                    arr = oel.d();
                }
            }
        } catch (java.lang.IllegalStateException ex) {
            TrackingLogger.logMessage(Log.WARN, JsonUtils.class.getSimpleName(), "no valid json probably empty/canceled response: " + el.toString());
            TrackingLogger.reportException(ex);
            arr = null;
        }
        return arr;
    }
}
