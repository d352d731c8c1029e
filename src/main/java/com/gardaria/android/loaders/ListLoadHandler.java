/*
 * Base handler for paged list responses. On success code 1 it parses the payload through the
 * subclass's parseItems. It sets the loader's count from the payload's max-result value and then
 * resolves the list callback. Any other outcome rejects the callback, except code 2, which cancels
 * the loader instead.
 */
package com.gardaria.android.loaders;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.api.json.JsonUtils;
import com.gardaria.android.api.json.MissingKeyException;
import com.gardaria.android.paging.DataSource;
import com.gardaria.android.exception.NetworkStatusHandler;

import java.util.ArrayList;

import com.google.gson.JsonElement;

/**
 * Handles lists of items that are received from the API.
 **/
public abstract class ListLoadHandler<T> extends Handler {
    private final DataSource<T> loader;
    /**
     * Promise of the page being loaded; it is either resolved or rejected once, or left pending
     * when the request is cancelled.
     */
    private final org.jdeferred.impl.DeferredObject<ArrayList<T>, Message, Double> listCallback;

    public ListLoadHandler(DataSource<T> loader, org.jdeferred.impl.DeferredObject<ArrayList<T>, Message, Double> listCallback) {
        this.loader = loader;
        this.listCallback = listCallback;
    }

    /**
     * Resolves the callback with the parsed items on success; otherwise rejects it,
     * or cancels the loader when the request was cancelled.
     */
    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {

            // The raw msg.obj is parsed once and reused for the items and for the total count.
            JsonElement update = JsonUtils.parseJson(msg.obj);
            ArrayList<T> items = parseItems(update);

            if (items != null) {
                try {

                    /* Update the count and resolve */
                    this.loader.setCount(JsonUtils.getMaxResult(update));
                    // The count comes from the payload's total, not the page size. For example, a
                    // page of 10 items out of 57 sets the count to 57.
                    this.listCallback.resolve(items);
                    return;

                } catch (MissingKeyException e) {
                    // A missing total is logged and reported, then control falls through to reject
                    // with the success message.
                    TrackingLogger.logMessage(Log.ERROR, "LoadManyHandler", "Error while extracting max results from JSON.");
                    TrackingLogger.reportException(e);
                }
            }

        } else {
            NetworkStatusHandler.getInstance().handleStatusMessage(msg);
        }

        // For example, code 1 with unparsable items ends here with a rejection. Code 2 cancels the
        // loader, and the callback stays pending.
        if (msg.what == 2) {
            this.loader.cancel();
        } else {
            this.listCallback.reject(msg);
        }
    }

    protected abstract ArrayList<T> parseItems(JsonElement update);

}
