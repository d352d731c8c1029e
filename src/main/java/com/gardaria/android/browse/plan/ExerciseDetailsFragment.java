/*
 * Shows one exercise of a training day from a plan, with a top gallery, a three-way tab bar
 * (preset, execution, musculature), previous/next navigation through the day's exercises and a
 * footer button that activates the plan. initFragment reads the plan id, workout position and
 * exercise position from the arguments and builds an ExerciseContainerList; loadExerciseContainer
 * then fetches the container at the current position asynchronously and bindExerciseContainer
 * rebuilds the navigation, gallery and tabs from it. Navigation clicks only move
 * exerciseContainerPosition and reload, so that index is the single source of which exercise is
 * shown. onPause writes the position, plan id and selected tab back into the arguments so
 * initFragment can rebuild the same screen later.
 */
package com.gardaria.android.browse.plan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.activation.PlanManager;
import com.gardaria.android.plan.ExerciseContainerList;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.PlanOverwriteController;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.f.event.PlanPairEvent;
import com.gardaria.android.f.event.PlanUpdatedEvent;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.core.exercise.ExerciseHolder;
import com.gardaria.android.core.exercise.info.ExerciseInfoGallery;
import com.gardaria.android.core.exercise.info.ExerciseListView;
import com.gardaria.android.core.exercise.info.MuscleView;
import com.gardaria.android.core.exercise.info.PlanPresetView;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.toggle.ToggleBar;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import com.squareup.otto.Subscribe;

@SuppressLint("NewApi")
public class ExerciseDetailsFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {

    /**
     * Archived and user-created plans are addressed by database id and every other plan by API id;
     * initFragment later tells the two apart only by which key is present, e.g. an ARCHIVE plan
     * with id 42 stores "planDbId"=42 and is reloaded with planType 1.
     */
    public static ExerciseDetailsFragment newInstance(ExerciseContainer exerciseContainer, int workoutPosition) {

        Bundle args = new Bundle();

        TrainingDay trainingDay = exerciseContainer.getTrainingContainer().getTrainingDay();
        TrainingPlan trainingPlan = trainingDay.getTrainingPlan();

        if (trainingPlan.getCategoryTypeEnum().equals(PlanStatus.ARCHIVE)
                || trainingPlan.getCategoryTypeEnum().equals(PlanStatus.CREATE)) {
            args.putInt("planDbId", trainingPlan.getId());
        } else {
            args.putInt("planApiId", trainingPlan.getApiId());
        }

        args.putInt("workoutPosition", workoutPosition);
        // The position is the container's index among all containers of its training day, the same
        // index exerciseLoader is later asked for.
        args.putInt("exerciseContainerPosition",
                trainingDay.getAllExerciseContainers().indexOf(exerciseContainer));

        args.putBoolean("isExpertRecommendation", trainingPlan.isExpertRecommendation());
        args.putString("expertRecommendationType", trainingPlan.getRecommendationType());

        ExerciseDetailsFragment fragment = new ExerciseDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Static, so the tab titles are shared by every instance; they are recomputed in initFragment
     * and again in bindExerciseContainer before the tab bar is built.
     */
    private static String executionTabTitle;
    private static String presetTabTitle;
    private static String musculatureTabTitle;

    private ExerciseContainerList exerciseLoader;
    private ExerciseContainer exerciseContainer;
    private TrainingPlan trainingPlan;

    /**
     * Holds the title of the selected tab, not an index; it is compared against the three titles
     * to pick the view, and an empty value is replaced by the preset title in initFragment.
     */
    private String currentTab = "";

    private ViewGroup contentContainer;
    /**
     * At most one of these three tab views is non-null at a time, because showTab clears the other
     * two when it builds one.
     */
    private ExerciseListView executionView = null;
    private MuscleView musculatureView = null;
    private PlanPresetView presetView = null;

    private int planId;
    private int workoutPosition;
    private int exerciseContainerPosition;

    private boolean isExpertRecommendation;
    private String expertRecommendationType;

    private Button footerButton;

    /**
     * Decides in onPause whether planId goes back under "planDbId" or "planApiId", keeping the key
     * that initFragment read it from.
     */
    private boolean isDbPlan = false;


    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);

        // contentView must be assigned before setupButtons runs, since the footer button is looked
        // up inside it.
        contentView = inflateView(R.layout.exercise_details_view, container);
        ViewGroup detailsContainer = (ViewGroup)contentView.findViewById(R.id.exercise_details_view__container);
        LinearLayout generalLayout = inflateViewAs(R.layout.general_exerciseinfo, detailsContainer, LinearLayout.class);
        detailsContainer.addView(generalLayout);

        generalLayout.findViewById(R.id.docu_input_exerciseinfo__note).setVisibility(View.GONE);

        // add extra space on bottom
        generalLayout.setPadding(0, 0, 0, DeviceUtil.dpToPixels(15));

        setupButtons();

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Storing state into the arguments rather than a saved-state bundle lets initFragment read
        // it back the same way as the values newInstance put there.
        if(isDbPlan)
            arguments.putInt("planDbId", planId);
        else
            arguments.putInt("planApiId", planId);
        arguments.putInt("workoutPosition", workoutPosition);
        arguments.putInt("exerciseContainerPosition", exerciseContainerPosition);
        arguments.putBoolean("isExpertRecommendation", isExpertRecommendation);
        arguments.putString("expertRecommendationType", expertRecommendationType);
        arguments.putString("arg_current_tab_state", currentTab);

        // The pending load is cancelled here so a result arriving after the pause does not bind
        // views of a paused fragment.
        exerciseLoader.cancel();

        PlanManager.unregister();
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logPlanExerciseDetail();
    }

    private void setupButtons() {
        viewController.getPreviousButton().setOnClickListener(this);
        viewController.getNextButton().setOnClickListener(this);

        footerButton = (Button) contentView.findViewById(R.id.general_blue_footer_button);
        footerButton.setText(TranslationUtil.getStringMaybeUpper(R.string.plan_begin, true));
        footerButton.setOnClickListener(this);
    }

    private void updateNavigation() {
        // With a single exercise (or none) the arrows are hidden and the title carries no counter;
        // otherwise the counter is one-based, e.g. position 2 of 5 containers gives a title ending
        // in " 3/5".
        if (exerciseLoader.getTotalCount() <= 1) {
            viewController.getPreviousButton().setVisibility(View.GONE);
            viewController.getNextButton().setVisibility(View.GONE);
            Integer idRes = R.string.exercise;
            String translation = TranslationUtil.getStringMaybeUpper(idRes, true);
            viewController.setTitle(translation);
        } else {
            viewController.getPreviousButton().setVisibility(View.VISIBLE);
            viewController.getNextButton().setVisibility(View.VISIBLE);
            Integer idRes = R.string.exercise;
            String translation = TranslationUtil.getStringMaybeUpper(idRes, true);
            viewController.setTitle(translation + " "
                    + (exerciseContainerPosition + 1) + "/" + exerciseLoader.getTotalCount());
        }

        // Only the first exercise of the container decides the customised icon, so the container
        // must hold at least one exercise.
        if (new ExerciseManager().isUserAddedToForeignPlan(exerciseContainer.getExercises().get(0))) {
            viewController.setTitleIcon(R.drawable.icon_cutomized_menubar);
        } else {
            viewController.clearTitleIcon();
        }
    }

    private void showTopGallery() {
        ViewGroup container = (ViewGroup)contentView.findViewById(R.id.docu_input_exerciseinfo__topgallery_container);
        container.removeAllViews();

        ExerciseInfoGallery gallery =
                new ExerciseInfoGallery(exerciseContainer, container);

        gallery.attachToScrollView((ScrollView)contentView.findViewById(R.id.exercise_details_view__scrollview));

        container.addView(gallery.getView());
    }

    /**
     * Builds a fresh ToggleBar whose order fixes the indices: preset 0, execution 1, musculature
     * 2; any selected title that matches neither execution nor musculature selects the preset tab.
     */
    private void setupTabs(final String selected) {
        ViewGroup container = (ViewGroup)contentView.findViewById(R.id.docu_input_exerciseinfo__togglecontainer);
        container.removeAllViews();

        ToggleBar bar = new ToggleBar(new String[]{presetTabTitle, executionTabTitle, musculatureTabTitle}, container);
        container.addView(bar.getView());

        int tab = 0;
        if (selected.equals(executionTabTitle)) {
            tab = 1;
        } else if (selected.equals(musculatureTabTitle)) {
            tab = 2;
        }

        bar.select(tab);

        // The listener is set after the initial select, so that select cannot reach showTab
        // through it; bindExerciseContainer calls showTab itself.
        bar.setSelectionListener(new ToggleBar.SelectionListener() {
            @Override
            public void onSelect(int position, String id) {
                showTab(id);
            }
        });
    }

    /**
     * Reuses the cached view when its tab is shown again and otherwise drops the other cached
     * views, so switching tabs recreates a view the next time it is chosen; an unknown title falls
     * through to the preset view.
     */
    private void showTab(String tabTitle) {
        BaseWidget tab = null;
        currentTab = tabTitle;

        contentContainer.removeAllViews();

        if (tabTitle.equals(executionTabTitle)) {
            if (executionView == null) {
                musculatureView = null;
                presetView = null;
                executionView = new ExerciseListView(exerciseContainer, contentContainer);
            }

            tab = executionView;
        } else if (tabTitle.equals(musculatureTabTitle)) {
            if (musculatureView == null) {
                executionView = null;
                presetView = null;
                musculatureView = new MuscleView(exerciseContainer, contentContainer);
            }

            tab = musculatureView;
        } else {
            if (presetView == null) {
                musculatureView = null;
                executionView = null;
                presetView = new PlanPresetView(exerciseContainer, contentContainer, true);
            }

            tab = presetView;
        }

        contentContainer.addView(tab.getView());
        contentContainer.requestLayout();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.general_blue_footer_button:
            onFooterClick();
            break;

        case R.id.global_titlebar__previous_button:
            onPreviousClick();
            break;

        case R.id.global_titlebar__next_button:
            onNextClick();
            break;
        }
    }

    /**
     * With no current plan the chosen plan is activated directly by posting a PlanUpdatedEvent,
     * the event type onPlanActivatedEvent passes to PlanManager; the button is made unclickable so
     * the event cannot be posted twice. With a current plan the choice is handed to
     * PlanOverwriteController with both plans.
     */
    public void onFooterClick() {
        final TrainingPlanRepository repo = new TrainingPlanRepository();
        TrainingPlan currentPlan = repo.getCurrentPlan();

        if (currentPlan == null) {
            footerButton.setClickable(false);
            EventBus.post(new PlanUpdatedEvent(trainingPlan));
        } else {
            new PlanOverwriteController(getActivity(), currentPlan, trainingPlan);
        }
    }

    /**
     * Wraps around at the end, e.g. with 5 containers position 4 becomes 5, which is >= 5, so it
     * becomes 0.
     */
    public void onNextClick() {
        if (++exerciseContainerPosition >= exerciseLoader.getTotalCount()) {
            exerciseContainerPosition = 0;
        }

        loadExerciseContainer();
    }

    /**
     * Wraps to the last container, e.g. with 5 containers position 0 becomes -1 and then 4.
     */
    public void onPreviousClick() {
        if (--exerciseContainerPosition < 0) {
            exerciseContainerPosition = exerciseLoader.getTotalCount() - 1;
        }

        loadExerciseContainer();
    }

    @Override
    protected void initFragment() {
        // 1 for a plan loaded by database id, 0 for one loaded by api id
        int planType;

        if(arguments.containsKey("planDbId")) {
            planId = arguments.getInt("planDbId");
            planType = 1;
            isDbPlan = true;
        } else {
            planId = arguments.getInt("planApiId");
            planType = 0;
            isDbPlan = false;
        }
        workoutPosition = arguments.getInt("workoutPosition");
        exerciseContainerPosition = arguments.getInt("exerciseContainerPosition");
        isExpertRecommendation = arguments.getBoolean("isExpertRecommendation");
        expertRecommendationType = arguments.getString("expertRecommendationType");

        // exerciseLoader must exist before loadExerciseContainer and updateNavigation, which both
        // read from it.
        exerciseLoader = new ExerciseContainerList(planType, planId, workoutPosition);

        executionTabTitle = TranslationUtil.getStringMaybeUpper(R.string.execution, true);
        presetTabTitle = TranslationUtil.getStringMaybeUpper(R.string.planpreset, true);
        musculatureTabTitle = TranslationUtil.getStringMaybeUpper(R.string.musculature, true);

        // A tab saved by onPause wins over the default; an empty saved value still falls back to
        // the preset tab below.
        if(arguments.containsKey("arg_current_tab_state")){
            currentTab = arguments.getString("arg_current_tab_state");
        }

        if(currentTab.isEmpty()){
            currentTab = presetTabTitle;
        }

        loadExerciseContainer();

    }

    /**
     * Hides the content and shows the loading dialog until the promise settles; the always
     * callback restores both on success and failure alike, while binding happens only on success
     * and failures go to NetworkStatusHandler.
     */
    private org.jdeferred.Promise<ExerciseContainer,Message,Double> loadExerciseContainer() {
        contentView.setVisibility(View.GONE);
        LoadingDialogManager.showLoadingOnMain();
        org.jdeferred.Promise<ExerciseContainer, Message, Double> task = exerciseLoader.getItemAsync(exerciseContainerPosition);
        task.done(new org.jdeferred.DoneCallback<ExerciseContainer>() {
            @Override
            public void onDone(ExerciseContainer container) {
                bindExerciseContainer(container);
            }
        });
        task.always(new org.jdeferred.AlwaysCallback<ExerciseContainer,Message>() {
            @Override
            public void onAlways(org.jdeferred.Promise.State state, ExerciseContainer container, Message msg) {
                contentView.setVisibility(View.VISIBLE);
                LoadingDialogManager.hideLoading();
            }
        });
        task.fail(NetworkStatusHandler.messageHandler);
        return task;
    }

    private void bindExerciseContainer(ExerciseContainer container) {
        exerciseContainer = container;
        // The expert-recommendation flags from the arguments are copied onto the loaded plan, so
        // the plan passed on by the footer button carries them.
        trainingPlan = exerciseContainer.getTrainingContainer().getTrainingDay().getTrainingPlan();
        trainingPlan.setExpertRecommendation(isExpertRecommendation);
        trainingPlan.setRecommendationType(expertRecommendationType);
        // Clearing the cached tab views forces showTab to build them again for the newly loaded
        // container instead of reusing views of the previous one.
        musculatureView = null;
        executionView = null;
        presetView = null;

        updateNavigation();

        // contentContainer must be set before showTab, which removes its children and adds the
        // chosen tab view to it.
        contentContainer =
                (ViewGroup)contentView.findViewById(R.id.docu_input_exerciseinfo__contentcontainer);

        showTopGallery();

        executionTabTitle = TranslationUtil.getStringMaybeUpper(R.string.execution, true);
        presetTabTitle= TranslationUtil.getStringMaybeUpper(R.string.planpreset, true);
        musculatureTabTitle = TranslationUtil.getStringMaybeUpper(R.string.musculature, true);

        setupTabs(currentTab);

        showTab(currentTab);
    }


    @Subscribe
    public void exerciseInfoClickEventHandler(ExerciseHolder exerciseHolder) {
        exerciseHolder.getExercise();
        // always ends in a NullPointerException
        throw null;
    }

    /**
     * Replaces a plan in PlanManager with the second plan of the posted pair.
     */
    @Subscribe
    public void onArchivatedPlanEvent(PlanPairEvent planPairEvent) {
        PlanManager.getInstance().replacePlan(planPairEvent.getSecond());
    }

    @Subscribe
    public void onPlanActivatedEvent(PlanUpdatedEvent planUpdatedEvent) {
        PlanManager.getInstance().switchPlan(planUpdatedEvent.getPlan());
    }

}
