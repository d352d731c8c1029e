/*
 * Serves all stored training plans from the local repository, synchronously. A range load returns
 * every plan and sets the count to the total. A single-item load fetches a plan by id. Both
 * promises are resolved before they are returned. cancel does nothing, so the caller never needs
 * to stop a local load.
 */
package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;

import java.util.ArrayList;

/**
 * Loads training plans from local storage.
 **/
public class LocalTrainingPlanLoader extends DepthLoader<TrainingPlan> {
    public LocalTrainingPlanLoader(int pageSize) {
        super(pageSize);
        this.pageSize = pageSize;
    }

    protected String cacheKey(TrainingPlan trainingPlan) {
        return makeKey(trainingPlan.getApiId());
    }

    @Override
    protected String makeKey(int id){
        return null;
    }


    @Override
    public void setDepth(int maxItemDepth) {

    }

    @Override
    public void setLimit(int limit) {
        this.pageSize = limit;
    }

    @Override
    protected String keyOf(Object o) {
        // Only TrainingPlan items are accepted; anything else fails the cast.
        return cacheKey((TrainingPlan) o);
    }


    /**
     * Loads all local plans at once; the requested range is ignored.
     */
    public org.jdeferred.Promise<ArrayList<TrainingPlan>, Message, Double> loadRange(int startIndex, int itemCount) {
        final org.jdeferred.impl.DeferredObject<ArrayList<TrainingPlan>, Message, Double> result =
                new org.jdeferred.impl.DeferredObject<ArrayList<TrainingPlan>, Message, Double>();

        TrainingPlanRepository repository = new TrainingPlanRepository();

        // All stored plans are returned, regardless of the requested range.
        ArrayList<TrainingPlan> trainingPlans = repository.getAllPlans();
        // For example, 12 stored plans give a count of 12, even if itemCount was 5.
        setCount(trainingPlans.size());
        // The promise resolves before it is returned, so jdeferred runs callbacks attached
        // afterwards straight away.
        result.resolve(trainingPlans);
        result.promise();

        return result;
    }

    @Override
    protected org.jdeferred.Promise<TrainingPlan, Message, Double> loadItem(int index) {
        final org.jdeferred.Deferred<TrainingPlan, Message, Double> result =
                new org.jdeferred.impl.DeferredObject<TrainingPlan, Message, Double>();

        TrainingPlanRepository repository = new TrainingPlanRepository();
        // The index is used as the plan id.
        TrainingPlan plan = repository.getById(index);

        // Resolves with whatever the lookup returns; there is no rejection path.
        result.resolve(plan);
        result.promise();

        return result;
    }

    @Override
    public boolean cancel() {
        /* Local loads run synchronously, there is no task to cancel */
        return false;
    }
}
