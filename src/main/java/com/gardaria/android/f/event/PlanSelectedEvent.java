/*
 * Event carrying one selected training plan, returned unchanged by getPlan; the inherited value
 * stays -1.
 */
package com.gardaria.android.f.event;

import com.gardaria.android.core.model.TrainingPlan;

public class PlanSelectedEvent extends BaseEvent {
    private TrainingPlan plan;

    public PlanSelectedEvent(TrainingPlan plan) {
        this.plan = plan;
    }

    public TrainingPlan getPlan() {
        return plan;
    }
}
