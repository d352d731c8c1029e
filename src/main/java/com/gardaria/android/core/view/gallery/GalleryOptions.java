/*
 * Mutable settings that GalleryView reads once, while building a gallery: display mode, dot
 * visibility, item action, auto-scroll, captions and alternative dot style. The defaults are
 * fullscreen, dots shown, no action, no auto-scroll, captions on and the normal style. Most
 * setters return this for chaining, but setAlternativeStyle returns nothing, so it must be called
 * as its own statement.
 */
package com.gardaria.android.core.view.gallery;

public class GalleryOptions {

    public enum DisplayMode {INLINE, FULLSCREEN}
    /**
     * With EXECUTION, GalleryView logs a swipe event on each page change. NONE logs nothing.
     */
    public enum ItemAction {NONE, EXECUTION}

    private DisplayMode displayMode = DisplayMode.FULLSCREEN;
    private boolean dotsVisible = true;

    private ItemAction action = ItemAction.NONE;
    private boolean autoScroll = false;
    private boolean captionsEnabled = true;

    private boolean alternativeStyle = false;

    public GalleryOptions setDisplayMode(DisplayMode mode) {

        displayMode = mode;
        return this;
    }

    public DisplayMode getDisplayMode() {

        return displayMode;
    }

    public GalleryOptions setAutoScroll(boolean enabled) {

        autoScroll = enabled;
        return this;
    }

    public GalleryOptions setDotsVisible(boolean visible) {

        dotsVisible = visible;
        return this;
    }

    public boolean isAutoScroll() {

        return autoScroll;
    }

    public boolean isDotsVisible() {

        return dotsVisible;
    }

    public ItemAction getAction() {

        return action;
    }

    public GalleryOptions setCaptionsEnabled(boolean enabled) {

        captionsEnabled = enabled;
        return this;
    }

    public boolean isAlternativeStyle() {
        return alternativeStyle;
    }

    public boolean isCaptionsEnabled() {

        return captionsEnabled;
    }

    public GalleryOptions setAction(ItemAction action) {

        this.action = action;
        return this;
    }

    public void setAlternativeStyle(boolean alternativeStyle) {
        this.alternativeStyle = alternativeStyle;
    }
}
