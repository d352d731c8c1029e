/*
 * Filter button bound to a single FrequencyLevel, adding it to or removing it from the shared
 * PlanFilter's frequency levels when toggled.
 */
package com.gardaria.android.browse.plan.filter;

import android.widget.Button;

import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.FrequencyLevel;

public class FrequencyFilterButton extends TextFilterButton {
    private final FrequencyLevel frequency;

    public FrequencyFilterButton(PlanFilter filter, Button frequencyButton, FrequencyLevel frequency) {
        super(filter, frequencyButton);
        this.frequency = frequency;
    }

    @Override
    protected void applyToFilter() {
        filter.addFrequencyLevel(frequency);
    }

    @Override
    protected boolean isInFilter() {
        if (filter.getFrequencyLevels() != null) {
            // Selected exactly when this level is in the filter's list; a null list reads as
            // unselected.
            return filter.getFrequencyLevels().contains(frequency);
        } else {
            return false;
        }
    }

    @Override
    protected void removeFromFilter() {
        filter.removeFrequencyLevel(frequency);
    }
}
