/*
 * Turns a successful plan-list response into TrainingPlan objects for ListLoadHandler, which sets
 * the count and resolves or rejects the callback.
 */
package com.gardaria.android.loaders;

import android.os.Message;

import com.gardaria.android.api.json.TrainingPlanParser;
import com.gardaria.android.paging.DataSource;
import com.gardaria.android.core.model.TrainingPlan;

import java.util.ArrayList;

import com.google.gson.JsonElement;

/**
 * Handles many plans that are received from the API.
 **/
public class TrainingPlanListHandler extends ListLoadHandler<TrainingPlan> {
    public TrainingPlanListHandler(
            DataSource<TrainingPlan> loader,
            org.jdeferred.impl.DeferredObject<ArrayList<TrainingPlan>, Message, Double> listCallback) {
        super(loader, listCallback);
    }

    @Override
    protected ArrayList<TrainingPlan> parseItems(JsonElement update) {
        // Returning null here makes ListLoadHandler reject the list callback.
        return TrainingPlanParser.parseTrainingPlans(update);
    }
}
