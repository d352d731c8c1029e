/*
 * Process-wide holder for a gesture's start x coordinate, shared through a lazily created
 * singleton.
 */
package com.gardaria.android.f.touch;

public class SwipeTracker {

    private static SwipeTracker instance;

    private float startX = 0;

    public static synchronized SwipeTracker getInstance() {
        if (instance == null) {
            instance = new SwipeTracker();
        }
        return instance;
    }

    public float getStartX() {
        return startX;
    }

    /**
     * True unless the distance from the start exceeds 50: with start 100, current 150 gives 50 and
     * true, while current 160 gives 60 and false.
     */
    public boolean isWithinSwipeThreshold(float currentX) {
        final float DELTA = 50;
        boolean result = true;

        float diffX = Math.abs(-getStartX() + currentX);
        if(diffX > DELTA) {
            result = false;
        }

        return result;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }
}
