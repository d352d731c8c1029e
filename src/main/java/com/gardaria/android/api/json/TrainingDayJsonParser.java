package com.gardaria.android.api.json;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrainingDayJsonParser {

    public static TrainingDay parseTrainingDay(l_2 json) {
        o jsonElem = json.e();

        // When this guard holds, all fields below are read from the "data" value instead of the
        // top-level object.
        if (jsonElem.e("data")) {
            jsonElem = jsonElem.a("data").e();
        }

        TrainingDay td = new TrainingDay();
        td.setApiId(jsonElem.a("id").c());

        if (jsonElem.e("pos")) {
            td.setPosition(Integer.parseInt(jsonElem.a("pos").g()));
        }

        if (jsonElem.e("duration")) {
            td.setDuration(Integer.parseInt(jsonElem.a("duration").g()));
        }

        if (jsonElem.e("exercise_count")) {
            td.setExerciseCount(Integer.parseInt(jsonElem.a("exercise_count").g()));
        }

        if (jsonElem.e("title")) {
            td.setTitle(jsonElem.a("title").g());
        }

        if (jsonElem.e("trainings")) {
            try {
                i_2 jArray = jsonElem.b("trainings");
                int length = jArray.size();
                List<TrainingContainer> tcList = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    TrainingContainer tc = ContainerJsonParser.parseTrainingContainer(jArray.get(i));
                    // Trainings with no exercise containers are dropped. If a training's
                    // containers failed to parse, this reads whatever getExerciseContainer holds.
                    // Any exception here is caught below and drops every training of the day.
                    if (tc.getExerciseContainer().size() > 0) {
                        tc.setTrainingDay(td);
                        tcList.add(tc);
                    }
                }

                // Sorts ascending by position. Collections.sort is stable, so equal positions keep
                // the order of the JSON array.
                sort(tcList);
                td.setTrainingContainer(tcList);

            } catch (Exception e) {
                TrackingLogger.logMessage(Log.ERROR, "TrainingDayJSONParser","Error while parsing trainings of training day JSON.");
                TrackingLogger.reportException(e);
            }
        }

        return td;
    }

    private static void sort(List<TrainingContainer> tcList) {
        Comparator<TrainingContainer> comparator = (o1, o2) -> o1.getPosition().compareTo(o2.getPosition());
        Collections.sort(tcList, comparator);
    }
}
