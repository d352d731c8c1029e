package com.gardaria.android.browse.plan.filter;

import android.view.View;

public interface FilterControl {
    /**
     * Reads the state from the filter and refreshes the view.
     */
    void refresh();

    /**
     * Passes the listener to the control's own view.
     */
    void setOnClickListener(View.OnClickListener onClickListener);

    /**
     * Toggles the filter.
     */
    void toggle();

    /**
     * Removes the filter and updates the view.
     */
    void deselect();
}
