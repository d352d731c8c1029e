/*
 * An event that carries one TrainingPlan, which the constructor sets and the getter returns.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.f.event.BaseEvent;

public class TrainingPlanHolder extends BaseEvent {
    TrainingPlan trainingPlan;

    public TrainingPlan getTrainingPlan() {
        return trainingPlan;
    }

    public TrainingPlanHolder(TrainingPlan trainingPlan) {
        this.trainingPlan = trainingPlan;
    }
}
