/*
 * Filter button for one target gender, passing add and remove on to the PlanFilter's gender
 * methods.
 */
package com.gardaria.android.browse.plan.filter;

import android.widget.Button;

import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.TargetGender;

public class GenderFilterButton extends TextFilterButton {
    private final TargetGender gender;

    public GenderFilterButton(PlanFilter planFilter, Button genderButton, TargetGender gender) {
        super(planFilter, genderButton);
        this.gender = gender;
    }

    @Override
    protected void applyToFilter() {
        filter.addGender(gender);
    }

    @Override
    protected boolean isInFilter() {
        // BOTH counts as holding each gender, so after refresh with BOTH the male and the female
        // buttons both read as selected.
        return filter.getGenderEnum() == gender || filter.getGenderEnum() == TargetGender.BOTH;
    }

    @Override
    protected void removeFromFilter() {
        filter.removeGender(gender);
    }
}
