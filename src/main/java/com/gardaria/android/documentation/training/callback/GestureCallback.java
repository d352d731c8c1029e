/*
 * Reports a user gesture, either a swipe or a click, to a listener.
 */
package com.gardaria.android.documentation.training.callback;

public interface GestureCallback {
    enum Gesture {
        SWIPE, CLICK
    }

    void onGesture(Gesture gesture);
}
