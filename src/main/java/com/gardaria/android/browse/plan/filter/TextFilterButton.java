/*
 * Filter button base that shows its state through a Button's background and text color; the
 * duration, frequency, gender and plan type buttons extend it.
 */
package com.gardaria.android.browse.plan.filter;

import android.widget.Button;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.core.model.PlanFilter;

public abstract class TextFilterButton extends FilterButton {

    public TextFilterButton(PlanFilter filter, Button button) {
        super(filter, button);
    }

    @Override
    public void refresh() {
        // Reads the state from the filter without changing it.
        selected = isInFilter();
        updateView();
    }

    @Override
    protected void updateView() {
        if (selected) {
            // Selected uses the pressed-state background with blue-grey text, unselected the
            // rounded background with blue text.
            setColors(R.drawable.selector_button_white_blue_state_pressed, R.color.loox_blue_grey);
        } else {
            setColors(R.drawable.selector_button_white_blue_radius, R.color.loox_blue);
        }
    }

    private void setColors(int drawable, int color) {
        button.setBackgroundResource(drawable);
        ((Button) button).setTextColor(LooxApplication.getInstance().getResources().getColor(color));
    }

    /**
     * Made final so subclasses keep FilterButton's order of steps: change the filter, set the
     * flag, then redraw.
     */
    @Override
    public final void deselect() {
        super.deselect();
    }

    @Override
    public final void select() {
        super.select();
    }
}
