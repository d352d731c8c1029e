/*
 * Runs the rest countdown between sets: show() attaches a BreakTimerView for a compound set and
 * starts BreakTimerService, which posts a tick event every second. The single instance receives
 * those ticks through the event bus, refreshes its BreakTimerState, and either moves the view to
 * the remaining seconds or, once the rest period is exceeded, vibrates, stops the service and
 * marks the sets done. getState and setState each make a copy, so neither the service's
 * notification nor callers restoring state hold the live state object.
 */
package com.gardaria.android.documentation.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationManagerCompat;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.documentation.model.CompoundSet;
import com.gardaria.android.documentation.training.DocumentationInputFragment;
import com.gardaria.android.documentation.training.breaktimer.BreakTimerView;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.util.TranslationUtil;

public class BreakTimerManager {

    private static final String TAG = "e";
    private static BreakTimerManager instance;
    private BreakTimerState timerState = new BreakTimerState();
    private BreakTimerView breakTimerView;
    private Intent serviceIntent;
    private CompoundSet compoundSet;

    private BreakTimerManager() {
        // Registering in the only constructor means the single instance receives every tick the
        // service posts.
        EventBus.register(this);
        serviceIntent = new Intent(AppContextHolder.getContext(), BreakTimerService.class);
    }

    public static synchronized BreakTimerManager getInstance() {
        if (instance == null) {
            instance = new BreakTimerManager();
        }
        return instance;
    }

    private void startBreakService() {
        // From Android O on, the start needs startForegroundService, which relies on the service
        // calling startForeground, as BreakTimerService does in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AppContextHolder.getContext().startService(serviceIntent);
        } else {
            AppContextHolder.getContext().startForegroundService(serviceIntent);
        }
        timerState.start();
    }

    private void vibrate() {
        // The first value is the initial delay, then on and off times in milliseconds alternate:
        // three 200 ms pulses with 500 ms pauses; -1 plays the pattern once.
        long[] pattern = {0, 200, 500, 200, 500, 200, 500};
        Vibrator vibrator = (Vibrator) AppContextHolder.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);
    }

    public boolean isTimerRunning() {
        return timerState.isRunning();
    }

    public void reset() {
        stop(true);
        // Keeps the title and rest period but drops all timing, so the next start counts from zero
        // instead of resuming a pause.
        String exerciseTitle = timerState.getExerciseTitle();
        int restPeriod = timerState.getRestPeriod();
        timerState = new BreakTimerState();
        timerState.setExerciseTitle(exerciseTitle);
        timerState.setRestPeriod(restPeriod);
        hideNotification();
    }

    @com.squareup.otto.Subscribe
    public void onTimerEvent(BreakTimerTickEvent event) {
        timerState.updateCurrentTime();
        // Remaining seconds: for a 60-second rest, 60 elapsed gives 0 and is still shown, while 61
        // gives -1 and ends the break.
        int delta = timerState.getRestPeriod() - timerState.getElapsedSeconds();
        if (timerState.isRunning()) {
            if (delta >= 0) {
                // The view is only updated while the main activity is in front; otherwise only the
                // service notification shows progress.
                if (MainActivity.isForeground()) {
                    breakTimerView.setTimeLabel(delta);
                    breakTimerView.seekTo(delta);
                }
            } else {
                // Stopping the state first freezes the elapsed time; stop(false) then leaves the
                // slide-out to this branch, after the sets are marked done.
                timerState.stop();
                vibrate();
                stop(false);
                if (breakTimerView != null) {
                    breakTimerView.markSetsDone(compoundSet);
                    breakTimerView.slideOut(false);
                }
            }
        }
    }

    private String buildTitle() {
        int currentSetIndex = compoundSet.getSetIndex();
        // The total comes from the first exercise's sets and the title from the first set's
        // exercise; the zero-based index is shown plus one, so index 2 of 4 reads as set 3 from 4.
        int nbTotalSets = compoundSet.getExerciseContainer().getExercises().get(0).getSets().size();
        String exerciseTitle = compoundSet.getExerciseContainer().getAllSets().get(0).getExercise().getTitle();
        return TranslationUtil.getString(R.string.breaktimer) + ", " + TranslationUtil.getString(R.string.exercise_set) + " " + (currentSetIndex + 1) + " " + TranslationUtil.getString(R.string.from) + " " + nbTotalSets + " (" + exerciseTitle + ")";
    }

    public void show(ViewGroup breakTimerViewGroup, CompoundSet compoundSet) {
        if (breakTimerViewGroup != null && compoundSet != null) {

            this.compoundSet = compoundSet;
            timerState.setRestPeriod(compoundSet.getRestPeriod());
            timerState.setExerciseTitle(buildTitle());

            breakTimerView = new BreakTimerView(breakTimerViewGroup, timerState.getRestPeriod());
            breakTimerViewGroup.removeAllViews();
            breakTimerViewGroup.addView(breakTimerView.getView());
            breakTimerViewGroup.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DocumentationInputFragment.contentHeight));

            // A paused state keeps the view attached but does not restart the service or the
            // animation.
            if (!timerState.isPaused()) {
                breakTimerView.show();
                startBreakService();
                breakTimerView.startAnimation(timerState.getRestPeriod());
            }
        }
    }

    public void stop(boolean hideSpinner) {
        Context context = AppContextHolder.getContext();
        if (context != null)
            context.stopService(serviceIntent);
        timerState.stop();
        if (hideSpinner) {
            if (breakTimerView != null)
                breakTimerView.slideOut(false);
        }
        if (context != null) {
            // Unregistering a receiver that is not registered throws, so that failure is ignored.
            try {
                context.unregisterReceiver(dismissReceiver);
            } catch (Exception e) {
            }
        }
    }

    private void hideNotification() {
        Context context = AppContextHolder.getContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        try {
            // Uses the same notification id that BreakTimerService passes to startForeground.
            notificationManager.cancel(5);
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.WARN, TAG, "Hide break timer notification");
            TrackingLogger.reportException(e);
        }
    }

    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BreakTimerManager.instance.hideNotification();
            context.unregisterReceiver(this);
        }
    };

    public BreakTimerState getState() {
        return new BreakTimerState(timerState);
    }

    public void setState(BreakTimerState timerState) {
        this.timerState = new BreakTimerState(timerState);
        if (breakTimerView != null) {
            if (this.timerState.isRunning()) {
                int delta = this.timerState.getRestPeriod() - this.timerState.getElapsedSeconds();
                breakTimerView.setTimeLabel(delta);
                breakTimerView.seekTo(delta);
            } else {
                breakTimerView.slideOut(false);
            }
        }
    }
}
