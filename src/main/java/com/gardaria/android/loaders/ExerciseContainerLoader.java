/*
 * Loads the exercise containers of one day of one training plan by delegating to a plan loader and
 * picking the day out of the returned plan. A zero page size selects the remote plan loader, any
 * other size the local one. Callers set the plan id and day index before calling loadRange. The
 * requested range is ignored: loadRange resolves with every container of the chosen day and sets
 * the count to match. Loading single items is not supported, and cancel is passed through to the
 * delegate.
 */
package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.paging.DataSource;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;

import java.util.ArrayList;

/**
 * ExerciseContainerLoader
 * <p/>
 * Loads exercise containers that match a given training plan and exercise day.
 **/
public class ExerciseContainerLoader extends DataSource<ExerciseContainer> {
    /**
     * Select the plan and the day within it; both are read only when loadRange runs.
     */
    private int planId, dayIndex;
    /**
     * Delegate that fetches the whole training plan; every load and cancel goes through it.
     */
    private DepthLoader loader;

    public ExerciseContainerLoader(int pageSize) {
        super(pageSize);
        this.pageSize = pageSize;

        /* 0 pageSize means remote */
        if(pageSize == 0) {
            // The remote delegate gets depth 6 stored in its filter; the local delegate keeps its
            // default.
            loader = new RemoteTrainingPlanLoader(pageSize);
            loader.setDepth(6);
        } else {
            loader = new LocalTrainingPlanLoader(pageSize);
        }
    }

    protected String makeKey(int index) {
        return "" + index;
    }

    public int getPlanId() {
        return planId;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public org.jdeferred.Promise<ArrayList<ExerciseContainer>, Message, Double> loadRange(
            int startIndex, int itemCount) {

        final org.jdeferred.Deferred<ArrayList<ExerciseContainer>, Message, Double>
                result = new org.jdeferred.impl.DeferredObject<ArrayList<ExerciseContainer>, Message, Double>();

        final org.jdeferred.Promise<TrainingPlan, Message, Double>
                fetchPage = loader.fetchPage(getPlanId());

        fetchPage.done(new org.jdeferred.DoneCallback<TrainingPlan>() {
            @Override
            public void onDone(TrainingPlan trainingPlan) {
                // dayIndex is a zero-based position in the plan's day list, so 0 picks the first
                // day.
                TrainingDay day = trainingPlan.getTrainingDays().get(getDayIndex());
                ArrayList<ExerciseContainer> exerciseContainers = day.getAllExerciseContainers();

                /* Set count to the number of containers of the day. */
                setCount(exerciseContainers.size());
                // The count is set before resolving, so done callbacks already see the new count.
                result.resolve(exerciseContainers);
            }

        });

        fetchPage.fail(new org.jdeferred.FailCallback<Message>() {
            @Override
            public void onFail(Message message) {
                // Delegate failures are forwarded with the same Message.
                result.reject(message);
            }

        });

        result.promise();
        return result;
    }

    @Override
    protected org.jdeferred.Promise<ExerciseContainer, Message, Double> loadItem(int i) {
        throw new UnsupportedOperationException("Not implemented!");
    }

    @Override
    public boolean cancel() {
        // Stops whatever request the delegate is running.
        return loader.cancel();
    }

    @Override
    protected String keyOf(ExerciseContainer exerciseContainer) {
        return makeKey(exerciseContainer.getApiId());
    }

    @Override
    public void setLimit(int limit) {

    }
}
