/*
 * Event carrying an exercise container, its training container and an int position supplied by
 * whoever posts it. All three are fixed at construction and only read through getters.
 */
package com.gardaria.android.exercise.list.event;

import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.f.event.BaseEvent;

public class ExerciseRowEvent extends BaseEvent {

	private ExerciseContainer exerciseContainer;
	private TrainingContainer trainingContainer;
	private int position;

	/**
	 * constructor
	 * 
	 * @param exerciseContainer
	 *            {@link ExerciseContainer}
	 * @param position
	 *            int
	 */
	public ExerciseRowEvent(final ExerciseContainer exerciseContainer, final int position,
			final TrainingContainer trainingContainer) {
		// Parameter order is container, position, training container. This differs from
		// ExerciseContainerEvent, so check call sites when adding arguments.
		this.exerciseContainer = exerciseContainer;
		this.position = position;
		this.trainingContainer = trainingContainer;
	}

	public int getPosition() {
		return position;
	}

	public ExerciseContainer getExerciseContainer() {
		return exerciseContainer;
	}

	public TrainingContainer getTrainingContainer() {
		return trainingContainer;
	}

}
