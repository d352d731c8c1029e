/*
 * Loads the training days of one plan by fetching the plan through a delegate loader and returning
 * its day list. A zero page size selects the remote delegate, any other size the local one. Both
 * get depth 6. The plan id is set before loadRange. The whole day list is returned regardless of
 * the range, and the count matches its size. Single-item loads throw, and cancel goes to the
 * delegate.
 */
package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.paging.DataSource;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;

import java.util.ArrayList;

/**
 * TrainingDayLoader
 * <p/>
 * Loads the training days of a given training plan.
 **/
public class TrainingDayLoader extends DataSource<TrainingDay> {
    /**
     * Plan whose days are loaded; it is read only when loadRange runs.
     */
    private int planId;
    /**
     * Plan loader that does the actual fetching; cancel is forwarded to it.
     */
    private DepthLoader loader;

    public TrainingDayLoader(int pageSize) {
        super(pageSize);

        /* 0 pageSize means remote */
        if(pageSize == 0) {
            loader = new RemoteTrainingPlanLoader(pageSize);
        } else {
            loader = new LocalTrainingPlanLoader(pageSize);
        }
        // Depth 6 is set on whichever delegate was chosen.
        loader.setDepth(6);

    }

    protected String makeKey(int index) {
        return "" + index;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }


    /**
     * @throws java.lang.UnsupportedOperationException You cannot load by idx.
     */
    @Override
    protected org.jdeferred.Promise<TrainingDay, Message, Double> loadItem(int index) {
        throw new UnsupportedOperationException("Not implemented!");
    }

    @Override
    public void setLimit(int limit) {
        // The limit replaces the page size.
        this.pageSize = limit;
    }

    public org.jdeferred.Promise<ArrayList<TrainingDay>, Message, Double> loadRange(int startIndex, int itemCount) {
        final org.jdeferred.Deferred<ArrayList<TrainingDay>, Message, Double>
                result = new org.jdeferred.impl.DeferredObject<ArrayList<TrainingDay>, Message, Double>();

        // Fetches the plan with the current plan id through the delegate.
        org.jdeferred.Promise<TrainingPlan, Message, Double>
                fetchPage = loader.fetchPage(getPlanId());

        fetchPage.done(new org.jdeferred.DoneCallback<TrainingPlan>() {
            @Override
            public void onDone(TrainingPlan trainingPlan) {
                if (trainingPlan != null) {
                    /* Set count to the number of days of the plan. */
                    setCount(trainingPlan.getTrainingDays().size());
                    // Every day of the plan is returned, whatever range was asked for. For
                    // example, a plan with 5 days gives a count of 5 and a list of 5.
                    result.resolve(trainingPlan.getTrainingDays());
                }
            }

        });

        fetchPage.fail(new org.jdeferred.FailCallback<Message>() {
            @Override
            public void onFail(Message message) {
                // The delegate's failure message is passed on unchanged.
                result.reject(message);
            }

        });

        result.promise();
        return result;
    }

    @Override
    public boolean cancel() {
        return loader.cancel();
    }

    @Override
    protected String keyOf(TrainingDay trainingDay) {
        // The key is the day's API id in decimal.
        return makeKey(trainingDay.getApiId());
    }


}
