/*
 * Turns a successful expert-list response into Expert objects for ListLoadHandler, which handles
 * counting, resolving and rejecting.
 */
package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.api.json.ExpertParser;
import com.gardaria.android.paging.DataSource;
import com.gardaria.android.core.model.Expert;

import java.util.ArrayList;

import com.google.gson.JsonElement;

/**
 * ExpertsHandler
 * <p/>
 * Handler that parses a list of experts received from the API.
 **/
public class ExpertsHandler extends ListLoadHandler<Expert> {
    ExpertsHandler(DataSource<Expert> loader, org.jdeferred.impl.DeferredObject<ArrayList<Expert>, Message, Double> listCallback) {
        super(loader, listCallback);
    }

    @Override
    protected ArrayList<Expert> parseItems(JsonElement update) {
        // A null result makes ListLoadHandler reject the callback.
        return ExpertParser.parseExperts(update);
    }
}
