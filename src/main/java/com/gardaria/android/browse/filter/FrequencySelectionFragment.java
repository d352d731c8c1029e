/*
 * Last wizard step: it stores the chosen frequency in the shared filter and opens the plan list
 * built from that filter. Which frequencies are offered depends on the focus and fitness level
 * stored by earlier steps. A back press removes every stored frequency level.
 */
package com.gardaria.android.browse.filter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.SearchEvents;
import com.gardaria.android.browse.plan.PlanListFragment;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.dao.PlanTypeRepository;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.FrequencyLevel;
import com.gardaria.android.core.model.filter.UserFocus;

import java.util.List;

public class FrequencySelectionFragment extends AbstractSelectionFragment<FrequencyLevel> {

    @Override
    public void refreshContent() {
        ScreenEvents.logFrequencySelection();
    }

    @Override
    protected int getTitleResId() {
        return R.string.step_frequency_text;
    }

    @Override
    protected void clearSelection() {
        filter.removeAllFrequencyLevels();
    }

    public static FrequencySelectionFragment newInstance(PlanFilter filter) {
        FrequencySelectionFragment fragment = new FrequencySelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("plan_filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void applySelection(FrequencyLevel clickedFilter) {
        filter.setFrequencyLevel(clickedFilter);
    }

    @Override
    protected void trackSelection(FrequencyLevel clickedFilter) {
        SearchEvents.logFrequencyFilter(clickedFilter);
    }

    @Override
    protected FrequencyLevel[] getOptions() {
        // The low-frequency set is offered when the focus is BACK_STRENGTHENING, or when it is not
        // and the first stored fitness level is LEVEL_1 or LEVEL_2; the one flag covers both
        // cases. For example, focus null with levels [LEVEL_2] gives the low set, while any other
        // focus with no stored levels gives all FrequencyLevel values.
        UserFocus userFocus = filter.getUserFocus();
        List<FitnessLevel> fitnessLevels = filter.getFitnessLevels();
        Boolean isUserFocusBackStrengthening = false;
        if (userFocus == null || userFocus != UserFocus.BACK_STRENGTHENING) {
            // Only the first stored fitness level is checked.
            if (fitnessLevels != null && fitnessLevels.size() > 0) {
                FitnessLevel fitnessLevel = fitnessLevels.get(0);
                if (fitnessLevel == FitnessLevel.LEVEL_1 || fitnessLevel == FitnessLevel.LEVEL_2) {
                    isUserFocusBackStrengthening = true;
                }
            }
        } else {
            isUserFocusBackStrengthening = true;
        }
        if (isUserFocusBackStrengthening) {
            PlanTypeRepository planTypeRepository = new PlanTypeRepository();
            return planTypeRepository.getLowFrequencyLevels();
        } else {
            return FrequencyLevel.values();
        }
    }

    @Override
    protected Fragment createNextFragment(FrequencyLevel clickedFilter) {
        // The plan list receives the filter with every choice made in the wizard.
        return PlanListFragment.newInstance(filter);
    }
}
