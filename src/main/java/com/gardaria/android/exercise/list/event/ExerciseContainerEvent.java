/*
 * Event holding an exercise container and its training container. Both are fixed at construction
 * because there are no setters. ExerciseRowView posts it from the left button of a swiped row.
 */
package com.gardaria.android.exercise.list.event;

import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.f.event.BaseEvent;

public class ExerciseContainerEvent extends BaseEvent {

	private ExerciseContainer exerciseContainer;
	private TrainingContainer trainingContainer;

	/**
	 * constructor
	 * 
	 * @param exerciseContainer
	 *            {@link ExerciseContainer}
	 */
	public ExerciseContainerEvent(final ExerciseContainer exerciseContainer,
			final TrainingContainer trainingContainer) {
		// Both arguments are stored as given, with no null checks.
		this.exerciseContainer = exerciseContainer;
		this.trainingContainer = trainingContainer;
	}

	public ExerciseContainer getExerciseContainer() {
		return exerciseContainer;
	}

	public TrainingContainer getTrainingContainer() {
		return trainingContainer;
	}

}
