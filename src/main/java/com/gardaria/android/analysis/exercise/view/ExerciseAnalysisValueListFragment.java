/*
 * Lists every data point of one exercise's history as ExerciseAnalysisItemView rows inside a
 * scroll view. initFragment reloads the exercise by id and groups the plan's copied exercises
 * through ExerciseGrouper and CombinationDataPointSource, using AnalysisType.EXERCISE and the
 * given mode. It then asks HistoryRangeCalculator for all data points in reversed order. Arguments
 * come from newInstance, and contentView from onCreateView must exist before initFragment looks up
 * the container.
 */
package com.gardaria.android.analysis.exercise.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analysis.exercise.model.grouping.ExerciseGrouper;
import com.gardaria.android.analysis.exercise.model.datapoints.CombinationDataPointSource;
import com.gardaria.android.analysis.mode.ValueMode;
import com.gardaria.android.analysis.model.AnalysisTimeRange;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.model2.DataPoint;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.view.AbstractFragment;

import java.util.List;

public class ExerciseAnalysisValueListFragment extends AbstractFragment<ScrollView> {

	private ValueMode analysisMode;

	@Override
	protected void initFragment() {

		/* Get values from arguments */
		int exerciseId = arguments.getInt("exerciseId");
		// Passed to CombinationDataPointSource and logged again in refreshContent.
		analysisMode = (ValueMode) arguments.getSerializable("mode");

		ExerciseManager exerciseManager = new ExerciseManager();
		Exercise exercise = exerciseManager.getById(exerciseId);

		CombinationDataPointSource dataPointSource = new CombinationDataPointSource(
				new ExerciseGrouper(), exercise.getTrainingDay().getTrainingPlan()
						.getAllCopiedExercises(), exercise, analysisMode,
				AnalysisType.EXERCISE);
		HistoryRangeCalculator dataModel = new HistoryRangeCalculator(dataPointSource);
		List<DataPoint> items = dataModel.getAllDataPointsReversed();

		/* Insert all items in the parent container view */
		LinearLayout container = (LinearLayout) contentView
				.findViewById(R.id.analysis_body_value_list__container);
		// Cleared first, so a repeated initFragment replaces the rows instead of appending a
		// second copy.
		container.removeAllViews();

		for (DataPoint item : items) {

			// Each item view casts its data point's tag to ExerciseAnalysisCombination, so the
			// source must tag every point that way.
			ExerciseAnalysisItemView view = new ExerciseAnalysisItemView(item,
					container);
			container.addView(view.getView());
		}
	}

	@Override
	public void refreshContent() {
		ScreenEvents.logExerciseAnalysisList(0, analysisMode);
	}

	/**
	 * Called from ExerciseAnalysisPagerFragment with the current page's period, the exercise id
	 * and the active mode.
	 */
	public static Fragment newInstance(
			AnalysisTimeRange timeRange, int exerciseId, ValueMode mode) {

		Bundle args = new Bundle();
		args.putSerializable("timeRange", timeRange);
		args.putSerializable("mode", mode);
		args.putInt("exerciseId", exerciseId);

		Fragment fragment = new ExerciseAnalysisValueListFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public ScrollView onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		contentView = inflateView(
				R.layout.analysis_body_value_list, container);

		return contentView;
	}
}
