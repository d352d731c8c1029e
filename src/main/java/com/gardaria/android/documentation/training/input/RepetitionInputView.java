/*
 * Shows and edits the repetition count of one exercise set as two digit fields, tens and units,
 * plus a planned target line with its unit. Typed numbers come from a SwipeInputController through
 * inputListener. A tap on the indicator stores the suggestion held in `value` instead. Both paths
 * update the set, notify `mode` if present, redraw through setupColorAnimator and call
 * scheduleWarning. The constructor finds the digit fields before the first redraw, which writes to
 * them without null checks.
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
import com.gardaria.android.util.TranslationUtil;

/**
 * {@link InputField} view for repetition related {@link ExerciseSet} values.
 * 
 */
public class RepetitionInputView extends InputField {

    /** Text field for 1st digit. */
    TextView valueText1;

    /** Text field for 2nd digit. */
    TextView valueText2;

    /**
     * Count picked by the last setupColorAnimator run; the indicator click stores this value.
     */
    private int value;

	/**
     * input listener
     */
    private TextCallback inputListener = new TextCallback() {

		@Override
		public void onText(String text) {
			// Null or empty text is ignored, leaving the set unchanged; any other text goes to
			// Integer.valueOf, which throws NumberFormatException if it is not a whole number.
			if((text != null) && (!text.isEmpty())) {
				int update = Integer.valueOf(text);

				exerciseSet.setRepetitions(update);

				if (mode != null) {
					mode.onSetSelected(exerciseSet, TrainingUnit.REPETITION);
				}

				// Redraw before scheduleWarning so the colour and indicator match the new count.
				setupColorAnimator();

				scheduleWarning(exerciseSet);
			}
		}

	};

    /**
     * The unit is always REPETITION, unlike the duration view, which takes it as an argument.
     */
    public RepetitionInputView(ExerciseSetCallback aFancy, LinearLayout aRootLayout, ExerciseSet aExerciseSet, PlanStatus aPlanStatus) {
        super(aFancy, R.layout.inputview_general_repetition_values, aRootLayout, aExerciseSet, TrainingUnit.REPETITION, aPlanStatus);

        getSwipeCallback();
        setupTouchListener();
        setupColorAnimator();
        showTargetInfo();
    }

    /**
     * Sets up the indicator that confirms the suggested value.
     */
    private void getSwipeCallback() {
        // The indicator accepts the grey suggestion currently drawn.
        indicator = (ImageView) view.findViewById(R.id.inputview_repetition_values__confirm_target_value);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the suggestion from the last redraw; a positive count then makes the next
                // redraw use the set's own value.
                exerciseSet.setRepetitions(value);
                
                if (mode != null) {
                    mode.onSetSelected(exerciseSet, TrainingUnit.REPETITION);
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
        // valueText1 holds the tens digit and valueText2 the units digit.
        valueText2 = (TextView) view.findViewById(R.id.inputview_values__value_2);
    }

    /**
     * Shows the target value of the original set.
     */
    private void showTargetInfo() {

        ExerciseSet myExerciseForTemplate = exerciseSet;

        // get original plan value to show in the target
        ExerciseSet originalPlan = (new ExerciseSetBusiness()).findOriginalSet(myExerciseForTemplate);

        // The target block is hidden unless an original plan set exists with more than zero
        // repetitions.
        LinearLayout infoView = (LinearLayout) view.findViewById(R.id.inputview_overview_targetinfo);
        if (originalPlan != null && originalPlan.getRepetitions() > 0) {
            TextView targetValue = (TextView) infoView.findViewById(R.id.inputview_values_plan_target_element__target_value);
            TextView targetUnit = (TextView) infoView.findViewById(R.id.inputview_values_plan_target_element__target_unit);

            // A maximum of -1 means a single target; otherwise a range such as "8-12" is shown.
            // Both cases use the same unit label.
            if (originalPlan.getRepetitionsMax() != -1) {
                targetValue.setText(Integer.toString(originalPlan.getRepetitions()) + "-" + originalPlan.getRepetitionsMax());
                targetUnit.setText(TranslationUtil.getString(R.string.repetition_unit));
            } else {
                targetValue.setText(Integer.toString(originalPlan.getRepetitions()));
                targetUnit.setText(TranslationUtil.getString(R.string.repetition_unit));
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
        // getRepetitions returns an object here, so toString gives the text. Counts of zero or
        // less start the swipe input at "0".
        String initialText = exerciseSet.getRepetitions() > 0 ? exerciseSet.getRepetitions().toString() : "0";

        // A new controller is made on every refresh, using the current count and the inherited
        // `activated` flag.
        swipeParent = new SwipeInputController(ValueType.REPETITION, initialText, inputListener, activated);
        swipeParent.show();

        super.refreshSwipeListener();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        
    }

    /**
     * Updates the shown value, its color and the indicator state.
     */
    public void setupColorAnimator() {

        ExerciseSetBusiness businessLogic = new ExerciseSetBusiness();
        // get the edited values
        ExerciseSet edited = businessLogic.findEditedSibling(exerciseSet);
        // The choice goes in this order: the set's own count, then an edited sibling's count, then
        // the plan count for user-added exercises, then zero.
        ExerciseSet originalPlan = businessLogic.findOriginalSet(exerciseSet);

        int color = context.getResources().getColor(R.color.loox_grey);
        // Only a positive own count gets the dark colour and a hidden indicator.
        if (exerciseSet.getRepetitions() > 0) {
            color = context.getResources().getColor(R.color.loox_blue_grey_dark);
            value = exerciseSet.getRepetitions();
            showIndicator = false;
        } else if (edited != null && edited.getRepetitions() > 0) {
            // Counts taken from an edited sibling stay grey and can be confirmed with the
            // indicator.
            value = edited.getRepetitions();
            showIndicator = true;
        } else if ((originalPlan != null && originalPlan.getExercise().isAddedByUser()) && originalPlan.getRepetitions() > 0) {
            // Here the suggestion comes straight from the looked-up original plan set.
            value = originalPlan.getRepetitions();
            showIndicator = true;
        } else {
            value = 0;
        }

        // Applies the showIndicator flag set by the branches above.
        updateIndicatorVisibility();

        showRepetitions(value, color);
    }

    /**
     * get the repetitions text and display it in view
     * 
     * @param repetitions
     *            the repetitions for display
     * @param aColor
     *            the color of the text
     */
    private void showRepetitions(int repetitions, int aColor) {
        // Digits are taken from the decimal text: 12 gives tens "1" and units "2"; 7 gives "0" and
        // "7"; zero shows as "0" and "0".
        String repetitionText = Integer.toString(repetitions);

        if (repetitionText.length() == 2) {
            // get last digit
            String units = repetitionText.substring(1, 2);
            // Units go to the second field first, then tens to the first field; the order makes no
            // difference to the result.
            setDigit(valueText2, units, aColor);
            String tens = repetitionText.substring(0, 1);
            setDigit(valueText1, tens, aColor);
        } else if (repetitionText.length() == 1) {
            // One-digit counts get a leading zero in the tens field.
            setDigit(valueText1, Integer.toString(0), aColor);
            setDigit(valueText2, repetitionText, aColor);
        }
    }

    /**
     * Sets text and colour together, so both fields show in the colour chosen by the caller.
     */
    private void setDigit(TextView targetField, String number, int aColor) {
        targetField.setText(number);
        targetField.setTextColor(aColor);
    }
}
