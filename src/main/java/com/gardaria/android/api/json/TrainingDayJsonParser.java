/*
 * Builds a TrainingDay from API JSON and accepts either the bare object or one wrapped in a "data"
 * key. Each entry of "trainings" goes through ContainerJsonParser.parseTrainingContainer. Only
 * containers with at least one exercise container are kept; they are linked back to the day and
 * sorted by position before being stored on it.
 */
package com.gardaria.android.api.json;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrainingDayJsonParser {

    public static TrainingDay parseTrainingDay(JsonElement json) {
        JsonObject jsonElem = json.getAsJsonObject();

        // Unwraps an envelope such as {"data": {...}}, so both response shapes share the parsing
        // below.
        if (jsonElem.has("data")) {
            jsonElem = jsonElem.get("data").getAsJsonObject();
        }

        TrainingDay td = new TrainingDay();
        td.setApiId(jsonElem.get("id").getAsInt());

        if (jsonElem.has("pos")) {
            td.setPosition(Integer.parseInt(jsonElem.get("pos").getAsString()));
        }

        if (jsonElem.has("duration")) {
            td.setDuration(Integer.parseInt(jsonElem.get("duration").getAsString()));
        }

        if (jsonElem.has("exercise_count")) {
            td.setExerciseCount(Integer.parseInt(jsonElem.get("exercise_count").getAsString()));
        }

        if (jsonElem.has("title")) {
            td.setTitle(jsonElem.get("title").getAsString());
        }

        // Any exception while building the list is logged and reported. The day is then left
        // without training containers instead of the whole parse failing.
        if (jsonElem.has("trainings")) {
            try {
                JsonArray jArray = jsonElem.getAsJsonArray("trainings");
                int length = jArray.size();
                List<TrainingContainer> tcList = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    TrainingContainer tc = ContainerJsonParser.parseTrainingContainer(jArray.get(i));
                    if (tc.getExerciseContainer().size() > 0) {
                        tc.setTrainingDay(td);
                        tcList.add(tc);
                    }
                }

                sort(tcList);
                td.setTrainingContainer(tcList);

            } catch (Exception e) {
                TrackingLogger.logMessage(Log.ERROR, "TrainingDayJSONParser","Error while parsing trainings of training day JSON.");
                TrackingLogger.reportException(e);
            }
        }

        return td;
    }

    /**
     * Sorts in place by ascending position. Collections.sort is stable, so entries with equal
     * positions keep their API order.
     */
    private static void sort(List<TrainingContainer> tcList) {
        Comparator<TrainingContainer> comparator = (o1, o2) -> o1.getPosition().compareTo(o2.getPosition());
        Collections.sort(tcList, comparator);
    }
}
