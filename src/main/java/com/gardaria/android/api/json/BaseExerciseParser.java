/*
 * Holds the field mapping shared by the exercise parsers for any BaseExercise subtype T.
 * parseExercise creates a T by reflection from the class given to the constructor and fills the
 * common fields; subclasses override it, call it first, then add their own keys. parseExercises
 * walks the data array from JsonUtils.extractDataArray and collects one T per element. The private
 * apply methods flatten JSON arrays into comma-separated strings before storing them on the
 * exercise.
 */
package com.gardaria.android.api.json;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.BaseExercise;
import com.gardaria.android.core.model.filter.TrainingGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public abstract class BaseExerciseParser<T extends BaseExercise> {
    private static final String TAG = "a";

    /**
     * Class used for reflective instantiation; it needs an accessible no-argument constructor for
     * newInstance to succeed.
     */
    private Class<T> exerciseClass;

    public BaseExerciseParser(Class<T> exerciseClass) {
        this.exerciseClass = exerciseClass;
    }

    public T parseExercise(JsonElement el) {
        JsonObject oel = el.getAsJsonObject();

        T e = null;
        try {
            // A failure here, such as a missing no-argument constructor, is logged and reported,
            // and e stays null.
            e = exerciseClass.newInstance();
        } catch (Exception ex) {
            TrackingLogger.logMessage(Log.WARN, TAG, ex.getMessage());
            TrackingLogger.logException(ex);
        }

        // Unwraps a nested data object so a single-exercise response and a bare list element are
        // read the same way.
        if (oel.has("data")) {
            oel = oel.get("data").getAsJsonObject();
        }
        // Without an id the exercise gets -1 as both its API id and its exercise id; with an id of
        // 42, both are set to 42.
        int exerciseId = -1;
        if (oel.has("id")) {
            exerciseId = oel.get("id").getAsInt();
        }

        e.setApiId(exerciseId);
        e.setExerciseId(exerciseId);

        if (oel.has("title")) {
            e.setTitle(oel.get("title").getAsString());
        }

        if (oel.has("description")) {
            e.setDescription(oel.get("description").getAsString());
        }

        if (oel.has("respiration")) {
            e.setRespiration(oel.get("respiration").getAsString());
        }

        // The mp4 links take precedence over video_link, and within them the 360 entry wins over
        // 180. If the object holds neither entry, no video link is set and video_link is not
        // consulted either.
        if (oel.has("video_mp4links")) {
            JsonObject video_mp4links = oel.get("video_mp4links").getAsJsonObject();
            if (video_mp4links.has("360")) {
                e.setVideoLink(video_mp4links.get("360").getAsString());
            } else if (video_mp4links.has("180")) {
                e.setVideoLink(video_mp4links.get("180").getAsString());
            }


        } else if (oel.has("video_link")) {
            e.setVideoLink(oel.get("video_link").getAsString());
        }

        if (oel.has("affected_muscle")) {
            applyAffectedMuscleIds(e, oel.getAsJsonArray("affected_muscle"));
        }

        if (oel.has("training_group")) {
            int group = oel.get("training_group").getAsInt();

            // Only the codes 1, 2 and 3 are mapped; any other number leaves the training group
            // unset.
            switch (group) {
                case 1:
                    e.setTrainingGroup(TrainingGroup.WEIGHT_TRAINING);
                    break;
                case 2:
                    e.setTrainingGroup(TrainingGroup.CARDIO_TRAINING);
                    break;
                case 3:
                    e.setTrainingGroup(TrainingGroup.STRETCHING);
                    break;
            }
        }

        if (oel.has("exercise_types")) {
            applyExerciseTypeIds(e, oel.getAsJsonArray("exercise_types"));
        }

        if (oel.has("training_focus")) {
            applyTrainingFoci(e, oel.getAsJsonArray("training_focus"));
        }

        if (oel.has("using_bodyweight")) {
            e.setIsBodyWeightExercise(oel.get("using_bodyweight").getAsBoolean());
        }

        if (oel.has("update_date")) {
            e.setUpdateDate(oel.get("update_date").getAsString());

        }

        return e;
    }

    /**
     * Always returns a list, empty when the element is null or carries no data array, so callers
     * need no null check.
     */
    public ArrayList<T> parseExercises(JsonElement element) {
        ArrayList<T> exercises = new ArrayList<>();

        if (element != null) {
            JsonArray exerciseArray = JsonUtils.extractDataArray(element);

            if (exerciseArray != null) {
                final int exerciseCount = exerciseArray.size();
                // The first list is replaced by one presized to the element count; the order
                // follows the JSON array.
                exercises = new ArrayList<>(exerciseCount);

                for (JsonElement exerciseJsonElement : exerciseArray) {
                    final T exercise = parseExercise(exerciseJsonElement);
                    exercises.add(exercise);
                }
            }
        }
        return exercises;
    }

    /**
     * Joins integer ids into a comma-separated string, so [4, 7, 9] becomes "4,7,9". An empty
     * array gives an empty string, which is still stored. A non-numeric entry makes getAsInt
     * throw, which ends the whole exercise parse.
     */
    private void applyExerciseTypeIds(BaseExercise ex, JsonArray valueArray) {
        StringBuilder exerciseTypeIds = new StringBuilder();

        if (valueArray != null) {
            final int valueCount = valueArray.size();

            for (int i = 0; i < valueCount; i++) {
                if (i != 0) {
                    exerciseTypeIds.append(",");
                }
                JsonElement nextElement = valueArray.get(i);
                int exerciseTypeId = nextElement.getAsInt();
                exerciseTypeIds.append(exerciseTypeId);
            }
        }
        ex.setExerciseTypeIds(exerciseTypeIds.toString());
    }

    /**
     * Uses the same joining as applyExerciseTypeIds and stores the result as the affected-muscle
     * ids, so [12] becomes "12".
     */
    private void applyAffectedMuscleIds(BaseExercise ex, JsonArray valueArray) {
        StringBuilder affectedMuscleIds = new StringBuilder();

        if (valueArray != null) {
            final int muscleCount = valueArray.size();

            for (int i = 0; i < muscleCount; i++) {
                if (i != 0) {
                    affectedMuscleIds.append(",");
                }
                JsonElement nextElement = valueArray.get(i);
                int muscleId = nextElement.getAsInt();
                affectedMuscleIds.append(muscleId);
            }
        }
        ex.setAffectedMusclesIds(affectedMuscleIds.toString());
    }

    /**
     * Entries are read with getAsString rather than getAsInt, so names are joined as text; ["a",
     * "b"] becomes "a,b".
     */
    private void applyTrainingFoci(BaseExercise ex, JsonArray valueArray) {
        StringBuilder trainingFoci = new StringBuilder();

        if (valueArray != null) {
            int focusCount = valueArray.size();
            for (int i = 0; i < focusCount; i++) {
                if (i != 0) {
                    trainingFoci.append(",");
                }
                JsonElement nextElement = valueArray.get(i);
                String focusName = nextElement.getAsString();
                trainingFoci.append(focusName);
            }
        }
        ex.setTrainingFoci(trainingFoci.toString());
    }
}
