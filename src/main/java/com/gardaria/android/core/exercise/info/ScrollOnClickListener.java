/*
 * Handles a click by posting a ScrollToBottomRunnable to the scroll view, so the scroll runs later
 * on that view's message queue rather than inside the click.
 */
package com.gardaria.android.core.exercise.info;

import android.view.View;

import com.gardaria.android.documentation.training.verticalscroll.ScrollViewChild;

class ScrollOnClickListener implements View.OnClickListener {

    final ScrollViewChild child;

    ScrollOnClickListener(PlanPresetView planPresetView, ScrollViewChild scrollView) {
        this.child = scrollView;
    }

    @Override
    public void onClick(View v) {
        child.post(new ScrollToBottomRunnable(this));
    }
}
