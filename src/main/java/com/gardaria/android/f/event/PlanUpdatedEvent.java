/*
 * Event carrying the new training plan given at construction, read back through getPlan.
 */
package com.gardaria.android.f.event;

import com.gardaria.android.core.model.TrainingPlan;

public class PlanUpdatedEvent extends BaseEvent {
	TrainingPlan plan;
	
	public PlanUpdatedEvent(TrainingPlan newPlan){
		plan = newPlan;
	}
	
	public TrainingPlan getPlan(){
		return plan;
	}
}
