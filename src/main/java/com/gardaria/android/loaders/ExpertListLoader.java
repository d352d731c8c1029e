/*
 * Loads pages of experts through the search endpoint instead of the experts endpoint. It reuses
 * ExpertLoader's single-item loading, cancellation and keys.
 */
package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.network.request.SearchRequest;
import com.gardaria.android.paging.RequestParams;
import com.gardaria.android.core.model.Expert;

import java.util.ArrayList;

/**
 * ExpertListLoader
 * <p/>
 * Uses search as the API
 **/
public class ExpertListLoader extends ExpertLoader {

    public ExpertListLoader(int pageSize) {
        super(pageSize);
    }

    @Override
    public org.jdeferred.Promise<ArrayList<Expert>, Message, Double> loadRange(int startIndex, int itemCount) {
        final org.jdeferred.impl.DeferredObject<ArrayList<Expert>, Message, Double>
                callback = new org.jdeferred.impl.DeferredObject<ArrayList<Expert>, Message, Double>();

        /* Don't allow simultaneous tasks */
        cancel();

        RequestParams params = getFilter();
        // The search path is "/experts", and the range maps directly to paging. For example,
        // startIndex 20 and itemCount 10 give offset 20 and limit 10.
        params.setPath("/experts");
        params.setOffset(startIndex);
        params.setLimit(itemCount);

        ExpertsHandler handler = new ExpertsHandler(this, callback);
        // Stored in the inherited currentTask field, so the next load or cancel can stop it.
        currentTask = new SearchRequest(handler, params);

        currentTask.execute();

        callback.promise();
        return callback;
    }

}
