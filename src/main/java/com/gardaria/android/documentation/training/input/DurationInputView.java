/*
 * Shows and edits the duration of one exercise set as four digit fields: hour, tens of minutes,
 * minutes and a two-digit seconds field, plus a line with the planned target. Typed values come in
 * from a SwipeInputController through inputListener. Tapping the indicator stores the suggested
 * value held in `value` instead. Either path writes the set, notifies `mode` if one is attached,
 * redraws through setupColorAnimator and calls scheduleWarning. The constructor must look up the
 * digit fields before setupColorAnimator first draws them, because setDigit here does not check
 * for null.
 */
package com.gardaria.android.documentation.training.input;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.input.swipe.SwipeInputController;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TrainingUnit;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.documentation.training.callback.ExerciseSetCallback;
import com.gardaria.android.documentation.training.callback.TextCallback;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.util.DateUtil;

/**
 * {@link InputField} view for duration related {@link ExerciseSet} values.
 * 
 */
public class DurationInputView extends InputField {

    /** Text field for 1st digit. */
    TextView       valueText1;
    /** Text field for 2nd digit. */
    TextView       valueText2;
    /** Text field for 3rd digit. */
    TextView       valueText3;
    /** Text field for 4th digit. */
    TextView       valueText4;

    /**
     * Value chosen by the last setupColorAnimator run: the set's own duration or a suggestion. A
     * tap on the indicator stores exactly this number, so it must be current when the indicator is
     * visible.
     */
    private int    value;

    /**
     * input listener
     */
    private TextCallback inputListener = new TextCallback() {

		@Override
		public void onText(String text) {
			// The text is turned into a number of seconds by DateUtil.
			int update = DateUtil.parseTimeToSeconds(text);
			// 35999 seconds is 9:59:59, the largest time the single hour digit in showDuration can
			// show; for example 10:00:00 (36000 s) becomes 35999.
			update = update > 35999 ? 35999 : update;

			exerciseSet.setDuration(update);
			
			// `mode` is optional; without it the set is still updated and redrawn.
			if (mode != null) {
            mode.onSetSelected(exerciseSet, TrainingUnit.DURATION);
			}
			// Redrawing after storing makes the field switch to the dark colour and hide the
			// indicator once the duration is positive.
			setupColorAnimator();
			scheduleWarning(exerciseSet);
		}
    	
    };
    
    public DurationInputView(ExerciseSetCallback aFancy, LinearLayout aRootLayout, ExerciseSet aExerciseSet, TrainingUnit aDuration, PlanStatus aPlanStatus) {
        super(aFancy, R.layout.inputview_general_duration_values, aRootLayout, aExerciseSet, aDuration, aPlanStatus);

        getSwipeCallback();
        setupTouchListener();
        setupColorAnimator();
        showTargetInfo();
    }

    /**
     * Sets up the indicator that confirms the suggested value.
     */
    private void getSwipeCallback() {
        // The confirm indicator is an inherited field; its click accepts the grey suggestion
        // currently on screen.
        indicator = (ImageView) view.findViewById(R.id.inputview_duration_values__confirm_target_value);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the suggestion computed by the last setupColorAnimator run; when it is
                // positive, the redraw below takes the first branch and the indicator is no longer
                // flagged for showing.
                exerciseSet.setDuration(value);
                
                if (mode != null) {
                    mode.onSetSelected(exerciseSet, TrainingUnit.DURATION);
                }
                
                setupColorAnimator();
                scheduleWarning(exerciseSet);
            }
        });
    }

    /**
     * setup text field
     */
    private void setupTouchListener() {
        // value fields
        valueText1 = (TextView) view.findViewById(R.id.inputview_values__value_1);
        // In showDuration these fields take the hour digit, tens of minutes, minutes and the
        // seconds pair, in that order.
        valueText2 = (TextView) view.findViewById(R.id.inputview_values__value_2);
        valueText3 = (TextView) view.findViewById(R.id.inputview_values__value_3);
        valueText4 = (TextView) view.findViewById(R.id.inputview_values__value_4);
    }

    /**
     * Shows the target value of the original set.
     */
    private void showTargetInfo() {

        // Plan lookup for the target line; the set itself is not changed here.
        ExerciseSet myExerciseForTemplate = exerciseSet;

        // get original plan value to show in the target
        ExerciseSet originalPlan = (new ExerciseSetBusiness()).findOriginalSet(myExerciseForTemplate);

    
        // The target line is shown only when an original plan set exists with a positive duration;
        // otherwise the whole block is hidden.
        LinearLayout infoView = (LinearLayout) view.findViewById(R.id.inputview_overview_targetinfo);
        if (originalPlan != null && originalPlan.getDuration() > 0) {
            TextView targetValue = (TextView) infoView.findViewById(R.id.inputview_values_plan_target_element__target_value);
            TextView targetUnit = (TextView) infoView.findViewById(R.id.inputview_values_plan_target_element__target_unit);

            // The formatted time needs no unit label, so the unit view is hidden.
            targetUnit.setVisibility(View.GONE);
            // A maximum of -1 means the plan gives a single duration rather than a range "min -
            // max".
            if (originalPlan.getDurationMax() != -1) {
                targetValue.setText(DateUtil.formatSeconds(originalPlan.getDuration()) + " - " + DateUtil.formatSeconds(originalPlan.getDurationMax()));
            } else {
                targetValue.setText(DateUtil.formatSeconds(originalPlan.getDuration()));
            }
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void refreshSwipeListener() {
        // A duration of zero or less starts the swipe input from "0" instead of a formatted time.
        String initialText = exerciseSet.getDuration() > 0 ? DateUtil.formatSeconds(exerciseSet.getDuration()) : "0";

        // A new controller is built on each refresh, taking the current duration and the inherited
        // `activated` flag, before the base class does its part.
        swipeParent = new SwipeInputController(ValueType.DURATION, initialText, inputListener, activated);
        swipeParent.show();

        super.refreshSwipeListener();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        // Only the shown digits, colour and indicator are refreshed; the target line stays as
        // built in the constructor.
        setupColorAnimator();
    }

    /**
     * Updates the shown value, its color and the indicator state.
     */
    public void setupColorAnimator() {

        ExerciseSetBusiness businessLogic = new ExerciseSetBusiness();
        // get the edited values
        ExerciseSet edited = businessLogic.findEditedSibling(exerciseSet);
        // The choice below goes in order: the set's own duration, then an edited sibling's, then
        // the plan's for user-added exercises, then zero.
        ExerciseSet originalPlan = businessLogic.findOriginalSet(exerciseSet);

        int color = context.getResources().getColor(R.color.loox_grey);
        // A positive own duration is drawn in the dark colour with no indicator; every suggestion
        // keeps the grey colour.
        if (exerciseSet.getDuration() > 0) {
            value = exerciseSet.getDuration();
            color = context.getResources().getColor(R.color.loox_blue_grey_dark);
            showIndicator = false;
        } else if (edited != null && edited.getDuration() > 0) {
            value = edited.getDuration();
            // A positive duration from an edited sibling is offered as a suggestion that the
            // indicator can confirm.
            showIndicator = true;
        } else if ((originalPlan != null && originalPlan.getExercise().isAddedByUser()) && originalPlan.getDuration() > 0) {
            // The plan duration is suggested only for exercises the user added and only when it is
            // positive.
            value = exerciseSet.getEagerOriginalSet().getDuration();
            showIndicator = true;
        } else {
            // With nothing to show or suggest, zero is drawn.
            value = 0;
        }

        // Indicator visibility follows the showIndicator flag set just above.
        updateIndicatorVisibility();
        showDuration(value, color);
    }

    /**
     * get the duration format of hh:mm:ss and display it in view
     * 
     * @param duration
     *            the duration for displaying
     * @param aColor
     *            the color of the text
     */
    private void showDuration(int duration, int aColor) {
        // 0 and -1 both draw as all zeros.
        if (duration != 0 && duration != -1) {
            String formatDuration = DateUtil.formatSeconds(duration);
            // For hh:mm:ss text, 3725 s gives "01:02:05", which splits into "01", "02" and "05".
            String[] parts = formatDuration.split(":");

            // get hours
            String hours = parts[0].substring(1, 2);
            // Only the second character of the hours part is shown; the cap in inputListener keeps
            // typed durations within one hour digit.
            setDigit(valueText1, hours, aColor);
            // get 10 of minutes
            String tensOfMinutes = parts[1].substring(0, 1);
            // From "02" the tens-of-minutes field gets "0" and the minutes field gets "2".
            setDigit(valueText2, tensOfMinutes, aColor);
            // get minutes
            String minutes = parts[1].substring(1, 2);
            setDigit(valueText3, minutes, aColor);
            // get seconds
            String seconds = parts[2];
            // The seconds part is parsed and padded again, so "5" or "05" both show as "05".
            setDigit(valueText4, String.format("%02d", Integer.valueOf(seconds)), aColor);

        } else {
            // The zero case writes "0" to the three single-digit fields and "00" to the seconds
            // field, the same layout as a real time.
            setDigit(valueText1, Integer.toString(0), aColor);
            setDigit(valueText3, Integer.toString(0), aColor);
            setDigit(valueText2, Integer.toString(0), aColor);
            setDigit(valueText4, "00", aColor);
        }
    }

    /**
     * Sets both text and colour so that stale colouring never stays on a field.
     */
    private void setDigit(TextView targetField, String number, int aColor) {
        targetField.setText(number);
        targetField.setTextColor(aColor);
    }

}
