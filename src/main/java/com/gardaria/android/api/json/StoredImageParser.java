/*
 * Maps an API image object to a StoredImage, reading only the id, link and creation date; unlike
 * ImageParser, it sets no caption or image name.
 */
package com.gardaria.android.api.json;

import android.annotation.SuppressLint;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.StoredImage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StoredImageParser {

    @SuppressLint("SimpleDateFormat")
    public static StoredImage parseStoredImage(JsonElement el) {
        JsonObject oel = el.getAsJsonObject();
        StoredImage img = new StoredImage();

        if (oel.has("id")) {
            img.setApiId(oel.get("id").getAsInt());
        }

        if (oel.has("image_link")) {
            // Backslashes are removed from the link, so "a\/b.jpg" becomes "a/b.jpg".
            img.setImageLink(oel.get("image_link").getAsString().replace("\\", ""));
        }

        if (oel.has("creation_date")) {
            String creationDate = oel.get("creation_date").getAsString();

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'SSSS");

            // Any exception while parsing the date is logged and reported, and the creation date
            // is then left unset rather than set to null.
            try {
                Date creationDateAsDate = df.parse(creationDate);
                img.setCreationDate(creationDateAsDate);
            } catch (Exception ex) {
                TrackingLogger.logMessage(Log.ERROR, "ImageJSONParser", "Error while parsing the creation date of an image.");
                TrackingLogger.reportException(ex);
            }
        }
        return img;
    }
}
