/*
 * Gathers the exercise combinations of one week, sums their analysed figures and measures weight,
 * repetition or duration growth against a reference week. Week totals are plain sums of each
 * combination's own totals, so the type rules of ExerciseAnalysisCombination decide what each
 * combination contributes. The links to the previous and the first documented week are only stored
 * and returned here. setExerciseCombinations must be called before the computing methods, which
 * read the list without a null check.
 */
package com.gardaria.android.analysis.exercise.model;

import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.exception.AppException;

import java.util.ArrayList;

public class ExerciseAnalysisCombinationWeek {
    private ExerciseAnalysisCombinationWeek previousWeek;
    private ExerciseAnalysisCombinationWeek firstDocumentedWeek;
    private ArrayList<ExerciseAnalysisCombination> exerciseCombinations;

    /**
     * Concatenates the analysed sets of every combination, so completion is averaged over all sets
     * of the week, not over the averages of the combinations.
     */
    private ArrayList<ExerciseSet> getAllSets() {
        ArrayList<ExerciseSet> allSets = new ArrayList<ExerciseSet>();
        for(ExerciseAnalysisCombination c : this.exerciseCombinations) {
            allSets.addAll(c.getAllSetsForAnalysis());
        }

        return allSets;
    }

    /**
     * Throws IndexOutOfBoundsException when the week holds no combinations.
     */
    public ExerciseAnalysisCombination getAnyExerciseCombination() {
        return this.exerciseCombinations.get(0);
    }

    public float getCompletionPercentage() {
        ArrayList<ExerciseSet> allSets = this.getAllSets();
        float percentage = 0;
        for(ExerciseSet e : allSets) {
            percentage += e.getCompletedPercentage();
        }
        return (percentage / (float)allSets.size());
    }

    /**
     * Floors instead of rounding, so 0.996 gives 99 here, while the combination's own integer
     * gives 100; the NaN of a week without sets casts to 0.
     */
    public int getCompletionPercentageAsInteger() {
        float percentage = this.getCompletionPercentage();
        return (int) Math.floor((double)(percentage * 100));
    }

    /**
     * Returns the current total over the reference total minus 1, so 1200 against 1000 gives 0.2.
     * A zero reference throws AppException instead of yielding infinity or NaN. The repetition and
     * weight variants follow the same rule.
     */
    public float getDurationGrowthRelativeTo(ExerciseAnalysisCombinationWeek referenceCombinationWeek) throws AppException {
        float divisor;
        float durationReference = referenceCombinationWeek.getTotalDuration();

        if((float)0 != durationReference) {
            float duration = this.getTotalDuration();
            divisor = duration / durationReference - 1f;
        } else {
            throw new AppException("Division by 0 is not allowed.");
        }

        return divisor;
    }

    public ArrayList<ExerciseAnalysisCombination> getExerciseCombinations() {
        return exerciseCombinations;
    }

    public ExerciseAnalysisCombinationWeek getFirstDocumentedWeek() {
        return firstDocumentedWeek;
    }

    /**
     * Matches on the first exercise's footprint without sets and returns the first hit, or null if
     * none matches; ec and every combination here must hold at least one exercise.
     */
    public ExerciseAnalysisCombination getIdenticalExerciseCombination(ExerciseAnalysisCombination ec) {
        ExerciseAnalysisCombination identical = null;
        String identityFootprintWithoutSets = ec.getAnyExercise().getIdentityFootprintWithoutSets();

        for(ExerciseAnalysisCombination a : this.getExerciseCombinations()) {
            if(a.getAnyExercise().getIdentityFootprintWithoutSets().equals(identityFootprintWithoutSets)) {
                identical = a;
                break;
            }
        }

        return identical;
    }

    /**
     * Guards against an empty list and a null first exercise, so an empty week is simply reported
     * as not current.
     */
    public boolean getIsCurrent(int week) {
        return this.exerciseCombinations.size() > 0 && this.exerciseCombinations.get(0).getAnyExercise() != null && this.exerciseCombinations.get(0).getAnyExercise().getWeek() == week;
    }

    public ExerciseAnalysisCombinationWeek getPreviousWeek() {
        return previousWeek;
    }

    public float getRepetitionsGrowthRelativeTo(ExerciseAnalysisCombinationWeek referenceCombinationWeek) throws AppException {
        float divisor;
        float repetitionsReference = referenceCombinationWeek.getTotalRepetitions();

        if((float)0 != repetitionsReference) {
            float repetitions = this.getTotalRepetitions();
            divisor = repetitions / repetitionsReference - 1f;
        } else {
            throw new AppException("Division by 0 is not allowed.");
        }

        return divisor;
    }

    public int getTotalDuration() {
        int totalDuration = 0;
        for(ExerciseAnalysisCombination c : this.exerciseCombinations) {
            totalDuration += c.getTotalDuration();
        }
        return totalDuration;
    }

    public int getTotalRepetitions() {
        int totalRepetitions = 0;
        for(ExerciseAnalysisCombination c : this.exerciseCombinations) {
            totalRepetitions += c.getTotalRepetitions();
        }
        return totalRepetitions;
    }

    public float getTotalWeight() {
        float totalWeight = 0;
        for(ExerciseAnalysisCombination c : this.exerciseCombinations) {
            totalWeight += c.getTotalWeight();
        }
        return totalWeight;
    }

    public float getWeightGrowthRelativeTo(ExerciseAnalysisCombinationWeek referenceCombinationWeek) throws AppException {
        float divisor;
        float weightReference = referenceCombinationWeek.getTotalWeight();

        if((float)0 != weightReference) {
            float weight = this.getTotalWeight();
            divisor = weight / weightReference - 1f;
        } else {
            throw new AppException("Division by 0 is not allowed.");
        }

        return divisor;
    }

    /**
     * A week without analysed sets averages to NaN, and NaN > 0 is false, so such a week counts as
     * undocumented.
     */
    public boolean isDocumented() {
        return this.getCompletionPercentage() > 0;
    }

    public void setExerciseCombinations(ArrayList<ExerciseAnalysisCombination> exerciseCombinations) {
        this.exerciseCombinations = exerciseCombinations;
    }

    public void setFirstDocumentedWeek(ExerciseAnalysisCombinationWeek firstDocumentedWeek) {
        this.firstDocumentedWeek = firstDocumentedWeek;
    }

    public void setPreviousWeek(ExerciseAnalysisCombinationWeek previousWeek) {
        this.previousWeek = previousWeek;
    }

    /**
     * Always returns null.
     */
    @Deprecated
    public Float getPerformanceGrowth() {
        return null;
    }
}
