/*
 * Shows and edits the weight of one exercise set. The integer part fills three single-digit
 * fields, hundreds, tens and ones, and a fourth field holds three fractional digits. Typed values
 * arrive from a SwipeInputController through inputListener. The indicator instead stores the
 * suggested `value`, hides itself at once and redraws. The planned target line appears only for
 * exercises the user added. Digit writes go through a setDigit that skips missing fields.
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
 * {@link InputField} view for weight related {@link ExerciseSet} values.
 * 
 */
public class WeightInputView extends InputField {

    /** Text field for 1st digit. */
    TextView valueText1;

    /** Text field for 2nd digit. */
    TextView valueText2;

    /** Text field for 3rd digit. */
    TextView valueText3;

    /** Text field for 4th digit. */
    TextView valueText4;

    /**
     * Weight chosen by the last setupColorAnimator run, which the indicator click writes back to
     * the set.
     */
    private float value;

	/**
     * input listener
     */
    private TextCallback inputListener = new TextCallback() {

		@Override
		public void onText(String text) {
			// Float.valueOf parses the whole text and throws NumberFormatException if it is not a
			// number.
			float update = Float.valueOf(text);
			exerciseSet.setWeight(update);
			
			if (mode != null) {
				mode.onSetSelected(exerciseSet, TrainingUnit.WEIGHT);
			}

			setupColorAnimator();
			scheduleWarning(exerciseSet);
		}

	};
    
    public WeightInputView(ExerciseSetCallback aFancy, LinearLayout aRootLayout, ExerciseSet aExerciseSet, PlanStatus aPlanStatus) {
        // The unit is always WEIGHT.
        super(aFancy, R.layout.inputview_general_weight_values, aRootLayout, aExerciseSet, TrainingUnit.WEIGHT, aPlanStatus);

        getSwipeCallback();
        setupTouchListener();
        setupColorAnimator();
        showTargetInfo();
    }

    /**
     * Sets up the indicator that confirms the suggested value.
     */
    private void getSwipeCallback() {
        // The indicator confirms the grey suggested weight.
        indicator = (ImageView) view.findViewById(R.id.inputview_weight_values__confirm_target_value);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exerciseSet.setWeight(value);

                if (mode != null) {
                    mode.onSetSelected(exerciseSet, TrainingUnit.WEIGHT);
                }

                
                // The indicator is hidden directly here before the redraw, which also sets
                // showIndicator to false once the weight is positive.
                indicator.setVisibility(View.GONE);
                setupColorAnimator();
                scheduleWarning(exerciseSet);
            }
        });
    }

    /**
     * setup text fields
     */
    private void setupTouchListener() {
        // In showWeight, fields 1 to 3 take hundreds, tens and ones, and field 4 takes the
        // fraction.
        valueText1 = (TextView) view.findViewById(R.id.inputview_values__value_1);
        valueText2 = (TextView) view.findViewById(R.id.inputview_values__value_2);
        valueText3 = (TextView) view.findViewById(R.id.inputview_values__value_3);
        valueText4 = (TextView) view.findViewById(R.id.inputview_values__value_4);
    }

    /**
     * Shows the target value of the original set for exercises added by the user.
     */
    private void showTargetInfo() {

        // Target info is only shown for user-added exercises; for any other exercise the block is
        // hidden without a plan lookup.
        if (exerciseSet.getExercise().isAddedByUser()) {

            ExerciseSet myExerciseForTemplate = exerciseSet;

            // get original plan value to show in the target
            ExerciseSet originalPlan = (new ExerciseSetBusiness()).findOriginalSet(myExerciseForTemplate);

            // Within user-added exercises, the block shows only when the plan has a positive
            // weight.
            LinearLayout infoView = (LinearLayout) view.findViewById(R.id.inputview_overview_targetinfo);
            if (originalPlan != null && originalPlan.getWeight() > 0) {
                TextView targetValue = (TextView) infoView.findViewById(R.id.inputview_values_plan_target_element__target_value);
                TextView targetUnit = (TextView) infoView.findViewById(R.id.inputview_values_plan_target_element__target_unit);

                // getWeight returns an object here, so its toString gives the text; for example 80
                // shows as "80.0", followed by the kg unit.
                targetValue.setText(originalPlan.getWeight().toString());
                targetUnit.setText(TranslationUtil.getString(R.string.kg_unit));

            } else {
                view.findViewById(R.id.inputview_overview_targetinfo).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.inputview_overview_targetinfo).setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void refreshSwipeListener() {
        // The swipe input starts from the float text, for example "62.5", or from "0" when the
        // weight is zero or less.
        String initialText = exerciseSet.getWeight() > 0 ? exerciseSet.getWeight().toString() : "0";

        // A new controller is built each refresh with the current weight and the inherited
        // `activated` flag.
        swipeParent = new SwipeInputController(ValueType.WEIGHT, initialText, inputListener, activated);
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
        // The order of choice is the set's own weight, then an edited sibling's, then the plan
        // weight for user-added exercises, then zero.
        ExerciseSet originalPlan = businessLogic.findOriginalSet(exerciseSet);

        int color = context.getResources().getColor(R.color.loox_grey);
        if (exerciseSet.getWeight() > 0) {
            value = exerciseSet.getWeight();
            color = context.getResources().getColor(R.color.loox_blue_grey_dark);
            // This branch draws once here, and the call at the end draws the same value and colour
            // again.
            showWeight(value, color);
            showIndicator = false;
        } else if (edited != null && edited.getWeight() > 0) {
            // A sibling's positive weight is offered in grey, with the indicator shown for
            // confirming it.
            value = edited.getWeight();
            showIndicator = true;
        } else if ((originalPlan != null && originalPlan.getExercise().isAddedByUser()) && originalPlan.getWeight() > 0) {
            // The plan weight is suggested only for exercises the user added.
            value = originalPlan.getWeight();
            showIndicator = true;
        } else {
            value = 0;
        }
        
        updateIndicatorVisibility();
        
        // Draws the chosen value; suggestions and zero keep the grey default colour.
        showWeight(value, color);
    }

    /**
     * get the weight text and display it in view
     * 
     * @param weight
     *            the weight for displaying
     * @param aColor
     *            the color of the text
     */
    private void showWeight(float weight, int aColor) {
        // -1 and 0 both draw as "0", "0", "0" and "000".
        if (weight == -1 || weight == 0) {
            setDigit(valueText1, Integer.toString(0), aColor);
            setDigit(valueText2, Integer.toString(0), aColor);
            setDigit(valueText3, Integer.toString(0), aColor);
            setDigit(valueText4, "000", aColor);
        } else {
            // split the float in integer and fractional part
            String splits[] = Float.toString(weight).split("\\.");

            // For a three-digit integer part such as "120" from 120.0, the fields get "1", "2" and
            // "0".
            if (splits[0].length() == 3) {
                // ones
                String ones = splits[0].substring(2, 3);
                setDigit(valueText3, ones, aColor);
                // get tens
                String tens = splits[0].substring(1, 2);
                setDigit(valueText2, tens, aColor);
                // hundreds
                String hundreds = splits[0].substring(0, 1);
                setDigit(valueText1, hundreds, aColor);
            }
            if (splits[0].length() == 2) {
                // ones
                String ones = splits[0].substring(1, 2);
                // For two digits, "62" from 62.5 gives tens "6" and ones "2", with a leading zero
                // for hundreds.
                setDigit(valueText3, ones, aColor);
                // tens
                String tens = splits[0].substring(0, 1);
                setDigit(valueText2, tens, aColor);
                // empty hundreds
                setDigit(valueText1, Integer.toString(0), aColor);
            }
            if (splits[0].length() == 1) {
                // For one digit, "7" from 7.25 gives ones "7", with zeros in tens and hundreds.
                String ones = splits[0].substring(0, 1);
                setDigit(valueText3, ones, aColor);
                setDigit(valueText2, Integer.toString(0), aColor);
                setDigit(valueText1, Integer.toString(0), aColor);
            }
            // pad the fractional digits to three places, keeping leading zeros
            String format = String.format("%-3s", splits[1]);
            // The fraction is left-justified to three characters and then its spaces become zeros:
            // "5" becomes "500" and "25" becomes "250", while leading zeros such as in "05" are
            // kept.
            setDigit(valueText4, format.replace(' ', '0'), aColor);
        }
    }

    private void setDigit(TextView targetField, String number, int aColor) {
    	// Fields missing from the layout are skipped instead of failing.
    	if(targetField != null) {
    		targetField.setText(number);
    		targetField.setTextColor(aColor);
    	}
    }

}
