/*
 * Builds a training-day list row with a single exercise panel. The exercise is bound only when the
 * container holds exactly one non-null exercise. Progress comes from that exercise's own completed
 * percentage. A marker appears when a user-added exercise sits in a plan the user did not create.
 * Binding and the right and left buttons are skipped when the content container is not found.
 */
package com.gardaria.android.exercise.list.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.ExerciseContainer;

public class SingleExerciseRow extends ExerciseRowView<FrameLayout> {

	public SingleExerciseRow(ExerciseContainer exerciseContainer, int position) {
		setExerciseContainer(exerciseContainer);

		view = inflateView(R.layout.plans_training_day_view_exercise_row, null);
		ViewGroup content = (ViewGroup) view
				.findViewById(R.id.plans_training_day_view_exercise_row__content_container_for_views);
		layoutA = inflateViewAs(R.layout.exercise_list_content, content, RelativeLayout.class);

		// Without the content container, nothing below runs, including bindViews and the button
		// setup.
		if (content != null) {
			content.addView(layoutA);

			if (hasSingleExercise(exerciseContainer)) {
				ImageView imageViewA = (ImageView) layoutA.findViewById(R.id.exercise_list_content_imageView);
				bindExerciseA(exerciseContainer.getExercises().get(0), position, imageViewA);

				setCompletionProgress(exerciseContainer.getExercises().get(0).getCompletedPercentage());

				// Any exception from the training container, day or plan chain is logged and
				// reported. The marker then stays hidden and construction goes on.
				try {
					if (exerciseContainer.getExercises().get(0).isAddedByUser() && !exerciseContainer.getTrainingContainer().getTrainingDay().getTrainingPlan().isCreatedByUser()) {
						layoutA.findViewById(R.id.exercise_list_content_customized).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					TrackingLogger.logUntagged("exerciseContainer.getTrainingContainer().getTrainingDay() is null???");
					TrackingLogger.reportException(e);
				}
			}

			bindViews();
			setupRightButton();
			// Only this row variant also sets up the left button.
			setupLeftButton();
		}
	}

	private boolean hasSingleExercise(final ExerciseContainer exerciseContainer) {
		// False for a null container, a null list, a size other than one or a null first entry.
		return exerciseContainer == null ? false : (exerciseContainer.getExercises() == null ? false : (exerciseContainer
				.getExercises().size() == 1 ? (exerciseContainer.getExercises().get(0) == null ? false
				: true) : false));
	}
}
