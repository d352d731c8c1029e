/*
 * Shows a break countdown as two stacked bars plus a time label. A linear ValueAnimator runs from
 * -DocumentationInputFragment.contentHeight to 0 over durationSeconds and moves both bars
 * vertically. show() slides the widget in from -offsetPx. startAnimation() starts or resumes the
 * bars at a given remaining time, and seekTo() moves the playhead. When the run reaches 0 the bars
 * flash and the widget slides out. Two Otto subscribers hide or restore the widget on input-layer
 * events and cancel everything on StopAnimationEvent. The running flag is shared by
 * startAnimation, stopAnimation, slideOut and onInputLayerEvent.
 */
package com.gardaria.android.documentation.training.breaktimer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.documentation.model.CompoundSet;
import com.gardaria.android.documentation.training.DocumentationInputFragment;
import com.gardaria.android.documentation.training.event.StopAnimationEvent;
import com.gardaria.android.ui.animation.AnimationController;
import com.gardaria.android.numpad.base.ValueInputBase;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.List;

import com.squareup.otto.Subscribe;

public class BreakTimerView extends BaseWidget<RelativeLayout> {


    private final View greyBar;
    private final View greenBar;
    private final TextView timeText;
    /**
     * Created anew by each startAnimation call; until then it is null, so seekTo, stopAnimation
     * and slideOut leave it alone.
     */
    private ValueAnimator animator;
    /**
     * Total break length; elapsed time is always computed as durationSeconds minus the remaining
     * seconds passed in.
     */
    private int durationSeconds;
    /**
     * Horizontal offset of 17dp; the widget rests at -offsetPx when hidden and at 0 when shown.
     */
    private int offsetPx;
    /**
     * Set by startAnimation and cleared by stopAnimation or by the slide-out controller reporting
     * state 1; while false, input-layer event 1 does not re-show the view.
     */
    private boolean running;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private Animator.AnimatorListener endListener;
    private LinearInterpolator interpolator;

    public BreakTimerView(ViewGroup container, int durationSeconds) {
        this.durationSeconds = durationSeconds;
        view = inflateView(R.layout.docu_breaktimer, container);
        greenBar = view.findViewById(R.id.docu_breaktimer_green);
        greyBar = view.findViewById(R.id.docu_breaktimer_grey);
        view.setVisibility(View.INVISIBLE);
        offsetPx = DeviceUtil.dpToPixelsBoxed(17);
        timeText = (TextView) view.findViewById(R.id.docu_breaktimer_time);
        // The grey bar is always translated exactly contentHeight below the green one; as the
        // value climbs from -contentHeight to 0, the green bar moves down into place and the grey
        // bar moves down by the same amount.
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                greyBar.setVisibility(View.VISIBLE);
                greenBar.setVisibility(View.VISIBLE);
                int value = (int) valueAnimator.getAnimatedValue();
                greenBar.setTranslationY(value);
                greyBar.setTranslationY(value + DocumentationInputFragment.contentHeight);
            }
        };
        endListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Six visibility toggles 250 ms apart take 1.5 s, the same as the delay posted
                // below.
                alternateBars(6, 250, false);

                // Android also calls onAnimationEnd after a cancel, so the final value is checked:
                // only a run that actually reached 0 schedules the slide-out.
                final int target = (int) animator.getAnimatedValue();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (target == 0 && view != null) {
                            slideOut(true);
                        }
                    }
                }, 1500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        interpolator = new LinearInterpolator();

    }

    public void show() {
        // The label is reset to the full duration. The widget is parked at -offsetPx and then slid
        // to 0 over 250 ms in a posted runnable, so the slide starts after the view has been laid
        // out.
        setTimeLabel(durationSeconds);
        view.setVisibility(View.VISIBLE);
        greyBar.setVisibility(View.VISIBLE);
        greenBar.setVisibility(View.VISIBLE);
        view.setTranslationX(-offsetPx);

        view.post(new Runnable() {
            @Override
            public void run() {
                AnimationController animation = new AnimationController(view, View.TRANSLATION_X, 0, 250, new AccelerateInterpolator());
                animation.start();
            }
        });
    }

    /**
     * Value 0 removes the widget from layout; value 1 restores it only while a countdown is
     * running; other values are ignored.
     */
    @Subscribe
    public void onInputLayerEvent(ValueInputBase event) {
        switch (event.getValue()) {
            case 0: {
                view.setVisibility(View.GONE);
                break;
            }
            case 1: {
                if (running) {
                    view.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    @Subscribe
    public void stopAnimation(StopAnimationEvent event) {
        // Listeners are removed before cancel and end, so the end listener neither flashes the
        // bars nor schedules a slide-out.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator.end();
            running = false;
            view.setTranslationX(-offsetPx);
        }
    }

    /**
     * Example: durationSeconds 90 with 30 seconds remaining gives a play time of 60000 ms, two
     * thirds of the way through.
     */
    public void seekTo(int durationInSeconds) {
        if (animator != null) {
            animator.setCurrentPlayTime((durationSeconds - durationInSeconds) * 1000L);
        }
    }

    public void setTimeLabel(int seconds) {
        if (timeText != null) {
            // The localized break string is followed by the formatted remaining seconds.
            String timeString = TranslationUtil.getStringMaybeUpper(R.string.exercise_break, true) + " " + DateUtil.formatSeconds(seconds);
            timeText.setText(timeString);
        }
    }


    /**
     * The play time is set before start so the run resumes partway: with durationSeconds 60 and 20
     * remaining it begins 40 s in. On API level 22 (LOLLIPOP_MR1) no end listener is attached, so
     * there the bars never flash and the widget does not slide out automatically.
     */
    public void startAnimation(int durationInSeconds) {
        view.setVisibility(View.VISIBLE);
        greyBar.setVisibility(View.VISIBLE);
        greenBar.setVisibility(View.VISIBLE);
        animator = ValueAnimator.ofInt(-DocumentationInputFragment.contentHeight, 0);
        animator.setDuration(durationSeconds * 1000L);
        animator.setCurrentPlayTime((durationSeconds - durationInSeconds) * 1000L);
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addUpdateListener(updateListener);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            animator.addListener(endListener);
        }
        animator.setInterpolator(interpolator);
        animator.start();
        running = true;
    }

    /**
     * Each step resets both translations to 0 and posts one toggle; the toggle then recurses with
     * one step fewer and the opposite flag. Starting from (6, 250, false), green shows first, and
     * after the sixth toggle only the grey bar is visible.
     */
    private void alternateBars(final int remaining, final int timeBetween, final boolean showGreen) {
        greenBar.setTranslationY(0);
        greyBar.setTranslationY(0);
        if (remaining - 1 >= 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (showGreen) {
                        greenBar.setVisibility(View.INVISIBLE);
                        greyBar.setVisibility(View.VISIBLE);
                    } else {
                        greenBar.setVisibility(View.VISIBLE);
                        greyBar.setVisibility(View.INVISIBLE);
                    }

                    alternateBars(remaining - 1, timeBetween, !showGreen);
                }
            }, timeBetween);
        }

    }

    /**
     * Cancelling first stops further bar updates. With animate true the 250 ms slide back to
     * -offsetPx waits 1 s; with false it is posted at once.
     */
    public void slideOut(boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        int timeout = animate ? 1000 : 0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationController animation = new AnimationController(view, View.TRANSLATION_X, -offsetPx, 250, new AccelerateInterpolator());
                animation.setStateListener(new AnimationController.StateListener() {
                    @Override
                    public void onStateChanged(int state) {
                        if (state == 1) {
                            running = false;
                        }
                    }
                });
                animation.start();
            }
        }, timeout);

    }

    /**
     * Every ExerciseSet in the compound set is flagged as having had its break timer completed.
     */
    public void markSetsDone(CompoundSet setForPosition) {
        List<ExerciseSet> set = setForPosition.getExerciseSets();
        for (ExerciseSet nActualSet : set) {
            nActualSet.setBreakTimerDone(true);
        }

    }
}
