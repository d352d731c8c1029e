/*
 * Wizard step that offers the training goals TrainingGoalBusiness returns for the gender stored by
 * the previous step and stores the chosen goal in the shared filter. INCREASE_FITNESS continues to
 * focus selection; every other goal goes straight to fitness-level selection. Both a back press
 * and clearSelection set the goal back to null.
 */
package com.gardaria.android.browse.filter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.SearchEvents;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.dao.TrainingGoalBusiness;
import com.gardaria.android.core.model.filter.TrainingGoal;

public class GoalSelectionFragment extends AbstractSelectionFragment<TrainingGoal> {

    @Override
    public void refreshContent() {
        ScreenEvents.logGoalSelection();
    }

    @Override
    protected int getTitleResId() {
        return R.string.step_goal_text;
    }

    @Override
    protected void clearSelection() {
        filter.setGoal(null);
    }

    public static GoalSelectionFragment newInstance(PlanFilter filter) {
        GoalSelectionFragment fragment = new GoalSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("plan_filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        filter.setGoal(null);
    }

    @Override
    protected void trackSelection(TrainingGoal clickedFilter) {
        SearchEvents.logGoalFilter(clickedFilter);
    }

    @Override
    protected TrainingGoal[] getOptions() {
        // Depends on GenderSelectionFragment having stored a gender in the filter that was passed
        // into this step's arguments.
        TrainingGoalBusiness business = new TrainingGoalBusiness();
        return business.getGoalsForGender(filter.getGenderEnum());
    }

    @Override
    protected void applySelection(TrainingGoal clickedFilter) {
        filter.setGoal(clickedFilter);
    }

    @Override
    protected Fragment createNextFragment(TrainingGoal clickedFilter) {
        // Only this goal leads through the focus step, and that step's BACK_STRENGTHENING branch
        // in turn skips the fitness level.
        if (TrainingGoal.INCREASE_FITNESS == clickedFilter) {
            return FocusSelectionFragment.newInstance(filter);
        } else {
            return FitnessLevelSelectionFragment.newInstance(filter);
        }
    }

}
