/*
 * Base widget for one value input inside a set block: it inflates a shared click box, puts the
 * subclass layout inside it, shows plan warnings, and sorts touches into either a scroll or a hold
 * that hands the gesture to a swipe input. A press must stay within 50 dp for 200 ms. After that a
 * color fade runs, and the touch stream is rewritten and forwarded to the swipe listener found
 * through swipeParent. The touch listener and the animator callbacks share scrolling, pressTime,
 * pressPoint and cancelled, and all of them are reset on release. Nothing in this class assigns
 * indicator or swipeParent.
 */
package com.gardaria.android.documentation.training.input;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.numpad.contract.NumpadInput;
import com.gardaria.android.f.touch.SwipeTracker;
import com.gardaria.android.core.input.swipe.SwipeInputBase;
import com.gardaria.android.core.input.swipe.SwipeInputController;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TrainingUnit;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.documentation.training.callback.ExerciseSetCallback;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

public abstract class InputField extends BaseWidget<LinearLayout> {
    /**
     * Reloads the field from its data; ExerciseInputPage calls it when its page is expanded.
     */
    abstract void refresh();

    /**
     * Callback passed in by the factory; it is public and never read in this class.
     */
    public ExerciseSetCallback mode;
    protected final ExerciseSet exerciseSet;

    /**
     * Value kind of this field; it picks the analytics event on touch-down and names the
     * container's test description.
     */
    private final TrainingUnit exerciseType;
    /**
     * Selects which analytics family, if any, a touch-down logs.
     */
    private final PlanStatus planState;
    protected ImageView indicator;

    protected SwipeInputController swipeParent;

    /**
     * Read by updateIndicatorVisibility; false hides the indicator.
     */
    protected boolean showIndicator = false;

    /**
     * Last warning update posted by scheduleWarning, kept so that a newer call can remove it.
     */
    private Runnable pendingUpdate;

    private ValueAnimator colorAnimator;
    /**
     * Set once a press moves more than 50 dp within 200 ms. While it is true, move events are
     * dropped and the release is not forwarded.
     */
    private boolean scrolling = false;
    /**
     * Set by onAnimationCancel and cleared on start. Android also calls onAnimationEnd after a
     * cancel, and this flag stops that call from handing over the gesture.
     */
    private boolean cancelled = false;
    boolean activated = false;
    private boolean touchEnabled = true;
    /**
     * Time of the last touch-down; 0 means no press is waiting for the hold delay.
     */
    private long pressTime;
    /**
     * Where the press started; move events are compared against it for the 50 dp scroll threshold.
     */
    private Point pressPoint;
    /**
     * Inner container of the click box; it holds the subclass layout and receives the touches.
     */
    private final ViewGroup inputContainer;
    /**
     * Swipe input that receives forwarded events; refreshSwipeListener resolves it, and it may be
     * null.
     */
    protected SwipeInputBase swipeListener;

    InputField(ExerciseSetCallback mode, int layoutId, LinearLayout parent,
               ExerciseSet exerciseSet, TrainingUnit trainingUnit, PlanStatus planState) {

        this.mode = mode;
        this.exerciseSet = exerciseSet;
        this.exerciseType = trainingUnit;
        this.planState = planState;

        // The click box becomes the root view, and the subclass layout is inserted at index 0,
        // ahead of the box's own children.
        view = inflateView(R.layout.inputview_overview_clickbox, parent);
        inputContainer = (ViewGroup) view.findViewById(R.id.inputview_inputcontainer);
        inputContainer.addView(inflateViewAs(layoutId, parent, LinearLayout.class), 0);
        // Test description; for example, DURATION at position 2 gives
        // ui_test__inputelement_DURATION_setpos_2.
        inputContainer.setContentDescription("ui_test__inputelement_" + trainingUnit.name() + "_setpos_" + exerciseSet.getPosition());

        setupColorAnimator();
        setupTouchListener();

        // Runs after view is assigned, because updateWarning looks up the warning element inside
        // it.
        updateWarning(exerciseSet);
    }

    /**
     * Fades the background from grey to dark blue-grey over 200 ms. The move handler starts it
     * once a press has been held, and an uninterrupted end completes the hand-over to the swipe
     * input.
     */
    private void setupColorAnimator() {
        Integer colorFrom = context.getResources().getColor(R.color.loox_grey);
        Integer colorTo = context.getResources().getColor(R.color.loox_blue_grey_dark);

        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

        colorAnimator.setDuration(200);
        colorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // On a normal end, clears the press state, resolves the swipe listener again,
                // stamps its touch start and stops the parent from intercepting further touches.
                if (!cancelled) {
                    scrolling = false;
                    pressTime = 0;
                    activated = true;
                    refreshSwipeListener();
                    if (swipeListener != null)
                        swipeListener.setTouchStart(System.currentTimeMillis());
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Snaps the background back to grey instead of leaving it mid-fade.
                cancelled = true;
                view.setBackgroundColor(context.getResources().getColor(R.color.loox_grey));
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
    }

    /**
     * Returns swipeParent's input view when it is a SwipeInputBase; returns null if swipeParent is
     * unset or the view is of another kind.
     */
    private SwipeInputBase getSwipeCallback() {
        if (swipeParent != null) {
            NumpadInput iv = swipeParent.getInputView();
            if (iv instanceof SwipeInputBase) {
                return (SwipeInputBase) iv;
            }
        }
        return null;
    }

    private void setupTouchListener() {
        inputContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A disabled field consumes every event without reacting.
                if (!touchEnabled)
                    return true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Analytics per value kind: ARCHIVE and CREATE log plan-creation events,
                        // ACTIVE logs plan-edit events, and other statuses log nothing.
                        if(planState.equals(PlanStatus.ARCHIVE) || planState.equals(PlanStatus.CREATE)) {
                            if (exerciseType.equals(TrainingUnit.DURATION)) {
                                CreatePlanEvents.clickDurationButton();
                            } else if (exerciseType.equals(TrainingUnit.REPETITION)) {
                                CreatePlanEvents.clickRepsButton();
                            } else if (exerciseType.equals(TrainingUnit.WEIGHT)) {
                                CreatePlanEvents.clickWeightButton();
                            } else if (exerciseType.equals(TrainingUnit.BREAK_TIMER)) {
                                CreatePlanEvents.clickPauseButton();
                            }
                        }
                        else if(planState.equals(PlanStatus.ACTIVE)) {
                            if (exerciseType.equals(TrainingUnit.DURATION)) {
                                PlanEditEvents.logDurationClick();
                            } else if (exerciseType.equals(TrainingUnit.REPETITION)) {
                                PlanEditEvents.logRepetitionsClick();
                            } else if (exerciseType.equals(TrainingUnit.WEIGHT)) {
                                PlanEditEvents.logWeightButtonClick();
                            } else if (exerciseType.equals(TrainingUnit.BREAK_TIMER)) {
                                PlanEditEvents.logPauseClick();
                            }
                        }

                        // Starts the hold: records the time and position and cancels any fade left
                        // from an earlier press.
                        pressTime = System.currentTimeMillis();
                        pressPoint = new Point();
                        pressPoint.set((int) event.getX(), (int) event.getY());
                        scrolling = false;

                        if (colorAnimator != null) colorAnimator.cancel();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        if (scrolling) {
                            return true;
                        }

                        // Within 200 ms of the press, leaving a 50 dp box in x or y marks the
                        // gesture as a scroll, and in either case the event is not forwarded. For
                        // example, a 60 dp vertical move after 100 ms is a scroll, while a 20 dp
                        // move is simply held back.
                        if (System.currentTimeMillis() - 200 < pressTime) {
                            if ((Math.abs(pressPoint.x - (int) event.getX()) > DeviceUtil.dpToPixelsBoxed(50).intValue())
                                    || (Math.abs(pressPoint.y - (int) event.getY()) > DeviceUtil.dpToPixelsBoxed(50).intValue())) {
                                scrolling = true;
                                if (colorAnimator != null) colorAnimator.cancel();
                            }
                            return true;
                        } else if (pressTime > 0) {
                            if (colorAnimator != null) {
                                colorAnimator.cancel();
                                colorAnimator.start();
                            }
                            scrolling = false;
                            pressTime = 0;
                            event.setAction(MotionEvent.ACTION_DOWN);
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            SwipeTracker.getInstance().setStartX(event.getRawX());
                            if (swipeListener != null)
                                swipeListener.setTouchStart(System.currentTimeMillis());
                        }
                        if (swipeListener != null)
                            swipeListener.getContentView().dispatchTouchEvent(event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A release before the hold delay has passed, with pressTime still set and
                        // no scroll, counts as a tap. It resolves the swipe listener again and
                        // stamps its start before the UP is forwarded.
                        if (event.getAction() == MotionEvent.ACTION_UP && !scrolling && pressTime != 0) {
                            SwipeTracker.getInstance().setStartX(event.getRawX());
                            activated = false;
                            refreshSwipeListener();
                            if (swipeListener != null)
                                swipeListener.setTouchStart(System.currentTimeMillis());
                        }
                        // On every release or cancel, stops the fade, forwards the event unless it
                        // was a scroll, and resets the background and press state for the next
                        // touch.
                        if (colorAnimator != null) colorAnimator.cancel();
                        if (!scrolling && swipeListener != null && swipeListener.getContentView() != null)
                            swipeListener.getContentView().dispatchTouchEvent(event);
                        view.setBackgroundColor(context.getResources().getColor(R.color.loox_grey));
                        pressTime = 0;
                        pressPoint = null;
                        scrolling = false;
                        break;
                }
                return true;
            }

        });
    }

    /**
     * Resolves swipeListener again from swipeParent and clears activated.
     */
    protected void refreshSwipeListener() {
        swipeListener = getSwipeCallback();
        activated = false;
    }

    /**
     * Requires indicator to be assigned, which nothing in this class does.
     */
    protected void updateIndicatorVisibility() {
        if (showIndicator)
            indicator.setVisibility(View.VISIBLE);
        else
            indicator.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the plan warning for set. Weight inputs and user-added exercises are skipped
     * and leave the element as it is, and nothing is shown unless the completed percentage is
     * above 0. Weight types 1 and 6 show more-weight when isTooMuch, otherwise less-weight when
     * the set is unfinished. Duration types 2, 3, 5 and 7, and repetition type 4, use one text for
     * either case, and unlisted types show none.
     */
    private void updateWarning(final ExerciseSet set) {
        if (this instanceof WeightInputView)
            return;

        if (!set.getExercise().isAddedByUser()) {
            int exerciseType = set.getExercise().getExerciseType();

            float rating = set.getCompletedPercentage();
            String warningText = "";

            boolean tooMuch = set.isTooMuch();
            boolean tooLess = !set.isFinished();

            if (rating > 0.0f) {
                switch (exerciseType) {
                    case Exercise.EXERCISE_TYPE_1:
                        // weights based exercise
                    case Exercise.EXERCISE_TYPE_6:
                        // repetition and weight exercise
                        warningText = "";
                        if (tooMuch) {
                            warningText = TranslationUtil.getString(R.string.docu_warning_more_weight);
                        } else if (tooLess) {
                            warningText = TranslationUtil.getString(R.string.docu_warning_less_weight);
                        }
                        break;
                    case Exercise.EXERCISE_TYPE_2:
                        // duration based exercise with additional weight
                    case Exercise.EXERCISE_TYPE_3:
                        // repetition, weight and duration exercise
                    case Exercise.EXERCISE_TYPE_5:
                        // duration based exercise
                    case Exercise.EXERCISE_TYPE_7:
                        // repetition and duration exercise
                        warningText = "";
                        if (tooMuch || tooLess) {
                            warningText = TranslationUtil.getString(R.string.docu_warning_duration);
                        }
                        break;
                    case Exercise.EXERCISE_TYPE_4:
                        // repetition based exercise
                        warningText = "";
                        if (tooMuch || tooLess) {
                            warningText = TranslationUtil.getString(R.string.docu_warning_repetition);
                        }
                        break;
                }
            }

            // An empty text hides the element; if either lookup returns null, nothing changes.
            if (view != null) {
                LinearLayout warningLinearLayout =
                        (LinearLayout) (view.findViewById(R.id.inputview_values_plan_warning_element));
                if (warningLinearLayout != null) {
                    if (warningText.length() > 0) {
                        warningLinearLayout.setVisibility(View.VISIBLE);
                        CustomFontTextView warningTextView = (CustomFontTextView) warningLinearLayout.findViewById(R.id.inputview_values_plan_warning_element__warning_text);
                        warningTextView.setText(warningText);
                    } else {
                        warningLinearLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Debounces warning updates: each call removes the pending update and posts a new one 600 ms
     * later. So three calls 100 ms apart run updateWarning once, 600 ms after the last call, with
     * the last set. Does nothing before view exists.
     */
    public void scheduleWarning(final ExerciseSet set) {
        if (view != null) {

            if (pendingUpdate != null) {
                view.removeCallbacks(pendingUpdate);
            }
            pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    updateWarning(set);
                }
            };
            view.postDelayed(pendingUpdate, 600);
        }
    }

    /**
     * When false, touches are consumed and ignored.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

}
