/*
 * Decides whether to show the app-rating dialog and wires its three outcomes to RatingPreferences.
 * promptForEvents shows the dialog only when shouldPrompt passes. That requires a network
 * connection, no ask-later snooze within a day, no decline or answer stored for the current
 * version, no crash within two days, and every required behavior already recorded. Accepting
 * stores the answer and opens the store, choosing later stores a timestamp, and declining stores
 * the version. Each outcome then logs the recorded events.
 */
package com.gardaria.android.rating;

import android.content.Context;

import com.gardaria.android.analytics.AppRatingEvents;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.RateAppDialog;
import com.gardaria.android.util.AppUtil;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class RatingPrompter {

    private boolean isAlreadyAnswered(Context context) {
        String appVersion = DeviceUtil.getAppVersionName(context);
        // Matches only when the stored value equals the current version name exactly.
        return RatingPreferences.getInstance().getAlreadyAnswered().compareTo(appVersion) == 0;
    }

    /**
     * Wraps a single event as the required list.
     */
    public void promptForEvent(final Context context, BehaviorEvent behaviorEvent) {
        List<BehaviorEvent> behaviorEvents = new ArrayList<>();
        behaviorEvents.add(behaviorEvent);
        promptForEvents(context, behaviorEvents);
    }

    /**
     * The three actions capture the context and are built on every call, even when the dialog ends
     * up not showing.
     */
    public void promptForEvents(final Context context, List<BehaviorEvent> requiredBehaviors) {
        Action ratingAccepted = new Action() {
            @Override
            public void perform() {
                RatingPreferences.getInstance().setAlreadyAnswered(context);
                AppUtil.openPlayStore();
                AppRatingEvents.logRatingAccepted(RatingPreferences.getInstance().getEvents());
            }
        };

        Action ratingLater = new Action() {
            @Override
            public void perform() {
                RatingPreferences.getInstance().setAskLater();
                AppRatingEvents.logRatingLater(RatingPreferences.getInstance().getEvents());
            }
        };

        Action ratingDeclined = new Action() {
            @Override
            public void perform() {
                RatingPreferences.getInstance().setDontShowAgain(context);
                AppRatingEvents.logRatingDeclined(RatingPreferences.getInstance().getEvents());
            }
        };
        boolean shouldPrompt = shouldPrompt(context, requiredBehaviors);
        if (shouldPrompt) {
            new RateAppDialog(context, ratingAccepted, ratingLater, ratingDeclined).show();
        }
    }

    public boolean shouldPrompt(Context context, List<BehaviorEvent> requiredBehaviors) {
        // The preference-based checks run first, then the check that every required behavior was
        // recorded.
        if (checkAskLater(context) == false) return false;
        if (!RatingPreferences.getInstance().containsAllEvents(requiredBehaviors)) return false;
        return true;
    }

    private boolean isDontShowAgain(Context context) {
        String appVersion = DeviceUtil.getAppVersionName(context);
        return RatingPreferences.getInstance().getDontShowAgain().compareTo(appVersion) == 0;
    }

    private boolean checkAskLater(Context context) {
        if (!DeviceUtil.isNetworkConnected()) return false;
        if (isAskLaterActive()) return false;
        if (isDontShowAgain(context)) return false;
        if (isAlreadyAnswered(context)) return false;
        return !isCrashRecent();
    }

    /**
     * A stored 0 means no crash was recorded. Otherwise prompts are suppressed while
     * countDaysBetween reports fewer than 2 days, e.g. a result of 1 suppresses and 2 allows.
     */
    private boolean isCrashRecent() {
        Long crashTime = RatingPreferences.getInstance().getLastCrashTime();
        if (crashTime == 0) return false;
        return DateUtil.countDaysBetween(new org.joda.time.DateTime(crashTime), DateUtil.todayDateTime()) < 2;
    }

    /**
     * A stored 0 means no snooze. The snooze stays active until countDaysBetween reports at least
     * one day since asking later.
     */
    private boolean isAskLaterActive() {
        long askLaterTime = RatingPreferences.getInstance().getAskLaterTime();
        if (askLaterTime == 0) return false;
        return DateUtil.countDaysBetween(new org.joda.time.DateTime(askLaterTime), DateUtil.todayDateTime()) < 1;
    }
}
