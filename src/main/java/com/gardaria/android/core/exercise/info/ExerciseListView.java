/*
 * Fills the execution tab with one ExecutionDetailsView per exercise whose description is
 * non-empty. Each view is lettered by the exercise's list position (A, B, C …), and every exercise
 * except the last shows an end spacer.
 */
package com.gardaria.android.core.exercise.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.exercise.ExecutionDetailsView;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.view.BaseWidget;

import java.util.ArrayList;

public class ExerciseListView extends BaseWidget<LinearLayout> {

	public ExerciseListView(
			ExerciseContainer exerciseContainer,
			ViewGroup parent) {
		
		super();
		
		view = inflateView(R.layout.general_exerciseinfo_execution, parent);
		
		ArrayList<Exercise> exercises = exerciseContainer.getExercises();
		LinearLayout container = (LinearLayout)view.findViewById(R.id.docu_input_exerciseinfo_execution__description);

		container.removeAllViews();

		boolean addSeparator;
		// Passed to bind for every exercise; it is true only when the container holds two or more
		// exercises.
		boolean multiExercise = exercises.size() > 1;
		int exNumber = 0;
		Exercise exercise;
		for (int i = 0; i < exercises.size(); i++) {
			
			// True for every index except the last, so no spacer follows the final exercise.
			addSeparator = i < exercises.size() - 1;
			exercise = exercises.get(i);
			exNumber = i;
			addExercise(exercise, exNumber, multiExercise, addSeparator);
		}
	}

	/**
	 * Skips exercises with a null or empty description. The letter still comes from the list
	 * position, so skipping index 1 leaves the letters A and C.
	 */
	private void addExercise(Exercise exercise, int exNumber, boolean multiExercise, boolean addSeparator) {

		if (exercise.getDescription() != null && exercise.getDescription().length() != 0) {
			LinearLayout container = (LinearLayout)view.findViewById(R.id.docu_input_exerciseinfo_execution__description);

			ExecutionDetailsView executionView = new ExecutionDetailsView(container);
			// 65 is the character code of 'A', so exNumber 0 gives "A" and exNumber 2 gives "C".
			LinearLayout rootLayout = executionView.bind(exercise, String.valueOf((char)(65 + exNumber)), multiExercise);
			executionView.loadGallery();


			container.addView(rootLayout);
			if (addSeparator) {
				rootLayout.findViewById(R.id.exercise_details_execution_view__end_spacer).setVisibility(View.VISIBLE);
			}
		}
	}

}
