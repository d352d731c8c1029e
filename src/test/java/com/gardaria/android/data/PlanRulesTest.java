/*
 * Robolectric tests of the rules for a stored plan. Each test starts from a new database through
 * DatabaseTest and restarts the app between steps, so the values it checks are read back after a
 * restart. The tests cover how the current week follows from the plan's start and DateUtil's
 * clock, the subtitle of a week whose exercises are logged, how a copied day's new cooldown
 * container is linked to the original day's one, and which edit transactions remain when edits
 * cancel out. DateUtil's fixed time is static state shared by the tests.
 */
package com.gardaria.android.data;

import static org.junit.Assert.assertEquals;

import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.SplitPlan;
import com.gardaria.android.core.model.filter.WorkoutPhase;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.model.transactions.EditPlanTransaction.TYPE;
import com.gardaria.android.documentation.model.dao.PlanTransactionBusiness;
import com.gardaria.android.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the stored plan: its current week, and the edit transactions kept for it. */
@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest {

    /**
     * Runs after each test so that a fixed clock set in one test cannot carry over into the next
     * one in the same run.
     */
    @After
    public void realClock() {
        DateUtil.clearFixedTime();
    }

    @Test
    public void currentWeekCountsFromTheFirstLoggedSet() throws Exception {
        DatabaseTest.startWithNewDatabase();
        ExerciseSet set = storeActivePlanWithOneSet();
        TrainingPlanRepository plans = new TrainingPlanRepository();
        assertEquals(1, plans.getCurrentWeek(plans.getCurrentPlan())); // not started yet

        // The clock is fixed before the save, so the plan's start is stored at a known instant and
        // the later day counts are measured from it.
        DateUtil.setFixedTime(new DateTime(2024, 3, 5, 18, 0).getMillis());
        set.setWeight(50f);
        new ExerciseSetBusiness().saveSet(set); // the first logged set starts the plan
        // After the restart, the weight check shows that the save reached storage.
        DatabaseTest.stopApp();
        DatabaseTest.startApp();

        TrainingPlan plan = plans.getCurrentPlan();
        assertEquals(50f, new ExerciseSetBusiness().getById(set.getId()).getWeight(), 0f);
        DateUtil.setFixedTime(new DateTime(2024, 3, 18, 8, 0).getMillis());
        // The assertions match whole elapsed weeks plus one: 13 days hold one full week, which
        // gives week 2, and 14 days hold two, which gives week 3.
        assertEquals(2, plans.getCurrentWeek(plan)); // 13 days after the start
        DateUtil.setFixedTime(new DateTime(2024, 3, 19, 8, 0).getMillis());
        assertEquals(3, plans.getCurrentWeek(plan)); // 14 days
        // A clock set before the start gives week 1, not zero or a negative week.
        DateUtil.setFixedTime(new DateTime(2024, 2, 20, 8, 0).getMillis());
        assertEquals(1, plans.getCurrentWeek(plan)); // clock before the start
    }

    @Test
    public void aWeekWhoseExercisesAreAllLoggedButNotAllSetsSaysItsExercisesAreDone() throws Exception {
        DatabaseTest.startWithNewDatabase();
        ExerciseSet set = storeActivePlanWithOneSet();
        // The set's day is the plan's original day; a week-1 copy of it is made and the workout
        // container is moved onto it, so the logged exercise belongs to the week that is asked
        // about.
        TrainingDay original = set.getExercise().getExerciseContainer().getTrainingContainer().getTrainingDay();
        TrainingDay copy = new TrainingDay();
        copy.setPosition(0);
        copy.setWeek(1);
        copy.setTrainingPlan(original.getTrainingPlan());
        copy.setOriginalTrainingDay(original);
        copy.setLastEditDate(DateUtil.currentMillis());
        new TrainingDayManager().create(copy);
        TrainingContainer training = set.getExercise().getExerciseContainer().getTrainingContainer();
        training.setTrainingDay(copy);
        new TrainingContainerRepository().update(training);
        Exercise exercise = set.getExercise();
        exercise.setStartDate(DateUtil.currentMillis()); // logged, with its set left open
        new ExerciseManager().update(exercise);
        TrainingPlan plan = original.getTrainingPlan();
        plan.setStartedDate(DateUtil.currentMillis());
        new TrainingPlanRepository().update(plan);

        DatabaseTest.stopApp();
        DatabaseTest.startApp();
        // Only the exercise has a start date, and its single set was never given a weight, so the
        // subtitle reports the exercises as done even though the set is not.
        assertEquals("All exercises of this week done",
                new TrainingDayManager().getWeekSubtitle(new TrainingPlanRepository().getCurrentPlan(), 1));
    }

    @Test
    public void aCopiedWorkoutWithoutCooldownLinksItsNewCooldownToTheOriginals() throws Exception {
        DatabaseTest.startWithNewDatabase();
        TrainingPlan plan = new TrainingPlan();
        plan.setTitle("Strength");
        plan.setCategoryTypeEnum(PlanStatus.ACTIVE);
        new TrainingPlanRepository().create(plan);
        TrainingDay original = new TrainingDay();
        original.setTrainingPlan(plan);
        new TrainingDayManager().create(original);
        TrainingDay copy = new TrainingDay();
        copy.setWeek(1);
        copy.setTrainingPlan(plan);
        copy.setOriginalTrainingDay(original);
        new TrainingDayManager().create(copy);
        // Both days get a warmup at position 0 and a training container at 1, and neither has a
        // cooldown; the copy's containers point at the original's.
        TrainingContainer originalWarmup = container(original, WorkoutPhase.WARMUP, 0, null);
        TrainingContainer originalTraining = container(original, WorkoutPhase.TRAINING, 1, null);
        container(copy, WorkoutPhase.WARMUP, 0, originalWarmup);
        container(copy, WorkoutPhase.TRAINING, 1, originalTraining);
        DatabaseTest.stopApp();
        DatabaseTest.startApp();
        // The copied day passed to updateOriginalContainers is read back after a restart, not the
        // instance built above.
        TrainingDayManager days = new TrainingDayManager();
        // adding an exercise gives the original workout its cooldown
        days.updateOriginalContainers(new TrainingPlanRepository().getCurrentPlan().getCopiedTrainingDays().get(0));

        DatabaseTest.stopApp();
        DatabaseTest.startApp();
        // The checks below show that after this whole-plan pass the copy gains a cooldown at
        // sorted index 2, linked to the original day's cooldown.
        days.rebuildContainers(new TrainingPlanRepository().getCurrentPlan()); // as the backup does
        DatabaseTest.stopApp();
        DatabaseTest.startApp();
        TrainingPlan stored = new TrainingPlanRepository().getCurrentPlan();
        ArrayList<TrainingContainer> originals = stored.getOriginalTrainingDays().get(0).getTrainingContainer();
        ArrayList<TrainingContainer> copies = stored.getCopiedTrainingDays().get(0).getTrainingContainer();
        // Both lists are sorted by position, so index 2 is the container after the warmup at 0 and
        // the training at 1.
        new TrainingContainerRepository().sortByPosition(originals);
        new TrainingContainerRepository().sortByPosition(copies);
        assertEquals(WorkoutPhase.COOLDOWN, copies.get(2).getTrainingType());
        // Ids are compared rather than instances, because both sides are read back after restarts.
        assertEquals(originals.get(2).getId(), copies.get(2).getEagerOriginalTrainingContainer().getId());
    }

    /**
     * Stores one container of the given phase and position on the day; original is null for a
     * container of an original day, or the matching container for a copy.
     */
    private static TrainingContainer container(TrainingDay day, WorkoutPhase type, int position, TrainingContainer original) {
        TrainingContainer container = new TrainingContainer();
        container.setTrainingType(type);
        container.setPosition(position);
        container.setTrainingDay(day);
        container.setOriginalTrainingContainer(original);
        new TrainingContainerRepository().create(container);
        return container;
    }

    @Test
    public void undoneEditsLeaveNoTransactions() throws Exception {
        DatabaseTest.startWithNewDatabase();
        ExerciseContainerBusiness containers = new ExerciseContainerBusiness();
        ExerciseContainer kept = new ExerciseContainer();
        ExerciseContainer undone = new ExerciseContainer();
        containers.create(kept);
        containers.create(undone);

        PlanTransactionBusiness business = new PlanTransactionBusiness();
        // The fixed clock values build the two title edits of workout 8 at different times, 1000
        // and then 2000.
        DateUtil.setFixedTime(1000);
        EditPlanTransaction oldTitle = workout(TYPE.WORKOUT_META, 8);
        oldTitle.setTitle("Legs");
        DateUtil.setFixedTime(2000);
        EditPlanTransaction newTitle = workout(TYPE.WORKOUT_META, 8);
        newTitle.setTitle("Legs and back");
        // The list holds an add and a delete for one container, a lone add, an add and a delete
        // for workout 7, and two title edits for workout 8 with the newer one first. By the
        // assertion, the workout pair leaves nothing, the container pair leaves only its delete,
        // the lone add stays, and only the later-timed title edit remains.
        business.createOrUpdateTransactions(new ArrayList<>(Arrays.asList(
                exercise(TYPE.ADD_EXERCISE, undone), exercise(TYPE.DELETE_EXERCISE, undone),
                exercise(TYPE.ADD_EXERCISE, kept),
                workout(TYPE.ADD_WORKOUT, 7), workout(TYPE.DELETE_WORKOUT, 7),
                newTitle, oldTitle)));

        // Each transaction left becomes a key of its type plus either the container id or the
        // workout id and title, so the comparison ignores order and any duplicates.
        HashSet<String> left = new HashSet<>();
        for (EditPlanTransaction t : business.getTransactions()) {
            left.add(t.getTransactionType() + " " + (t.getExerciseContainer() != null
                    ? t.getExerciseContainer().getId() : t.getTargetWorkoutId() + " " + t.getTitle()));
        }
        assertEquals(new HashSet<>(Arrays.asList("DELETE_EXERCISE " + undone.getId(),
                "ADD_EXERCISE " + kept.getId(), "WORKOUT_META 8 Legs and back")), left);
    }

    /**
     * The transaction is not stored here; createOrUpdateTransactions receives it in a list.
     */
    private static EditPlanTransaction exercise(TYPE type, ExerciseContainer container) {
        EditPlanTransaction transaction = new EditPlanTransaction(type);
        transaction.setExerciseContainer(container);
        return transaction;
    }

    /**
     * The transaction targets a workout by id only, with no container, which the key building
     * below relies on.
     */
    private static EditPlanTransaction workout(TYPE type, int workoutId) {
        EditPlanTransaction transaction = new EditPlanTransaction(type);
        transaction.setTargetWorkoutId(workoutId);
        return transaction;
    }

    /** An active plan with one day, exercise and set, stored through the app's repositories. */
    private static ExerciseSet storeActivePlanWithOneSet() {
        TrainingPlan plan = new TrainingPlan();
        plan.setTitle("Strength");
        plan.setPlanType(SplitPlan.FULL_BODY);
        plan.setCategoryTypeEnum(PlanStatus.ACTIVE);
        TrainingDay day = new TrainingDay();
        day.setPosition(0);
        day.setTrainingPlan(plan);
        TrainingContainer training = new TrainingContainer();
        training.setPosition(0);
        training.setTrainingType(WorkoutPhase.TRAINING);
        training.setTrainingDay(day);
        ExerciseContainer container = new ExerciseContainer();
        container.setTrainingContainer(training);
        Exercise exercise = new Exercise();
        exercise.setExerciseContainer(container);
        ExerciseSet set = new ExerciseSet();
        set.setPosition(0);
        set.setExercise(exercise);
        // Each object is created after the parent it links to, from plan down to set; the set is
        // given no weight, so nothing is logged yet.
        new TrainingPlanRepository().create(plan);
        new TrainingDayManager().create(day);
        new TrainingContainerRepository().create(training);
        new ExerciseContainerBusiness().create(container);
        new ExerciseManager().create(exercise);
        new ExerciseSetBusiness().create(set);
        return set;
    }
}
