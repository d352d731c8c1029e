/*
 * Loads training plans from the API, singly by id or in pages. Depth lives in the shared filter
 * under "depth" and is part of each cache key. Each load cancels the current request before
 * starting its own, so at most one is tracked. Single loads parse one plan on success and pass
 * other codes to LoaderHandler. Page loads use TrainingPlanListHandler.
 */
package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.network.request.ApiRequestTask;
import com.gardaria.android.network.request.PlansRequest;
import com.gardaria.android.api.json.JsonUtils;
import com.gardaria.android.api.json.TrainingPlanParser;
import com.gardaria.android.paging.RequestParams;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.core.model.TrainingPlan;

import java.util.ArrayList;

import com.google.gson.JsonElement;

/**
 * RemoteTrainingPlanLoader
 * <p/>
 * Loads training plans from the API.
 **/
public class RemoteTrainingPlanLoader extends DepthLoader {
    /**
     * The only running request. Each new load cancels it through cancel() before replacing it.
     */
    protected transient ApiRequestTask currentTask = null;
    /**
     * When true, single-plan loads skip the network status handler. The result is still rejected
     * or the load cancelled as usual.
     */
    private boolean suppressErrors = false;

    public RemoteTrainingPlanLoader(int pageSize) {
        super(pageSize);
        // The constructor's setDepth call writes depth 1 into the filter, and callers may override
        // it later.
        this.pageSize = pageSize;
        /* Set a default depth of 1 */
        setDepth(1);
    }


    @Override
    protected String makeKey(int index) {
        // The depth is part of the key, so the same plan at two depths caches separately. For
        // example, id 42 at depth 6 gives "api_42_6".
        return "api_" + index + "_" + getDepth();
    }

    public int getDepth() {
        // Reads back the value that setDepth stored in the filter.
        return getFilter().getInt("depth");
    }

    @Override
    public void setDepth(int maxItemDepth) {
        // The depth is sent with every request built from this filter.
        getFilter().putInt("depth", maxItemDepth);
    }

    @Override
    protected org.jdeferred.Promise<TrainingPlan, Message, Double> loadItem(final int index) {

        final org.jdeferred.Deferred<TrainingPlan, Message, Double> result = new org.jdeferred.impl.DeferredObject<TrainingPlan, Message, Double>();
        RequestParams params = getFilter();
        // The plan id becomes the path, so id 7 gives "/7".
        params.setPath("/" + index);


        /* Don't allow simultaneous tasks */
        cancel();

        // The anonymous handler handles success itself and hands everything else to LoaderHandler.
        currentTask = new PlansRequest(new LoaderHandler<TrainingPlan>(this, result) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // If the body does not parse, control falls to super, which rejects with
                        // this code-1 message.
                        JsonElement json = JsonUtils.parseJson(msg.obj);
                        if (json != null) {
                            TrainingPlan trainingPlan = TrainingPlanParser.parseTrainingPlan(json);
                            result.resolve(trainingPlan);
                            return;
                        }
                        break;
                    default:
                        // Reporting is skipped when errors are suppressed, but super still rejects
                        // on 0 or cancels on 2.
                        if (!suppressErrors) {
                            NetworkStatusHandler.getInstance().handleStatusMessage(msg);
                        }
                }

                super.handleMessage(msg);
            }
        }, params);

        currentTask.execute();

        result.promise();
        return result;
    }

    @Override
    public void setLimit(int limit) {
        this.pageSize = limit;
    }

    @Override
    public boolean cancel() {
        // Before any load there is no task, and false is returned.
        if (currentTask == null) {
            return false;
        }

        return currentTask.cancel(true);
    }

    protected String cacheKey(TrainingPlan trainingPlan) {
        return makeKey(trainingPlan.getApiId());
    }

    @Override
    protected String keyOf(Object o) {
        return cacheKey((TrainingPlan) o);
    }

    /* Stops single plan loads from reporting network errors */
    public void setSuppressErrors(boolean suppress){
        this.suppressErrors = suppress;
    }

    @Override
    public org.jdeferred.Promise<ArrayList<TrainingPlan>, Message, Double> loadRange(int startIndex, int itemCount) {
        final org.jdeferred.impl.DeferredObject<ArrayList<TrainingPlan>, Message, Double>
                callback = new org.jdeferred.impl.DeferredObject<ArrayList<TrainingPlan>, Message, Double>();

        /* Don't allow simultaneous tasks */
        cancel();

        RequestParams params = getFilter();
        // The range maps directly to offset and limit in the request parameters.
        params.setOffset(startIndex);
        params.setLimit(itemCount);

        // The list handler parses the page, sets the count from the response total and resolves
        // the callback.
        TrainingPlanListHandler loadMany = new TrainingPlanListHandler(this, callback);
        currentTask = new PlansRequest(loadMany, params);
        currentTask.execute();

        callback.promise();
        return callback;
    }

}
