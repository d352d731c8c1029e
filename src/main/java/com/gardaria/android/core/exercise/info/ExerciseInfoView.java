/*
 * Shows the exercise info page, which has three tabs chosen by a ToggleBar: plan preset, execution
 * and musculature. The constructor only stores its inputs; initViews builds the gallery, resolves
 * the tab labels, builds the toggle, shows the selected tab and attaches the user comment view, in
 * that order. showTab caches the widget only for the current tab and drops the other two, so
 * returning to a tab rebuilds it. Collapsing the page or a phase change releases the gallery and
 * drops the cached widgets. The selected tab is stored as its translated label, and mapToType
 * converts it to an InputSection for the comment view.
 */
package com.gardaria.android.core.exercise.info;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.filter.InputSection;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TimerType;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.toggle.ToggleBar;
import com.gardaria.android.documentation.training.event.DocumentationStartedEvent;
import com.gardaria.android.documentation.training.event.SetNumberEvent;
import com.gardaria.android.documentation.training.usercomment.ExerciseUserCommentView;
import com.gardaria.android.documentation.training.verticalscroll.ScrollViewParent;
import com.gardaria.android.documentation.training.verticalscroll.ScrollPage;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.util.TranslationUtil;

public class ExerciseInfoView extends ScrollPage
{

    /**
     * Translated label of the current tab rather than an index; an empty string from the caller
     * means the plan preset tab.
     */
    private String selectedTab;

    private ViewGroup contentContainer;

    /**
     * After showTab at most one of these three is non-null, namely the widget of the tab on
     * screen.
     */
    private ExerciseListView executionView = null;
    private MuscleView musculatureView = null;
    private PlanPresetView planPresetView = null;

    private final ExerciseContainer exerciseContainer;
    private final PlanStatus displayType;

    private ExerciseInfoGallery videoElement;

    /**
     * Static, so every instance shares the labels last resolved in initViews; setupToggle, showTab
     * and mapToType compare tab strings against them and work only after initViews has run.
     */
    private static String executionLabel;
    private static String planPresetLabel;
    private static String musculatureLabel;
    private ExerciseUserCommentView userCommentView;

    public ExerciseInfoView(ExerciseContainer exerciseContainer, ScrollViewParent scrollParent, PlanStatus displayType, String selectedTab) {
        super(R.layout.general_exerciseinfo, scrollParent);

        this.displayType = displayType;
        this.selectedTab = selectedTab;
        this.exerciseContainer = exerciseContainer;
    }

    private void trackEvent(String tab) {

        DocumentationEvents.clickDetailButton(tab);
    }

    /**
     * Replaces any earlier comment view and starts it on the section of the tab selected at this
     * point.
     */
    private void setupUserComment() {

        LinearLayout container = (LinearLayout)view.findViewById(R.id.docu_input_exerciseinfo__note);
        container.removeAllViews();

        userCommentView =  new ExerciseUserCommentView(exerciseContainer, displayType, mapToType(getSelectedTab()));
        container.addView(userCommentView.getView());
    }


    /**
     * Replaces the gallery in the top container and attaches it to scrollChild, inherited from
     * ScrollPage.
     */
    private void setupVideo() {

        ViewGroup container = (ViewGroup)view.findViewById(R.id.docu_input_exerciseinfo__topgallery_container);
        container.removeAllViews();

        videoElement = new ExerciseInfoGallery(exerciseContainer, container);
        videoElement.attachToScrollView(this.scrollChild);

        container.addView(videoElement.getView());
    }

    /**
     * Drops the cached tab widgets so the next showTab builds fresh ones, and releases the
     * gallery. contentContainer keeps showing the old widget's view until showTab runs again.
     */
    private void resetViews() {

        musculatureView = null;
        executionView = null;
        planPresetView = null;
        if(videoElement != null) {
            videoElement.release();
            videoElement = null;
        }
    }

    @Override
    public void initViews() {

        super.initViews();
        contentContainer = (ViewGroup)view.findViewById(R.id.docu_input_exerciseinfo__contentcontainer);

        setupVideo();
        // The labels must be resolved before the empty-tab default and setupToggle, because both
        // compare against them.
        executionLabel = TranslationUtil.getStringMaybeUpper(R.string.execution, true);
        planPresetLabel = TranslationUtil.getStringMaybeUpper(R.string.planpreset, true);
        musculatureLabel =  TranslationUtil.getStringMaybeUpper(R.string.musculature, true);

        // A null selectedTab would throw NullPointerException here; only an empty one falls back
        // to the plan preset label.
        if(selectedTab.isEmpty()) {
            selectedTab = planPresetLabel;
        }

        setupToggle(selectedTab);

        // showTab must run before setupUserComment, because setupUserComment maps getSelectedTab()
        // to the comment view's section.
        showTab(selectedTab);

        setupUserComment();

        this.view.findViewById(R.id.scrollview_footer_text).setContentDescription("ui_test_start_exercise_button");

    }

    @Override
    public boolean isTimed() {
        return false;
    }

    @Override
    public TimerType getPhaseType() {
        return TimerType.NO_TIMER;
    }

    @Override
    public void onPhaseChanged() {
        resetViews();
    }

    public String getSelectedTab() {
        return selectedTab;
    }

    /**
     * Any label other than the execution or musculature label shows the plan preset tab. A widget
     * for the same tab is reused, while switching tabs nulls the other two and builds a new one,
     * which is added to the freshly cleared contentContainer.
     */
    private void showTab(final String tab) {

        selectedTab = tab;
        contentContainer.removeAllViews();

        BaseWidget widget;
        if (tab.equals(executionLabel)) {
            if(executionView == null) {
                planPresetView = null; musculatureView = null;
                executionView = new ExerciseListView(this.exerciseContainer, contentContainer);
            }
            widget = executionView;
        } else if (tab.equals(musculatureLabel)) {
            if(musculatureView == null) {
                executionView = null; planPresetView = null;
                musculatureView = new MuscleView(this.exerciseContainer, contentContainer);
            }
            widget = musculatureView;
        } else {
            if(planPresetView == null) {
                musculatureView = null; executionView = null;
                planPresetView = new PlanPresetView(this.exerciseContainer, contentContainer, false);
                // Only a newly built plan preset widget is given the scroll target, so clicking
                // one of its set rows scrolls this page.
                planPresetView.setScrollTarget(scrollChild);
            }
            widget = planPresetView;
        }

        contentContainer.addView(widget.getView());
        contentContainer.requestLayout();
    }

    private void setupToggle(String selectedTab) {

        ViewGroup toggleContainer = (ViewGroup)view.findViewById(R.id.docu_input_exerciseinfo__togglecontainer);
        toggleContainer.removeAllViews();
        ToggleBar toggleBar = new ToggleBar(new String[]{
                planPresetLabel, executionLabel, musculatureLabel
        }, toggleContainer);

        toggleContainer.addView(toggleBar.getView());

        // The index follows the label order of the array above: 0 is plan preset, 1 is execution
        // and 2 is musculature, and any other label selects 0.
        int index = 0;
        if (selectedTab.equals(executionLabel)) {
            index = 1;
        } else if (selectedTab.equals(musculatureLabel)) {
            index = 2;
        }

        // select runs before the listener is attached, so this initial selection does not go
        // through onSelect and its tracking.
        toggleBar.select(index);
        toggleBar.setSelectionListener(new ToggleBar.SelectionListener() {

            @Override
            public void onSelect(int index, String value) {

                trackEvent(value);
                showTab(value);
                // showTab has already updated selectedTab, so the comment view switches to the
                // newly chosen tab's section.
                userCommentView.setPhase(mapToType(getSelectedTab()));

            }
        });
    }

    @Override
    public void setExpanded(boolean expanded) {

        // On expanding, passes a SetNumberEvent(-1) and a DocumentationStartedEvent to
        // EventBus.register. On collapsing, it drops the cached views, and the superclass is told
        // afterwards in both cases.
        if (expanded) {
            EventBus.register(new SetNumberEvent(-1));
            EventBus.register(new DocumentationStartedEvent());
        } else {
            resetViews();
        }
        super.setExpanded(expanded);
    }

    @Override
    public void onViewReady() {
    }

    /**
     * Maps a tab label to its InputSection: the musculature label gives MUSCULATURE, and an
     * unrecognised label gives PLAN_PRESET like the plan preset label.
     */
    private InputSection mapToType(String selectedTab) {

        InputSection type = InputSection.PLAN_PRESET;
        if(selectedTab.equals(executionLabel)) {
            type = InputSection.EXECUTION;
        } else if(selectedTab.equals(musculatureLabel)) {
            type = InputSection.MUSCULATURE;
        } else if(selectedTab.equals(planPresetLabel)) {
            type = InputSection.PLAN_PRESET;
        }
        return type;
    }
}
