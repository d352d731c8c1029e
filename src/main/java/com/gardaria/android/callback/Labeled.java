/*
 * Exposes a title string and an integer position for an object.
 */
package com.gardaria.android.callback;

public interface Labeled {
    public abstract String getTitle();

    public abstract int getPosition();
}
