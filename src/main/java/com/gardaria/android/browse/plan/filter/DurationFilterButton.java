/*
 * Filter button that adds or removes a fixed group of plan durations in the shared PlanFilter as
 * one unit.
 */
package com.gardaria.android.browse.plan.filter;

import android.widget.Button;

import com.gardaria.android.core.model.PlanFilter;

import java.util.Arrays;

public class DurationFilterButton extends TextFilterButton {
    private final Integer[] durations;

    public DurationFilterButton(PlanFilter filter, Button durationButton, Integer[] durations) {
        super(filter, durationButton);
        this.durations = durations;
    }

    @Override
    protected void applyToFilter() {
        filter.addPlanDurations(durations);
    }

    @Override
    protected boolean isInFilter() {
        if (filter.getPlanDurations() != null) {
            // Reads as selected only when every duration in the group is present; filter durations
            // 1, 2, 3 checked against the group 1 to 4 read as unselected, and so does a null
            // list.
            return filter.getPlanDurations().containsAll(Arrays.asList(durations));
        } else {
            return false;
        }
    }

    @Override
    protected void removeFromFilter() {
        filter.removePlanDurations(durations);
    }
}
