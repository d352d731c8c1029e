/*
 * Builds the request for a paged list of training plans by writing filter choices into the
 * loader's RequestParams, as single strings or string arrays under keys such as "goal" and
 * "fitness_level". apply copies a PlanFilter field by field and skips null or empty parts, while
 * the individual setters can also be called directly. All writes go through getParams, which
 * reuses the index last passed to getSource so the same loader is addressed.
 */
package com.gardaria.android.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.FrequencyLevel;
import com.gardaria.android.core.model.filter.SplitPlan;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.model.filter.TrainingFrequency;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.model.filter.UserFocus;
import com.gardaria.android.paging.PagedList;
import com.gardaria.android.paging.RequestParams;
import com.gardaria.android.loaders.DepthLoader;
import com.gardaria.android.loaders.RemoteTrainingPlanLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that stores search params and applies to request and processes them
 */
public class PlanFilterParams extends PagedList<TrainingPlan> {


    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PlanFilterParams> CREATOR = new Parcelable.Creator<PlanFilterParams>() {
        @Override
        public PlanFilterParams createFromParcel(Parcel in) {
            PlanFilterParams instance = new PlanFilterParams();
            instance.readFromParcel(in);
            return instance;
        }

        @Override
        public PlanFilterParams[] newArray(int i) {
            throw new UnsupportedOperationException();
        }
    };
    /**
     * Last index given to getSource; getParams passes it back, so the setters reapply the same
     * limit rather than a new one.
     */
    private int index = 0;

    /**
     * A null list yields an empty array; otherwise each level contributes its title, in list
     * order.
     */
    private String[] toFitnessLevelStrings(List<FitnessLevel> fitnessLevels) {
        int vl = fitnessLevels == null ? 0 : fitnessLevels.size();
        String[] v = new String[vl];
        for (int i = 0; i < vl; i++) {
            v[i] = "" + fitnessLevels.get(i).getTitle();
        }
        return v;
    }

    /**
     * Flattens every level's frequencies into one list before turning them into titles, so two
     * levels holding two and one frequencies give a three-element array; a null list gives an
     * empty array.
     */
    private String[] toFrequencyStrings(List<FrequencyLevel> frequencyLevels) {
        List<TrainingFrequency> frequencies = new ArrayList<TrainingFrequency>();
        if (frequencyLevels == null) return new String[0];
        for (FrequencyLevel frequencyLevel : frequencyLevels) {
            frequencies.addAll(Arrays.asList(frequencyLevel.getFrequencies()));
        }

        String[] v = new String[frequencies.size()];
        for (TrainingFrequency frequency : frequencies) {
            v[frequencies.indexOf(frequency)] = "" + frequency.getTitle();
        }
        return v;
    }

    private RequestParams getParams() {
        return getSource(index).getFilter();
    }

    public void setGoal(TrainingGoal goal) {
        if (goal != null) {
            getParams().putString("goal", goal.getTitle());
        }
    }

    public void setFitnessLevels(List<FitnessLevel> fitnessLevels) {
        getParams().putStringArray("fitness_level", toFitnessLevelStrings(fitnessLevels));
    }

    public void setPlanTypes(List<SplitPlan> planTypes) {
        getParams().putStringArray("plan_type", toPlanTypeStrings(planTypes));
    }

    /**
     * The count goes to the loader's depth, not to the page size.
     */
    public void pageSlice(int count) {
        getSource(index).setDepth(count);
    }

    /**
     * Durations become their decimal text, e.g. [30, 45] gives {"30", "45"}; null gives an empty
     * array.
     */
    private String[] toDurationStrings(List<Integer> durations) {
        int vl = durations == null ? 0 : durations.size();
        String[] v = new String[vl];
        for (int i = 0; i < vl; i++) {
            v[i] = "" + String.valueOf(durations.get(i));
        }
        return v;
    }

    private String[] toPlanTypeStrings(List<SplitPlan> planTypes) {
        int vl = planTypes == null ? 0 : planTypes.size();
        String[] v = new String[vl];
        for (int i = 0; i < vl; i++) {
            v[i] = planTypes.get(i).getTitle();
        }
        return v;
    }

    /**
     * author must not be null, since its API id is read without a check.
     */
    public void setAuthor(Expert author) {
        getParams().putString("author_id", String.valueOf(author.getApiId()));
    }

    /**
     * Every call records the trigger index and sets it as the loader's limit, even when the loader
     * already exists; only the first call's index reaches the RemoteTrainingPlanLoader
     * constructor. Subclasses that override this may skip both steps.
     */
    @Override
    public DepthLoader getSource(int _triggerIndex) {
        index = _triggerIndex;
        if (dataSource == null) dataSource = new RemoteTrainingPlanLoader(_triggerIndex);
        dataSource.setLimit(_triggerIndex);
        return (DepthLoader) dataSource;
    }

    /**
     * Any value other than MALE, FEMALE included, is sent as "f"; apply never passes NOTSET or
     * BOTH here.
     */
    public void setGender(TargetGender target) {
        getParams().putString("gender", target == TargetGender.MALE ? "m" : "f");
    }

    public void setDurations(List<Integer> durations) {
        getParams().putStringArray("recommended_duration", toDurationStrings(durations));
    }

    public void setTrainingFocus(UserFocus focus) {
        getParams().putString("training_focus", focus.getTitle());
    }

    /**
     * A null filter changes nothing. Each part is written only when present, so an empty list or a
     * null goal leaves any earlier value for that key as it was instead of clearing it. Gender is
     * skipped for NOTSET and BOTH, so neither sends a gender key.
     */
    public void apply(PlanFilter filter) {
        if (filter != null) {
            TargetGender gender = filter.getGenderEnum();
            if (gender != TargetGender.NOTSET && gender != TargetGender.BOTH) {
                setGender(gender);
            }
            List<FrequencyLevel> frequencyLevels = filter.getFrequencyLevels();
            if (frequencyLevels != null && frequencyLevels.size() > 0) {
                setFrequencies(frequencyLevels);
            }
            List<FitnessLevel> filterFitnessLevels = filter.getFitnessLevels();
            if (filterFitnessLevels != null && filterFitnessLevels.size() > 0) {
                setFitnessLevels(filterFitnessLevels);
            }
            List<SplitPlan> planTypes = filter.getPlanTypes();
            if (planTypes != null && planTypes.size() > 0) {
                setPlanTypes(planTypes);
            }
            List<Integer> durations = filter.getPlanDurations();
            if (durations != null && durations.size() > 0) {
                setDurations(durations);
            }
            if (filter.getGoal() != null) {
                setGoal(filter.getGoal());
            }
            if (filter.getUserFocus() != null) setTrainingFocus(filter.getUserFocus());
        }
    }

    public void setFrequencies(List<FrequencyLevel> frequencyLevels) {
        getParams().putStringArray("training_frequency", toFrequencyStrings(frequencyLevels));
    }

    /**
     * Wraps the plan in a one-element list and stores it through the inherited storePage, passing
     * 0 and 1 alongside it.
     */
    public void setSinglePlan(TrainingPlan plan) {
        ArrayList<TrainingPlan> listWithOnePlan = new ArrayList<TrainingPlan>();
        listWithOnePlan.add(plan);
        storePage(listWithOnePlan, 0, 1);
    }
}
