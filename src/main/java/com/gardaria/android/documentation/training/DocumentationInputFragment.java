/*
 * Shows the documentation screen for one exercise container of a training day. onCreate loads the
 * day and its containers from the ids in the arguments bundle. initFragment then builds the side
 * menu, one page list with an info page, an optional timer page per set position and an input page
 * per set position, then the progress bar and the title. The same bundle doubles as saved state:
 * onPause writes the page index, tab, scroll, height and both timer snapshots, and onStart and
 * initFragment read them back. Bus events switch containers, reset break-timer flags and sync the
 * menu selection.
 */
package com.gardaria.android.documentation.training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.analytics.WorkoutEvents;
import com.gardaria.android.coachmarks.CoachmarkGate;
import com.gardaria.android.coachmarks.CoachmarkOverlay;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.exercise.info.ExerciseInfoView;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TrackingType;
import com.gardaria.android.core.model.filter.TrainingUnit;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.c.PercentageProgressView;
import com.gardaria.android.documentation.timer.BreakTimerManager;
import com.gardaria.android.documentation.timer.BreakTimerState;
import com.gardaria.android.documentation.timer.ExerciseTimerController;
import com.gardaria.android.documentation.timer.Stopwatch;
import com.gardaria.android.documentation.training.event.DocumentationStartedEvent;
import com.gardaria.android.documentation.training.event.IntValueEvent;
import com.gardaria.android.documentation.training.event.SetNumberEvent;
import com.gardaria.android.documentation.training.input.ExerciseInputPage;
import com.gardaria.android.documentation.training.callback.ExerciseSetCallback;
import com.gardaria.android.documentation.training.rightmenu.NavigationMenu;
import com.gardaria.android.documentation.training.page.ExerciseTimerPage;
import com.gardaria.android.documentation.training.verticalscroll.PageList;
import com.gardaria.android.documentation.training.verticalscroll.ScrollViewParent;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;
import com.gardaria.android.documentation.OverviewCoachmarkScreen;
import com.gardaria.android.items.ExerciseSetItem;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

public class DocumentationInputFragment extends AbstractFragment<RelativeLayout> {

    private ArrayList<ExerciseContainer> containers;

    private ExerciseContainer currentContainer;

    private int containerIndex;

    private TrainingDay trainingDay;

    private CoachmarkOverlay coachmark;

    private TrainingDayManager exerciseLoader;

    private ScrollViewParent scrollView;

    private ViewGroup frontContainer;

    private NavigationMenu rightMenu;

    private PercentageProgressView progressView;

    private PageList pageList;

    private ExerciseInfoView tabController;

    /**
     * Static, so the value is shared by all instances. It is also copied into the arguments so a
     * recreated fragment can reuse it.
     */
    public static int contentHeight;

    /**
     * On each set selection this resets the set property, saves start and edit dates, updates the
     * progress bar, then posts the set on the bus.
     */
    private ExerciseSetCallback setCompletionListener = new ExerciseSetCallback() {

        @Override
        public void onSetSelected(ExerciseSet set, TrainingUnit comingFrom) {
            new ExerciseSetBusiness().resetSetProperty(set, comingFrom);
            saveSetProgress(set);
            refreshProgress();
            EventBus.post(new ExerciseSetItem(set));
        }
    };

    private void updateTitle() {
        String words = TranslationUtil.getStringMaybeUpper(R.string.exercise, true);
        int max = containers.size();
        // Example: containerIndex 2 of 5 containers gives "<label> 3/5".
        String title = words + " " + (containerIndex + 1) + "/" + max;
        viewController.setTitle(title);
    }

    private void setupProgressView() {
        int greyColor = getContext().getResources().getColor(R.color.loox_blue_grey_dark);
        int greenColor = getContext().getResources().getColor(R.color.loox_green);

        progressView = new PercentageProgressView(greyColor, greenColor);
        viewController.getProgressContainer().removeAllViews();
        viewController.getProgressContainer().addView(progressView.getView());
        viewController.getProgressContainer().setVisibility(View.VISIBLE);
        refreshProgress();
    }

    private void setupFrontMenu() {
        rightMenu = new NavigationMenu(currentContainer, contentView);
        frontContainer.removeAllViews();
        frontContainer.addView(rightMenu.getView());

        rightMenu.getView().bringToFront();

        rightMenu.setSelectionListener(new NavigationMenu.MenuSelectionListener() {
            @Override
            public void onEntrySelected(int pageSelected) {
                // Maps menu entry n to the page index of the n-th input page, counting info and
                // timer pages in between. Example: pages [info, timer, input, timer, input] and
                // entry 2 give index 4. Entry 0 gives the info page. An entry beyond the number of
                // input pages gives pageList.size().
                int currentPage = 0;

                if (pageSelected > 0) {
                    int pages = 0;
                    loop:
                    for (int i = 0; i < pageList.size(); i++) {
                        if (pageList.getPage(i) instanceof ExerciseInputPage) {
                            pages++;
                            if (pages == pageSelected) {
                                break loop;
                            }
                        }
                        currentPage++;
                    }
                }
                scrollView.scrollToPage(currentPage);
            }
        });
    }

    private void releaseViews() {
        currentContainer = null;
        pageList = null;
        tabController = null;
        rightMenu = null;
        coachmark = null;

        // Only requests a collection; the runtime may ignore it.
        System.gc();
    }

    private void refreshProgress() {
        // Does nothing until setupProgressView has created the view.
        if (progressView != null) {
            progressView.setPercentage(exerciseLoader.getCompletionPercent(trainingDay));
            progressView.refresh();
        }
    }

    private void dismissCoachmark() {
        if (coachmark != null) {
            coachmark.dismiss();
            coachmark = null;
        }
    }

    private void showCoachmark() {
        final CoachmarkGate coachmarkGate = new CoachmarkGate();

        // Shows at most one overlay, and only while the gate allows this key. It anchors to the
        // menu arrow, so setupFrontMenu must have run first.
        if (coachmark == null && coachmarkGate.isEnabledFor("coachmarks_screen_shown:com.gardaria.android.documentation.a.a")) {
            OverviewCoachmarkScreen newCoachmark = new OverviewCoachmarkScreen();
            newCoachmark.setListener(new CoachmarkOverlay.Listener() {
                @Override
                public void onDismissed() {
                    coachmark = null;
                }
            });
            newCoachmark.showOverviewCoachmark(rightMenu.getArrowView());
            newCoachmark.show();
            coachmark = newCoachmark;
        }
    }

    private void setupPages() {
        scrollView = (ScrollViewParent) contentView.findViewById(R.id.scrollview_parent);
        scrollView.setOnPageChangedListener(new ScrollViewParent.OnPageChangedListener() {
            @Override
            public void onPageChanged(int pageIndex) {
            }
        });

        // Page index and tab default to the first page and an empty tab unless onPause or
        // onReInitFragment stored them.
        int currentPos = 0;
        String currentTab = "";

        if (arguments.containsKey("arg_documentation_page_index")) {
            currentPos = arguments.getInt("arg_documentation_page_index");
        }

        if (arguments.containsKey("arg_current_tab_state")) {
            currentTab = arguments.getString("arg_current_tab_state");
        }

        pageList = new PageList();

        PlanStatus status = trainingDay.getTrainingPlan().getCategoryTypeEnum();

        tabController = new ExerciseInfoView(currentContainer, scrollView, status, currentTab);
        pageList.add(tabController);

        // Groups sets by position: entry i holds the i-th set of every exercise. Example: exercise
        // A with 3 sets and B with 2 gives [A1, B1], [A2, B2], [A3].
        ArrayList<ArrayList<ExerciseSet>> setListPerSet = new ArrayList<ArrayList<ExerciseSet>>();
        boolean needsTimer = false;

        for (Exercise exercise : currentContainer.getExercises()) {
            int maxNumOfSets = exercise.getSets().size();
            for (int i = 0; i < maxNumOfSets; i++) {
                if (i >= setListPerSet.size()) {
                    setListPerSet.add(new ArrayList<ExerciseSet>());
                }
                setListPerSet.get(i).add(exercise.getSets().get(i));
            }

            // A timer is needed if any exercise tracks duration or has one of the listed exercise
            // types.
            if (exercise.getDisplayType().equals(TrackingType.DURATION) || exercise.getDisplayType().equals(TrackingType.REPETITION_AND_DURATION) || exercise.getDisplayType().equals(TrackingType.ALL) ||
                    exercise.getExerciseType() == Exercise.EXERCISE_TYPE_2 || exercise.getExerciseType() == Exercise.EXERCISE_TYPE_3 || exercise.getExerciseType() == Exercise.EXERCISE_TYPE_5 ||
                    exercise.getExerciseType() == Exercise.EXERCISE_TYPE_6 || exercise.getExerciseType() == Exercise.EXERCISE_TYPE_7) {
                needsTimer = true;
            }
        }

        // Falls back to ON when the setting is absent. ONLY_DURATION shows timer pages only when
        // some exercise needs a timer.
        AppSettingOptionEnum isTimerSettingActivated = new AppSettingBusiness().getSetting(AppSettingEnum.ExerciseTimer, AppSettingOptionEnum.ON);
        boolean showTimerPage = isTimerSettingActivated.equals(AppSettingOptionEnum.ON) || (isTimerSettingActivated.equals(AppSettingOptionEnum.ONLY_DURATION) && needsTimer);

        // For each set position, the timer page, if shown, comes before the input page; only the
        // last input page is flagged as final.
        for (int i = 0; i < setListPerSet.size(); i++) {
            if (showTimerPage) {
                pageList.add(new ExerciseTimerPage(setCompletionListener, setListPerSet.get(i), scrollView, i));
            }
            ExerciseInputPage inputPage = new ExerciseInputPage(setCompletionListener, setListPerSet.get(i), i == setListPerSet.size() - 1, scrollView, i, containerIndex);
            pageList.add(inputPage);
        }
        scrollView.initPages(pageList, currentPos);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Collapses every page and signals the phase change before the break timer is reset.
        if (pageList != null) {
            int numberOfPages = pageList.size();
            for (int i = 0; i < numberOfPages; i++) {
                if (pageList.getPage(i) != null) {
                    pageList.getPage(i).setExpanded(false);
                    pageList.getPage(i).onPhaseChanged();
                }
            }
        }
        BreakTimerManager.getInstance().reset();
        EventBus.post(new DocumentationStartedEvent());

        if (this.scrollView != null) {
            // Detaches the listener so the scroll view keeps no reference to this fragment.
            this.scrollView.setOnPageChangedListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        int horizontalIndex = containerIndex;
        // Everything is written into the arguments bundle, which onCreate, onStart and
        // initFragment read back after the fragment is recreated.
        arguments.putInt("workout_id", trainingDay.getId());
        arguments.putInt("exerciseContainerIndex", horizontalIndex);
        arguments.putString("arg_current_tab_state", tabController.getSelectedTab());

        int currentItem = scrollView.getCurrentItem();
        arguments.putInt("arg_documentation_page_index", currentItem);
        arguments.putInt("arg_content_height", contentHeight);
        // Requires pageList, scrollView and tabController from initFragment; pausing before it ran
        // would throw.
        saveScrollPosition(pageList.getPage(currentItem).getScrollChild());

        int pages = pageList.size();
        for (int i = 0; i < pages; i++) {
            pageList.getPage(i).disableScrolling();
        }

        dismissCoachmark();

        // Stores copies of both timer states so onStart can put them back.
        Stopwatch state = ExerciseTimerController.getInstance().getState();
        arguments.putSerializable("exerciseTimerState", state);

        BreakTimerState breakTimerState = BreakTimerManager.getInstance().getState();
        arguments.putSerializable("breakTimerState", breakTimerState);
    }

    @Override
    public void onStart() {
        // Saved timer states are only restored when the current ones are still fresh.
        if (ExerciseTimerController.getInstance().getState().getLastTick() == 0) {
            Stopwatch state = (Stopwatch) arguments.getSerializable("exerciseTimerState");
            if (state != null) {
                ExerciseTimerController.getInstance().restoreState(state);
            }
        }

        if (BreakTimerManager.getInstance().getState().getCurrentTime() == 0) {
            BreakTimerState breakTimerState = (BreakTimerState) arguments.getSerializable("breakTimerState");
            if (breakTimerState != null) {
                BreakTimerManager.getInstance().setState(breakTimerState);
            }
        }
        super.onStart();
    }

    @com.squareup.otto.Subscribe
    public void onReInitFragment(IntValueEvent event) {
        // Switches to the container whose index the event carries and rebuilds all views from page
        // 0. An index outside the container list throws.
        releaseViews();

        this.containerIndex = event.getValue();
        this.currentContainer = containers.get(event.getValue());
        ArrayList<ExerciseSet> sets = this.currentContainer.getAllSets();
        for (ExerciseSet set : sets) {
            set.setBreakTimerDone(false);
        }
        arguments.putInt("exerciseContainerIndex", event.getValue());
        arguments.putInt("arg_documentation_page_index", 0);
        initFragment();
    }

    @com.squareup.otto.Subscribe
    public void onResetAllBreakTimerEvent(DocumentationStartedEvent event) {
        ArrayList<ExerciseSet> sets = this.currentContainer.getAllSets();
        for (ExerciseSet set : sets) {
            set.setBreakTimerDone(false);
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubPageActiveEvent(SetNumberEvent event) {
        // Set numbers start at 0 while menu entry 0 is the info page, hence the +1.
        rightMenu.selectEntry(event.getSetNumber() + 1);
    }

    @Override
    protected void initFragment() {
        // A stored height wins; a missing or non-positive one is taken from the device.
        if (arguments.containsKey("arg_content_height")) {
            contentHeight = arguments.getInt("arg_content_height");
        }
        if (contentHeight <= 0) {
            contentHeight = DeviceUtil.getContentHeight();
        }
        frontContainer = (ViewGroup) contentView.findViewById(R.id.docu_input_parent__frontcontainer);

        // Order matters: pages need the menu's container, progress and title need the loaded day,
        // scroll restore needs the built pages, and the coachmark anchors to the menu.
        setupFrontMenu();
        setupPages();
        setupProgressView();
        updateTitle();

        try {
            restoreScrollPosition(pageList.getPage(scrollView.getCurrentItem()).getScrollChild());
        } catch (NullPointerException e) {
            TrackingLogger.logUntagged("restoring scrollposition failed in DocumentationInputFragment's initFragment method");
        }

        showCoachmark();
    }

    @Override
    public void refreshContent() {
        PiwikTracker.trackScreen("Documentation2");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Leaving the screen clears the break timer and zeroes the exercise stopwatch.
        BreakTimerManager.getInstance().reset();
        ExerciseTimerController.getInstance().restart();
        dismissCoachmark();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.exerciseLoader = new TrainingDayManager();
        this.trainingDay = exerciseLoader.getById(arguments.getInt("workout_id"));
        this.containers = this.exerciseLoader.getExerciseContainers(this.trainingDay);
        // An index past the end falls back to the last container while containerIndex keeps its
        // stored value; with no containers currentContainer stays null.
        this.containerIndex = arguments.getInt("exerciseContainerIndex");

        if (this.containerIndex < this.containers.size()) {
            this.currentContainer = this.containers.get(this.containerIndex);
        } else if (this.containers.size() > 0) {
            this.currentContainer = this.containers.get(this.containers.size() - 1);
        }

        if (this.currentContainer != null) {
            ArrayList<ExerciseSet> sets = this.currentContainer.getAllSets();
            // Every set of the container starts with its break-timer flag cleared.
            for (ExerciseSet set : sets) {
                set.setBreakTimerDone(false);
            }
        }
    }

    /**
     * Only ids go into the bundle; onCreate reloads the training day from its id.
     */
    public static DocumentationInputFragment newInstance(final TrainingDay trainingDay, final int exerciseIndex) {
        DocumentationInputFragment fragment = new DocumentationInputFragment();
        Bundle args = new Bundle();
        args.putInt("workout_id", trainingDay.getId());
        args.putInt("exerciseContainerIndex", exerciseIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public RelativeLayout onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflateView(R.layout.docu_input_scrollview_parent, container);

        return contentView;
    }

    /**
     * Sets the exercise's type and start date. It logs a workout start only if the day was not yet
     * edited, then saves the day's start and last-edit dates. A set without a training day is
     * reported as a validation error and nothing is saved.
     */
    private void saveSetProgress(ExerciseSet set) {
        TrainingDay trainingDay = set.getExercise().getTrainingDay();
        if (trainingDay != null) {
            // Update TrainingDay
            Exercise exercise = set.getExercise();
            ExerciseManager exerciseManager = new ExerciseManager();
            exerciseManager.assignExerciseType(exercise);
            exerciseManager.ensureStartDate(exercise);

            if (!trainingDay.isEdited()) {
                WorkoutEvents.workoutStarted(set);
            }

            trainingDay.setStartDateAndSave();
            trainingDay.setLastEditDateAndSave();
        } else {
            TrackingLogger.reportException(new ValidationException("training day in compound set was null (" + DocumentationInputFragment.class.getSimpleName() + ")"));
        }

    }
}
