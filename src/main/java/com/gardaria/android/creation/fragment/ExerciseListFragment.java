/*
 * Lets the user edit the exercises of one training day within a training plan, recording every
 * change as a plan transaction instead of altering the plan directly. newInstance packs the plan
 * and day ids into the arguments and stores a creation time stamp in SettingsPrefs. initFragment
 * reloads both objects from those ids and builds an AddedExercisesPanel. Otto events from the list
 * rows (delete, move, add, exchange) either write transactions at once or hand a prepared
 * ExerciseTransactionBuilder to a selection fragment. Cancel clears the transactions recorded
 * since the creation time stamp; confirm keeps them and goes back.
 */
package com.gardaria.android.creation.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.transactions.AbstractPlanBusiness;
import com.gardaria.android.core.model.transactions.AbstractPlanTransactionBuilder;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.TitleBar.ButtonMode;
import com.gardaria.android.creation.model.CreatePlanBusiness;
import com.gardaria.android.creation.view.AddedExercisesPanel;
import com.gardaria.android.documentation.fragment.editplan.AlternativeExerciseSelectionFragment;
import com.gardaria.android.documentation.fragment.editplan.TrainingGroupSelectionFragment;
import com.gardaria.android.exercise.list.event.ExerciseContainerEvent;
import com.gardaria.android.exercise.list.event.ExerciseDeleteEvent;
import com.gardaria.android.exercise.list.event.ExerciseRowEvent;
import com.gardaria.android.exercise.list.event.TrainingSelectionEvent;
import com.gardaria.android.exercise.list.item.ExerciseRowView;
import com.gardaria.android.exercise.list.item.RowView;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ExerciseListFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {

    /**
     * Taken from the plan in initFragment; cancelEditing and confirmEditing use it only to choose
     * which analytics event to send.
     */
    private PlanStatus categoryType;
    private TrainingPlan trainingPlan;
    /**
     * Stays null when the workoutId argument resolves to no TrainingDay; the panel is then built
     * with null.
     */
    private TrainingDay workoutDay;
    /**
     * Replaced with a new panel on every rebuildExerciseList call.
     */
    private AddedExercisesPanel exerciseListView;
    private CreatePlanBusiness planBusiness;
    /**
     * A single static preference key shared by all instances, so every newInstance call overwrites
     * the time stamp that clearOldTransactions later reads.
     */
    private static final String lastInstanceCreationDateKey = ExerciseListFragment.class.getSimpleName() + "::lastInstanceCreationDate";

    private static final String TAG = ExerciseListFragment.class.getSimpleName();

    /**
     * The content to be replaced with the exercise list
     */
    private ViewGroup exerciseContainer;

    /**
     * Order matters: a missing plan id throws ValidationException, and a plan id with no stored
     * plan returns early, leaving the buttons unwired, the list unbuilt and categoryType,
     * planBusiness and workoutDay null. A missing workoutId also throws, but an unknown one is
     * only logged.
     */
    @Override
    protected void initFragment() {
        if (!arguments.containsKey("trainingPlanId")) {
            throw new ValidationException("Unexpected business case: The argument bundle does not contain the trainingplan id.");
        }
        TrainingPlanRepository trainingPlanDao = new TrainingPlanRepository();

        trainingPlan = trainingPlanDao.getById(arguments.getInt("trainingPlanId"));
        if (trainingPlan == null) {
            return;
        }

        categoryType = trainingPlan.getCategoryTypeEnum();
        TrainingDayManager trainingDayManager = new TrainingDayManager();

        planBusiness = new CreatePlanBusiness();
        if (!arguments.containsKey("workoutId")) {
            throw new ValidationException("Unexpected business case: The argument bundle does not contain the trainingplan id.");
        }
        workoutDay = trainingDayManager.getById(arguments.getInt("workoutId"));

        if (workoutDay == null) {
            TrackingLogger.logMessage(Log.ERROR, TAG, "ARG_WORKOUT_ID is set but no valid TrainingDay: " + arguments.getInt("workoutId"));
        } else {
            // Only called when the day was found.
            trainingDayManager.updateOriginalContainers(workoutDay);
        }

        // Buttons
        viewController.getEditButtonContainer().setOnClickListener(this);
        viewController.getFilterCloseButton().setOnClickListener(this);
        viewController.getFilterConfirmButton().setOnClickListener(this);

        // title
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.plan_create_workout_create, true));
        // Filter for title symbols (add, close and save buttons)
        viewController.showFilter(ButtonMode.BOTH);

        rebuildExerciseList();
    }

    /**
     * Relies on exerciseContainer, which onCreateView looks up from the inflated layout.
     */
    private void rebuildExerciseList() {
        // add exercise list
        exerciseListView = new AddedExercisesPanel(workoutDay);
        // Clearing first keeps a repeated rebuild from stacking a second panel in the container.
        exerciseContainer.removeAllViews();
        exerciseContainer.addView(exerciseListView.getView());
    }

    /**
     * Clears the transactions by the stored instance creation date.
     */
    private void clearOldTransactions() {
        // The value is the time newInstance stored for the most recently created instance, not
        // necessarily this one.
        Long lastInstanceCreationDate = SettingsPrefs.getLong(lastInstanceCreationDateKey);
        planBusiness.clearTransactionsByMinTime(lastInstanceCreationDate);
    }

    /**
     * Both arguments must be non-null because their ids are read here; only the ids go into the
     * bundle, and initFragment reloads the objects from them.
     */
    public static ExerciseListFragment newInstance(TrainingPlan trainingPlan, TrainingDay trainingDay) {

        Bundle args = new Bundle();
        args.putInt("workoutId", trainingDay.getId());
        args.putInt("trainingPlanId", trainingPlan.getId());

        ExerciseListFragment fragment = new ExerciseListFragment();
        fragment.setArguments(args);

        // Stamped when the instance is built, before it is shown, so transactions recorded from
        // this moment on are the ones clearOldTransactions targets.
        SettingsPrefs.setLong(lastInstanceCreationDateKey, DateUtil.currentMillis());
        return fragment;
    }

    /**
     * Caches the exercise container for rebuildExerciseList; the panel itself is added later by
     * initFragment.
     */
    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflateView(R.layout.create_plan_add_exercise_list, container);

        exerciseContainer = (ViewGroup) contentView.findViewById(R.id.add_exercise_list__exercise_container);


        return contentView;
    }

    /**
     * Writes the current ids back into the arguments so a later initFragment reloads the same plan
     * and day, and detaches the panel while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (trainingPlan != null)
            arguments.putInt("trainingPlanId", trainingPlan.getId());

        if (workoutDay != null)
            arguments.putInt("workoutId", workoutDay.getId());

        if (exerciseListView != null)
            exerciseListView.detach();
    }

    @Override
    public void refreshContent() {
        // Only logs the screen view; the list is refreshed by the event handlers instead.
        ScreenEvents.logCreatePlanWorkoutEdit();
    }

    /**
     * Builds a DELETE transaction for the tapped container in this plan and day, stores it through
     * a fresh CreatePlanBusiness rather than planBusiness, logs the container's first exercise,
     * then redraws the list. get(0) requires the container to hold at least one exercise.
     */
    @Subscribe
    public void onExerciseDeleteClicked(final ExerciseDeleteEvent event) {

        ExerciseTransactionBuilder builder = new ExerciseTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.DELETE);
        builder.setExerciseContainer(event.getExerciseContainer());
        builder.setDeleteType(event.getDeleteType());
        builder.setTargetPlanId(trainingPlan.getId());
        builder.setTargetWorkoutId(workoutDay.getId());

        AbstractPlanBusiness business = new CreatePlanBusiness();
        business.createOrUpdateTransactions(business.createExerciseTransactions(builder));

        Exercise exercise = event.getExerciseContainer().getExercises().get(0);
        PlanEditEvents.deleteExercise(exercise, event.getDeleteType());

        // The scroll offset is saved before refresh and restored after it, so the list does not
        // jump back to the top.
        saveScrollPosition(exerciseListView.getListView());

        exerciseListView.refresh();
        restoreScrollPosition(exerciseListView.getListView());
    }

    /**
     * Records a POSITION transaction that places the container at event.getPosition() within the
     * event's training container, then redraws at the same scroll offset.
     */
    @Subscribe
    public void onExerciseMove(final ExerciseRowEvent event) {
        ExerciseTransactionBuilder builder = new ExerciseTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.POSITION);
        builder.setExerciseContainer(event.getExerciseContainer());
        builder.setSwitchPosition(event.getPosition());
        builder.setTargetPlanId(trainingPlan.getId());
        builder.setTargetWorkoutId(workoutDay.getId());
        builder.setTargetTrainingContainer(event.getTrainingContainer());

        ArrayList<EditPlanTransaction> transactions = planBusiness.createExerciseTransactions(builder);
        planBusiness.createOrUpdateTransactions(transactions);

        saveScrollPosition(exerciseListView.getListView());
        exerciseListView.refresh();
        restoreScrollPosition(exerciseListView.getListView());
    }

    /**
     * Writes no transaction itself: the ADD builder goes to TrainingGroupSelectionFragment, which
     * is expected to complete it. The click is logged only for CREATE or ARCHIVE selections, and
     * nothing happens when no plan was loaded.
     */
    @Subscribe
    public void onAddExerciseItemClick(final TrainingSelectionEvent event) {
        if (trainingPlan != null) {

            TrainingContainer trainingContainer = event.getTrainingContainer();
            if (event.getSelection().equals(PlanStatus.CREATE) || event.getSelection().equals(PlanStatus.ARCHIVE)) {
                CreatePlanEvents.clickWorkoutPlus();
            }

            ExerciseTransactionBuilder builder = new ExerciseTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.ADD);
            builder.setTargetPlanId(trainingPlan.getId());
            builder.setTargetTrainingContainer(trainingContainer);
            builder.setTargetWorkoutId(workoutDay.getId());

            AppContextHolder.getActivity().showFragment(TrainingGroupSelectionFragment.newInstance(builder, trainingPlan.getCategoryTypeEnum()));
        }
    }

    @Subscribe
    public void onChangeExerciseClick(final ExerciseContainerEvent event) {
        TrainingContainer trainingContainer = event.getTrainingContainer();
        PlanEditEvents.exchangeExerciseBySwipe(event.getExerciseContainer());

        // pos becomes the row index of the matching ExerciseRowView, counting non-exercise rows
        // too. Example: rows [header, exercise id 5, exercise id 7] with event id 7 give 0, 1, 2
        // and a break at 2. With no match pos ends at the last index, or at -1 for an empty list.
        int pos = -1;
        for (RowView row : exerciseListView.getExercises()) {
            pos++;
            if (row instanceof ExerciseRowView) {
                if (((ExerciseRowView) row).getExerciseContainer().getId() == event.getExerciseContainer().getId()) {
                    break;
                }
            }

        }

        // The tapped container goes in as the second container and its row index as the switch
        // position; AlternativeExerciseSelectionFragment receives the unfinished EXCHANGE builder.
        ExerciseTransactionBuilder builder = new ExerciseTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.EXCHANGE);
        builder.setTargetTrainingContainer(trainingContainer);
        builder.setSecondExerciseContainer(event.getExerciseContainer());
        builder.setTargetPlanId(trainingPlan.getId());
        builder.setTargetWorkoutId(workoutDay.getId());
        builder.setSwitchPosition(pos);

        AlternativeExerciseSelectionFragment fragment = AlternativeExerciseSelectionFragment.newInstance(builder, trainingPlan.getCategoryTypeEnum());
        AppContextHolder.getActivity().showFragment(fragment);
    }


    /**
     * Close cancels and confirm saves; any other id, including the edit button container's unless
     * it matches one of the two, is only logged.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.global_titlebar__filter_close:
                cancelEditing();
                break;
            case R.id.global_titlebar__filter_confirm:
                confirmEditing();
                break;

            default:
                TrackingLogger.logUntagged("DocumentationExerciseListFragment: Unhandled click event: " + v.getId());
                // No valid button clicked
                break;
        }
    }

    /**
     * Clears the transactions from the stored creation time onward before leaving, which drops the
     * edits made on this screen.
     */
    private void cancelEditing() {
        if (categoryType.equals(PlanStatus.ARCHIVE) || categoryType.equals(PlanStatus.CREATE)) {
            CreatePlanEvents.clickWorkoutCancel();
        }

        clearOldTransactions();
        AppContextHolder.getActivity().goBack();
    }

    /**
     * Leaves without clearing anything, so the transactions recorded here stay pending for the
     * plan editor.
     */
    private void confirmEditing() {
        if (categoryType.equals(PlanStatus.ARCHIVE) || categoryType.equals(PlanStatus.CREATE)) {
            CreatePlanEvents.clickWorkoutUserImages();
        } else if (categoryType.equals(PlanStatus.ACTIVE)) {
        }

        AppContextHolder.getActivity().goBack();
    }
}
