/*
 * Holds a serializable snapshot of plan filter criteria so a PlanFilter's choices can be saved and
 * later restored. copyFrom reads a PlanFilter into this object, copying each of its four lists
 * into a fresh ArrayList. applyTo writes gender, focus, goal and all four lists back through the
 * filter's setters, so copyFrom followed by applyTo carries all seven criteria across.
 */
package com.gardaria.android.browse.plan;

import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.FrequencyLevel;
import com.gardaria.android.core.model.filter.SplitPlan;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.model.filter.UserFocus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanFilterState implements Serializable {
    /**
     * Starts as NOTSET, while goal and userFocus start null, so applyTo on an untouched state
     * writes these defaults together with four empty lists.
     */
    private TargetGender gender = TargetGender.NOTSET;

    /**
     * The four list fields begin empty and copyFrom only ever assigns non-null lists, so they are
     * never null.
     */
    private List<FitnessLevel> fitnessLevels = new ArrayList<FitnessLevel>();

    private List<SplitPlan> planTypes = new ArrayList<SplitPlan>();

    private List<FrequencyLevel> frequencyLevels = new ArrayList<FrequencyLevel>();

    private List<Integer> planDurations = new ArrayList<Integer>();

    private TrainingGoal goal;

    private UserFocus userFocus;

    public void copyFrom(PlanFilter planFilter) {
        // A null filter leaves the current state untouched rather than clearing it.
        if (planFilter == null) {
            return;
        }
        gender = planFilter.getGenderEnum();
        goal = planFilter.getGoal();
        userFocus = planFilter.getUserFocus();

        if (planFilter.getFitnessLevels() != null) {
            // Copying into a new list means later edits to the filter's list do not change this
            // snapshot; a null list from the filter becomes an empty one, and the same holds for
            // the three lists below.
            fitnessLevels = new ArrayList<FitnessLevel>(planFilter.getFitnessLevels());
        } else {
            fitnessLevels = new ArrayList<FitnessLevel>();
        }

        if (planFilter.getPlanTypes() != null) {
            planTypes = new ArrayList<SplitPlan>(planFilter.getPlanTypes());
        } else {
            planTypes = new ArrayList<SplitPlan>();
        }

        if (planFilter.getFrequencyLevels() != null) {
            frequencyLevels = new ArrayList<FrequencyLevel>(planFilter.getFrequencyLevels());
        } else {
            frequencyLevels = new ArrayList<FrequencyLevel>();
        }

        if (planFilter.getPlanDurations() != null) {
            planDurations = new ArrayList<Integer>(planFilter.getPlanDurations());
        } else {
            planDurations = new ArrayList<Integer>();
        }
    }

    /**
     * planFilter must not be null; the lists are handed to the setters as they are held here,
     * without a copy made in this method.
     */
    public void applyTo(PlanFilter planFilter) {
        planFilter.setGenderEnum(gender);
        planFilter.setUserFocus(userFocus);
        planFilter.setGoal(goal);
        planFilter.setFitnessLevels(fitnessLevels);
        planFilter.setFrequencyLevels(frequencyLevels);
        planFilter.setPlanTypes(planTypes);
        planFilter.setPlanDurations(planDurations);
    }
}
