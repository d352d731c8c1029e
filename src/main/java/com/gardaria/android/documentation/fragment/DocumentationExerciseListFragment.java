/*
 * Displays one training day from the plan either as an exercise list, driven by an
 * ActiveWorkoutController in ACTIVE or EDIT mode, or as a finished-workout summary, switching
 * between two layout containers. The state field carries the mode and decides the title-bar
 * buttons, which coachmarks appear, which screen event is logged and what the mode button does.
 * Edits arrive as Otto bus events. Add and exchange build an ExerciseTransactionBuilder and open a
 * selection screen, while delete and move write their transactions at once and rebuild the
 * editable list around a saved scroll position. onCreateView must run before the show methods,
 * because they fill the containers it looks up.
 */
package com.gardaria.android.documentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.coachmarks.CoachmarkOverlay;
import com.gardaria.android.coachmarks.CoachmarkGate;
import com.gardaria.android.coachmarks.screens.extra.EditNavbarCoachmarks;
import com.gardaria.android.coachmarks.screens.extra.MiscCoachmarks;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.transactions.AbstractPlanBusiness;
import com.gardaria.android.core.model.transactions.AbstractPlanTransactionBuilder;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.documentation.fragment.editplan.AlternativeExerciseSelectionFragment;
import com.gardaria.android.documentation.fragment.editplan.TrainingGroupSelectionFragment;
import com.gardaria.android.documentation.model.dao.PlanTransactionBusiness;
import com.gardaria.android.exercise.list.ActiveWorkoutController;
import com.gardaria.android.exercise.list.DocumentationExerciseView;
import com.gardaria.android.exercise.list.ExerciseListView;
import com.gardaria.android.exercise.list.event.BackToTrainingEvent;
import com.gardaria.android.exercise.list.event.ExerciseContainerEvent;
import com.gardaria.android.exercise.list.event.ExerciseDeleteEvent;
import com.gardaria.android.exercise.list.event.ExerciseRowEvent;
import com.gardaria.android.exercise.list.event.ExpandEvent;
import com.gardaria.android.exercise.list.event.ShowDetailsEvent;
import com.gardaria.android.exercise.list.event.TrainingSelectionEvent;
import com.gardaria.android.exercise.list.item.ExerciseRowView;
import com.gardaria.android.exercise.list.item.RowView;
import com.gardaria.android.exercise.list.item.TrainingTitleRow;
import com.gardaria.android.items.PlaceholderItem;
import com.gardaria.android.rating.BehaviorEvent;
import com.gardaria.android.rating.BehaviorType;
import com.gardaria.android.rating.RatingPreferences;
import com.gardaria.android.rating.RatingPrompter;
import com.gardaria.android.util.BenchmarkTimer;
import com.gardaria.android.util.TranslationUtil;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Shows one training day either as an exercise list (ACTIVE or EDIT) or as a finished-workout
 * summary (FINISHED). The day and mode come from the argument bundle and are written back to it in
 * onPause(), so a rebuilt screen opens in the same mode.
 */
public class DocumentationExerciseListFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {
    /**
     * Null until initFragment loads it. Besides the arguments key, this value picks the coachmark
     * set in showCoachmarks, the screen event in refreshContent and the branch in
     * onModeButtonClicked.
     */
    private State state;
    /**
     * Replaced with a new instance each time showActiveWorkout runs. It stays null when the screen
     * opened as a summary and the mode button has not been pressed yet.
     */
    private ActiveWorkoutController controller;
    private TrainingDayManager trainingDayManager;
    /**
     * Holds the controller's list view; showActiveWorkout and showSummary make exactly one of
     * these two containers visible.
     */
    private ViewGroup startedContainer;
    private ViewGroup finishedContainer;
    private TrainingDay trainingDay;
    /**
     * Holds at most one open overlay. showCoachmarks does nothing while it is set, and it is
     * cleared by the overlay's dismiss listener or by dismissCoachmark.
     */
    private CoachmarkOverlay coachmarkController;
    /**
     * The plan's category, read in initFragment; the close and confirm clicks log their tracking
     * events only when it is PlanStatus.ACTIVE.
     */
    PlanStatus categoryType;
    /**
     * -1 means the position has not been read from the arguments yet; initFragment loads it only in
     * that case, so a value already set is kept.
     */
    private int workoutPosition = -1;

    /**
     * Clearing the field after dismissing lets showCoachmarks create a fresh overlay the next time
     * the screen is shown.
     */
    private void dismissCoachmark() {
        CoachmarkOverlay coachmarkController = this.coachmarkController;
        if (coachmarkController != null) {
            coachmarkController.dismiss();
            this.coachmarkController = null;
        }
    }

    /**
     * The day is updated and refreshed before the list is rebuilt. The scroll position is saved
     * and restored around enterEditMode so the list stays at the same rows. With no controller,
     * only the title bar, coachmarks and tracker change.
     */
    private void enterEditMode() {
        // state is set first because showCoachmarks below reads it to choose the EDIT coachmarks
        // rather than the ACTIVE ones.
        state = State.EDIT;
        if (controller != null) {
            trainingDayManager.update(trainingDay);
            trainingDayManager.refresh(trainingDay);
            saveScrollPosition(controller.getListView());
            controller.enterEditMode();
            restoreScrollPosition(controller.getListView());
        }
        setEditControlsVisible(true);
        showCoachmarks();
        PlanEditEvents.editWorkout(trainingDay);
    }

    /**
     * Marks the day finished and persists it before building the summary widget, so the saved day
     * matches what is displayed; the title bar switches to the close-only controls.
     */
    private View createSummaryView() {
        trainingDay.setTrainingDayFinished(true);
        trainingDayManager.update(trainingDay);
        BaseWidget<LinearLayout> summary = new DocumentationExerciseView(trainingDay);
        setEditControlsVisible(false);
        return summary.getView();
    }

    /**
     * ACTIVE enters edit mode. FINISHED rebuilds the list, then sets ACTIVE and calls
     * refreshContent so the list screen event is logged. EDIT does nothing. On the FINISHED path,
     * createController still sees state FINISHED, so editing is false and showCoachmarks takes its
     * default branch and shows nothing.
     */
    private void onModeButtonClicked() {
        switch (state) {
            case ACTIVE:
                enterEditMode();
                break;
            case FINISHED:
                showActiveWorkout();
                state = State.ACTIVE;
                refreshContent();
                break;
            default:
                break;
        }
    }

    /**
     * Marks the day unfinished and persists it before building the controller. The controller
     * starts editable only when state is EDIT, and the edit controls follow the same flag.
     */
    private void createController() {
        TrainingDay trainingDay = this.trainingDay;
        boolean editing = false;
        trainingDay.setTrainingDayFinished(false);
        trainingDayManager.update(this.trainingDay);
        if (state == State.EDIT) {
            editing = true;
        }
        controller = new ActiveWorkoutController(this.trainingDay, editing);
        setEditControlsVisible(editing);
        showCoachmarks();
    }

    /**
     * Registers a one-shot scroll-settled listener on the controller, and only when the gate
     * allows that screen's coachmark. Each callback removes the listener before showing anything,
     * so the overlay is built at most once per registration.
     */
    private void showCoachmarks() {
        if (coachmarkController != null) {
            return;
        }
        CoachmarkGate gate = new CoachmarkGate();
        switch (state) {
            case ACTIVE:
                if (gate.isEnabledFor("coachmarks_screen_shown:com.gardaria.android.coachmarks.a.a.a.a")) {
                    controller.setListener(new ActiveWorkoutController.ScrollSettledListener() {
                        @Override
                        public void onScrollSettled() {
                            controller.setListener(null);
                            // For ACTIVE, createCoachmarkController builds an
                            // EditNavbarCoachmarks, which is what this cast relies on; it reads
                            // state when the callback fires.
                            EditNavbarCoachmarks coachmarks = (EditNavbarCoachmarks) createCoachmarkController(state);
                            coachmarks.showEditNavbarCoachmark(viewController.getEditButtonContainer());
                            coachmarks.show();
                        }
                    });
                }
                break;
            case EDIT:
                if (gate.isEnabledFor("coachmarks_screen_shown:com.gardaria.android.coachmarks.a.a.a.b")) {
                    controller.setListener(new ActiveWorkoutController.ScrollSettledListener() {
                        @Override
                        public void onScrollSettled() {
                            controller.setListener(null);
                            final TrainingTitleRow headerItem = controller.getContainerItem();
                            ArrayList<ExerciseRowView> items = controller.getExerciseItems();
                            final ExerciseRowView firstItem = controller.getExerciseItem();
                            if (firstItem == null) {
                                return;
                            }
                            // A container holding several exercises puts the long-click target
                            // right after the first row; otherwise two rows on. Example: first row
                            // at index 0 with a single exercise gives nextIndex 0 + 2 = 2.
                            int offset = firstItem.getExerciseContainer().getExercises().size() > 1 ? 1 : 2;
                            int nextIndex = items.indexOf(firstItem) + offset;
                            // The bounds check leaves nextItem null on short lists. With 2 rows
                            // and nextIndex 2, no long-click coachmark is shown.
                            final ExerciseRowView nextItem = nextIndex < items.size() ? items.get(nextIndex) : null;
                            controller.getListView().setSelection(0);
                            // wait until the list has scrolled to the top before pointing at its rows
                            controller.getListView().post(new Runnable() {
                                @Override
                                public void run() {
                                    CoachmarkOverlay coachmarks = createCoachmarkController(state);
                                    // Only the EDIT state yields MiscCoachmarks. If state changed
                                    // before this runnable ran, no coachmarks are shown.
                                    if (coachmarks instanceof MiscCoachmarks) {
                                        if (headerItem != null) {
                                            ((MiscCoachmarks) coachmarks).showAddCoachmark(headerItem.getView());
                                        }
                                        if (firstItem != null) {
                                            ((MiscCoachmarks) coachmarks).showSwipeCoachmark(firstItem.getView());
                                        }
                                        if (nextItem != null) {
                                            ((MiscCoachmarks) coachmarks).showLongClickCoachmark(nextItem.getView());
                                        }
                                        coachmarks.show();
                                    }
                                }
                            });
                        }
                    });
                }
                break;
            default:
                return;
        }
    }

    /**
     * A mode saved by onPause wins. Otherwise a finished day opens as FINISHED and any other day
     * as ACTIVE, which is the path on first open through newInstance.
     */
    private State loadState() {
        return arguments.containsKey("current_state") ? (State) arguments.get("current_state")
                : trainingDay.isFinished() ? State.FINISHED
                : State.ACTIVE;
    }

    /**
     * Returns null when the id argument is missing or loading fails. initFragment then sets up no
     * views or title.
     */
    private TrainingDay loadTrainingDay() {
        // The missing-id case is raised as a ValidationException so the same catch logs and
        // reports it, just like a failed lookup.
        TrainingDay day;
        try {
            if (!arguments.containsKey("workout_id")) {
                throw new ValidationException("Unexpected business case: The argument bundle does not contain the ID parameter of the current workout.");
            }
            day = trainingDayManager.getById(arguments.getInt("workout_id"));
        } catch (ValidationException e) {
            TrackingLogger.logUntagged(DocumentationExerciseListFragment.class.getSimpleName()
                    + ": either ARG_WORKOUT_ID is not set or containers invalid id for the trainingday to load");
            TrackingLogger.reportException(e);
            day = null;
        }
        return day;
    }

    /**
     * Unlike loadTrainingDay, nothing here catches the exception, so a missing position leaves
     * initFragment through the exception.
     */
    private int loadWorkoutPosition() {
        if (!arguments.containsKey("workout_position")) {
            throw new ValidationException("Unexpected business case: The argument bundle does not contain the position parameter of the current workout.");
        }
        return arguments.getInt("workout_position");
    }

    /**
     * Any earlier list view is removed before the new controller's view is added, so the container
     * never holds two lists.
     */
    private void showActiveWorkout() {
        createController();
        startedContainer.removeAllViews();
        startedContainer.addView(controller.getView());
        startedContainer.setVisibility(View.VISIBLE);
        finishedContainer.setVisibility(View.GONE);
    }

    /**
     * The two trace calls bracket the summary setup so BenchmarkTimer records its time under one
     * label.
     */
    private void showSummary() {
        BenchmarkTimer.getInstance().trace("WorkoutFazit", this, BenchmarkTimer.TraceType.TRACE_IN);
        finishedContainer.removeAllViews();
        finishedContainer.addView(createSummaryView());
        // The summary has no edit mode, so the edit button container is hidden as well as the edit
        // controls.
        viewController.getEditButtonContainer().setVisibility(View.GONE);
        startedContainer.setVisibility(View.GONE);
        finishedContainer.setVisibility(View.VISIBLE);
        // Only a recorded duration of at least 60 counts as a finished workout for the rating
        // prompt. A duration of 45, or no duration at all, records no event and shows no prompt.
        if (trainingDay.getDuration() != null && trainingDay.getDuration() >= 60) {
            RatingPreferences.getInstance().addEvent(new BehaviorEvent(BehaviorType.WORKOUT_FINISHED));
            new RatingPrompter().promptForEvent(getActivity(), new BehaviorEvent(BehaviorType.WORKOUT_FINISHED));
        }
        BenchmarkTimer.getInstance().trace("WorkoutFazit", this, BenchmarkTimer.TraceType.TRACE_OUT);
    }

    /**
     * Called with true only from enterEditMode and from createController when editing; every other
     * path passes false.
     */
    private void setEditControlsVisible(boolean visible) {
        if (visible) {
            viewController.showFilterBoth();
        } else {
            viewController.showFilterClose();
        }
    }

    /**
     * The customized icon appears only for a plan the user did not create and whose day
     * hasModifications per TrainingDayManager. A user-created plan never shows it.
     */
    private void updateTitleIcon() {
        if (new TrainingDayManager().hasChanges(trainingDay) && !trainingDay.getTrainingPlan().isCreatedByUser()) {
            viewController.setTitleIcon(R.drawable.icon_cutomized_small);
        } else {
            viewController.clearTitleIcon();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // keep the current workout and mode in the arguments so the screen can be rebuilt
        arguments.putInt("workout_id", trainingDay.getId());
        arguments.putInt("workout_position", workoutPosition);
        arguments.putSerializable("current_state", state);
        // Saving the scroll position here lets a later restoreScrollPosition return the list to
        // the same rows; the overlay is dismissed so it does not outlive the paused screen.
        ActiveWorkoutController controller = this.controller;
        if (controller != null) {
            saveScrollPosition(controller.getListView());
        }
        dismissCoachmark();
    }

    /**
     * Behaves exactly like the mode button and also logs the back-to-list click.
     */
    @Subscribe
    public void handleBackToDocumentationClick(BackToTrainingEvent event) {
        onModeButtonClicked();
        DocumentationEvents.clickBackToList();
    }

    /**
     * Writes nothing itself. It fills an ADD builder with the plan id, the day's original
     * position, its week and the container reloaded by its original container id, then hands the
     * builder to the group selection screen.
     */
    @Subscribe
    public void onAddExerciseItemClick(TrainingSelectionEvent event) {
        int planId = trainingDay.getTrainingPlan().getId();
        int position = new TrainingDayManager().findOriginalPosition(trainingDay);
        int week = trainingDay.getWeek();
        // The add is tracked only when the event's selection is PlanStatus.ACTIVE.
        if (event.getSelection().equals(PlanStatus.ACTIVE)) {
            PlanEditEvents.addExercise(event.getTrainingContainer().getTrainingType());
        }
        TrainingContainer container = new TrainingContainerRepository().getById(event.getTrainingContainer().getEagerOriginalTrainingContainer().getId());
        ExerciseTransactionBuilder builder = new ExerciseTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.ADD);
        builder.setTargetPlanId(planId);
        builder.setTargetTrainingContainer(container);
        builder.setTargetWorkoutPosition(position);
        builder.setTargetWeekNumber(week);
        AppContextHolder.getActivity().showFragment(TrainingGroupSelectionFragment.newInstance(builder, PlanStatus.ACTIVE));
    }

    /**
     * Like the add flow, this only prepares an EXCHANGE builder for the alternative selection
     * screen. The builder also carries the list index of the swiped exercise as the switch
     * position.
     */
    @Subscribe
    public void onChangeExerciseClick(ExerciseContainerEvent event) {
        TrainingContainer container = new TrainingContainerRepository().getById(event.getTrainingContainer().getEagerOriginalTrainingContainer().getId());
        PlanEditEvents.exchangeExerciseBySwipe(event.getExerciseContainer());
        // switchPosition ends as the index in controller.getItems() of the row holding the event's
        // exercise container. Example: rows [title, A, B] with the event for B give 0, 1, then 2
        // and stop. With no match it ends at items.size() - 1.
        int switchPosition = -1;
        for (RowView item : controller.getItems()) {
            switchPosition++;
            if (item instanceof ExerciseRowView
                    && ((ExerciseRowView) item).getExerciseContainer().getId() == event.getExerciseContainer().getId()) {
                break;
            }
        }
        ExerciseTransactionBuilder builder = new ExerciseTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.EXCHANGE);
        builder.setTargetTrainingContainer(container);
        builder.setSecondExerciseContainer(event.getExerciseContainer());
        builder.setTargetPlanId(trainingDay.getTrainingPlan().getId());
        builder.setTargetWorkoutPosition(new TrainingDayManager().findOriginalPosition(trainingDay));
        builder.setTargetWeekNumber(trainingDay.getWeek());
        builder.setSwitchPosition(switchPosition);
        AlternativeExerciseSelectionFragment fragment = AlternativeExerciseSelectionFragment.newInstance(builder,
                PlanStatus.ACTIVE);
        AppContextHolder.getActivity().showFragment(fragment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.global_titlebar__analysis_edit_button_container:
                {
                    // allowed is true when the current plan's origin type value is 1 or its
                    // customization type is above zero.
                    TrainingPlanRepository planRepository = new TrainingPlanRepository();
                    boolean allowed = planRepository.getCurrentPlan().getOriginType().getValue().intValue() == 1
                            || planRepository.getCurrentPlan().getCustomizationType().intValue() > 0;
                    // The mode switch and a premium upsell dialog are passed to PurchaseGate as
                    // two actions, together with allowed.
                    PurchaseGate.performOrPurchase(() -> onModeButtonClicked(),
                            () -> new PremiumUpsellDialog(getContext(),
                            getString(R.string.dialog_title_become_loox_plus).toUpperCase()
                            .replace("ACMEPRO", "ACMEpro"),
                            getString(R.string.dialog_description_feature_is_premium),
                            getString(R.string.dialog_button_upgrade)).show(), allowed);
                    break;
                }
            case R.id.global_titlebar__filter_close:
                {
                    // categoryType is assigned only in initFragment, after the training day has
                    // loaded.
                    if (categoryType.equals(PlanStatus.ACTIVE)) {
                        PlanEditEvents.logWorkoutCancelClick();
                    }
                    // The controller is null when the screen opened as a summary and was never
                    // switched, so the exit confirmation is skipped then.
                    ActiveWorkoutController controller = this.controller;
                    if (controller != null) {
                        controller.confirmExit();
                    }
                    break;
                }
            case R.id.global_titlebar__filter_confirm:
                {
                    if (categoryType.equals(PlanStatus.ACTIVE)) {
                        PlanEditEvents.logWorkoutUserImagesClick();
                    }
                    // Same null guard as the close button; only an existing controller receives
                    // the done click.
                    ActiveWorkoutController controller = this.controller;
                    if (controller != null) {
                        controller.onDoneClicked();
                    }
                    break;
                }
            default:
                // Ids other than the three title-bar buttons are only logged.
                TrackingLogger.logUntagged("DocumentationExerciseListFragment: Unhandled click event: " + view.getId());
                break;
        }
    }

    /**
     * Unlike add and exchange, a delete needs no further selection, so its DELETE transaction is
     * created and written here at once, targeted by week, plan, day id and original position.
     */
    @Subscribe
    public void onExerciseDeleteClicked(ExerciseDeleteEvent event) {
        ExerciseTransactionBuilder builder = new ExerciseTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.DELETE);
        builder.setExerciseContainer(event.getExerciseContainer());
        builder.setTargetWeekNumber(trainingDay.getWeek());
        builder.setTargetPlanId(trainingDay.getTrainingPlan().getId());
        builder.setTargetWorkoutId(trainingDay.getId());
        builder.setTargetWorkoutPosition(new TrainingDayManager().findOriginalPosition(trainingDay));
        builder.setTargetTrainingContainer(event.getExerciseContainer().getTrainingContainer());
        builder.setDeleteType(event.getDeleteType());
        AbstractPlanBusiness business = new PlanTransactionBusiness();
        business.createOrUpdateTransactions(business.createExerciseTransactions(builder));
        // Tracking reports the first exercise of the deleted container together with the delete
        // type.
        PlanEditEvents.deleteExercise(event.getExerciseContainer().getExercises().get(0), event.getDeleteType());
        // The editable list is rebuilt from the new data, with the scroll position saved before
        // and restored after so the view keeps its place.
        saveScrollPosition(controller.getListView());
        controller.refreshEditable();
        restoreScrollPosition(controller.getListView());
    }

    /**
     * A drag-and-drop move becomes a POSITION transaction, with the event's position as the switch
     * position. It is written at once, and the list is refreshed with the same save and restore of
     * the scroll position.
     */
    @Subscribe
    public void onExerciseMove(ExerciseRowEvent event) {
        ExerciseTransactionBuilder builder = new ExerciseTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.POSITION);
        builder.setExerciseContainer(event.getExerciseContainer());
        builder.setSwitchPosition(event.getPosition());
        builder.setTargetPlanId(trainingDay.getTrainingPlan().getId());
        builder.setTargetWorkoutPosition(new TrainingDayManager().findOriginalPosition(trainingDay));
        builder.setTargetWeekNumber(trainingDay.getWeek());
        builder.setTargetTrainingContainer(event.getTrainingContainer());
        AbstractPlanBusiness business = new PlanTransactionBusiness();
        business.createOrUpdateTransactions(business.createExerciseTransactions(builder));
        saveScrollPosition(controller.getListView());
        controller.refreshEditable();
        restoreScrollPosition(controller.getListView());
    }

    /**
     * Returns to ACTIVE without rebuilding the controller. The title icon is recomputed because
     * the edits may have changed the day.
     */
    @Subscribe
    public void onLeaveListEditMode(ShowDetailsEvent event) {
        state = State.ACTIVE;
        setEditControlsVisible(false);
        updateTitleIcon();
        restoreScrollPosition(controller.getListView());
    }

    /**
     * The summary is built before state becomes FINISHED. refreshContent then logs the
     * finished-screen event for the new state.
     */
    @Subscribe
    public void onWorkoutFinished(PlaceholderItem event) {
        showSummary();
        state = State.FINISHED;
        refreshContent();
    }

    @Override
    protected void initFragment() {
        BenchmarkTimer.getInstance().trace("Show documentation workout", this, BenchmarkTimer.TraceType.TRACE_IN);
        trainingDayManager = new TrainingDayManager();
        // When no day loads, every view, listener and title setup is skipped; only the benchmark
        // trace pair still runs.
        if ((this.trainingDay = loadTrainingDay()) != null) {
            if (workoutPosition == -1) {
                workoutPosition = loadWorkoutPosition();
            }
            TrainingDay trainingDay = this.trainingDay;
            if (trainingDay != null) {
                categoryType = trainingDay.getTrainingPlan().getCategoryTypeEnum();
            }
            // The fragment is the click listener for all three title-bar buttons, which onClick
            // separates by view id.
            viewController.getEditButtonContainer().setOnClickListener(this);
            viewController.getFilterCloseButton().setOnClickListener(this);
            viewController.getFilterConfirmButton().setOnClickListener(this);
            // state must be loaded before showActiveWorkout, because createController and
            // showCoachmarks both read it.
            if ((state = loadState()) == State.FINISHED) {
                showSummary();
            } else {
                showActiveWorkout();
            }
            String title = TranslationUtil.getStringMaybeUpper(R.string.workout, true);
            // The stored position counts from zero. Example: position 2 in a plan with 5 original
            // days gives "<title> 3/5".
            int displayedPosition = workoutPosition + 1;
            int workoutCount = this.trainingDay.getTrainingPlan().getOriginalTrainingDays().size();
            viewController.setTitle(title + " " + displayedPosition + "/" + workoutCount);
            updateTitleIcon();
        }
        BenchmarkTimer.getInstance().trace("Show documentation workout", this, BenchmarkTimer.TraceType.TRACE_OUT);
    }

    /**
     * Expanding a row saves the list's scroll state; collapsing clears the saved position.
     */
    @Subscribe
    public void storeListPosition(ExpandEvent event) {
        if (event.getExpanded()) {
            saveScrollState(controller.getListView(), null);
        } else {
            clearScrollPosition();
        }
    }

    @Override
    public void refreshContent() {
        // Before initFragment loads the mode, state is null and nothing is tracked. EDIT has no
        // screen event.
        State state = this.state;
        if (state != null) {
            switch (state) {
                case ACTIVE:
                    ScreenEvents.logDocumentationExerciseList();
                    break;
                case FINISHED:
                    ScreenEvents.logDocumentationExerciseListFinished();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissCoachmark();
        ActiveWorkoutController controller = this.controller;
        // If the list is still editable when the fragment detaches, confirmExit is called, as the
        // close button does.
        if (controller != null && ((ExerciseListView) controller.getListView()).isEditable()) {
            this.controller.confirmExit();
        }
    }

    /**
     * No "current_state" is put here, so loadState derives the first mode from the day's finished
     * flag.
     */
    public static DocumentationExerciseListFragment newInstance(TrainingDay day, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("workout_id", day.getId());
        bundle.putInt("workout_position", position);
        DocumentationExerciseListFragment fragment = new DocumentationExerciseListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The two containers are looked up here, and showActiveWorkout and showSummary rely on
        // them, so this has to happen before initFragment shows any content.
        contentView = inflateView(R.layout.docu_exercise_list, container);
        startedContainer = (ViewGroup) contentView.findViewById(R.id.docu_exercise_list__workout_started_container);
        finishedContainer = (ViewGroup) contentView.findViewById(R.id.docu_exercise_list__workout_finshed_container);
        return contentView;
    }

    /**
     * Stores the new overlay in coachmarkController so showCoachmarks skips while it is open; the
     * dismiss listener clears the field again. FINISHED has no overlay and throws.
     */
    private CoachmarkOverlay createCoachmarkController(State coachmarkState) {
        switch (coachmarkState) {
            case ACTIVE:
                coachmarkController = new EditNavbarCoachmarks();
                break;
            case EDIT:
                coachmarkController = new MiscCoachmarks();
                break;
            default:
                throw new ValidationException("There is no coachmark controller for state " + state);
        }
        coachmarkController.setListener(new CoachmarkOverlay.Listener() {
            @Override
            public void onDismissed() {
                coachmarkController = null;
            }
        });
        return coachmarkController;
    }

    // mode of the workout screen, stored in the arguments under "current_state"
    private enum State {
        ACTIVE,
        EDIT,
        FINISHED
    }
}
