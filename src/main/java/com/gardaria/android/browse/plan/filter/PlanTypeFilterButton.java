/*
 * Filter button that adds or removes a whole list of SplitPlan types at once.
 */
package com.gardaria.android.browse.plan.filter;

import android.widget.Button;

import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.SplitPlan;

import java.util.List;

public class PlanTypeFilterButton extends TextFilterButton {
    private List<SplitPlan> planTypes;

    public PlanTypeFilterButton(PlanFilter filter, Button button, List<SplitPlan> planTypes) {
        super(filter, button);
        this.planTypes = planTypes;
    }

    @Override
    protected void applyToFilter() {
        filter.addPlanTypes(planTypes);
    }

    @Override
    protected boolean isInFilter() {
        if (filter.getPlanTypes() != null) {
            // Selected only when every type in the list is present; an empty planTypes list makes
            // this true whenever the filter's list is non-null.
            return filter.getPlanTypes().containsAll(planTypes);
        }
        return false;
    }

    @Override
    protected void removeFromFilter() {
        filter.removePlanTypes(planTypes);
    }
}
