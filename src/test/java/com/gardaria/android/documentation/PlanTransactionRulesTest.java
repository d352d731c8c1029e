/*
 * Checks getListWithoutUnnecessaryTransactions directly on a list built in memory, with nothing
 * stored. Containers get their ids by hand, and every transaction carries both a container and a
 * target workout id. The expected result shows which transactions are dropped and that the kept
 * ones stay in input order.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;

import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.model.transactions.EditPlanTransaction.TYPE;
import com.gardaria.android.documentation.model.dao.PlanTransactionBusiness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which transactions of a workout's changes are kept before they are applied to the plan. */
@RunWith(RobolectricTestRunner.class)
public class PlanTransactionRulesTest {

    /**
     * Workout transactions use container id 0, so they share a container id with each other but
     * never with the exercise ones (7 and 8).
     */
    private static EditPlanTransaction transaction(TYPE type, int containerId, int workoutId) {
        EditPlanTransaction transaction = new EditPlanTransaction(type);
        ExerciseContainer container = new ExerciseContainer();
        container.setId(containerId);
        transaction.setExerciseContainer(container);
        transaction.setTargetWorkoutId(workoutId);
        return transaction;
    }

    @Test
    public void addedThenDeletedItemsAndOlderWorkoutMetaAreDropped() throws Exception {
        EditPlanTransaction addedExercise = transaction(TYPE.ADD_EXERCISE, 7, 1);
        EditPlanTransaction otherAdded = transaction(TYPE.ADD_EXERCISE, 8, 1);
        EditPlanTransaction deletedExercise = transaction(TYPE.DELETE_EXERCISE, 7, 1);
        EditPlanTransaction addedWorkout = transaction(TYPE.ADD_WORKOUT, 0, 5);
        EditPlanTransaction deletedWorkout = transaction(TYPE.DELETE_WORKOUT, 0, 5);
        EditPlanTransaction deletedOtherWorkout = transaction(TYPE.DELETE_WORKOUT, 0, 6);
        EditPlanTransaction olderMeta = transaction(TYPE.WORKOUT_META, 0, 1);
        // The 5 ms pause gives newerMeta a later creation time than olderMeta; without it both
        // could share a millisecond and neither would be the newer one.
        Thread.sleep(5);
        EditPlanTransaction newerMeta = transaction(TYPE.WORKOUT_META, 0, 1);

        List<EditPlanTransaction> kept = new PlanTransactionBusiness().getListWithoutUnnecessaryTransactions(new ArrayList<>(List.of(
                addedExercise, otherAdded, deletedExercise, addedWorkout, deletedWorkout, deletedOtherWorkout, olderMeta, newerMeta)));

        // Container 7, added then deleted, keeps only its delete; workout 5, added then deleted,
        // leaves nothing; the lone delete of workout 6 stays; only the newer meta of workout 1
        // stays.
        assertEquals(List.of(otherAdded, deletedExercise, deletedOtherWorkout, newerMeta), kept);
    }
}
