/*
 * Wizard step that lists every UserFocus value and stores the chosen one in the shared filter.
 * BACK_STRENGTHENING skips the fitness-level step and goes straight to frequency; every other
 * focus goes to the fitness-level step. Both a back press and clearSelection set the focus back to
 * null.
 */
package com.gardaria.android.browse.filter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.SearchEvents;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.UserFocus;

public class FocusSelectionFragment extends AbstractSelectionFragment<UserFocus> {

    @Override
    public void refreshContent() {
        ScreenEvents.logFocusSelection();
    }

    @Override
    protected int getTitleResId() {
        return R.string.step_focus_text;
    }

    @Override
    protected void clearSelection() {
        filter.setUserFocus(null);
    }

    public static FocusSelectionFragment newInstance(PlanFilter filter) {
        FocusSelectionFragment fragment = new FocusSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("plan_filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Overrides the base back handling with the same effect as clearSelection.
     */
    @Override
    public void onBackPressed() {
        filter.setUserFocus(null);
    }

    @Override
    protected void trackSelection(UserFocus clickedFilter) {
        SearchEvents.logFocusFilter(clickedFilter);
    }

    @Override
    protected UserFocus[] getOptions() {
        return UserFocus.values();
    }

    @Override
    protected void applySelection(UserFocus clickedFilter) {
        filter.setUserFocus(clickedFilter);
    }

    @Override
    protected Fragment createNextFragment(UserFocus clickedFilter) {
        // With no fitness level stored, the frequency step still narrows its options because of
        // this focus.
        if (UserFocus.BACK_STRENGTHENING == clickedFilter) {
            return FrequencySelectionFragment.newInstance(filter);
        } else {
            return FitnessLevelSelectionFragment.newInstance(filter);
        }
    }
}
