package com.gardaria.android.browse.plan.filter;

import android.view.View;

import com.gardaria.android.core.model.PlanFilter;

/**
 * Base for filter buttons. selected starts false until a subclass's refresh reads it from the
 * filter.
 */
public abstract class FilterButton implements FilterControl {
    /**
     * The button to update the view on.
     */
    protected final View button;

    /**
     * The filter to give instructions to.
     */
    protected final PlanFilter filter;

    protected boolean selected;

    public FilterButton(PlanFilter filter, View button) {
        this.filter = filter;
        this.button = button;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }

    /**
     * Final, so a tap always flips between the select and deselect paths.
     */
    @Override
    public final void toggle() {
        if (selected) {
            deselect();
        } else {
            select();
        }
    }

    /**
     * Updates the view to match the button's state
     */
    protected abstract void updateView();

    /**
     * Applies the filter to the PlanFilter.
     */
    protected abstract void applyToFilter();

    /**
     * Removes the filter from the PlanFilter.
     */
    protected abstract void removeFromFilter();

    /**
     * Checks if the filter is in the plan filter.
     */
    protected abstract boolean isInFilter();

    @Override
    public void deselect() {
        removeFromFilter();
        selected = false;
        updateView();
    }

    public void select() {
        applyToFilter();
        selected = true;
        updateView();
    }
}
