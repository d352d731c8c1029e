/*
 * Builds every plan-filter control for a filter screen and returns them keyed by their view ids.
 * Each add method finds its view under rootView, wraps it in the matching FilterControl subclass
 * with the same PlanFilter, and puts it into the shared map, so all controls read and write one
 * filter object. The controls start with their selected flag false; a caller must call refresh on
 * each to show what currentFilter already holds.
 */
package com.gardaria.android.browse.plan.filter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.gardaria.android.R;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.dao.TrainingSplitBusiness;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.FrequencyLevel;
import com.gardaria.android.core.model.filter.TargetGender;

import java.util.HashMap;
import java.util.Map;

public class FilterButtons {

    /**
     * Sixteen controls are registered: two gender, five level, two plan type, four frequency and
     * three duration buttons. The map is keyed by boxed view id so a control can be found from a
     * clicked view's id; the lint annotation silences the suggestion to use a SparseArray for
     * Integer keys.
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, FilterControl> createButtons(View rootView, PlanFilter currentFilter) {
        // One map instance collects every entry and is returned as is.
        Map<Integer, FilterControl> buttons = new HashMap<Integer, FilterControl>();
        // The order of these calls only decides insertion order, which a HashMap does not keep.
        FilterButtons.addFemaleButton(buttons, rootView, currentFilter);
        FilterButtons.addMaleButton(buttons, rootView, currentFilter);
        FilterButtons.addLevel1Button(buttons, rootView, currentFilter);
        FilterButtons.addLevel2Button(buttons, rootView, currentFilter);
        FilterButtons.addLevel3Button(buttons, rootView, currentFilter);
        FilterButtons.addLevel4Button(buttons, rootView, currentFilter);
        FilterButtons.addLevel5Button(buttons, rootView, currentFilter);
        FilterButtons.addFullBodyButton(buttons, rootView, currentFilter);
        FilterButtons.addSplitPlanButton(buttons, rootView, currentFilter);
        FilterButtons.addFrequency1Button(buttons, rootView, currentFilter);
        FilterButtons.addFrequency2Button(buttons, rootView, currentFilter);
        FilterButtons.addFrequency3Button(buttons, rootView, currentFilter);
        FilterButtons.addFrequency4Button(buttons, rootView, currentFilter);
        FilterButtons.addDuration1Button(buttons, rootView, currentFilter);
        FilterButtons.addDuration2Button(buttons, rootView, currentFilter);
        FilterButtons.addDuration3Button(buttons, rootView, currentFilter);
        return buttons;
    }

    /**
     * Level buttons are image buttons, so they go through addLevelButton with a selector drawable
     * for the active and for the inactive state.
     */
    private static void addLevel5Button(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_level_5;
        FilterButtons.addLevelButton(buttons, rootView, currentFilter, id, FitnessLevel.LEVEL_5,
                R.drawable.selector_filter_level_5_active, R.drawable.selector_filter_level_5);
    }

    private static void addFrequency1Button(Map<Integer, FilterControl> buttons, View rootView,
            PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_frequency_1;
        // The cast assumes the layout declares this id as a Button; any other view type throws
        // ClassCastException here, and the same holds for every text button below.
        Button frequencyButton = (Button) rootView.findViewById(id);
        // Frequency buttons 1 to 4 map to FrequencyLevel A to D in that order.
        FrequencyFilterButton button = new FrequencyFilterButton(currentFilter, frequencyButton, FrequencyLevel.A);
        buttons.put(id, button);
    }

    private static void addLevel1Button(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_level_1;
        FilterButtons.addLevelButton(buttons, rootView, currentFilter, id, FitnessLevel.LEVEL_1,
                R.drawable.selector_filter_level_1_active, R.drawable.selector_filter_level_1);
    }

    private static void addDuration1Button(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_duration_1;
        Button durationButton = (Button) rootView.findViewById(id);
        // Duration buttons cover 1 to 4, 5 to 8 and 9 to 12 as three disjoint groups, each added
        // and removed as a whole, so together they span 1 through 12.
        DurationFilterButton durationFilterButton = new DurationFilterButton(currentFilter, durationButton, new Integer[] {
            1, 2, 3, 4 });
        buttons.put(id, durationFilterButton);
    }

    private static void addFrequency4Button(Map<Integer, FilterControl> buttons, View rootView,
            PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_frequency_4;
        Button frequencyButton = (Button) rootView.findViewById(id);
        FrequencyFilterButton button = new FrequencyFilterButton(currentFilter, frequencyButton, FrequencyLevel.D);
        buttons.put(id, button);
    }

    private static void addLevel4Button(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_level_4;
        FilterButtons.addLevelButton(buttons, rootView, currentFilter, id, FitnessLevel.LEVEL_4,
                R.drawable.selector_filter_level_4_active, R.drawable.selector_filter_level_4);
    }

    private static void addFullBodyButton(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__fullbody_plan;
        Button fullBodyButton = (Button) rootView.findViewById(id);
        // A new TrainingSplitBusiness is made per call; this button stands for the whole list it
        // returns and reads as selected only when all of those types are in the filter.
        PlanTypeFilterButton planTypeFilterButton = new PlanTypeFilterButton(currentFilter, fullBodyButton,
                new TrainingSplitBusiness().getFullBodyTypes());
        buttons.put(id, planTypeFilterButton);
    }

    private static void addMaleButton(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__gender_male;
        Button maleButton = (Button) rootView.findViewById(id);
        // Male and female are separate controls over the single gender value of the filter; a
        // filter set to BOTH makes each of them read as selected.
        GenderFilterButton button = new GenderFilterButton(currentFilter, maleButton, TargetGender.MALE);
        buttons.put(id, button);
    }

    private static void addFrequency2Button(Map<Integer, FilterControl> buttons, View rootView,
            PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_frequency_2;
        Button frequencyButton = (Button) rootView.findViewById(id);
        FrequencyFilterButton button = new FrequencyFilterButton(currentFilter, frequencyButton, FrequencyLevel.B);
        buttons.put(id, button);
    }

    private static void addLevel2Button(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_level_2;
        FilterButtons.addLevelButton(buttons, rootView, currentFilter, id, FitnessLevel.LEVEL_2,
                R.drawable.selector_filter_level_2_active, R.drawable.selector_filter_level_2);
    }

    private static void addSplitPlanButton(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__split_plan;
        Button splitPlanButton = (Button) rootView.findViewById(id);
        // Built like the full-body button but from the split types.
        PlanTypeFilterButton planTypeFilterButton = new PlanTypeFilterButton(currentFilter, splitPlanButton,
                new TrainingSplitBusiness().getSplitTypes());
        buttons.put(id, planTypeFilterButton);
    }

    private static void addFrequency3Button(Map<Integer, FilterControl> buttons, View rootView,
            PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_frequency_3;
        Button frequencyButton = (Button) rootView.findViewById(id);
        FrequencyFilterButton button = new FrequencyFilterButton(currentFilter, frequencyButton, FrequencyLevel.C);
        buttons.put(id, button);
    }

    private static void addLevel3Button(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_level_3;
        FilterButtons.addLevelButton(buttons, rootView, currentFilter, id, FitnessLevel.LEVEL_3,
                R.drawable.selector_filter_level_3_active, R.drawable.selector_filter_level_3);
    }

    private static void addDuration3Button(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_duration_3;
        Button durationButton = (Button) rootView.findViewById(id);
        DurationFilterButton button = new DurationFilterButton(currentFilter, durationButton, new Integer[] { 9, 10, 11,
            12 });
        buttons.put(id, button);
    }

    private static void addFemaleButton(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__gender_female;
        Button femaleButton = (Button) rootView.findViewById(id);
        GenderFilterButton button = new GenderFilterButton(currentFilter, femaleButton, TargetGender.FEMALE);
        buttons.put(id, button);
    }

    private static void addDuration2Button(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter) {
        int id = R.id.plan_list_filter__btn_duration_2;
        Button durationButton = (Button) rootView.findViewById(id);
        DurationFilterButton button = new DurationFilterButton(currentFilter, durationButton, new Integer[] { 5, 6, 7,
            8 });
        buttons.put(id, button);
    }

    private static void addLevelButton(Map<Integer, FilterControl> buttons, View rootView, PlanFilter currentFilter,
            int id, FitnessLevel level, int imageIdActive, int imageIdInactive) {
        // Looked up as an ImageButton because ImageFilterButton swaps the button's image as well
        // as its background.
        ImageButton imageButton = (ImageButton) rootView.findViewById(id);
        // imageIdActive becomes the image for the selected state and imageIdInactive the one for
        // the unselected state.
        LevelFilterButton button = new LevelFilterButton(currentFilter, imageButton, level, imageIdActive,
                imageIdInactive);
        buttons.put(id, button);
    }
}
