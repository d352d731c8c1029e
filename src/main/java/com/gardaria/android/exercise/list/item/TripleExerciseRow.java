/*
 * Builds a training-day list row with three exercise panels from the same layout, separated by two
 * thin dividers in the row's content container. Each panel gets its own exercise, and the row
 * shows the container's overall completion ratio. Both happen only when the container holds
 * exactly three non-null exercises. The inherited bindViews and setupRightButton run regardless,
 * so an unexpected container still yields three unbound panels with their dividers.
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

public class TripleExerciseRow extends ExerciseRowView<FrameLayout> {

	public TripleExerciseRow(ExerciseContainer exerciseContainer, Integer position) {
		setExerciseContainer(exerciseContainer);

		view = inflateView(R.layout.plans_training_day_view_exercise_row, null);

		ViewGroup content = (ViewGroup) view
				.findViewById(R.id.plans_training_day_view_exercise_row__content_container_for_views);

		layoutA = inflateViewAs(R.layout.exercise_list_content, content, RelativeLayout.class);
		layoutB = inflateViewAs(R.layout.exercise_list_content, content, RelativeLayout.class);
		layoutC = inflateViewAs(R.layout.exercise_list_content, content, RelativeLayout.class);

		// Add order is the on-screen order: A, divider, B, divider, C.
		content.addView(layoutA);

		View dividerAB = new View(context);

		// Each divider is full width and 0.5 dp tall, converted to pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dpToPixels(0.5f));
		dividerAB.setLayoutParams(params);
		content.addView(dividerAB);
		content.addView(layoutB);

		View dividerBC = new View(context);

		// The second divider gets its own params object.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dpToPixels(0.5f));
		dividerBC.setLayoutParams(params);
		content.addView(dividerBC);
		content.addView(layoutC);

		// Any other container shape leaves all three panels unbound and sets no progress.
		if (hasThreeExercises(exerciseContainer)) {
			ImageView imageViewA = (ImageView) layoutA.findViewById(R.id.exercise_list_content_imageView);
			// Exercises map to panels by index: 0 to A, 1 to B and 2 to C, all with the same row
			// position.
			bindExerciseA(exerciseContainer.getExercises().get(0), position, imageViewA);

			ImageView imageViewB = (ImageView) layoutB.findViewById(R.id.exercise_list_content_imageView);
			bindExerciseB(exerciseContainer.getExercises().get(1), position, imageViewB);

			ImageView imageViewC = (ImageView) layoutC.findViewById(R.id.exercise_list_content_imageView);
			bindExerciseC(exerciseContainer.getExercises().get(2), position, imageViewC);

			ExerciseContainerBusiness ecb = new ExerciseContainerBusiness();
			// Progress is the container-wide ratio from ExerciseContainerBusiness.
			setCompletionProgress(ecb.getCompletionRatio(exerciseContainer));
		}
		bindViews();

		setupRightButton();
	}

	private boolean hasThreeExercises(final ExerciseContainer exerciseContainer) {
		// False for a null container, a null list, a size other than three or any null entry among
		// the first three. For example, size 3 with the middle entry null gives false.
		return exerciseContainer == null ? false : (exerciseContainer.getExercises() == null ? false : (exerciseContainer
				.getExercises().size() == 3 ? (exerciseContainer.getExercises().get(0) == null ? false
				: (exerciseContainer.getExercises().get(1) == null ? false
						: (exerciseContainer.getExercises().get(2) == null ? false : true))) : false));
	}
}
