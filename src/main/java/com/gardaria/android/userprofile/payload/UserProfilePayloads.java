/*
 * Maps a User to a flat JsonObject and back, and builds a SubscriptionsAndChecksum from a profile
 * JsonObject. toPayload writes the profile fields and adds the tracker device id, height and
 * password only when they apply. applyPayload reads the same keys back and resets any absent key's
 * field to a default. parseSubscriptionsAndChecksum passes the subscriptions array through
 * parseSubscriptions and then parseSubscription for each element, giving every object one shared
 * origin time. Both directions format the birthday as "yyyy-MM-dd".
 */
package com.gardaria.android.userprofile.payload;

import android.util.Log;

import com.gardaria.android.analytics.KochavaTracker;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.payment.model.SubscriptionsAndChecksum;
import com.gardaria.android.payment.subscription.SubscriptionRepository;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Converts a User to and from a JsonObject payload, and reads the subscription list and checksum out of a
 * profile JsonObject. Key names are the contract with the other side: renaming one here breaks both writing
 * and reading.
 */
public final class UserProfilePayloads {

    /**
     * Log tag given to TrackingLogger by both parse-error paths.
     */
    private static final String TAG = "a";

    public UserProfilePayloads() {
    }

    public static JsonObject toPayload(User user) {
        // Passes a null password, so the payload has no "password" key.
        return toPayload(user, null);
    }

    public static JsonObject toPayload(User user, String password) {
        JsonObject payload = new JsonObject();
        // When the tracker is not configured, the key is left out rather than sent empty.
        if (KochavaTracker.isConfigured()) {
            payload.addProperty("kochava_device_id", KochavaTracker.getDeviceId());
        }
        // A birthdate of 0 means unset and is sent as an empty string. Any other millisecond value
        // is formatted by Joda in the default time zone.
        payload.addProperty("birthday", user.getBirthdate() != 0L
                ? (new DateTime(user.getBirthdate())).toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd"))
                : "");
        payload.addProperty("email", user.getMail());
        payload.addProperty("first_name", user.getFirstname());
        payload.addProperty("last_name", user.getLastname());
        // A height of zero or below is left out of the payload.
        if (user.getHeight() > 0.0F) {
            payload.addProperty("height", user.getHeight());
        }

        payload.addProperty("gender", user.getGenderAsEnum().getKey());
        payload.addProperty("newsletter_requested", user.isNewsletterActive());
        if (password != null) {
            payload.addProperty("password", password);
        }

        return payload;
    }

    /**
     * Each key handled here resets its field when absent (null, false, NOTSET or 0). A bad
     * birthday is the exception: it keeps the old value. An empty birthday string, as toPayload
     * writes for an unset date, fails to parse and is logged, and the previous birthdate stays.
     * Height is not read back.
     */
    public static void applyPayload(User user, JsonObject payload) {
        if (payload.has("first_name")) {
            user.setFirstname(payload.get("first_name").getAsString());
        } else {
            user.setFirstname(null);
        }

        if (payload.has("last_name")) {
            user.setLastname(payload.get("last_name").getAsString());
        } else {
            user.setLastname(null);
        }

        if (payload.has("gender")) {
            // An unknown gender key falls back to NOTSET instead of throwing.
            user.setGenderAsEnum(TargetGender.fromKey(payload.get("gender").getAsString(), TargetGender.NOTSET));
        } else {
            user.setGenderAsEnum(TargetGender.NOTSET);
        }

        if (payload.has("birthday")) {
            String birthdate = payload.get("birthday").getAsString();
            // A local formatter is needed because SimpleDateFormat is not thread-safe. The parsed
            // date is midnight in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);

            try {
                Date date = sdf.parse(birthdate);
                user.setBirthdate(date.getTime());
            } catch (Exception e) {
                TrackingLogger.logMessage(Log.ERROR, TAG, "Error while parsing birthday.");
                TrackingLogger.reportException(e);
            }
        } else {
            user.setBirthdate(0L);
        }

        if (payload.has("newsletter_requested")) {
            user.setIsNewsletterActive(payload.get("newsletter_requested").getAsBoolean());
        } else {
            user.setIsNewsletterActive(false);
        }

        // toPayload never writes this key, so it only comes from the server side.
        if (payload.has("agb_accepted_app_version")) {
            user.setAgbAcceptedAppVersion(payload.get("agb_accepted_app_version").getAsString());
        } else {
            user.setAgbAcceptedAppVersion(null);
        }

        if (payload.has("email")) {
            user.setMail(payload.get("email").getAsString());
        } else {
            user.setMail(null);
        }

    }

    /**
     * If originDateTime is null, DateTime.now().getMillis() supplies it. The same value goes to the container and
     * every Subscription. Unlike applyPayload, a missing key leaves the user's subscriptions
     * unchanged.
     */
    public static SubscriptionsAndChecksum parseSubscriptionsAndChecksum(User user, JsonObject userProfile, Long originDateTime) {
        Long originTime = originDateTime != null ? originDateTime :DateTime.now().getMillis();
        SubscriptionsAndChecksum subscriptionData = new SubscriptionsAndChecksum(originTime);
        if (userProfile.has("subscriptions")) {
            ArrayList<Subscription> subscriptions = parseSubscriptions(user, userProfile.getAsJsonArray("subscriptions"), originTime);
            // The user and the returned container hold the same list instance.
            user.setSubscriptions(subscriptions);
            subscriptionData.setSubscriptions(subscriptions);
        }

        // Without a "checksum" key the container keeps whatever checksum its constructor set.
        if (userProfile.has("checksum")) {
            subscriptionData.setChecksum(userProfile.get("checksum").getAsString());
        }

        return subscriptionData;
    }

    /**
     * Keeps the payload order. An element that is not a JsonElement throws ClassCastException and aborts
     * the whole list.
     */
    private static ArrayList<Subscription> parseSubscriptions(User user, JsonArray subscriptions, long originTime) {
        ArrayList<Subscription> subscriptionList = new ArrayList<>();
        Iterator iterator = subscriptions.iterator();

        while(iterator.hasNext()) {
            JsonElement subscription = (JsonElement)iterator.next();
            Subscription subscriptionData = parseSubscription(subscription.getAsJsonObject(), originTime);
            // Each subscription gets a back reference to the owning user.
            subscriptionData.setUser(user);
            subscriptionList.add(subscriptionData);
        }

        return subscriptionList;
    }

    private static Subscription parseSubscription(JsonObject subscription, long originTime) {
        Subscription subscriptionData = new Subscription(originTime);
        if (subscription.has("product")) {
            subscriptionData.setProductId(subscription.get("product").getAsString());
        }

        if (subscription.has("expirationDateTime")) {
            String expirationDateTime = subscription.get("expirationDateTime").getAsString();

            // Keeps the first ten characters, the date part of an ISO-style timestamp. This runs
            // outside the try, so a string shorter than ten characters throws
            // StringIndexOutOfBoundsException to the caller.
            subscriptionData.setOriginExpirationDate(expirationDateTime.substring(0, 10));

            try {
                // If parsing fails, the expiration date stays unset while the origin expiration
                // date set above remains.
                subscriptionData.setExpirationDate(new SubscriptionRepository().parseZuluTime(expirationDateTime));
            } catch (Exception e) {
                // 6 is the value of Log.ERROR.
                TrackingLogger.logMessage(6, TAG, "Error while parsing expiration date.");
                TrackingLogger.reportException(e);
            }
        }

        // Status is stored as the raw string, without validation.
        if (subscription.has("status")) {
            subscriptionData.setStatus(subscription.get("status").getAsString());
        }

        return subscriptionData;
    }

}
