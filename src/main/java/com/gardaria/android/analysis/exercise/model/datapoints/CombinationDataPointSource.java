/*
 * Adapts an ExerciseGrouper to the DataPointSource interface. Each query asks the grouper for
 * combinations of the held exercises within a range or before or after a date, and turns each
 * combination into a DataPoint. A point's value and label follow the current ValueMode, which
 * setAggregation may change between queries; points already built keep their values. Each point
 * takes its time from the first exercise's training day start and carries the combination itself
 * as its tag.
 */
package com.gardaria.android.analysis.exercise.model.datapoints;

import com.gardaria.android.R;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.analysis.exercise.model.grouping.ExerciseGrouper;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.model2.DataPoint;
import com.gardaria.android.analysis.model2.DataPointSource;
import com.gardaria.android.analysis.mode.ValueMode;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class CombinationDataPointSource implements DataPointSource {
    private ExerciseGrouper combinations;
    private Exercise exercise;
    private ValueMode aggregation;
    private AnalysisType context;
    private ArrayList<Exercise> exercises;

    public CombinationDataPointSource(ExerciseGrouper combinations, ArrayList<Exercise> exercises, Exercise exercise, ValueMode aggregation, AnalysisType context) {
        this.combinations = combinations;
        this.exercise = exercise;
        this.aggregation = aggregation;
        this.context = context;
        this.exercises = exercises;
    }

    public void setAggregation(ValueMode aggregation) {
        this.aggregation = aggregation;
    }

    public Exercise getExercise() {
        return this.exercise;
    }

    public ValueMode getAggregation() {
        return this.aggregation;
    }

    @Override
    public DataPoint createDataPoint() {
        return new DataPoint();
    }

    @Override
    public ArrayList<DataPoint> getDataPointsBetween(DateTime startDate, DateTime endDate) {
        List<ExerciseAnalysisCombination> exerciseCombinations = this.combinations.combinationsBetween(startDate, endDate, exercises, exercise);
        return toDataPoints(exerciseCombinations);
    }

    @Override
    public DataPoint getFirstDataPoint() {
        // Uses the start of the day that holds epoch time 0 as the earliest search bound.
        DateTime start = DateUtil.startOfDay(new DateTime((long) 0));
        ExerciseAnalysisCombination combination = this.combinations.combinationAfterDate(start, exercises, exercise);
        return toDataPoint(combination);

    }

    @Override
    public DataPoint getFirstDataPointAfter(DateTime referenceDate) {
        // Searches from the end of the reference day rather than from the reference instant
        // itself.
        DateTime start = DateUtil.endOfDay(referenceDate);
        ExerciseAnalysisCombination combination = this.combinations.combinationAfterDate(start, exercises, exercise);
        return toDataPoint(combination);
    }

    @Override
    public DataPoint getFirstDataPointBefore(DateTime referenceDate) {
        // Passes the reference date unchanged, unlike the after-search, which first moves to the
        // end of the day.
        ExerciseAnalysisCombination combination = this.combinations.combinationBeforeDate(referenceDate, exercises, exercise);
        return toDataPoint(combination);
    }

    @Override
    public DataPoint getRecentDataPoint() {
        // Bounds the search at the end of today, so the bound takes in the whole current day.
        DateTime start = DateUtil.endOfDay(new DateTime(DateUtil.currentMillis()));
        ExerciseAnalysisCombination combination = this.combinations.combinationBeforeDate(start, exercises, exercise);
        return toDataPoint(combination);
    }

    // Builds a data point whose value and label depend on the current aggregation.
    private DataPoint toDataPoint(ExerciseAnalysisCombination combination) {
        // A null combination yields a null point instead of an empty one.
        if (combination == null) {
            return null;
        }
        DataPoint dataPoint = this.createDataPoint();
        Float value = 0f;
        // A ValueMode other than these three leaves the value at 0 and sets no label. BESTSET
        // takes its label from the exercise type, as SUM does.
        switch (this.aggregation) {
            case SUM: {
                value = combination.getTotalByExerciseType();
                dataPoint.setLabel(combination.getTotalUnitByExerciseType());
                break;
            }
            case BESTSET: {
                value = combination.getBestSet().getBestSetValue();
                dataPoint.setLabel(combination.getTotalUnitByExerciseType());
                break;
            }
            // Reports repetitions whatever the type, so the value is 0 for the types that
            // getTotalRepetitions leaves out.
            case SECONDARYVALUES: {
                value = Float.valueOf(combination.getTotalRepetitions());
                dataPoint.setLabel(TranslationUtil.getStringMaybeUpper(R.string.repetition_unit, false));
                break;
            }
        }

        dataPoint.setValue(value);
        // The combination must hold at least one exercise, because the time is read from the first
        // exercise's training day.
        dataPoint.setTime(new DateTime(combination.getAnyExercise().getTrainingDay().getStartDate()));
        // The tag lets a consumer of the point get back to the full combination.
        dataPoint.setTag(combination);
        return dataPoint;
    }

    /**
     * Keeps the grouper's order; a null entry becomes a null point in the list.
     */
    private ArrayList<DataPoint> toDataPoints(List<ExerciseAnalysisCombination> combinations) {
        ArrayList<DataPoint> dataPoints = new ArrayList<>();

        for (ExerciseAnalysisCombination combination : combinations) {
            dataPoints.add(toDataPoint(combination));
        }

        return dataPoints;
    }

    public AnalysisType getContext() {
        return this.context;
    }

}
