/*
 * Renders one history entry of the exercise value list: a date label from the data point's time
 * and, below it, the executed exercises of the combination carried in the point's tag. For each
 * exercise it adds an optional training-title header, a row from createRow, one row per set and a
 * spacer between exercises. The row builders and the view field come from ExerciseAnalysisRow.
 */
package com.gardaria.android.analysis.exercise.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.analysis.model2.DataPoint;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.exercise.list.item.ExerciseAnalysisRow;
import com.gardaria.android.util.DateUtil;

import java.util.ArrayList;

public class ExerciseAnalysisItemView extends ExerciseAnalysisRow {

	/**
	 * The data point's tag must hold an ExerciseAnalysisCombination, otherwise the cast in the
	 * call below throws ClassCastException.
	 */
	public ExerciseAnalysisItemView(DataPoint dataPoint, ViewGroup container) {

		view = inflateView(R.layout.exercise_analyse_graph_list_item, container);

		// Add date label
		CustomFontTextView dateView = (CustomFontTextView) view
				.findViewById(R.id.exercise_analyse_graph_list_item__date);
		dateView.setText(DateUtil.formatDateWithWeekday(dataPoint.getTime()
				.getMillis(), false));

		
		bindCombination((ExerciseAnalysisCombination) dataPoint.getTag());

	}

	private void bindCombination(ExerciseAnalysisCombination combination) {

		// The type of one exercise is used to build every row and set row of the combination.
		int exerciseType = combination.getAnyExercise().getExerciseType();

		LinearLayout container = (LinearLayout) view
				.findViewById(R.id.exercise_analyse_graph_list_item__container);

		hasData = true;

		int indexTotal = 0;
		int indexSet = 0;
		String lastTitle = "";
		
		String trainingtitle = "";

		// Loop all executed exercises of this combination
		for (indexTotal = 0; indexTotal < combination.getExecutedExercises()
				.size(); indexTotal++) {

			// add the training titles
			trainingtitle = combination.getExecutedExercises().get(indexTotal)
					.getTrainingTitle();

			if (hasMultipleTrainingTitles(combination)) {

				// lastTitle changes only when a header is added, so consecutive exercises under
				// one title share a single header; titles appear only when the combination spans
				// several.
				if (!trainingtitle.equals(lastTitle)) {

					container.addView(createHeaderText(trainingtitle));
					lastTitle = trainingtitle;

				}

			}

			View row = createRow(exerciseType, container);
			container.addView(row);

			ArrayList<ExerciseSet> sets = combination.getExecutedExercises()
					.get(indexTotal).getSets();
			int setCount = sets.size();

			// Loop all sets for this exercise
			for (indexSet = 0; indexSet < setCount; indexSet++) {

				ExerciseSet exerciseSet = sets.get(indexSet);
				LinearLayout setRow = createSetRow(exerciseSet, exerciseType,
						indexSet, container);

				// Don't display a divider on the last item
				boolean isLast = (indexSet >= setCount - 1) ? true : false;

				if (isLast) {
					hideDivider(setRow);
				}

				container.addView(setRow);

			}

			// Spacers go between exercises only; for the final exercise the index equals size - 1,
			// so none is added.
			boolean showDivider = (indexTotal != combination
					.getExecutedExercises().size() - 1);

			if (showDivider) {
				container.addView(createSpacerView());
			}

			// No click event
			view.setClickable(false);

		}
	}

}
