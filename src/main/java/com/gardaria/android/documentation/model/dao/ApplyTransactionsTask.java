/*
 * Background database task that applies every pending plan-edit transaction to a plan and carries
 * each change into that plan's later weeks. Transactions are fetched, sorted by timestamp and
 * dispatched by type to PlanTransactionBusiness. Position moves are only collected during the loop
 * and replayed across later weeks once it ends. Afterwards the plan's flags and customization type
 * are updated, an archive copy is saved and the pending transactions are cleared. onPostExecute
 * then posts the newly added exercises to the handler given in the constructor.
 */
package com.gardaria.android.documentation.model.dao;

import android.os.Handler;
import android.os.Message;

import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ApplyTransactionsTask extends DatabaseTask<Void, Void, Boolean> {
    private TrainingPlan plan;
    private Handler handler;
    /**
     * Set to true only when doInBackground reaches its end; onPostExecute reads it to choose
     * between success and error.
     */
    private boolean finished;
    /**
     * Holds one exercise per add transaction and is handed to the handler as the message object.
     */
    private ArrayList<Exercise> addedExercises;

    public ApplyTransactionsTask(Handler handler, TrainingPlan plan) {
        this.handler = handler;
        this.plan = plan;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        finished = false;
        PlanTransactionBusiness transactionBusiness = new PlanTransactionBusiness();
        TrainingDayManager trainingDayRepo = new TrainingDayManager();
        TrainingPlanRepository planRepo = new TrainingPlanRepository();

        ArrayList<EditPlanTransaction> transactions = transactionBusiness.getTransactions(true);

        // Sorting by timestamp applies each edit on top of those recorded before it. Equal
        // timestamps compare as ties and keep their fetched order, because Collections.sort is
        // stable.
        Collections.sort(transactions, new Comparator<EditPlanTransaction>() {
            @Override
            public int compare(EditPlanTransaction lhs, EditPlanTransaction rhs) {
                return Long.valueOf(lhs.getTimestamp())
                        .compareTo(Long.valueOf(rhs.getTimestamp()));
            }
        });


        // handle transactions all at once
        this.addedExercises = new ArrayList<Exercise>();
        boolean planChanged = false;
        // Move transactions are kept so the later-week reorder can take week, workout and
        // container from the first of them.
        ArrayList<EditPlanTransaction> positionTransactions = new ArrayList<EditPlanTransaction>();
        // Holds only the container order returned by the last move, since each move overwrites it;
        // later weeks are matched to that final order.
        ArrayList<ExerciseContainer> exerciseContainers = null;

        for (EditPlanTransaction transaction : transactions) {
            transaction.setTargetPlan(plan);

            //contemplate that the individual transaction may need doing some post-processing
            switch (transaction.getTransactionType()) {
                case DELETE_EXERCISE:
                    // The deleted container's counterparts from the transaction's week onward are
                    // detached, then flagged as deleted on their days.
                    ArrayList<ExerciseContainer> copied = transactionBusiness.copyExerciseContainerToLaterWeeks(transaction);
                    trainingDayRepo.markExercisesDeleted(copied);
                    planChanged = true;
                    break;
                case ADD_EXERCISE:
                    ArrayList<ExerciseContainer> inserted = transactionBusiness.insertExerciseContainerInAllWeeks(transaction);
                    // Only the first inserted copy contributes an exercise, so each add reports
                    // one exercise even though a copy lands in every later week.
                    if (inserted.size() > 0) {
                        addedExercises.add(inserted.get(0).getExercises().get(0));
                        trainingDayRepo.markExercisesAdded(inserted);
                    }
                    planChanged = true;
                    break;
                case POSITION_EXERCISE:
                    positionTransactions.add(transaction);
                    // The move is applied in the target week only; later weeks are reordered
                    // together after the loop.
                    exerciseContainers = transactionBusiness.moveExerciseContainerOnce(transaction);
                    break;
                case WORKOUT_META:
                    transactionBusiness.changeWorkoutTitleInLaterWeeks(transaction);
                    // A title change marks the plan as completely changed, which also skips
                    // updateCustomizationType below.
                    plan.setCustomizationTypeEnum(ChangeLevel.COMPLETELY_CHANGED);
                    planChanged = true;
                    break;
            }
        }

        // Stays null when no move transaction was present, so no reorder runs.
        if (exerciseContainers != null) {
            transactionBusiness.reorderExerciseContainersInLaterWeeks(exerciseContainers, positionTransactions);
        }

        if (planChanged) {
            plan.setChangedPermanently(true);
        }

        // A completely changed plan keeps that level; otherwise the plan is passed to
        // updateCustomizationType.
        if (plan.getCustomizationTypeEnum() != ChangeLevel.COMPLETELY_CHANGED) {
            planRepo.updateCustomizationType(plan);
        }

        // The archive copy is taken after all edits and before clearing, so it includes every
        // applied transaction.
        planRepo.copyAsArchive(plan);
        transactionBusiness.clearTransactions();

        finished = true;
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Message.obtain takes a message from the shared pool rather than allocating one.
        Message message = Message.obtain();
        if (finished) {
            message.obj = addedExercises;
            // MSG_SUCCESS and MSG_ERROR are constants inherited through DatabaseTask; the
            // receiving handler reads the object only on success.
            message.what = MSG_SUCCESS;
        } else {
            message.what = MSG_ERROR;
        }
        handler.sendMessage(message);
    }
}
