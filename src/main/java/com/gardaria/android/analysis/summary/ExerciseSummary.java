/*
 * Presents one exercise's values over an analysis time range as a period summary. The constructor
 * takes the exercise and the aggregation from the range calculator's data source and wraps the
 * exercise in a one-element combination. It then applies the mode, which pushes it back to the
 * data source and re-applies the period. Formatting of values and labels then depends on both the
 * exercise type and the current mode.
 */
package com.gardaria.android.analysis.summary;

import com.gardaria.android.R;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.analysis.exercise.model.datapoints.CombinationDataPointSource;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.analysis.model.AnalysisTimeRange;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.model2.PeriodSummary;
import com.gardaria.android.analysis.mode.ValueMode;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.MathUtil;
import com.gardaria.android.util.TranslationUtil;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

public class ExerciseSummary extends PeriodSummary {

	private CombinationDataPointSource exerciseModel;
    private AnalysisType resultType;
	private ExerciseAnalysisCombination combination = new ExerciseAnalysisCombination();
	private ValueMode mode;

	public ExerciseSummary(AnalysisTimeRange period, HistoryRangeCalculator dataModel) {
		this.dataModel = dataModel;
        this.highlighted = true;
		this.period = period;
		// The data source must be a combination data point source; any other type fails this cast
		// with a ClassCastException.
		this.exerciseModel = (CombinationDataPointSource) dataModel.getDataSource();
        this.resultType = exerciseModel.getContext();

		ArrayList<Exercise> exercises = new ArrayList<Exercise>();
		exercises.add(exerciseModel.getExercise());
		combination.setExecutedExercises(exercises);

		setMode(this.exerciseModel.getAggregation());
	}

    /**
     * The data source receives the mode before applyPeriod runs, so the period is re-applied under
     * the new aggregation.
     */
    public void setMode(ValueMode mode) {
        this.mode = mode;
        this.exerciseModel.setAggregation(mode);

        applyPeriod();
    }


    @Override
    public AnalysisType getSettings() {
        return resultType;
    }

    @Override
	public void refresh() {

		startValue = this.formatValue(this.firstValue);
		actualValue = this.formatValue(this.lastValue);

        // The difference is rounded to a tenth before the sign test, so going from 10.0 to 10.04
        // rounds to 0.0 and gets no sign. A negative change is formatted as its absolute value
        // behind an explicit minus sign.
        float change = MathUtil.roundToTenth(lastValue - firstValue);
		if(change > 0){
			this.diffValue = "+" + this.formatValue(change);
		}else if(change < 0){
            this.diffValue = "-"+this.formatValue(change * -1.0f);
        }else{
            this.diffValue = this.formatValue(change);
		}

	}

	@Override
	public String formatValue(float value) {

		// Branch order matters here. A type matched by the repetition test gets three decimals
		// even in secondary-value mode, and type 5 is shown as seconds. Any other type in
		// secondary-value mode is rounded to a tenth, and the rest get one decimal.
		int exerciseType = combination.getAnyExercise().getExerciseType();

		if (isRepetitionType(exerciseType, mode)) {
			return FormatUtil.formatThreeDecimals(value);
		} else if (exerciseType == Exercise.EXERCISE_TYPE_5) {
			return DateUtil.formatSeconds((int) value);
		}else if(exerciseType == Exercise.EXERCISE_TYPE_7 || mode.equals(ValueMode.SECONDARYVALUES)){
            return String.valueOf(MathUtil.roundToTenth(value));
        }

		return FormatUtil.formatOneDecimal(value);
	}

	/**
	 * Types 4 and 7 count as repetitions in every mode, while types 1, 2, 3 and 6 count only in
	 * secondary-value mode.
	 */
	private boolean isRepetitionType(int exerciseType, ValueMode mode) {
		if (exerciseType == Exercise.EXERCISE_TYPE_4 || exerciseType == Exercise.EXERCISE_TYPE_7) {
			return true;
		} else {
			return (exerciseType == Exercise.EXERCISE_TYPE_1
					|| exerciseType == Exercise.EXERCISE_TYPE_2
					|| exerciseType == Exercise.EXERCISE_TYPE_3
					|| exerciseType == Exercise.EXERCISE_TYPE_6)
					&& mode.equals(ValueMode.SECONDARYVALUES);
		}
	}

	@Override
	public String formatLabel(String property) {

		// Type 5 gets an empty unit in sum and best-set modes; secondary-value mode does not look
		// at this flag.
		boolean hasUnit = true;
		if(combination.getAnyExercise().getExerciseType() == Exercise.EXERCISE_TYPE_5){
			hasUnit = false;
		}

        SimpleArrayMap<String, String> map = new SimpleArrayMap<String, String>();
		map.put("pageTitle", combination.getAnyExercise().getTitle().toUpperCase());

        switch(mode) {
            case SUM:
                map.put("unitLabel", hasUnit ? combination.getTotalUnitByExerciseType() : "");
                break;
            case BESTSET:
                map.put("unitLabel", hasUnit ? combination.getBestSetUnit() : "");
                break;
            case SECONDARYVALUES:
                map.put("unitLabel",
                        TranslationUtil.getString(R.string.repetition_unit));
                break;
            default:
                return "";
        }

		// Only the two keys put above resolve; any other property gets null from the map.
		return map.get(property);
	}

}
