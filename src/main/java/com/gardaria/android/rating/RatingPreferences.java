/*
 * Process-wide holder for rating-prompt state. Answers and snoozes are persisted through
 * SettingsPrefs, while behavior events live only in this instance's list. The answered and
 * declined entries store the app version name, so they stop matching once the version name
 * changes. The ask-later and last-crash entries hold millisecond timestamps.
 */
package com.gardaria.android.rating;

import android.content.Context;

import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class RatingPreferences {

    private static RatingPreferences instance;

    private List<BehaviorEvent> events = new ArrayList<>();

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized RatingPreferences getInstance() {
        if (instance == null) {
            instance = new RatingPreferences();
        }
        return instance;
    }

    public void setDontShowAgain(Context context) {
        // Stores the version name at the time of declining; RatingPrompter compares it with the
        // current version name.
        SettingsPrefs.setString("rating/dont_show_again", DeviceUtil.getAppVersionName(context));
    }

    public void setAlreadyAnswered(Context context) {
        SettingsPrefs.setString("rating/already_answered", DeviceUtil.getAppVersionName(context));
    }

    public long getLastCrashTime() {
        return SettingsPrefs.getLong("rating/last_crash");
    }

    public String getAlreadyAnswered() {
        return SettingsPrefs.getString("rating/already_answered");
    }

    public String getDontShowAgain() {
        return SettingsPrefs.getString("rating/dont_show_again");
    }

    public void setAskLater() {
        SettingsPrefs.setLong("rating/ask_later", DateUtil.currentMillis());
    }

    public long getAskLaterTime() {
        return SettingsPrefs.getLong("rating/ask_later");
    }

    public List<BehaviorEvent> getEvents() {
        return events;
    }

    /**
     * Returns true for an empty list, because no behavior is then required.
     */
    public boolean containsAllEvents(List<BehaviorEvent> requiredBehaviors) {
        return events.containsAll(requiredBehaviors);
    }

    /**
     * Since BehaviorEvent equality uses only the type, at most one event per BehaviorType is kept,
     * and it is the first one recorded.
     */
    public void addEvent(BehaviorEvent behaviorEvent) {
        if (!events.contains(behaviorEvent)) {
            events.add(behaviorEvent);
        }
    }
}
