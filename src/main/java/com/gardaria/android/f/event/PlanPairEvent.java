/*
 * Event carrying two training plans: the constructor's first argument is returned by getFirst and
 * its second by getSecond, and value stays -1.
 */
package com.gardaria.android.f.event;

import com.gardaria.android.core.model.TrainingPlan;

public class PlanPairEvent extends BaseEvent {
    private TrainingPlan first;
    private TrainingPlan second;

    public PlanPairEvent(TrainingPlan table, TrainingPlan graph) {
        this.first = table;
        this.second = graph;
    }

    public TrainingPlan getFirst() {
        return first;
    }

    public TrainingPlan getSecond() {
        return second;
    }
}
