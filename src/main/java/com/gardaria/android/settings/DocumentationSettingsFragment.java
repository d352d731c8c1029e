package com.gardaria.android.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.AppSettingsEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.settings.element.AppSettingItem;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOption;
import com.gardaria.android.settings.model.AppSettingOptionEnum;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Page for documentation specific settings
 */
public class DocumentationSettingsFragment extends AbstractFragment<ScrollView> {

    private ViewGroup contentContainer;
    private List<AppSettingItem> settingItems;

    /**
     * @return Returns a new {@link DocumentationSettingsFragment} object.
     */
    public static DocumentationSettingsFragment newInstance() {
        DocumentationSettingsFragment fragment = new DocumentationSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initializes the {@link DocumentationSettingsFragment} view.
     */
    @Override
    protected void initFragment() {
        this.contentContainer = (ViewGroup) this.contentView.findViewById(R.id.settings_content_container);
        // Cleared first so that running initFragment again does not add the setting rows twice.
        this.contentContainer.removeAllViews();

        // Title
        String documentation = TranslationUtil.getStringMaybeUpper(R.string.settings_docu, true);
        this.viewController.setTitle(documentation);

        // Gather setting items and add to layout
        this.settingItems = new ArrayList<>();
        // Call order sets the order of the rows on the page.
        this.addExerciseTimerOption();
        this.addBreakTimerOption();
        this.addInputRepetitionOption();
        this.addInputWeightOption();
        this.addInputDurationOption();
    }

    /**
     * Creates Setting Item for enabling/disabling exercise timer
     */
    private void addExerciseTimerOption() {
        List<AppSettingOption> options = new ArrayList<>();
        options.add(new AppSettingOption(AppSettingOptionEnum.ON, R.string.settings_docu_exercisetimer_option_on));
        options.add(new AppSettingOption(AppSettingOptionEnum.OFF, R.string.settings_docu_exercisetimer_option_off));
        // The exercise timer is the only setting here with a third choice.
        options.add(new AppSettingOption(AppSettingOptionEnum.ONLY_DURATION, R.string.settings_docu_exercisetimer_option_duration));
        // The item is built against contentContainer but added to it only by the next lines.
        AppSettingItem exerciseTimer = new AppSettingItem(AppSettingEnum.ExerciseTimer, options, this.contentContainer);

        this.settingItems.add(exerciseTimer);
        this.contentContainer.addView(exerciseTimer.getView());
    }

    /**
     * Creates Setting Item for enabling/disabling break timer
     */
    private void addBreakTimerOption() {
        List<AppSettingOption> options = new ArrayList<>();
        options.add(new AppSettingOption(AppSettingOptionEnum.ON, R.string.settings_docu_breaktimer_option_on));
        options.add(new AppSettingOption(AppSettingOptionEnum.OFF, R.string.settings_docu_breaktimer_option_off));
        AppSettingItem breakTimer = new AppSettingItem(AppSettingEnum.BreakTimer, options, this.contentContainer);

        this.settingItems.add(breakTimer);
        this.contentContainer.addView(breakTimer.getView());
    }

    /**
     * Creates Setting Item for changing between number pad and swipe pad for entering repetitions
     */
    private void addInputRepetitionOption() {
        List<AppSettingOption> options = new ArrayList<>();
        options.add(new AppSettingOption(AppSettingOptionEnum.SWIPEPAD, R.string.settings_docu_input_repetition_swipe));
        options.add(new AppSettingOption(AppSettingOptionEnum.NUMPAD, R.string.settings_docu_input_repetition_numpad));
        AppSettingItem inputRepetition = new AppSettingItem(AppSettingEnum.InputRepetition, options, this.contentContainer);

        this.settingItems.add(inputRepetition);
        this.contentContainer.addView(inputRepetition.getView());
    }

    /**
     * Creates Setting Item for changing between number pad and swipe pad for entering weight
     */
    private void addInputWeightOption() {
        List<AppSettingOption> options = new ArrayList<>();
        options.add(new AppSettingOption(AppSettingOptionEnum.SWIPEPAD, R.string.settings_docu_input_weight_swipe));
        options.add(new AppSettingOption(AppSettingOptionEnum.NUMPAD, R.string.settings_docu_input_weight_numpad));
        AppSettingItem inputWeight = new AppSettingItem(AppSettingEnum.InputWeight, options, this.contentContainer);

        this.settingItems.add(inputWeight);
        this.contentContainer.addView(inputWeight.getView());
    }

    /**
     * Creates Setting Item for changing between number pad and swipe pad for entering duration
     */
    private void addInputDurationOption() {
        List<AppSettingOption> options = new ArrayList<>();
        options.add(new AppSettingOption(AppSettingOptionEnum.SWIPEPAD, R.string.settings_docu_input_duration_swipe));
        options.add(new AppSettingOption(AppSettingOptionEnum.NUMPAD, R.string.settings_docu_input_duration_numpad));
        AppSettingItem inputDuration = new AppSettingItem(AppSettingEnum.InputDuration, options, this.contentContainer);

        this.settingItems.add(inputDuration);
        this.contentContainer.addView(inputDuration.getView());
    }

    /**
     * Refreshes the fragment.
     */
    @Override
    public void refreshContent() {
        // ANALYTICS
        ScreenEvents.logSettingsDocumentation();
    }

    /**
     * Called to have the fragment instantiate its user interface
     * view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the item {@link LayoutParams}s
     *                           returned by {@link ViewGroup#getLayoutParams}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Returns the instantiated view of {@link DocumentationSettingsFragment}.
     */
    @Override
    public ScrollView onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.contentView = inflateView(R.layout.settings, container);
        return this.contentView;
    }

    /**
     * Logs changed settings.
     */
    @Override
    public void onDestroyView() {
        // settingItems is assigned only in initFragment; this loop expects that to have run.
        super.onDestroyView();

        // Log changed settings
        for (AppSettingItem item : this.settingItems) {
            AppSettingOptionEnum selection = item.getSelectedOption();
            // Items whose getSelectedOption() returns null are not logged.
            if (selection != null) {
                AppSettingsEvents.logSettingChanged(item, selection);
            }
        }
    }
}
