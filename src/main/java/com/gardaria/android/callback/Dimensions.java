package com.gardaria.android.callback;

/**
 * Object has getter methods for width and height.
 */
public interface Dimensions {
    /**
     * Width and height share whatever unit the implementing object uses.
     */
    public abstract int getWidth();

    public abstract int getHeight();
}
