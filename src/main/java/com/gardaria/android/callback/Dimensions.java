package com.gardaria.android.callback;

/**
 * Object has getter methods for the string resources of its label and description.
 */
public interface Dimensions {
    /**
     * Returns the description's string resource, or -1 when there is none.
     */
    public abstract int getDescriptionRes();

    public abstract int getLabelRes();
}
