/*
 * Groups, for one set index, the set at that index from each exercise of an exercise container, so
 * one round across several exercises can be handled as a unit. getExerciseSets walks the
 * container's exercises and collects the indexed set from each. Where an exercise has too few
 * sets, it logs a warning for that exercise instead. The other getters climb from the container to
 * its training container, training day and plan, and return null as soon as a link in that chain
 * is null.
 */
package com.gardaria.android.documentation.model;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;

import java.util.ArrayList;

public class CompoundSet {
    private static final String TAG = CompoundSet.class.getSimpleName();

    /**
     * Zero-based index into each exercise's set list; a negative value makes getExerciseSets
     * return an empty list.
     */
    private int mSetIndex;
    private ExerciseContainer mExerciseContainer;

    public CompoundSet(ExerciseContainer exerciseContainer, int setIndex) {
        mExerciseContainer = exerciseContainer;
        mSetIndex = setIndex;
    }

    public ExerciseContainer getExerciseContainer() {
        return mExerciseContainer;
    }

    public ArrayList<ExerciseSet> getExerciseSets() {
        ArrayList<ExerciseSet> exerciseSets = new ArrayList<ExerciseSet>();
        if (mExerciseContainer != null && mSetIndex >= 0) {
            for (Exercise exercise : mExerciseContainer.getExercises()) {
                // Exercises with too few sets are skipped, so the result can be shorter than the
                // number of exercises; e.g. index 3 with set counts 5, 3 and 4 yields two sets,
                // the one from the 3-set exercise being left out.
                if (mSetIndex < exercise.getSets().size()) {
                    exerciseSets.add(exercise.getSets().get(mSetIndex));
                } else {
                    TrackingLogger.logMessage(Log.WARN, TAG, "mSetIndex was " + mSetIndex
                            + " for exercise sets size of " + exercise.getSets().size()
                            + " for Exercise " + exercise.getTitle()
                            + " with exercise container size of " + getExerciseContainer().getExercises().size());
                    TrackingLogger.logInfo("Plan API index problem");
                }
            }
        }

        return exerciseSets;
    }

    public ArrayList<Exercise> getExercises() {
        return mExerciseContainer.getExercises();
    }

    public int getRestPeriod() {
        return getExerciseContainer().getRestPeriod();
    }

    public int getSetIndex() {
        return mSetIndex;
    }

    public TrainingContainer getTrainingContainer() {
        TrainingContainer trainingContainer = null;

        if (getExerciseContainer() != null) {
            trainingContainer = getExerciseContainer().getTrainingContainer();
        }

        return trainingContainer;
    }

    public TrainingDay getTrainingDay() {
        TrainingDay trainingDay = null;
        // Each level walks the chain again through the getters above, so a null container or
        // training container upstream also yields null here.
        if (getTrainingContainer() != null) {
            trainingDay = getTrainingContainer().getTrainingDay();
        }

        return trainingDay;
    }

    public TrainingPlan getTrainingPlan() {
        TrainingPlan trainingPlan = null;
        if (getTrainingDay() != null) {
            trainingPlan = getTrainingDay().getTrainingPlan();
        }
        return trainingPlan;
    }

    /**
     * A rest period of zero or below counts as no timer; only a positive value returns true.
     */
    public boolean hasTimer() {
        return getExerciseContainer().getRestPeriod() > 0;
    }
}
