package com.gardaria.android.api.json;

import android.annotation.SuppressLint;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Image;

import e.d.b.l_2;
import e.d.b.o;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageParser {

    @SuppressLint("SimpleDateFormat")
    public static Image parseImage(l_2 el) {
        o oel = el.e();

        Image img = new Image();

        if (oel.e("id")) {
            img.setApiId(oel.a("id").c());
        }

        if (oel.e("caption")) {
            img.setCaption(oel.a("caption").g());
        }

        if (oel.e("image_link")) {
            String link = oel.a("image_link").g();

            // Backslashes are stripped from the stored link, but the name is cut from the raw
            // link, e.g. "img\/x.jpg" gives link "img/x.jpg" and name "x.jpg".
            img.setImageLink(link.replace("\\", ""));
            img.setImageName(link.substring(link.lastIndexOf("/") + 1));
        }

        if (oel.e("creation_date")) {
            String creationDate = oel.a("creation_date").g();

            Date creationDateAsDate = null;
            // New formatter per call since SimpleDateFormat is not thread-safe. The four digits
            // after the literal '+' are read as milliseconds.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'SSSS");
            try {
                creationDateAsDate = df.parse(creationDate);
            } catch (ParseException e) {
                TrackingLogger.logMessage(Log.ERROR, "ImageJSONParser", "Error while parsing the creation date of an image.");
                TrackingLogger.reportException(e);
            }
            // Also runs after a parse failure, setting a null date.
            img.setCreationDate(creationDateAsDate);
        }
        return img;
    }
}
