/*
 * Chooses and builds the value input fields for one exercise set, always in the order repetitions,
 * weight, duration. buildInputs first stores the target container and plan status in fields, and
 * the create methods pass these to every view they construct. It must therefore run before them,
 * and each call overwrites the previous values. Exercises added by the user are mapped by their
 * display type, all others by their numeric exercise type.
 */
package com.gardaria.android.documentation.training.input;

import android.widget.LinearLayout;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TrackingType;
import com.gardaria.android.core.model.filter.TrainingUnit;
import com.gardaria.android.documentation.training.callback.ExerciseSetCallback;

import java.util.ArrayList;

public class InputFieldFactory {

    /**
     * Parent for the views being built; buildInputs sets it and the create methods share it.
     */
    private LinearLayout container;

    private PlanStatus planStatus;

    /**
     * Builds a repetition field; it reads container and planStatus, so it is valid only after
     * buildInputs has set them.
     */
    private InputField createNumberInput(ExerciseSetCallback callback, ExerciseSet exerciseSet) {
        return new RepetitionInputView(callback, container, exerciseSet, planStatus);
    }

    private InputField createWeightInput(ExerciseSetCallback callback, ExerciseSet exerciseSet) {
        return new WeightInputView(callback, container, exerciseSet, planStatus);
    }

    /**
     * Returns null for a non-user exercise whose type is 0, and an empty list for an unknown type
     * or an undefined display type, so the caller must handle both. For example, a user exercise
     * with WEIGHT_AND_REPETITION gets repetition, then weight.
     */
    public ArrayList<InputField> buildInputs(ExerciseSetCallback callback,
                                             LinearLayout container,
                                             ExerciseSet exerciseSet, PlanStatus planStatus) {
        this.container = container;
        this.planStatus = planStatus;

        Exercise exercise = exerciseSet.getExercise();
        int exerciseType = exercise.getExerciseType();

        if (exercise.isAddedByUser()) {
            return buildInputsForDisplayType(callback, exercise.getDisplayType(), exerciseSet);
        } else {
            if (exerciseType != 0) {
                return buildInputsForExerciseType(callback, exerciseType, exerciseSet);
            }
            return null;
        }
    }

    private ArrayList<InputField> buildInputsForDisplayType(ExerciseSetCallback callback,
                                                            TrackingType displayType,
                                                            ExerciseSet exerciseSet) {
        ArrayList<InputField> inputFieldList = new ArrayList<>();
        // A null display type makes this enum switch throw a NullPointerException; enum values not
        // listed yield an empty list.
        switch (displayType) {
            case ALL:
                inputFieldList.add(createNumberInput(callback, exerciseSet));
                inputFieldList.add(createWeightInput(callback, exerciseSet));
                inputFieldList.add(createDurationInput(callback, exerciseSet));
                break;
            case WEIGHT_AND_REPETITION:
                inputFieldList.add(createNumberInput(callback, exerciseSet));
                inputFieldList.add(createWeightInput(callback, exerciseSet));
                break;
            case REPETITION_AND_DURATION:
                inputFieldList.add(createNumberInput(callback, exerciseSet));
                inputFieldList.add(createDurationInput(callback, exerciseSet));
                break;
            case DURATION:
                inputFieldList.add(createDurationInput(callback, exerciseSet));
                break;
            case UNDEFINED:
                // Logs the case and returns an empty list, so the page shows the title with no
                // fields.
                TrackingLogger.logUntagged("Got undefined DisplayType for InputFieldFactory to create InputFields");
                break;
        }

        return inputFieldList;
    }

    private ArrayList<InputField> buildInputsForExerciseType(ExerciseSetCallback callback,
                                                             int exerciseType,
                                                             ExerciseSet exerciseSet) {
        ArrayList<InputField> inputFieldList = new ArrayList<>();
        // Types 1 and 6 build the same pair and type 3 builds all three fields; unlisted numbers
        // give an empty list.
        switch (exerciseType) {
            case Exercise.EXERCISE_TYPE_1:
                // weights based exercise
                inputFieldList.add(createNumberInput(callback, exerciseSet));
                inputFieldList.add(createWeightInput(callback, exerciseSet));

                break;
            case Exercise.EXERCISE_TYPE_2:
                // duration based exercise with additional weight
                inputFieldList.add(createWeightInput(callback, exerciseSet));
                inputFieldList.add(createDurationInput(callback, exerciseSet));

                break;
            case Exercise.EXERCISE_TYPE_4:
                // repetition based exercise
                inputFieldList.add(createNumberInput(callback, exerciseSet));

                break;
            case Exercise.EXERCISE_TYPE_5:
                // duration based exercise
                inputFieldList.add(createDurationInput(callback, exerciseSet));

                break;
            case Exercise.EXERCISE_TYPE_6:
                // repetition and weight exercise
                inputFieldList.add(createNumberInput(callback, exerciseSet));
                inputFieldList.add(createWeightInput(callback, exerciseSet));

                break;
            case Exercise.EXERCISE_TYPE_7:
                // repetition and duration exercise
                inputFieldList.add(createNumberInput(callback, exerciseSet));
                inputFieldList.add(createDurationInput(callback, exerciseSet));

                break;
            case Exercise.EXERCISE_TYPE_3:
                // repetition, weight and duration exercise
                inputFieldList.add(createNumberInput(callback, exerciseSet));
                inputFieldList.add(createWeightInput(callback, exerciseSet));
                inputFieldList.add(createDurationInput(callback, exerciseSet));
             
                break;
        }

        return inputFieldList;
    }

    /**
     * Duration field, with its training unit passed explicitly.
     */
    private InputField createDurationInput(ExerciseSetCallback callback, ExerciseSet exerciseSet) {
        InputField input;
        input = new DurationInputView(callback, container, exerciseSet,
                TrainingUnit.DURATION, planStatus);

        return input;  
    }
}
