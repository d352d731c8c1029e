package com.gardaria.android.userprofile.payload;

import com.gardaria.android.analytics.KochavaTracker;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.payment.model.SubscriptionsAndChecksum;
import com.gardaria.android.payment.subscription.SubscriptionRepository;

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import k.c.a.b;

/**
 * Converts a User to and from an o payload, and reads the subscription list and checksum out of a
 * profile o. Key names are the contract with the other side: renaming one here breaks both writing
 * and reading.
 */
public final class UserProfilePayloads {

    /**
     * Log tag for both parse failures below.
     */
    private static final String TAG = "a";

    public UserProfilePayloads() {
    }

    /**
     * Passes a null password, so no "password" key is written.
     */
    public static o toPayload(User user) {
        return toPayload(user, null);
    }

    /**
     * Optional keys ("kochava_device_id", "height", "password") are omitted rather than written
     * empty. "birthday" is always written.
     */
    public static o toPayload(User user, String password) {
        o payload = new o();
        // The device id is added only when the tracker reports it is configured. Otherwise the key
        // is absent.
        if (KochavaTracker.isConfigured()) {
            payload.a("kochava_device_id", KochavaTracker.getDeviceId());
        }
        // A birthdate of 0 means unset and is sent as an empty string. Any other value uses the
        // same "yyyy-MM-dd" pattern that applyPayload parses.
        payload.a("birthday", user.getBirthdate() != 0L
                ? (new b(user.getBirthdate())).a(k.c.a.f0.a.b("yyyy-MM-dd"))
                : "");
        payload.a("email", user.getMail());
        payload.a("first_name", user.getFirstname());
        payload.a("last_name", user.getLastname());
        // Height is sent only when positive. Zero or negative means unset.
        if (user.getHeight() > 0.0F) {
            payload.a("height", user.getHeight());
        }

        payload.a("gender", user.getGenderAsEnum().getKey());
        payload.a("newsletter_requested", user.isNewsletterActive());
        if (password != null) {
            payload.a("password", password);
        }

        return payload;
    }

    /**
     * Overwrites every listed field. A key missing from the payload resets that field (null,
     * NOTSET, 0 or false) instead of keeping the old value, so a partial payload clears data.
     */
    public static void applyPayload(User user, o payload) {
        if (payload.e("first_name")) {
            user.setFirstname(payload.a("first_name").g());
        } else {
            user.setFirstname(null);
        }

        if (payload.e("last_name")) {
            user.setLastname(payload.a("last_name").g());
        } else {
            user.setLastname(null);
        }

        if (payload.e("gender")) {
            // NOTSET is passed to fromKey, the same value used when the key is missing.
            user.setGenderAsEnum(TargetGender.fromKey(payload.a("gender").g(), TargetGender.NOTSET));
        } else {
            user.setGenderAsEnum(TargetGender.NOTSET);
        }

        if (payload.e("birthday")) {
            String birthdate = payload.a("birthday").g();
            // A fixed locale keeps parsing independent of the device locale. A new local instance
            // is created because SimpleDateFormat is not thread-safe. The default time zone
            // applies, so the stored millis are local midnight of that day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);

            try {
                Date date = sdf.parse(birthdate);
                user.setBirthdate(date.getTime());
            } catch (Exception e) {
                TrackingLogger.logMessage(6, TAG, "Error while parsing birthday.");
                TrackingLogger.reportException(e);
            }
        } else {
            user.setBirthdate(0L);
        }

        if (payload.e("newsletter_requested")) {
            user.setIsNewsletterActive(payload.a("newsletter_requested").a());
        } else {
            user.setIsNewsletterActive(false);
        }

        if (payload.e("agb_accepted_app_version")) {
            user.setAgbAcceptedAppVersion(payload.a("agb_accepted_app_version").g());
        } else {
            user.setAgbAcceptedAppVersion(null);
        }

        if (payload.e("email")) {
            user.setMail(payload.a("email").g());
        } else {
            user.setMail(null);
        }

    }

    /**
     * If originDateTime is null, b.o().b() supplies it. The same value goes to the container and
     * every Subscription. Unlike applyPayload, a missing key leaves the user's subscriptions
     * unchanged.
     */
    public static SubscriptionsAndChecksum parseSubscriptionsAndChecksum(User user, o userProfile, Long originDateTime) {
        Long originTime = originDateTime != null ? originDateTime :b.o().b();
        SubscriptionsAndChecksum subscriptionData = new SubscriptionsAndChecksum(originTime);
        if (userProfile.e("subscriptions")) {
            ArrayList<Subscription> subscriptions = parseSubscriptions(user, userProfile.b("subscriptions"), originTime);
            user.setSubscriptions(subscriptions);
            subscriptionData.setSubscriptions(subscriptions);
        }

        if (userProfile.e("checksum")) {
            subscriptionData.setChecksum(userProfile.a("checksum").g());
        }

        return subscriptionData;
    }

    /**
     * Keeps the payload order. An element that is not an l_2 throws ClassCastException and aborts
     * the whole list.
     */
    private static ArrayList<Subscription> parseSubscriptions(User user, i_2 subscriptions, long originTime) {
        ArrayList<Subscription> subscriptionList = new ArrayList<>();
        Iterator iterator = subscriptions.iterator();

        while(iterator.hasNext()) {
            l_2 subscription = (l_2)iterator.next();
            Subscription subscriptionData = parseSubscription(subscription.e(), originTime);
            subscriptionData.setUser(user);
            subscriptionList.add(subscriptionData);
        }

        return subscriptionList;
    }

    private static Subscription parseSubscription(o subscription, long originTime) {
        // Fields whose keys are missing keep the Subscription defaults.
        Subscription subscriptionData = new Subscription(originTime);
        if (subscription.e("product")) {
            subscriptionData.setProductId(subscription.a("product").g());
        }

        if (subscription.e("expirationDateTime")) {
            String expirationDateTime = subscription.a("expirationDateTime").g();

            // Stores the first ten characters, the yyyy-MM-dd part of a value like
            // "yyyy-MM-ddThh:mm:ssZ". This runs outside the try, so a value shorter than ten
            // characters throws StringIndexOutOfBoundsException out of the parse. The call also
            // comes first, so the origin date is kept even if full parsing fails.
            subscriptionData.setOriginExpirationDate(expirationDateTime.substring(0, 10));

            try {
                subscriptionData.setExpirationDate(new SubscriptionRepository().parseZuluTime(expirationDateTime));
            } catch (Exception e) {
                TrackingLogger.logMessage(6, TAG, "Error while parsing expiration date.");
                TrackingLogger.reportException(e);
            }
        }

        if (subscription.e("status")) {
            subscriptionData.setStatus(subscription.a("status").g());
        }

        return subscriptionData;
    }

}
