/*
 * Checks how PlanFilterParams.apply turns a PlanFilter's choices into the plan list's query
 * string, which the query helper reads back from the first source's filter. One test sets every
 * choice once. The other applies three filters in a row to show that later filters with nothing
 * chosen do not clear parameters set before.
 */
package com.gardaria.android.browse;

import static org.junit.Assert.assertEquals;

import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.FrequencyLevel;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.model.filter.UserFocus;
import com.gardaria.android.plan.PlanFilterParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plan list's request parameters made from the filter screens' choices (PlanFilterParams.apply). */
@RunWith(RobolectricTestRunner.class)
public class PlanFilterParamsTest {

    /**
     * Reads the query string of source 0 only, so both tests assume apply writes its parameters to
     * that first source's filter.
     */
    private static String query(PlanFilterParams params) {
        return params.getSource(0).getFilter().getQueryString();
    }

    @Test
    public void choicesBecomeQueryParameters() {
        PlanFilter filter = new PlanFilter();
        filter.setGenderEnum(TargetGender.FEMALE);
        filter.setGoal(TrainingGoal.INCREASE_FITNESS);
        filter.setUserFocus(UserFocus.GENERAL_FITNESS);
        filter.setFitnessLevel(FitnessLevel.LEVEL_1);
        filter.setFrequencyLevel(FrequencyLevel.A);
        PlanFilterParams params = new PlanFilterParams();
        // The expected string holds training_focus=full_body for GENERAL_FITNESS and a depth=1
        // that no setter chose, so apply maps or adds them itself. %7C is the URL-encoded "|"
        // between level A's two frequencies.
        params.apply(filter);
        // strings, then numbers, then lists (joined by "|"), each sorted by key; a level's frequencies are flattened
        assertEquals("?gender=f&goal=increase_fitness&training_focus=full_body&depth=1&fitness_level=1&training_frequency=1%7C2",
                query(params));
    }

    @Test
    public void unsetChoicesLeaveEarlierParametersInPlace() {
        PlanFilter men = new PlanFilter();
        men.setGenderEnum(TargetGender.MALE);
        men.setGoal(TrainingGoal.MUSCLE_BUILDING);
        PlanFilterParams params = new PlanFilterParams();
        params.apply(men);
        params.apply(new PlanFilter()); // gender NOTSET, no goal, no lists
        PlanFilter both = new PlanFilter();
        both.setGenderEnum(TargetGender.BOTH);
        params.apply(both);
        // depth=1 stays even though only the first filter set anything, and BOTH, like NOTSET,
        // leaves gender=m as it was.
        assertEquals("?gender=m&goal=muscle_building&depth=1", query(params));
    }
}
