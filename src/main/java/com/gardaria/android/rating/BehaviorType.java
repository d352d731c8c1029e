/*
 * Lists the user behaviors a rating prompt can require, each with a fixed label that BehaviorEvent
 * uses for equality and description.
 */
package com.gardaria.android.rating;

public enum BehaviorType {
    ARCHIVE_PLAN("ArchivePlan"),
    PLAN_ANALYSIS("PlanAnalysis"),
    PLAN_EDIT("PlanEdit"),
    WORKOUT_FINISHED("WorkoutFinished");

    private String label;

    private BehaviorType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
