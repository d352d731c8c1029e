/*
 * Image filter button bound to one FitnessLevel, adding it to or removing it from the shared
 * PlanFilter's fitness levels. The active and inactive images are passed straight to the base
 * class.
 */
package com.gardaria.android.browse.plan.filter;

import android.widget.ImageButton;

import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.FitnessLevel;

public class LevelFilterButton extends ImageFilterButton {
    private final FitnessLevel level;

    public LevelFilterButton(PlanFilter planFilter, ImageButton button, FitnessLevel level, int imageIdActive,
            int imageIdInactive) {
        super(planFilter, button, imageIdActive, imageIdInactive);
        this.level = level;
    }

    @Override
    protected void removeFromFilter() {
        filter.removeFitnessLevel(level);
    }

    @Override
    protected boolean isInFilter() {
        if (filter.getFitnessLevels() != null) {
            // Selected only when the level is in the list; a null list reads as unselected.
            return filter.getFitnessLevels().contains(level);
        } else {
            return false;
        }
    }

    @Override
    protected void applyToFilter() {
        filter.addFitnessLevel(level);
    }
}
