/*
 * A scroll page for a timed exercise set or a group of sets. It builds four animated text
 * switchers (title, duration, repetitions, weight) and a circular progress view, and hands them
 * with the sets to the shared ExerciseTimerController when expanded. The values shown come from
 * the stored original set loaded through ExerciseSetBusiness; -1 means a value is absent, and its
 * switcher is hidden. With several sets, TitleRotator cycles through the exercises. On collapse
 * the elapsed seconds are written back as the first set's duration and reported through the
 * callback. initViews must run before setExpanded, because it creates the container, circle and
 * rotator.
 */
package com.gardaria.android.documentation.training.page;

import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gardaria.android.R;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.filter.TrainingUnit;
import com.gardaria.android.core.model.filter.TimerType;
import com.gardaria.android.core.view.c.CircleProgressView;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.documentation.timer.ExerciseTimerController;
import com.gardaria.android.documentation.training.event.DocumentationStartedEvent;
import com.gardaria.android.documentation.training.event.SetNumberEvent;
import com.gardaria.android.documentation.training.callback.ExerciseSetCallback;
import com.gardaria.android.documentation.training.verticalscroll.ScrollPage;
import com.gardaria.android.documentation.training.verticalscroll.ScrollViewParent;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;

public class ExerciseTimerPage extends ScrollPage {
    private ViewGroup container;
    private CircleProgressView progressCircle;
    /**
     * Receives the first set with its measured duration when the page collapses; it is cleared in
     * onPhaseChanged.
     */
    private ExerciseSetCallback listener;
    /**
     * Must not be empty: index 0 supplies the set number in the title, the phase type and the
     * target of the duration write-back.
     */
    private final ArrayList<ExerciseSet> exerciseSets;
    private TitleRotator rotator;
    /**
     * Zero selects the generic exercise-details header; any other value is appended to the
     * values-for-set header.
     */
    private final int setNumber;
    private TextSwitcher titleSwitcher;
    private TextSwitcher durationSwitcher;
    private TextSwitcher repetitionsSwitcher;
    private TextSwitcher weightSwitcher;

    public ExerciseTimerPage(ExerciseSetCallback listener, ArrayList<ExerciseSet> exerciseSets, ScrollViewParent parent, int setNumber) {
        super(R.layout.docu_input_exercisetimer, parent);
        this.listener = listener;
        this.exerciseSets = exerciseSets;
        this.setNumber = setNumber;
    }

    @Override
    public void onViewReady() {

    }

    /**
     * All four switcher factories use this label, so both children of each switcher fill the frame
     * with the same h4 size, white colour, centring and caps.
     */
    private CustomFontTextView createLabel() {
        CustomFontTextView label = new CustomFontTextView(context);
        label.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.loox_h4));
        label.setTextColor(context.getResources().getColor(R.color.loox_white));
        label.setGravity(Gravity.CENTER);
        label.setAllCaps(true);
        return label;
    }

    private void setupSwitchers() {
        TextView tv = (CustomFontTextView) getView().findViewById(R.id.docu_input_exercisetimer__set);
        // The same two Animation instances are shared by all four switchers.
        final Animation in = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        final Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);

        titleSwitcher.setInAnimation(in);
        titleSwitcher.setOutAnimation(out);
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView label = createLabel();
                label.setTypeface(Typeface.DEFAULT_BOLD);
                return label;
            }
        });

        durationSwitcher.setInAnimation(in);
        durationSwitcher.setOutAnimation(out);
        durationSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return createLabel();
            }
        });

        repetitionsSwitcher.setInAnimation(in);
        repetitionsSwitcher.setOutAnimation(out);
        repetitionsSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return createLabel();
            }
        });

        weightSwitcher.setInAnimation(in);
        weightSwitcher.setOutAnimation(out);
        weightSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return createLabel();
            }
        });


        // The first exercise is filled in here. The title shows position plus one, so a set at
        // position 2 is titled with "3".
        showExercise(0);
        Object[] args = {(exerciseSets.get(0).getPosition() + 1) + ""};
        tv.setText(TranslationUtil.getFormattedString(R.string.docu_input_exercisetimer__title, args));
    }

    @Override
    public void initViews() {
        super.initViews();

        getView().findViewById(R.id.scrollview_wrapper).setBackgroundColor(context.getResources().getColor(R.color.loox_blue_grey));
        container = (ViewGroup) view.findViewById(R.id.docu_exercisetimer__container);
        titleSwitcher = (TextSwitcher) getView().findViewById(R.id.docu_input_exercisetimer__title);
        durationSwitcher = (TextSwitcher) getView().findViewById(R.id.docu_input_exercisetimer__duration_test);
        repetitionsSwitcher = (TextSwitcher) getView().findViewById(R.id.docu_input_exercisetimer__repetitions_test);
        weightSwitcher = (TextSwitcher) getView().findViewById(R.id.docu_input_exercisetimer__weight_test);
        setupSwitchers();

        // The side equals the screen width minus the container's horizontal padding, for example
        // 1080 - 48 - 48 = 984 px. The circle is added at index 0, so it sits beneath the
        // container's other children.
        int size = (int) (float) DeviceUtil.getScreenWidthPx() - container.getPaddingLeft() - container.getPaddingRight();
        progressCircle = new CircleProgressView(container.getContext(), size, DeviceUtil.dpToPixelsBoxed(10), CircleProgressView.LineWidth.THICK_LINE);
        container.addView(progressCircle, 0);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) progressCircle.getLayoutParams();
        // -1 is RelativeLayout.TRUE, which centres the circle vertically.
        rl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        progressCircle.setLayoutParams(rl);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        // The container height is set to the same size as the circle, so the layout is square.
        lp.height = (int) (float) DeviceUtil.getScreenWidthPx() - container.getPaddingLeft() - container.getPaddingRight();
        container.setLayoutParams(lp);


        ((TextView) view.findViewById(R.id.scrollview_footer_text)).setText(TranslationUtil.getStringMaybeUpper(R.string.value_input, true));


        // header and footer text
        TextView headerTv = (TextView) view.findViewById(R.id.scrollview_header_text);
        if (setNumber == 0) {
            headerTv.setText(TranslationUtil.getStringMaybeUpper(R.string.exercise_details, true));
        } else {
            headerTv.setText(TranslationUtil.getStringMaybeUpper(R.string.values_for_set, true) + " " + String.valueOf(setNumber));
        }
        ((TextView) view.findViewById(R.id.scrollview_footer_text)).setText(TranslationUtil.getStringMaybeUpper(R.string.value_input, true));


        // The rotator is sized to the number of sets; it only runs when there are more than one.
        rotator = new TitleRotator(exerciseSets.size());
    }

    @Override
    public TimerType getPhaseType() {
        // NO_TIMER only when the stored original set exists and has duration -1; a missing set or
        // any other duration yields EXERCISE_TIMER.
        ExerciseSet test = new ExerciseSetBusiness().getById(exerciseSets.get(0).getEagerOriginalSet().getId());
        if (test != null && test.getDuration() == -1) {
            return TimerType.NO_TIMER;
        } else {
            return TimerType.EXERCISE_TIMER;
        }
    }


    @Override
    public void onPhaseChanged() {
        // The page stops listening and drops its callback once the phase moves on.
        detach();
        listener = null;
    }

    @Override
    public boolean isTimed() {
        // Delegates to the shared controller's time-up state rather than to any state of this
        // page.
        return ExerciseTimerController.getInstance().isTimeUp();
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Expanding attaches the page, announces that documentation has started, binds the
        // container, circle and sets to the singleton controller, and rotates titles only for
        // groups. It then announces this page's set number.
        if (expanded) {
            attach();
            EventBus.post(new DocumentationStartedEvent());
            ExerciseTimerController.getInstance().bind(container, progressCircle, exerciseSets);
            if (exerciseSets.size() > 1) {
                rotator.start();
            }
            EventBus.post( new SetNumberEvent(setNumber));

        } else {
            detach();

            // timeExerise is true only when the stored set's exercise has type EXERCISE_TYPE_6; a
            // missing set or exercise counts as false.
            ExerciseSet test = new ExerciseSetBusiness().getById(exerciseSets.get(0).getEagerOriginalSet().getId());
            boolean timeExerise = test == null || test.getExercise() == null || test.getExercise().getExerciseType() != Exercise.EXERCISE_TYPE_6 ? false : true;
            int elapsedSeconds = ExerciseTimerController.getInstance().getElapsedSeconds();
            // For exercises that are not of that type, elapsed time is written back: 45 elapsed
            // seconds become duration 45 and are reported as TrainingUnit.DURATION. Zero elapsed
            // seconds report nothing.
            if (elapsedSeconds > 0 && !timeExerise) {
                exerciseSets.get(0).setDuration(elapsedSeconds);
                listener.onSetSelected(exerciseSets.get(0), TrainingUnit.DURATION);
            }
            // The controller restarts on every collapse, whether or not a duration was reported.
            ExerciseTimerController.getInstance().restart();
            if (rotator != null) {
                rotator.stop();
            }
        }
        // The superclass update runs last, after the controller and rotator have been handled.
        super.setExpanded(expanded);
    }

    /**
     * Each value comes from the stored original set, not from the in-memory one; if that lookup
     * returns null, only the title changes. Exceptions from each switcher are swallowed, so one
     * failing field does not block the others.
     */
    private void showExercise(int index) {
        if (titleSwitcher != null) {
            try {
                if (exerciseSets.size() > 1) {
                    // prefix each exercise with a letter (A, B, ...)
                    titleSwitcher.setText((char) (index + 65) + " " + exerciseSets.get(index).getExercise().getTitle());
                } else {
                    String title = exerciseSets.get(index).getExercise().getTitle();
                    if (title != null) {
                        titleSwitcher.setText(title);
                    }
                }
            } catch (Exception e) {
            }
        }
        ExerciseSet exercise = new ExerciseSetBusiness().getById(exerciseSets.get(index).getEagerOriginalSet().getId());
        if (exercise != null) {
            int duration = exercise.getDuration();
            if (durationSwitcher != null) {
                try {
                    // -1 means no duration; the switcher is hidden rather than showing an empty
                    // line.
                    if (duration == -1) {
                        durationSwitcher.setText("");
                        durationSwitcher.setVisibility(View.GONE);
                    } else {
                        durationSwitcher.setVisibility(View.VISIBLE);
                        durationSwitcher.setText(DateUtil.formatSeconds(duration));
                    }
                } catch (Exception e) {
                }
            }

            int repetitions = exercise.getRepetitions();
            int maxRepetitions = exercise.getRepetitionsMax();
            if (repetitionsSwitcher != null) {
                try {
                    if (repetitions == -1) {
                        repetitionsSwitcher.setText("");
                        repetitionsSwitcher.setVisibility(View.GONE);
                    } else {
                        // The no-max format is used when the maximum is -1; otherwise both numbers
                        // are shown, for example 8 and 12.
                        String repetitionsString = maxRepetitions == -1
                                ? TranslationUtil.getFormattedString(R.string.docu_input_exercisetimer__repetitions_no_max, new Object[]{repetitions})
                                : TranslationUtil.getFormattedString(R.string.docu_input_exercisetimer__repetitions_with_max, new Object[]{repetitions, maxRepetitions});
                        repetitionsSwitcher.setText(repetitionsString);
                        repetitionsSwitcher.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            float weight = exercise.getWeight();
            if (weightSwitcher != null) {
                try {
                    if (weight == -1) {
                        weightSwitcher.setText("");
                        weightSwitcher.setVisibility(View.GONE);
                    } else {
                        // The weight is formatted to three decimals before it is inserted into the
                        // localized string.
                        String weightString = TranslationUtil.getFormattedString(R.string.docu_input_exercisetimer__weight, new Object[]{FormatUtil.formatThreeDecimals(weight)});
                        weightSwitcher.setText(weightString);
                        weightSwitcher.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Cycles the title and values every 5 s after a first wait of 6 s. It starts at index 1
     * because showExercise(0) has already shown the first exercise.
     */
    class TitleRotator {

        int index = 1, count;
        private Handler handler;
        private Runnable tickRunnable;
        private boolean stopped = false;

        TitleRotator(int count) {
            this.count = count;
        }

        public void start() {
            stopped = false;
            handler = new Handler();
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    if (stopped) {
                        return;
                    }
                    // While scrolling is disabled, a tick skips the update but still reschedules
                    // itself, so rotation resumes later at the same index.
                    if (scrollEnabled) {
                        showExercise(index);
                        // The index increments, then wraps: with count 3 and index 2, it becomes 3
                        // % 3 = 0, giving the order 1, 2, 0, 1 and so on.
                        index = ++index % count;
                    }
                    handler.postDelayed(this, 5000);
                }
            };
            handler.postDelayed(tickRunnable, 6000);
        }

        /**
         * The pending runnable is not removed from the queue; it runs once more, sees stopped, and
         * returns without rescheduling.
         */
        public void stop() {
            stopped = true;
            tickRunnable = null;
            handler = null;
        }
    }

}
