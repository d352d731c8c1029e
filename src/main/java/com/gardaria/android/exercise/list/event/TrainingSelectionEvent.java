/*
 * Event for a training container whose PlanStatus selection is set after construction.
 * getSelection returns null until setSelection is called, so set it before posting if subscribers
 * read it.
 */
package com.gardaria.android.exercise.list.event;

import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.f.event.BaseEvent;

public class TrainingSelectionEvent extends BaseEvent {

	private PlanStatus selection;
	private TrainingContainer trainingContainer;

	public TrainingSelectionEvent(final TrainingContainer trainingContainer) {
		this.trainingContainer = trainingContainer;
	}

	public void setSelection(final PlanStatus selection) {
		this.selection = selection;
	}

	public PlanStatus getSelection() {
		return selection;
	}

	public TrainingContainer getTrainingContainer() {
		return trainingContainer;
	}

}
