/*
 * Loads pages of training plans from the search endpoint. It inherits RemoteTrainingPlanLoader's
 * single-plan loads, depth, keys and cancellation.
 */
package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.network.request.SearchRequest;
import com.gardaria.android.paging.RequestParams;
import com.gardaria.android.core.model.TrainingPlan;

import java.util.ArrayList;

/**
 * Loader that handles loading plans from the search API.
 **/
public class PlanListLoader extends RemoteTrainingPlanLoader {
    public PlanListLoader(int pageSize) {
        super(pageSize);
    }

    @Override
    public org.jdeferred.Promise<ArrayList<TrainingPlan>, Message, Double> loadRange(int startIndex, int itemCount) {
        final org.jdeferred.impl.DeferredObject<ArrayList<TrainingPlan>, Message, Double>
                callback = new org.jdeferred.impl.DeferredObject<ArrayList<TrainingPlan>, Message, Double>();

        /* Don't allow simultaneous tasks */
        cancel();

        RequestParams params = getFilter();
        // The search path is "/plans", and the range becomes offset and limit. For example, (0,
        // 20) asks for the first 20 plans.
        params.setPath("/plans");
        params.setOffset(startIndex);
        params.setLimit(itemCount);

        TrainingPlanListHandler loadMany = new TrainingPlanListHandler(this, callback);
        // The task is stored in the inherited currentTask, so cancel() can stop it.
        currentTask = new SearchRequest(loadMany, params);
        currentTask.execute();

        callback.promise();
        return callback;
    }
}
