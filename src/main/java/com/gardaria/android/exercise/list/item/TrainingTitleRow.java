/*
 * Header row for a training container. It shows the container title upper-cased, or hides it when
 * the title is empty. Tapping the plus icon posts a TrainingSelectionEvent carrying the plan
 * status on the EventBus, and logs an analytics click only for ACTIVE plans. show and hide toggle
 * the icon's visibility, and recycle does nothing.
 */
package com.gardaria.android.exercise.list.item;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.exercise.list.event.TrainingSelectionEvent;
import com.gardaria.android.f.event.EventBus;

import java.util.Locale;

public class TrainingTitleRow extends BaseWidget<RelativeLayout> implements RowView {

	private final View plusIcon;

	@SuppressLint("NewApi")
	public TrainingTitleRow(final TrainingContainer trainingContainer, final PlanStatus status) {
		view = inflateView(R.layout.exercise_list_trainingcontainer_row, null);
		// With a null container the title stays as inflated, yet a tap still posts an event that
		// wraps null.
		if (trainingContainer != null) {

			TextView trainingTitle = (TextView) view.findViewById(R.id.plan_training_day_row_view__trainingTitle);

			// The container's title must be non-null here.
			if (trainingContainer.getTitle().isEmpty()) {
				trainingTitle.setVisibility(View.GONE);
			}
			else {
				trainingTitle.setText(trainingContainer.getTitle().toUpperCase(Locale.getDefault()));
				trainingTitle.setVisibility(View.VISIBLE);
			}
		}
		plusIcon = view.findViewById(R.id.plans_training_day_row_view__plusicon);

		plusIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// status must be non-null at click time, since equals is called on it.
				if (status.equals(PlanStatus.ACTIVE)) {
					PlanEditEvents.logPlusButtonClick();
				}

				TrainingSelectionEvent trainingSelectionEvent = new TrainingSelectionEvent(trainingContainer);
				trainingSelectionEvent.setSelection(status);

				EventBus.post(trainingSelectionEvent);
			}
		});

		// Below API 16 the touch listener returns true for every event. It consumes the touches,
		// so the event is posted from ACTION_UP instead of through the click listener.
		if (android.os.Build.VERSION.SDK_INT < 16) {
			plusIcon.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (status.equals(PlanStatus.ACTIVE)) {
							PlanEditEvents.logPlusButtonClick();
						}

						TrainingSelectionEvent trainingSelectionEvent = new TrainingSelectionEvent(trainingContainer);
						trainingSelectionEvent.setSelection(status);

						EventBus.post(trainingSelectionEvent);
					}
					return true;
				}
			});
		}
		// setHasTransientState needs API 16, which is why the class suppresses the NewApi lint
		// check. It asks adapters to keep this view rather than recycle it.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			view.setHasTransientState(true);
		}

	}

	@Override
	public void recycle() {
	}

	@Override
	public void show() {
		plusIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		// INVISIBLE keeps the icon's space, so the row layout does not shift.
		plusIcon.setVisibility(View.INVISIBLE);
	}

	public View getPlusIcon() {
		return plusIcon;
	}
}
