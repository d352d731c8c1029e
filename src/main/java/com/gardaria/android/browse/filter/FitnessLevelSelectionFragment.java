/*
 * Wizard step that lists every FitnessLevel value, stores the chosen one with setFitnessLevel and
 * always moves on to the frequency step. A back press removes every stored fitness level from the
 * shared filter.
 */
package com.gardaria.android.browse.filter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.SearchEvents;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.FitnessLevel;

public class FitnessLevelSelectionFragment extends AbstractSelectionFragment<FitnessLevel> {

    @Override
    public void refreshContent() {
        ScreenEvents.logFitnessLevelSelection();
    }

    @Override
    protected int getTitleResId() {
        return R.string.step_level_text;
    }

    @Override
    protected void clearSelection() {
        filter.removeAllFitnessLevels();
    }

    public static FitnessLevelSelectionFragment newInstance(PlanFilter filter) {
        FitnessLevelSelectionFragment fragment = new FitnessLevelSelectionFragment();
        Bundle args = new Bundle();
        // Uses the "plan_filter" key that the base class reads in initFragment.
        args.putSerializable("plan_filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void applySelection(FitnessLevel clickedFilter) {
        filter.setFitnessLevel(clickedFilter);
    }

    @Override
    protected void trackSelection(FitnessLevel clickedFilter) {
        SearchEvents.logLevelFilter(clickedFilter);
    }

    @Override
    protected FitnessLevel[] getOptions() {
        // FrequencySelectionFragment later reads the first stored level to decide which
        // frequencies to offer.
        return FitnessLevel.values();
    }

    @Override
    protected Fragment createNextFragment(FitnessLevel clickedFilter) {
        return FrequencySelectionFragment.newInstance(filter);
    }
}
