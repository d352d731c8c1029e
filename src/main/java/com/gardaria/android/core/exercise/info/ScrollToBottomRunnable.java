/*
 * Runs on the scroll view's queue and smooth-scrolls the owner's ScrollViewChild to y equal to
 * that view's own current height.
 */
package com.gardaria.android.core.exercise.info;

import android.widget.ScrollView;

class ScrollToBottomRunnable implements Runnable {

    final ScrollOnClickListener owner;

    ScrollToBottomRunnable(ScrollOnClickListener scrolllistener) {
        super();
        this.owner = scrolllistener;
    }

    @Override
    public void run() {
        ScrollView scrollView = owner.child;
        scrollView.smoothScrollTo(0, scrollView.getHeight());
    }
}
