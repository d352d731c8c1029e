/*
 * Background database task that applies pending plan-edit transactions to their target week only,
 * without carrying them into later weeks. Transactions are sorted by timestamp and reduced by
 * getListWithoutUnnecessaryTransactions. Each remaining transaction is then applied by type
 * through PlanTransactionBusiness. The customization type is updated unless the plan is completely
 * changed, an archive copy is saved and the transactions are cleared. onPostExecute sends the
 * added exercises to the handler.
 */
package com.gardaria.android.documentation.model.dao;

import android.os.Handler;
import android.os.Message;

import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CleanTransactionsTask extends DatabaseTask<Void, Void, Boolean> {
    private TrainingPlan plan;
    private Handler handler;
    private boolean finished;
    private ArrayList<Exercise> addedExercises;

    public CleanTransactionsTask(Handler handler, TrainingPlan plan) {
        this.handler = handler;
        this.plan = plan;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        finished = false;
        PlanTransactionBusiness transactionBusiness = new PlanTransactionBusiness();
        TrainingPlanRepository planRepo = new TrainingPlanRepository();

        // Uses the no-argument getTransactions, unlike ApplyTransactionsTask, which passes true.
        ArrayList<EditPlanTransaction> transactions = transactionBusiness.getTransactions();
        Collections.sort(transactions, new Comparator<EditPlanTransaction>() {
            @Override
            public int compare(EditPlanTransaction lhs, EditPlanTransaction rhs) {
                return Long.valueOf(lhs.getTimestamp())
                        .compareTo(Long.valueOf(rhs.getTimestamp()));
            }
        });

        // Pruning runs after sorting, so it sees the transactions in the order they were recorded.
        ArrayList<EditPlanTransaction> cleanTransactions =
                transactionBusiness.getListWithoutUnnecessaryTransactions(transactions);

        // handle transactions one by one, permanently update the plan

        this.addedExercises = new ArrayList<Exercise>();
        for (EditPlanTransaction transaction : cleanTransactions) {
            transaction.setTargetPlan(plan);

            //contemplate that the individual transaction may need doing some post-processing
            switch (transaction.getTransactionType()) {
                case DELETE_EXERCISE:
                    transactionBusiness.deleteExerciseContainer(transaction);
                    break;
                case ADD_EXERCISE:
                    ExerciseContainer inserted = transactionBusiness.addExerciseContainer(transaction);
                    // addExerciseContainer returns the saved duplicate; its first exercise is
                    // reported so the handler can download its images.
                    addedExercises.add(inserted.getExercises().get(0));
                    break;
                case POSITION_EXERCISE:
                    transactionBusiness.moveExerciseContainerOnce(transaction);
                    break;
                case WORKOUT_META:
                    transactionBusiness.changeWorkoutTitle(transaction);
                    // Only title changes set the permanent-change flag here; adds, deletes and
                    // moves leave it as it was.
                    this.plan.setChangedPermanently(true);
                    plan.setCustomizationTypeEnum(ChangeLevel.COMPLETELY_CHANGED);
                    break;
            }
        }

        // A completely changed plan keeps that level; any other plan is passed to
        // updateCustomizationType.
        if (plan.getCustomizationTypeEnum() != ChangeLevel.COMPLETELY_CHANGED) {
            planRepo.updateCustomizationType(plan);
        }

        // The archive is copied after all edits and before the transactions are cleared.
        planRepo.copyAsArchive(plan);

        transactionBusiness.clearTransactions();

        finished = true;
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Message message = Message.obtain();
        if (finished) {
            message.obj = addedExercises;
            message.what = MSG_SUCCESS;
        } else {
            message.what = MSG_ERROR;
        }

        handler.sendMessage(message);

    }
}
