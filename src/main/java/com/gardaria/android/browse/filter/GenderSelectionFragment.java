/*
 * First wizard step: newInstance creates a fresh PlanFilter, which each later step passes on in
 * its own arguments. It offers FEMALE then MALE, stores MALE as TargetGender.MALE and any other
 * choice as TargetGender.FEMALE, and always continues to goal selection. Both a back press and
 * clearSelection set the filter's goal to null.
 */
package com.gardaria.android.browse.filter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.SearchEvents;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.Gender;
import com.gardaria.android.core.model.filter.TargetGender;

public class GenderSelectionFragment extends AbstractSelectionFragment<Gender> {

    /**
     * The only newInstance here with no parameter, so the wizard's filter starts here.
     */
    public static GenderSelectionFragment newInstance() {
        GenderSelectionFragment fragment = new GenderSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("plan_filter", new PlanFilter());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logGenderSelection();
    }

    @Override
    protected int getTitleResId() {
        return R.string.step_gender_text;
    }

    @Override
    protected void clearSelection() {
        filter.setGoal(null);
    }

    @Override
    protected Fragment createNextFragment(Gender clickedFilter) {
        // Repeats the mapping that applySelection already stored, since onClick calls it first, so
        // the stored gender does not change.
        filter.setGenderEnum(clickedFilter == Gender.MALE ? TargetGender.MALE : TargetGender.FEMALE);
        return GoalSelectionFragment.newInstance(filter);
    }

    @Override
    public void onBackPressed() {
        filter.setGoal(null);
    }

    @Override
    protected void trackSelection(Gender clickedFilter) {
        SearchEvents.logGenderFilter(clickedFilter);
    }

    @Override
    protected Gender[] getOptions() {
        // Fixed order, with FEMALE as the first row.
        return new Gender[]{Gender.FEMALE, Gender.MALE};
    }

    @Override
    protected void applySelection(Gender clickedFilter) {
        filter.setGenderEnum(clickedFilter == Gender.MALE ? TargetGender.MALE : TargetGender.FEMALE);
    }
}
