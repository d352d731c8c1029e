/*
 * Drives the on-screen exercise stopwatch and the background timer service from one process-wide
 * instance. The instance is created through getInstance, and its constructor registers it on the
 * event bus so each TimerTickEvent advances the stopwatch. bind attaches the screen's six digit
 * views, the progress view and the set list, and the state survives rebinding because the
 * stopwatch lives in the singleton. Clicks toggle the stopwatch and long clicks reset and restart
 * it. getState and restoreState exchange copies of the stopwatch so a screen can save it and put
 * it back.
 */
package com.gardaria.android.documentation.timer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.core.view.c.CircleProgressView;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Handles timers and its display for the exerciseTimer.
 */
public class ExerciseTimerController {

    private static final String LOG_TAG = "h";

    /**
     * Fresh database copy of the first bound set's original set; its exercise type and duration
     * decide the timed mode and the countdown length.
     */
    private ExerciseSet exerciseSet;

    private Stopwatch stopwatch;

    private Intent serviceIntent;

    private CircleProgressView listener;

    /**
     * Six digit views in display order: tens and ones of hours, then minutes, then seconds.
     */
    private List<CustomFontTextView> digits;

    private List<ExerciseSet> exerciseSets;

    private int greenColor;

    private int whiteColor;

    private int greyColor;

    /**
     * True only for exercises of type EXERCISE_TYPE_6. In that mode the stopwatch is clamped and
     * stopped at the duration, and it cannot be started again once the duration is reached.
     */
    private boolean isTimedExercise = false;

    private static ExerciseTimerController instance;

    private void registerDigits(ViewGroup rootView) {
        digits = Arrays.asList(findDigitView(rootView, R.id.docu_input_exercisetimer_timer__number_0),
                findDigitView(rootView, R.id.docu_input_exercisetimer_timer__number_1),
                findDigitView(rootView, R.id.docu_input_exercisetimer_timer__number_2),
                findDigitView(rootView, R.id.docu_input_exercisetimer_timer__number_3),
                findDigitView(rootView, R.id.docu_input_exercisetimer_timer__number_4),
                findDigitView(rootView, R.id.docu_input_exercisetimer_timer__number_5));
    }

    /**
     * Builds the notification title as the translated label, a colon, then the comma-separated
     * titles of all bound exercises, e.g. "<label>: Squat, Lunge". With an empty list it yields
     * just "<label>: ".
     */
    private String describeExercises() {
        StringBuilder sb = new StringBuilder();
        sb.append(TranslationUtil.getString(R.string.exercisetimer));
        sb.append(": ");
        Iterator<ExerciseSet> it = exerciseSets.iterator();
        if (it.hasNext()) {
            sb.append(it.next().getExercise().getTitle());
            while (it.hasNext()) {
                sb.append(", ");
                sb.append(it.next().getExercise().getTitle());
            }
        }
        return sb.toString();
    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls cannot
     * register two subscribers.
     */
    public static synchronized ExerciseTimerController getInstance() {
        if (instance == null) {
            instance = new ExerciseTimerController();
        }
        return instance;
    }

    private ExerciseTimerController() {
        stopwatch = new Stopwatch();
        // Registration makes onTimerEvent receive tick events for the lifetime of the process;
        // nothing here unregisters it.
        EventBus.register(this);
        serviceIntent = new Intent(AppContextHolder.getContext(), ExerciseTimerService.class);
    }

    /**
     * Cancels the notification with id 3. Any failure is logged and reported rather than thrown,
     * so restart always completes.
     */
    private void hideBreakNotification() {
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(AppContextHolder.getContext());
        try {
            mNotifyMgr.cancel(3);
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.WARN, LOG_TAG, "Hide break timer notification");
            TrackingLogger.reportException(e);
        }
    }

    /**
     * Resets the progress displayed.
     */
    private void resetDisplay() {
        if (listener != null) {
            // Passing -1 as the duration and 0 as elapsed time clears the ring.
            listener.updateProgress(-1, 0);
        }
    }

    /**
     * Resets the digits that are used for displaying the timer/stopwatch
     * value.
     */
    private void resetDigits() {
        // Null entries left by findDigitView throw a NullPointerException here; it is caught per
        // digit, so the remaining digits are still reset.
        if (digits != null && !digits.isEmpty()) {
            for (CustomFontTextView digit : digits) {
                try {
                    digit.setTextColor(whiteColor);
                    digit.setText("0");
                } catch (NullPointerException ne) {
                    TrackingLogger.logMessage(Log.ERROR, LOG_TAG, "one or more digits had null object reference");
                }
            }
        } else {
            TrackingLogger.logMessage(Log.ERROR, LOG_TAG, "No registered digits.");
        }
    }

    /**
     * Updates the color of the digits depending on the running state.
     */
    private void updateDigitColors() {
        if (listener != null) {
            listener.setActive(false);
        }
        if (digits != null) {
            for (CustomFontTextView digit : digits) {
                if (digit != null && digit.getCurrentTextColor() == greenColor) {
                    digit.setTextColor(greyColor);
                }
            }
        }
    }

    /**
     * Starts the timer service.
     */
    private void startTimer() {
        Context ctx = AppContextHolder.getContext();
        if (ctx != null) {
            // Stopping first means an already running service is restarted instead of receiving a
            // second start.
            ctx.stopService(serviceIntent);

            // From Android O on, a background start must go through startForegroundService.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ctx.startService(serviceIntent);
            } else {
                ctx.startForegroundService(serviceIntent);
            }
        }
        // If the stopwatch is already running, start() only ticks, so elapsed time is not lost.
        stopwatch.start();
        if (listener != null) {
            listener.setHighlighted();
        }
    }

    /**
     * Stops the timer service.
     */
    private void stopTimer() {
        Context ctx = AppContextHolder.getContext();
        if (ctx != null) {
            ctx.stopService(serviceIntent);
        }
        // Only clears the flag without folding in the time since the last tick, unlike
        // Stopwatch.stop().
        stopwatch.setRunning(false);
    }

    /**
     * Vibrates three times with a short pause between the buzzes.
     */
    private void vibrateAlert() {
        // Android patterns alternate off and on durations in milliseconds: no delay, then three
        // 200 ms buzzes separated by 500 ms pauses. Repeat index -1 plays it once.
        long[] pattern = {0, 200, 500, 200, 500, 200, 500};
        Vibrator v = (Vibrator) AppContextHolder.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(pattern, -1);
    }

    /**
     * Registers the view holding the timer, the progress view and the exercise list the timer is attached to.
     *
     * @param rootView The root view of the timer itself.
     * @param listener The progress view that is driven by the timer.
     */
    public void bind(ViewGroup rootView, CircleProgressView listener, ArrayList<ExerciseSet> exerciseSets) {
        this.exerciseSets = exerciseSets;
        this.listener = listener;

        Context context = rootView.getContext();
        Resources resources = context.getResources();
        whiteColor = resources.getColor(R.color.loox_white);
        greenColor = resources.getColor(R.color.loox_green);
        greyColor = resources.getColor(R.color.loox_grey_dark);

        serviceIntent.setClass(context, ExerciseTimerService.class);

        registerDigits(rootView);

        exerciseSet = new ExerciseSetBusiness().getById(exerciseSets.get(0).getEagerOriginalSet().getId());

        isTimedExercise = exerciseSet != null && exerciseSet.getExercise() != null &&
                exerciseSet.getExercise().getExerciseType() == Exercise.EXERCISE_TYPE_6;

        setClickListeners(rootView);

        // When a stopwatch already exists, the current elapsed time is repainted so a rebound
        // screen shows the ongoing count. A stopped stopwatch also has its service stopped and its
        // digits greyed.
        if (stopwatch == null) {
            stopwatch = new Stopwatch();
            resetDisplay();
            resetDigits();
            updateDigitColors();
        } else {
            showDigits(stopwatch.getElapsedSeconds());
            notifyListener(stopwatch.getElapsedMillis());

            if (!stopwatch.isRunning()) {
                stopTimer();
                updateDigitColors();
            }
        }
        stopwatch.setTitle(describeExercises());
        // A countdown duration applies only when exactly one set is bound; otherwise -1 disables
        // every check that requires duration > 0.
        int duration = exerciseSets.size() == 1 && exerciseSet != null ? exerciseSet.getDuration() : -1;
        stopwatch.setDuration(duration);
        if (listener != null) {
            listener.updateProgress(stopwatch.getDuration(), stopwatch.getElapsedMillis());
        }
    }

    /**
     * @return True if the duration has run out.
     */
    public boolean isTimeUp() {
        // Example: duration 30, elapsed 31 s and stopped gives true; the same values while still
        // running give false.
        return stopwatch.getDuration() > 0 && stopwatch.getElapsedSeconds() >= stopwatch.getDuration() && !stopwatch.isRunning();
    }

    /**
     * Stops time if running and resets stopwatch.
     */
    public void restart() {
        // A new stopwatch keeps duration and title but starts with zero elapsed time, a zero
        // lastTick and the alert flag cleared, so the alert can fire again.
        if (stopwatch.isRunning()) {
            stopTimer();
        }
        Stopwatch newStopwatch = new Stopwatch();
        newStopwatch.setDuration(stopwatch.getDuration());
        newStopwatch.setTitle(stopwatch.getTitle());
        stopwatch = newStopwatch;
        hideBreakNotification();
    }

    /**
     * Reacts upon the current stopwatch reference.
     *
     * @param event The event to listen to.
     */
    @com.squareup.otto.Subscribe
    public void onTimerEvent(final TimerTickEvent event) {
        // A stopped stopwatch is not ticked, so its elapsed time is frozen; the digits are greyed
        // instead.
        if (stopwatch.isRunning()) {
            stopwatch.tick();
        } else {
            updateDigitColors();
        }

        // Example: duration 30 and elapsed 31.2 s gives 31 > 30, so elapsed is set back to 30000
        // ms and the service is stopped. The check is strict, so the clamp happens one second
        // after the alert.
        if (isTimedExercise && stopwatch.getDuration() > 0 && stopwatch.getElapsedSeconds() > stopwatch.getDuration()) {
            stopwatch.setElapsedMillis(stopwatch.getDuration() * 1000L);
            stopTimer();
        } else {
            // Digits and ring are repainted only while the main activity is in the foreground and
            // the stopwatch is running.
            if (MainActivity.isForeground() && stopwatch.isRunning()) {
                notifyListener(stopwatch.getElapsedMillis());
                showDigits(stopwatch.getElapsedSeconds());
            }
        }
        // The alerted flag makes the vibration fire once per stopwatch, at the first tick where
        // the whole seconds reach the duration.
        if (stopwatch.getDuration() > 0 && !stopwatch.isAlerted() && stopwatch.getElapsedSeconds() >= stopwatch.getDuration()) {
            stopwatch.setAlerted(true);
            vibrateAlert();
        }
    }

    /**
     * @return Delivers the elapsed seconds.
     */
    public int getElapsedSeconds() {
        return stopwatch.getElapsedSeconds();
    }

    /**
     * Returns null when the id is missing from the layout, after logging the id's entry name. If
     * the name cannot be resolved, the numeric id is logged instead.
     */
    private CustomFontTextView findDigitView(ViewGroup parentView, int resourceId) {
        CustomFontTextView digitView = (CustomFontTextView) parentView.findViewById(resourceId);
        if (digitView == null) {
            String resourceName;
            try {
                resourceName = parentView.getContext().getResources().getResourceEntryName(resourceId);
            } catch (Exception e) {
                TrackingLogger.logMessage(Log.ERROR, LOG_TAG, "Resource id is not defined.");
                resourceName = "" + resourceId;
            }
            TrackingLogger.logMessage(Log.ERROR, LOG_TAG, "Child view element cannot be found: " + resourceName);
        }
        return digitView;
    }

    private void setClickListeners(ViewGroup rootView) {
        LinearLayout timerLayout = (LinearLayout) rootView.findViewById(R.id.docu_input_exercisetimer__timer);
        if (timerLayout != null) {
            // The analytics event reflects the state before the toggle. A running stopwatch is
            // folded and stopped. A stopped one starts unless it is a timed exercise whose
            // duration is already used up.
            timerLayout.setOnClickListener((v) -> {
                if (stopwatch.isRunning()) {
                    DocumentationEvents.clickTimerStop();
                } else {
                    DocumentationEvents.clickTimerStart();
                }
                // Toggling start/stop by a short click
                if (stopwatch.isRunning()) {
                    stopwatch.stop();
                    stopTimer();
                    updateDigitColors();
                } else if (!isTimedExercise || stopwatch.getDuration() <= 0 || stopwatch.getElapsedSeconds() < stopwatch.getDuration()) {
                    startTimer();
                    if (listener != null) {
                        listener.setHighlighted();
                    }
                }
            });

            // A long click always leaves a running stopwatch at zero, even for timed exercises.
            timerLayout.setOnLongClickListener((v) -> {
                DocumentationEvents.longClickTimerReset();
                restart();
                startTimer();
                return true;
            });
        }
    }

    /**
     * Notifies the attached listener of a progress update.
     */
    private void notifyListener(long elapsedMillis) {
        if (listener != null) {
            // Uses the same single-set rule as bind to pick the duration passed with the elapsed
            // milliseconds.
            long duration = exerciseSets.size() == 1 && exerciseSet != null ? exerciseSet.getDuration() : -1;
            listener.updateProgress(duration, elapsedMillis);
        }
    }

    /**
     * Shows the given value as hours, minutes and seconds with two digits each.
     *
     * @param seconds The value to show.
     */
    private void showDigits(int seconds) {
        // The formatted string is read at positions 0, 1, 3, 4, 6 and 7, skipping the separators
        // at positions 2 and 5. Each digit turns green once the value reaches its place: 36000,
        // 3600, 600, 60 and 10 seconds, and the last digit at any positive value. Example: 75 s
        // lights only the last three digits. Any exception, such as a shorter string, is logged
        // rather than thrown.
        if (digits != null && digits.size() > 0) {
            String timer = DateUtil.formatSeconds(seconds);

            try {
                digits.get(0).setTextColor(seconds >= 60 * 10 * 60 ? greenColor : whiteColor);
                digits.get(1).setTextColor(seconds >= 60 * 60 ? greenColor : whiteColor);
                digits.get(2).setTextColor(seconds >= 60 * 10 ? greenColor : whiteColor);
                digits.get(3).setTextColor(seconds >= 60 ? greenColor : whiteColor);
                digits.get(4).setTextColor(seconds >= 10 ? greenColor : whiteColor);
                digits.get(5).setTextColor(seconds > 0 ? greenColor : whiteColor);

                digits.get(0).setText(Character.toString(timer.charAt(0)));
                digits.get(1).setText(Character.toString(timer.charAt(1)));
                digits.get(2).setText(Character.toString(timer.charAt(3)));
                digits.get(3).setText(Character.toString(timer.charAt(4)));
                digits.get(4).setText(Character.toString(timer.charAt(6)));
                digits.get(5).setText(Character.toString(timer.charAt(7)));
            } catch (Exception e) {
                TrackingLogger.logMessage(Log.ERROR, LOG_TAG, "Digits are empty");
            }
        }
    }

    /**
     * Returns a copy so a caller cannot change the live stopwatch.
     */
    public Stopwatch getState() {
        return new Stopwatch(stopwatch);
    }

    /**
     * Copies the given stopwatch. When it was running, startTimer calls start() on a running
     * stopwatch, which ticks and adds the realtime elapsed since the saved lastTick.
     */
    public void restoreState(Stopwatch stopwatch) {
        this.stopwatch = new Stopwatch(stopwatch);
        showDigits(this.stopwatch.getElapsedSeconds());
        notifyListener(this.stopwatch.getElapsedMillis());
        if (this.stopwatch.isRunning()) {
            startTimer();
        } else {
            stopTimer();
            updateDigitColors();
        }
    }
}
