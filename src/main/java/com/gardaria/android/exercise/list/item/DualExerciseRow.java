/*
 * Builds a training-day list row that shows two exercise panels from the same inflated layout,
 * stacked in the row's content container with a thin divider between them. Both exercises and the
 * row's overall completion ratio are bound only when the container holds exactly two non-null
 * exercises. The inherited bindViews and setupRightButton then run in every case.
 */
package com.gardaria.android.exercise.list.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.util.DeviceUtil;

public class DualExerciseRow extends ExerciseRowView<FrameLayout> {

	public DualExerciseRow(final ExerciseContainer exerciseContainer, int position) {
		setExerciseContainer(exerciseContainer);

		view = inflateView(R.layout.plans_training_day_view_exercise_row, null);

		// The content container receives the panels in the order they are added below, so the add
		// order is the on-screen order.
		ViewGroup content = (ViewGroup) view
				.findViewById(R.id.plans_training_day_view_exercise_row__content_container_for_views);

		layoutA = inflateViewAs(R.layout.exercise_list_content, content, RelativeLayout.class);
		layoutB = inflateViewAs(R.layout.exercise_list_content, content, RelativeLayout.class);

		// Order matters here: panel A, then the divider, then panel B.
		content.addView(layoutA);

		View divider = new View(context);

		// Full width and 0.5 dp tall, converted to pixels for the current density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dpToPixels(0.5f));
		divider.setLayoutParams(params);
		content.addView(divider);
		content.addView(layoutB);

		// With any other shape of container, both panels stay as inflated and no progress is set.
		if (hasTwoExercises(exerciseContainer)) {

			ImageView imageViewA = (ImageView) layoutA.findViewById(R.id.exercise_list_content_imageView);
			bindExerciseA(exerciseContainer.getExercises().get(0), position, imageViewA);

			ImageView imageViewB = (ImageView) layoutB.findViewById(R.id.exercise_list_content_imageView);
			bindExerciseB(exerciseContainer.getExercises().get(1), position, imageViewB);

			ExerciseContainerBusiness ecb = new ExerciseContainerBusiness();
			// Progress for the whole row comes from the container, not from either single
			// exercise.
			setCompletionProgress(ecb.getCompletionRatio(exerciseContainer));
		}
		bindViews();
		setupRightButton();
	}

	private boolean hasTwoExercises(final ExerciseContainer exerciseContainer) {
		// Yields false for a null container, a null list, a size other than two or a null entry.
		// For example, a list of size 3 gives false even when all entries are set.
		return exerciseContainer == null ? false : (exerciseContainer.getExercises() == null ? false : (exerciseContainer
				.getExercises().size() == 2 ? (exerciseContainer.getExercises().get(0) == null ? false
				: (exerciseContainer.getExercises().get(1) == null ? false : true)) : false));
	}
}
