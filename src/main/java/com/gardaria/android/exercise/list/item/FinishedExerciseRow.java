/*
 * Builds one finished-exercise analysis item for an exercise combination. It sets the upper-cased
 * title, then adds a column row, one row per set and a spacer between entries for each executed
 * exercise. A training-title header is added when the titles differ. An exercise with no
 * repetition or duration value is shown at half opacity and made non-clickable. PurchaseGate
 * chooses between the analysis click and the premium upsell listener.
 */
package com.gardaria.android.exercise.list.item;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.loaders.PurchaseGate;

import java.util.ArrayList;
import java.util.Locale;

public class FinishedExerciseRow extends ExerciseAnalysisRow {

	public FinishedExerciseRow(final ExerciseAnalysisCombination combination, ViewGroup group) {
		view = inflateView(R.layout.plans_analyse_finished_exercise_list_item, group);
		Exercise exercise = combination.getAnyExercise();
		setTitle(exercise);
		addExecutedExercises(combination, exercise);
	}

	private void addExecutedExercises(final ExerciseAnalysisCombination combination, final Exercise exercise) {
		// One type, taken from any exercise of the combination, drives the columns for every
		// executed exercise.
		final int exerciseType = combination.getAnyExercise().getExerciseType();
		String lastTitle = "";
		LinearLayout getExercisesView = (LinearLayout) view.findViewById(R.id.plans_analyse_finished_exercise_list_item__container);
		for (int i = 0; i < combination.getExecutedExercises().size(); i++) {
			// Once true, hasData stays true. It is set before this exercise's rows are built, so
			// their colors reflect it.
			if (!hasData) {
				hasData = hasAnyValue(combination.getExecutedExercises().get(i).getSets());
			}
			String trainingTitle = combination.getExecutedExercises().get(i).getTrainingTitle();
			// lastTitle starts empty, so the first exercise gets a header. Titles A, A, B give
			// headers before the first and third entries.
			if (hasMultipleTrainingTitles(combination) && !trainingTitle.equals(lastTitle)) {
				getExercisesView.addView(createHeaderText(trainingTitle));
				lastTitle = trainingTitle;
			}
			// Checked per executed exercise, separately from the shared hasData.
			boolean capableToPurchase = hasAnyValue(combination.getExecutedExercises().get(i).getSets());
			LinearLayout tableRow = createRow(exerciseType, getExercisesView);
			getExercisesView.addView(tableRow);
			if (!capableToPurchase) {
				tableRow.setAlpha(0.5f);
				tableRow.setClickable(false);
			}
			ArrayList<ExerciseSet> sets = combination.getExecutedExercises().get(i).getSets();
			for (int y = 0, size = sets.size(); y < size; y++) {
				LinearLayout setTableRow = createSetRow(sets.get(y), exerciseType, y, getExercisesView);
				getExercisesView.addView(setTableRow);
				if (!capableToPurchase) {
					setTableRow.setAlpha(0.5f);
					setTableRow.setClickable(false);
				}
			}
			// Adds no spacer after the last executed exercise.
			if (i != combination.getExecutedExercises().size() - 1) {
				getExercisesView.addView(createSpacerView());
			}
			// Runs on every pass. The click behavior and the performance and background set below
			// end up reflecting the last pass's hasData.
			PurchaseGate.performOrPurchase(() -> bindClickListener(hasData, exercise),
			() -> view.setOnClickListener(new PremiumUpgradeClickListener(this)), false);
	
			fillPerformance(combination, exerciseType);
			updateBackground();
		}
	}

	private void setTitle(final Exercise exercise) {
		String exerciseTitle = exercise.getTitle().toUpperCase(Locale.getDefault());
		TextView title = (TextView) view.findViewById(R.id.plans_analyse_finished_exercise_list_item__trainingTitle);
		title.setText(exerciseTitle);
	}
}
