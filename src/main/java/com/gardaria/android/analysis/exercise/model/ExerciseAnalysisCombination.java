/*
 * Groups the executed exercises of one combination and derives analysis figures from the sets
 * whose training container is marked for analysis. These figures are weight, repetition or
 * duration totals, the best set, average completion and their units. Most figures start from
 * getAllSetsForAnalysis and branch on the exercise type read from the first exercise, so all sets
 * are handled under that one type. Combinations can be linked to a sooner and a later neighbour
 * through setters; within this class only the deprecated growth methods read those links.
 * setExecutedExercises must be called before the computing methods, which read the list without a
 * null check.
 */
package com.gardaria.android.analysis.exercise.model;

import com.gardaria.android.R;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;

public class ExerciseAnalysisCombination {
    private ExerciseAnalysisCombination soonerExerciseCombination;
    private ExerciseAnalysisCombination laterExerciseCombination;

    private ArrayList<Exercise> executedExercises;

    /**
     * Filters per exercise, not per set: an exercise contributes all of its sets when its training
     * container is used for analysis, and none otherwise. A new list is built on each call, so
     * every total below rebuilds it.
     */
    public ArrayList<ExerciseSet> getAllSetsForAnalysis() {
        ArrayList<ExerciseSet> allSets = new ArrayList<ExerciseSet>();
        for(Exercise ex : this.executedExercises) {
            if(ex.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
                allSets.addAll(ex.getSets());
            }
        }
        return allSets;
    }

    /**
     * Returns null when the list is empty; getBestSetUnit and getIsCurrent use the result
     * directly, so they need a non-empty list.
     */
    public Exercise getAnyExercise() {
        Exercise exercise = null;

        if(0 < this.executedExercises.size()) {
            exercise = this.executedExercises.get(0);
        }

        return exercise;
    }

    /**
     * Scans the analysed sets in order and skips default-status sets only until a first candidate
     * exists; after that, every set is compared. The comparison is strict, so on a tie the earlier
     * set wins: values 80, 90, 90 give the first 90. Returns null when no analysed set has a
     * non-default status.
     */
    public ExerciseSet getBestSet() {
        ExerciseSet currentMaxSet = null;

        for(ExerciseSet set : getAllSetsForAnalysis()) {
            if(null != currentMaxSet) {
                if(set.getBestSetValue() > currentMaxSet.getBestSetValue()) {
                    currentMaxSet = set;
                }
            } else if(set.getStatus() != ExerciseSet.STATUS_DEFAULT) { // the first set with a non-zero status starts the comparison
                currentMaxSet = set;
            }
        }

        return currentMaxSet;
    }

    /**
     * Picks the unit from the first exercise's analysis calculation type; a type not listed leaves
     * the empty string.
     */
    public String getBestSetUnit() {
        String unit = "";
        switch(getAnyExercise().getAnalysisCalculationType()) {
            case Exercise.ANALYSIS_CALCULATION_TYPE_2:
                unit = TranslationUtil.getStringMaybeUpper(R.string.kg_unit, false);
                break;
            case Exercise.ANALYSIS_CALCULATION_TYPE_5:
                unit = TranslationUtil.getStringMaybeUpper(R.string.duration_unit, false);
                break;
            case Exercise.ANALYSIS_CALCULATION_TYPE_4:
            case Exercise.ANALYSIS_CALCULATION_TYPE_7:
                unit = TranslationUtil.getStringMaybeUpper(R.string.repetition_unit, false);
                break;
            case Exercise.ANALYSIS_CALCULATION_TYPE_136:
                unit = TranslationUtil.getStringMaybeUpper(R.string.kg_unit, false);
                break;
        }
        return unit;
    }

    /**
     * Averages the per-set completed percentage over the analysed sets; with none, this is 0f/0f,
     * which is NaN in float arithmetic.
     */
    public float getCompletionPercentage() {
        ArrayList<ExerciseSet> sets = this.getAllSetsForAnalysis();
        float percentage = 0;
        for(ExerciseSet s : sets) {
            percentage += s.getCompletedPercentage();
        }
        return (percentage / (float)sets.size());
    }

    /**
     * Rounds to the nearest whole percent, so 0.876 gives 88; Math.round turns the NaN of an empty
     * set list into 0.
     */
    public int getCompletionPercentageAsInteger() {
        float percentage = this.getCompletionPercentage();
        return Math.round(percentage * 100);
    }

    public ArrayList<Exercise> getExecutedExercises() {
        return executedExercises;
    }

    /**
     * A return of 0 matches none of the type cases below, so an empty combination yields totals of
     * 0 and an empty unit.
     */
    public int getExerciseType() {
        Exercise ex = this.getAnyExercise();
        if(null != ex) {
            return ex.getExerciseType();
        }
        return 0;
    }

    public boolean getIsCurrent(int week) {
        return this.getAnyExercise().getWeek() == week;
    }

    public ExerciseAnalysisCombination getLaterExerciseCombination() {
        return laterExerciseCombination;
    }

    /**
     * Compares the later combination, or this one when no later one is set, against the sooner
     * combination.
     */
    @Deprecated
    public float getPerformanceGrowth() {
        ExerciseAnalysisCombination previousCombination = null != this.getLaterExerciseCombination() ? this.getLaterExerciseCombination() : this;
        return previousCombination.getPerformanceGrowthRelativeTo(this.getSoonerExerciseCombination());
    }

    @Deprecated
    public float getPerformanceGrowthRelativeTo(ExerciseAnalysisCombination evaluatedCombination) {
        float divisor = null != evaluatedCombination ? evaluatedCombination.getPerformanceIndex() : 1;
        return this.getPerformanceIndex() / divisor - 1f;
    }

    @Deprecated
    public float getPerformanceIndex() {
        float index = 0;
        for(Exercise e : this.executedExercises) {
            index += e.getPerformanceIndex();
        }
        return index;
    }

    public ExerciseAnalysisCombination getSoonerExerciseCombination() {
        return soonerExerciseCombination;
    }

    /**
     * Groups the types exactly as getTotalUnitByExerciseType does, so each value stays paired with
     * its unit label; an unlisted type yields 0.
     */
    public Float getTotalByExerciseType() {
        switch(this.getExerciseType()) {
            case Exercise.EXERCISE_TYPE_4:
            case Exercise.EXERCISE_TYPE_7:
                return Float.valueOf(this.getTotalRepetitions());
            case Exercise.EXERCISE_TYPE_1:
            case Exercise.EXERCISE_TYPE_2:
            case Exercise.EXERCISE_TYPE_3:
            case Exercise.EXERCISE_TYPE_6:
                return this.getTotalWeight();
            case Exercise.EXERCISE_TYPE_5:
                return  Float.valueOf(this.getTotalDuration());
        }

        return 0.0f;
    }

    /**
     * Only EXERCISE_TYPE_5 is summed; any other type returns 0 without building the set list.
     */
    public int getTotalDuration() {
        int duration = 0;
        if(this.getExerciseType() == Exercise.EXERCISE_TYPE_5) {
            ArrayList<ExerciseSet> sets = this.getAllSetsForAnalysis();
            for (ExerciseSet s : sets) {
                duration += s.getDurationForCalculations();
            }
        }
        return duration;
    }

    /**
     * EXERCISE_TYPE_2 and EXERCISE_TYPE_5 are not listed here, so they report 0 repetitions.
     */
    public int getTotalRepetitions() {
        int reps = 0;
        switch(this.getExerciseType()) {
            case Exercise.EXERCISE_TYPE_1:
            case Exercise.EXERCISE_TYPE_3:
            case Exercise.EXERCISE_TYPE_4:
            case Exercise.EXERCISE_TYPE_6:
            case Exercise.EXERCISE_TYPE_7:
                ArrayList<ExerciseSet> sets = this.getAllSetsForAnalysis();
                for (ExerciseSet s : sets) {
                    reps += s.getRepetitionsForCalculations();
                }
                break;
        }
        return reps;
    }

    public String getTotalUnitByExerciseType() {
        switch(this.getExerciseType()) {
            case Exercise.EXERCISE_TYPE_4:
            case Exercise.EXERCISE_TYPE_7: {
                return TranslationUtil.getStringMaybeUpper(R.string.repetition_unit, false);
            }
            case Exercise.EXERCISE_TYPE_1:
            case Exercise.EXERCISE_TYPE_2:
            case Exercise.EXERCISE_TYPE_3:
            case Exercise.EXERCISE_TYPE_6:
                return TranslationUtil.getStringMaybeUpper(R.string.kg_unit, false);
            case Exercise.EXERCISE_TYPE_5:
                return TranslationUtil.getStringMaybeUpper(R.string.duration_unit, false);
        }

        return "";
    }

    /**
     * For types 1, 3 and 6, each set adds weight times repetitions: 10 reps at 50 plus 8 reps at
     * 60 gives 500 + 480 = 980. Type 2 adds plain weights, and any other type gives 0.
     */
    public float getTotalWeight() {
        float weight = 0;
        ArrayList<ExerciseSet> sets = this.getAllSetsForAnalysis();
        switch(this.getExerciseType()) {
            case Exercise.EXERCISE_TYPE_1:
            case Exercise.EXERCISE_TYPE_3:
            case Exercise.EXERCISE_TYPE_6:
                for (ExerciseSet s : sets) {
                    weight += s.getWeightForCalculations() * s.getRepetitionsForCalculations();
                }
                break;
            case Exercise.EXERCISE_TYPE_2:
                for (ExerciseSet s : sets) {
                    weight += s.getWeightForCalculations();
                }
                break;
        }

        return weight;
    }

    public void setExecutedExercises(ArrayList<Exercise> executedExercises) {
        this.executedExercises = executedExercises;
    }

    public void setLaterExerciseCombination(ExerciseAnalysisCombination laterExerciseCombination) {
        this.laterExerciseCombination = laterExerciseCombination;
    }

    public void setSoonerExerciseCombination(ExerciseAnalysisCombination soonerExerciseCombination) {
        this.soonerExerciseCombination = soonerExerciseCombination;
    }
}
