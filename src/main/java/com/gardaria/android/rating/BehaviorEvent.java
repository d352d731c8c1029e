/*
 * Pairs a behavior type with the moment the event was created. Equality compares only the type
 * labels, so two events of the same type match whatever their timestamps. RatingPreferences relies
 * on this for its duplicate and containment checks.
 */
package com.gardaria.android.rating;

import com.gardaria.android.util.DateUtil;

public class BehaviorEvent {
    private BehaviorType type;
    private org.joda.time.DateTime timestamp;

    public BehaviorEvent(BehaviorType type) {
        this.type = type;
        timestamp = DateUtil.todayDateTime();
    }

    private BehaviorType getType() {
        return type;
    }

    public String describe() {
        return "Behavior event(" + type.getLabel() + ") - " + DateUtil.formatDateWithPattern(timestamp, "yyyy-MM-dd hh:mm:ss +SSSS");
    }

    @Override
    public boolean equals(Object o) {
        return type.getLabel().equals(((BehaviorEvent) o).getType().getLabel());
    }
}
