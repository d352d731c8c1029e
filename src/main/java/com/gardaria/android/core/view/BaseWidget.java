/*
 * The constructor picks the context once, preferring the activity held by AppContextHolder. The
 * inflate helpers build views with that context without attaching them, and the subclass stores
 * its root in view for getView. attach and detach do nothing here; subclasses override them.
 */
package com.gardaria.android.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.context.AppContextHolder;

/**
 * Base of the app's code-built widgets. A subclass builds its root view into view, usually with
 * inflateView, and callers add getView() to their own containers.
 */
public abstract class BaseWidget<T extends View> {

    /**
     * The root view of the widget, set by the subclass.
     */
    protected T view;

    /**
     * The context the widget builds its views with: the current activity, or the application while
     * no activity is held.
     */
    protected Context context;

    public BaseWidget() {
        // The choice is made once, at construction, so a widget keeps the context that was current
        // when it was created.
        context = AppContextHolder.getContext() != null ? AppContextHolder.getContext() : LooxApplication.getContext();
    }

    /**
     * Inflates the layout with the parent's layout params but does not attach it; the caller adds
     * the view.
     */
    @SuppressWarnings("unchecked")
    protected T inflateView(int layoutId, ViewGroup parent) {
        // The cast is unchecked: a layout whose root is not T fails with ClassCastException where
        // the caller uses the result, not here.
        return (T) LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * Like inflateView, for a view of another type than the widget's root.
     */
    protected <V extends View> V inflateViewAs(int layoutId, ViewGroup parent, Class<V> type) {
        // type.cast checks at once and throws ClassCastException if the inflated root is not a V.
        return type.cast(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public T getView() {
        return view;
    }

    /**
     * Called when the widget comes (back) onto the screen; the counterpart of detach.
     */
    public void attach() {
    }

    /**
     * Called when the widget leaves the screen; releases what the widget registered.
     */
    public void detach() {
    }
}
