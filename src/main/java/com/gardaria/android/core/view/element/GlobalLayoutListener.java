/*
 * Subclasses implement onLayoutReady; the caller must add the listener to the view's tree observer
 * itself, because the constructor does not register it.
 */
package com.gardaria.android.core.view.element;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * One-shot layout callback: on the first global layout of the observed view it removes itself and
 * calls onLayoutReady. With waitForSize set it keeps waiting until the view has been laid out with a
 * width and a height.
 */
public abstract class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;
    private final boolean waitForSize;

    public GlobalLayoutListener(View view) {
        this(view, false);
    }

    public GlobalLayoutListener(View view, boolean waitForSize) {
        this.view = view;
        this.waitForSize = waitForSize;
    }

    @Override
    public void onGlobalLayout() {
        // Any layout with a zero width or height is skipped, and the listener stays registered for
        // the next one.
        if (waitForSize && (view.getWidth() == 0 || view.getHeight() == 0)) {
            return;
        }
        // Removed before the callback, so changes made there do not call it again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Runs once per registration.
        onLayoutReady();
    }

    public abstract void onLayoutReady();
}
