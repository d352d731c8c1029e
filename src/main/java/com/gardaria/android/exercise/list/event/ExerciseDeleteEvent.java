/*
 * Event carrying the exercise container to delete and a DELETE_TYPE that records how the delete
 * was triggered. ExerciseRowView posts DELETE_BY_ITEM_SWIPE from the swipe area's right button and
 * DELETE_BY_ICON_CLICK from the row's delete icon.
 */
package com.gardaria.android.exercise.list.event;

import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.f.event.BaseEvent;

public class ExerciseDeleteEvent extends BaseEvent {

	private ExerciseContainer exerciseContainer;
	private EditPlanTransaction.DELETE_TYPE deleteType;

	/**
	 * constructor
	 * 
	 * @param exerciseContainer
	 *            {@link ExerciseContainer}
	 */
	public ExerciseDeleteEvent(final ExerciseContainer exerciseContainer,
			final EditPlanTransaction.DELETE_TYPE deleteType) {
		// Stored as given. Subscribers read the type to tell the two triggers apart.
		this.exerciseContainer = exerciseContainer;
		this.deleteType = deleteType;
	}

	public EditPlanTransaction.DELETE_TYPE getDeleteType() {
		return deleteType;
	}

	public ExerciseContainer getExerciseContainer() {
		return exerciseContainer;
	}

}
