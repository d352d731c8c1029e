/*
 * Filter button base that shows its state by swapping an ImageButton's background and image, while
 * subclasses supply the filter operations. The constructor only accepts an ImageButton, which the
 * cast in setImages relies on.
 */
package com.gardaria.android.browse.plan.filter;

import android.widget.ImageButton;

import com.gardaria.android.R;
import com.gardaria.android.core.model.PlanFilter;

public abstract class ImageFilterButton extends FilterButton {
    private final int selectedImage;

    private final int unselectedImage;

    public ImageFilterButton(PlanFilter filter, ImageButton button, int selectedImage, int unselectedImage) {
        super(filter, button);
        this.selectedImage = selectedImage;
        this.unselectedImage = unselectedImage;
    }

    @Override
    public void refresh() {
        // Syncs the flag from the filter without writing to it.
        selected = isInFilter();
        updateView();
    }

    @Override
    protected void updateView() {
        if (selected) {
            // Selected uses the pressed-state background with the active image, unselected the
            // rounded background with the inactive image.
            setImages(R.drawable.selector_button_white_blue_state_pressed, this.selectedImage);
        } else {
            setImages(R.drawable.selector_button_white_blue_radius, this.unselectedImage);
        }
    }

    private void setImages(int backgroundResource, int imageResource) {
        button.setBackgroundResource(backgroundResource);
        ((ImageButton) button).setImageResource(imageResource);
    }
}
