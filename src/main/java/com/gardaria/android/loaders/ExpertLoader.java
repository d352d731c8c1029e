/*
 * Loads experts from the API, either one by id or a page at a time. At most one request is
 * tracked: each load first cancels currentTask, then starts a new request. Single loads use an
 * inline handler that parses one expert on success. Other outcomes are handed to LoaderHandler.
 * Page loads use ExpertsHandler, which parses the list and updates the count.
 */
package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.network.request.ApiRequestTask;
import com.gardaria.android.network.request.ExpertsRequest;
import com.gardaria.android.api.json.ExpertParser;
import com.gardaria.android.api.json.JsonUtils;
import com.gardaria.android.paging.DataSource;
import com.gardaria.android.paging.RequestParams;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.core.model.Expert;

import java.util.ArrayList;

import com.google.gson.JsonElement;

/**
 * ExpertLoader
 * <p/>
 * This loader loads the server-provided list of experts.
 **/
public class ExpertLoader extends DataSource<Expert> {
    /**
     * The only running request. Each new load cancels it through cancel() before replacing it.
     */
    protected transient ApiRequestTask currentTask = null;

    public ExpertLoader(int pageSize) {
        super(pageSize);
        this.pageSize = pageSize;
    }

    /**
     * The key is the expert's API id in decimal.
     */
    protected String makeKey(int index) {
        return String.valueOf(index);
    }

    @Override
    public void setLimit(int limit) {
        this.pageSize = limit;
    }

    @Override
    public boolean cancel() {
        // With no request started yet, there is nothing to cancel and false is returned.
        if (currentTask == null) {
            return false;
        }

        return currentTask.cancel(true);
    }

    @Override
    protected org.jdeferred.Promise<Expert, Message, Double> loadItem(final int index) {

        final org.jdeferred.impl.DeferredObject<Expert, Message, Double> result = new org.jdeferred.impl.DeferredObject<Expert, Message, Double>();
        RequestParams params = getFilter();
        // The expert id becomes the request path, so id 42 gives "/42".
        params.setPath("/" + index);


        /* Don't allow simultaneous tasks */
        cancel();

        currentTask = new ExpertsRequest(new LoaderHandler<Expert>(this, result) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Code 1 carries the response body. If it does not parse to JSON, control
                        // falls through to super, which rejects the result with this same message.
                        JsonElement json = JsonUtils.parseJson(msg.obj);
                        if (json != null) {
                            Expert expert = ExpertParser.parseExpert(json);
                            result.resolve(expert);
                            return;
                        }
                        break;
                    default:
                        // Non-success codes are reported to the status handler first. Then super
                        // rejects on code 0 or cancels the loader on code 2.
                        NetworkStatusHandler.getInstance().handleStatusMessage(msg);
                }

                super.handleMessage(msg);
            }
        }, params);

        currentTask.execute();

        result.promise();
        return result;
    }

    @Override
    public org.jdeferred.Promise<ArrayList<Expert>, Message, Double> loadRange(int startIndex, int itemCount) {
        final org.jdeferred.impl.DeferredObject<ArrayList<Expert>, Message, Double>
                callback = new org.jdeferred.impl.DeferredObject<ArrayList<Expert>, Message, Double>();

        /* Don't allow simultaneous tasks */
        cancel();

        RequestParams params = getFilter();
        // Offset and limit come straight from the requested range.
        params.setOffset(startIndex);
        params.setLimit(itemCount);

        ExpertsHandler handler = new ExpertsHandler(this, callback);
        currentTask = new ExpertsRequest(handler, params);

        currentTask.execute();

        callback.promise();
        return callback;
    }

    @Override
    protected String keyOf(Expert expert) {
        return makeKey(expert.getApiId());
    }

}
