package com.gardaria.android.callback;

/**
 * Callback for simple method calls which should be returned asynchronously for further processing.
 */
public interface Action {

    /** Action which does nothing. May be used for "default" actions. */
    public static final Action NOOP = new Action() {
        @Override
        public void perform() {
        }
    };

    /**
     * Invoked by the receiver, for example after a plan save completes.
     */
    void perform();
}
