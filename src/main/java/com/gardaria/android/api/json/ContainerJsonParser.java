/*
 * Turns Gson trees from the training API into model objects: a training container holds exercise
 * containers, each exercise container holds exercises, and each exercise holds sets.
 * parseTrainingContainer calls parseExerciseContainer for each array element. That goes through
 * parseExercises to parseExercise, then through parseSets to parseExerciseSet, so data flows down
 * the tree and each child gets a back-reference to its parent. A missing optional key leaves the
 * model's own value untouched. A missing "id" on a container or set, or a malformed number,
 * throws. Every method is static and keeps no state.
 */
package com.gardaria.android.api.json;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.filter.WorkoutPhase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContainerJsonParser {

    /**
     * The "id" key is required. Numeric fields such as "pos" are read as text and then parsed, so
     * both 3 and "3" give 3, while "3.5" throws NumberFormatException. Nothing is caught here; the
     * caller decides what a failure means.
     */
    public static ExerciseContainer parseExerciseContainer(JsonElement json) {

        JsonObject elements = json.getAsJsonObject();

        ExerciseContainer container = new ExerciseContainer();
        container.setApiId(elements.get("id").getAsInt());

        if (elements.has("pos")) {
            container.setPosition(Integer.parseInt(elements.get("pos").getAsString()));
        }
        if (elements.has("type")) {
            container.setType(elements.get("type").getAsString());
        }
        if (elements.has("description")) {
            container.setDescription(elements.get("description").getAsString());
        }
        if (elements.has("advice")) {
            container.setAdvice(elements.get("advice").getAsString());
        }
        if (elements.has("method")) {
            container.setMethod(elements.get("method").getAsString());
        }
        if (elements.has("rest_period")) {
            container.setRestPeriod(elements.get("rest_period").getAsInt());
        }

        // The container gets a list, possibly empty, only when the "exercises" key is present.
        // parseTrainingContainer relies on exactly this to decide whether to keep the container.
        if (elements.has("exercises")) {
            parseExercises(container, elements.getAsJsonArray("exercises"));
        }

        return container;
    }

    /**
     * Errors in the nested "containers" array are caught below, unlike errors in the exercise
     * containers themselves. So a bad child still yields a training container with its id, title,
     * type and position set.
     */
    public static TrainingContainer parseTrainingContainer(JsonElement json) {

        JsonObject elements = json.getAsJsonObject();

        TrainingContainer tc = new TrainingContainer();
        tc.setApiId(elements.get("id").getAsInt());

        if (elements.has("title")) {
            tc.setTitle(elements.get("title").getAsString());
        }

        if (elements.has("useForAnalysis")) {
            tc.setUsedForAnalysis(elements.get("useForAnalysis").getAsBoolean());
        }

        if (elements.has("training_type")) {
            WorkoutPhase workoutPhase;
            String key = elements.get("training_type").getAsString();
            try {
                // Locale.US keeps the uppercasing independent of the device language. For example,
                // "strength" is looked up as STRENGTH, and any value missing from WorkoutPhase
                // falls back to UNKNOWN instead of failing.
                workoutPhase = WorkoutPhase.valueOf(key.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                workoutPhase = WorkoutPhase.UNKNOWN;
            }

            tc.setTrainingType(workoutPhase);
        }

        if (elements.has("pos")) {
            tc.setPosition(Integer.parseInt(elements.get("pos").getAsString()));
        }

        if (elements.has("containers")) {
            // One malformed child aborts the whole loop. The exception is logged and reported, and
            // setExerciseContainer is never called, so no partial list is stored.
            try {
                JsonArray jArray = elements.getAsJsonArray("containers");
                List<ExerciseContainer> containers = new ArrayList<>();
                for (int i = 0, l = jArray.size(); i < l; i++) {
                    ExerciseContainer c = parseExerciseContainer(jArray.get(i));
                    // Containers whose exercise list is null are skipped. Only the containers that
                    // are kept get the back-reference to this training container.
                    if (c.getExercises() != null) {
                        c.setTrainingContainer(tc);
                        containers.add(c);
                    }
                }

                tc.setExerciseContainer(containers);
            } catch (Exception ex) {
                TrackingLogger.logMessage(Log.ERROR, "TrainingContainerJSONParser","Error while parsing containers of training container JSON.");
                TrackingLogger.reportException(ex);
            }
        }

        return tc;
    }

    /**
     * Each array item wraps the actual exercise under "exercise", which ExerciseParser builds; the
     * outer object carries id, pos, check_options, exercise_type and sets. Returns null for a null
     * item or when no exercise is built, and parseExercises drops those.
     */
    private static Exercise parseExercise(JsonElement json) {
        Exercise exercise = null;
        if (json != null) {
            JsonObject elements = json.getAsJsonObject();

            if (elements.has("exercise")) {
                ExerciseParser parser = new ExerciseParser();
                exercise = parser.parseExercise(elements.get("exercise"));
            }
            if (exercise != null) {
                if (elements.has("id")) {
                    exercise.setApiId(elements.get("id").getAsInt());
                }
                if (elements.has("pos")) {
                    // This position is read with getAsInt directly, unlike the text-parsed
                    // positions elsewhere in this class.
                    exercise.setPosition(elements.get("pos").getAsInt());
                }
                if (elements.has("check_options")) {
                    exercise.setCheckOptions(elements.get("check_options").getAsInt());
                }
                if (elements.has("exercise_type")) {
                    exercise.setExerciseType(elements.get("exercise_type").getAsInt());
                }
                if (elements.has("sets")) {
                    parseSets(exercise, elements.getAsJsonArray("sets"));
                }
            }
        }
        return exercise;
    }

    /**
     * The "id" key is required. Weight is parsed from text as a float, so "12.5" gives 12.5f; the
     * duration and repetition fields are parsed as integers.
     */
    private static ExerciseSet parseExerciseSet(JsonElement json) {
        JsonObject elements = json.getAsJsonObject();

        ExerciseSet set = new ExerciseSet();
        set.setApiId(elements.get("id").getAsInt());
        if (elements.has("pos")) {
            set.setPosition(Integer.parseInt(elements.get("pos").getAsString()));
        }
        if (elements.has("weight")) {
            set.setWeight(Float.parseFloat(elements.get("weight").getAsString()));
        }
        if (elements.has("duration")) {
            set.setDuration(Integer.parseInt(elements.get("duration").getAsString()));
        }
        if (elements.has("duration_max")) {
            set.setDurationMax(Integer.parseInt(elements.get("duration_max").getAsString()));
        }
        if (elements.has("repetition")) {
            set.setRepetitions(Integer.parseInt(elements.get("repetition").getAsString()));
        }
        if (elements.has("repetition_max")) {
            set.setRepetitionsMax(Integer.parseInt(elements.get("repetition_max").getAsString()));
        }
        // The set is recorded as its own original set.
        set.setOriginalSet(set);

        return set;
    }

    private static void parseExercises(ExerciseContainer container, JsonArray jsonEx) {
        if (container != null && jsonEx != null) {
            List<Exercise> exercises = new ArrayList<>();
            for (int i = 0, l = jsonEx.size(); i < l; i++) {
                Exercise excercise = parseExercise(jsonEx.get(i));
                if (excercise != null) {
                    excercise.setExerciseContainer(container);
                    exercises.add(excercise);
                }
            }
            container.setExercises(exercises);
        }
    }

    /**
     * Unlike parseExercises, this method skips no element: each item must parse into a set. A
     * failure propagates up to the catch in parseTrainingContainer.
     */
    private static void parseSets(Exercise exercise, JsonArray jsonSet) {
        if (exercise != null && jsonSet != null) {
            List<ExerciseSet> sets = new ArrayList<>();
            for (int i = 0, l = jsonSet.size(); i < l; i++) {
                ExerciseSet set = parseExerciseSet(jsonSet.get(i));
                set.setExercise(exercise);
                sets.add(set);
            }
            exercise.setSets(sets);
        }
    }
}
