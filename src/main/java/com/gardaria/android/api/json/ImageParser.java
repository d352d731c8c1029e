/*
 * Maps an API image object to an Image, reading its id, caption, link and file name, and a
 * creation date parsed with SimpleDateFormat. Every key is optional.
 */
package com.gardaria.android.api.json;

import android.annotation.SuppressLint;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Image;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageParser {

    @SuppressLint("SimpleDateFormat")
    public static Image parseImage(JsonElement el) {
        JsonObject oel = el.getAsJsonObject();

        Image img = new Image();

        if (oel.has("id")) {
            img.setApiId(oel.get("id").getAsInt());
        }

        if (oel.has("caption")) {
            img.setCaption(oel.get("caption").getAsString());
        }

        if (oel.has("image_link")) {
            String link = oel.get("image_link").getAsString();

            // Backslashes are stripped from the stored link, while the file name is cut after the
            // last slash of the raw link. So "a\/b\/c.jpg" gives the link "a/b/c.jpg" and the name
            // "c.jpg", and a link with no slash becomes its own name.
            img.setImageLink(link.replace("\\", ""));
            img.setImageName(link.substring(link.lastIndexOf("/") + 1));
        }

        if (oel.has("creation_date")) {
            String creationDate = oel.get("creation_date").getAsString();

            Date creationDateAsDate = null;
            // A new formatter is made on each call, since SimpleDateFormat instances are not
            // thread-safe. An unparseable date is logged and reported, and the creation date is
            // then set to null.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'SSSS");
            try {
                creationDateAsDate = df.parse(creationDate);
            } catch (ParseException e) {
                TrackingLogger.logMessage(Log.ERROR, "ImageJSONParser", "Error while parsing the creation date of an image.");
                TrackingLogger.reportException(e);
            }
            img.setCreationDate(creationDateAsDate);
        }
        return img;
    }
}
