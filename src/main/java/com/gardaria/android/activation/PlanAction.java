/*
 * Pairs a training plan with one of three integer action kinds. An ordered list of these forms the
 * queue that plan switching works through, first entry first.
 */
package com.gardaria.android.activation;

import com.gardaria.android.core.model.TrainingPlan;

/**
 *  action for plan activation
 */
public class PlanAction {

    public static final int PLAN_ACTIVATE = 1;
    public static final int PLAN_ARCHIVE = 2;
    public static final int PLAN_LOAD_AND_NOTIFY = 3;

    private int kind;
    private TrainingPlan plan;

    public PlanAction(int kind, TrainingPlan plan) {
        this.kind = kind;
        this.plan = plan;
    }

    public int getKind() {
        return kind;
    }

    public TrainingPlan getPlan() {
        return plan;
    }
}
