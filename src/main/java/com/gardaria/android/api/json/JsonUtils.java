/*
 * Shared JSON helpers for the parsers. parseJson turns a response string into a Gson tree, and
 * extractDataArray finds the item list whether it sits under a data key or is the root itself.
 * getMaxResult reads the maxResult count. Parse failures are logged through TrackingLogger instead
 * of being thrown, except for a missing maxResult.
 */
package com.gardaria.android.api.json;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
    /**
     * One JsonParser is kept for the class and shared by every parseJson call.
     */
    static JsonParser parser = new JsonParser();

    public static JsonElement parseJson(Object content) {
        JsonElement result = null;
        // content must be a String or null; any other type fails this cast.
        String aContent = (String) content;

        // A null or empty string gives null with a warning, and malformed JSON gives null after
        // the error is logged and reported, so callers must handle a null result.
        if (aContent != null && !aContent.isEmpty()) {
            try {
                result = parser.parse(aContent);
            } catch (JsonSyntaxException ex) {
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
    public static int getMaxResult(JsonElement jsonElement) throws MissingKeyException {
        JsonObject oRootJsonObject = jsonElement.getAsJsonObject();
        // getAsJsonObject throws if the element is not an object, before the key check is reached.
        if (!oRootJsonObject.has("maxResult")) {
            throw new MissingKeyException("Missing key: maxResult in the current JSON element: " + jsonElement.toString());
        }
        return oRootJsonObject.get("maxResult").getAsInt();
    }

    /**
     * Extract the data array if there is one
     */
    public static JsonArray extractDataArray(JsonElement el) {
        JsonArray arr = null;
        try {
            if (el != null) {
                // An object with a data key yields that key's array, and an object without one
                // yields null. A root array is returned as is, and a null element also gives null.
                JsonObject oel = el.isJsonObject() ? el.getAsJsonObject() : null;
                if (oel != null && oel.has("data")) {
                    arr = oel.getAsJsonArray("data");
                } else {
                    arr = el.isJsonArray() ? el.getAsJsonArray() : null;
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
