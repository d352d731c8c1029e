/*
 * Contract for numpad input widgets: they expose their view and their current value as a string,
 * accept a mode-change listener and an OK click listener, and are told when they are hidden.
 */
package com.gardaria.android.numpad.contract;

import android.view.View;

import com.gardaria.android.core.input.swipe.SwipeInputController;

public interface NumpadInput {

    abstract class ModeListener {
        public abstract void onModeChange(SwipeInputController.InputMode mode);
    }

    View getView();

    /**
     * Set a listener for user mode changes. see {@link SwipeInputController.InputMode}
     */
    void setListener(ModeListener listener);

    void setOkListener(View.OnClickListener listener);

    String getValue();

    void onHide();
}
