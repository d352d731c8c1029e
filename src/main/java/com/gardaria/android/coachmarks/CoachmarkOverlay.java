/*
 * Base class for an overlay tied to one screen. A subclass registers target views with their
 * coachmarks through addTarget and names its screen; show then builds a CoachmarksView over the
 * activity's root view and attaches it after a short delay. The confirm button fades the view,
 * records the screen through CoachmarkGate, notifies the Listener and dismisses. The targets map
 * is shared by reference with the view, so it must be filled before the view first draws. dismiss
 * releases the view and then nulls all six instance fields.
 */
package com.gardaria.android.coachmarks;

import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.coachmarks.model.Coachmark;
import com.gardaria.android.context.AppContextHolder;

import java.util.WeakHashMap;

public abstract class CoachmarkOverlay {
    private static final String TAG = "b";
    private CoachmarksView coachmarkView;
    /**
     * Weak keys let a target view that is otherwise unreachable drop out of the map.
     * CoachmarksView reads this same instance on its first draw.
     */
    private WeakHashMap<View, Coachmark> targets = new WeakHashMap<>();
    private Listener listener;
    private CoachmarkGate gate = new CoachmarkGate();
    private Handler handler;
    private Runnable runnable;

    private ViewGroup getRootLayout() {
        return (ViewGroup) AppContextHolder.getActivity().getCurrentView().getRootView();
    }

    private void onConfirm() {
        // dismiss nulls gate, so a click that arrives after dismissal does nothing.
        if (gate != null) {
            // Storing true under the screen name is what CoachmarkGate.isBlocked reads, so
            // isEnabledFor turns false for this screen unless debug is on in a debug build.
            gate.setEnabledFor(getScreenName(), true);
            coachmarkView.fadeIn(new CoachmarksView.AnimationEndCallback() {
                @Override
                public void onEnd() {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * override this method to set the name of the screen the overlay associates to.
     */
    protected abstract String getScreenName();

    /**
     * Show the actual Coachmark
     */
    public void show() {
        // Refuses a second show while a view exists; only dismiss resets coachmarkView.
        if (coachmarkView != null) {
            TrackingLogger.logMessage(Log.WARN, TAG, "view should be null, but it already existed..");
            return;
        }
        final ViewGroup rootLayout = getRootLayout();

        coachmarkView = new CoachmarksView(getRootLayout().getContext(), targets);

        coachmarkView.getConfirmationButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });

        // Attaching is deferred 100 ms through a Handler on the calling thread's Looper. dismiss
        // removes this runnable, so dismissing before the delay keeps the view from ever being
        // added.
        runnable = new Runnable() {
            @Override
            public void run() {
                rootLayout.addView(coachmarkView);
                coachmarkView.fadeOut();
            }
        };
        handler = new Handler();
        handler.postDelayed(runnable, 100);
    }

    /**
     * Set an registers a {@link Listener}
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Resources getResources() {
        return LooxApplication.getInstance().getResources();
    }

    protected void addTarget(View target, Coachmark coachmark) {
        if (target == null) {
            throw new IllegalArgumentException("target view can not be null!");
        }
        targets.put(target, coachmark);
    }

    /**
     * Dismiss this block and its resources.
     */
    public void dismiss() {
        // The view is released first, so it leaves its parent and stops painting its cache before
        // the shared map it iterates is cleared.
        if (coachmarkView != null) {
            coachmarkView.release();
        }
        if (targets != null) {
            targets.clear();
        }

        targets = null;
        coachmarkView = null;
        listener = null;
        gate = null;
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
        runnable = null;
    }

    /**
     * Listener that can be used to react as soon as the overlay has been dismissed
     */
    public interface Listener {

        void onDismissed();
    }
}
