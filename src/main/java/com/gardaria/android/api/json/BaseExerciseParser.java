package com.gardaria.android.api.json;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.BaseExercise;
import com.gardaria.android.core.model.filter.TrainingGroup;

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;

import java.util.ArrayList;

/**
 * Shared field mapping for exercise JSON. Subclasses pass their concrete class so it can be
 * instantiated, then add their own fields after calling parseExercise.
 */
public abstract class BaseExerciseParser<T extends BaseExercise> {
    private static final String TAG = "a";

    private Class<T> exerciseClass;

    public BaseExerciseParser(Class<T> exerciseClass) {
        this.exerciseClass = exerciseClass;
    }

    public T parseExercise(l_2 el) {
        o oel = el.e();

        T e = null;
        try {
            // Built by reflection, so T needs an accessible no-argument constructor.
            e = exerciseClass.newInstance();
        } catch (Exception ex) {
            TrackingLogger.logMessage(Log.WARN, TAG, ex.getMessage());
            TrackingLogger.logException(ex);
        }

        if (oel.e("data")) {
            oel = oel.a("data").e();
        }
        // Stays -1 when the element carries no "id". The same value goes to both the API id and
        // the exercise id.
        int exerciseId = -1;
        if (oel.e("id")) {
            exerciseId = oel.a("id").c();
        }

        e.setApiId(exerciseId);
        e.setExerciseId(exerciseId);

        if (oel.e("title")) {
            e.setTitle(oel.a("title").g());
        }

        if (oel.e("description")) {
            e.setDescription(oel.a("description").g());
        }

        if (oel.e("respiration")) {
            e.setRespiration(oel.a("respiration").g());
        }

        // The mp4 link map wins over "video_link". If the map exists but has neither "360" nor
        // "180", no link is set, even when "video_link" is present. "360" is preferred over "180".
        if (oel.e("video_mp4links")) {
            o video_mp4links = oel.a("video_mp4links").e();
            if (video_mp4links.e("360")) {
                e.setVideoLink(video_mp4links.a("360").g());
            } else if (video_mp4links.e("180")) {
                e.setVideoLink(video_mp4links.a("180").g());
            }


        } else if (oel.e("video_link")) {
            e.setVideoLink(oel.a("video_link").g());
        }

        if (oel.e("affected_muscle")) {
            applyAffectedMuscleIds(e, oel.b("affected_muscle"));
        }

        if (oel.e("training_group")) {
            int group = oel.a("training_group").c();

            // Only 1, 2 and 3 map to a group. Any other number leaves the training group
            // untouched.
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

        if (oel.e("exercise_types")) {
            applyExerciseTypeIds(e, oel.b("exercise_types"));
        }

        if (oel.e("training_focus")) {
            applyTrainingFoci(e, oel.b("training_focus"));
        }

        if (oel.e("using_bodyweight")) {
            e.setIsBodyWeightExercise(oel.a("using_bodyweight").a());
        }

        if (oel.e("update_date")) {
            e.setUpdateDate(oel.a("update_date").g());

        }

        return e;
    }

    public ArrayList<T> parseExercises(l_2 element) {
        ArrayList<T> exercises = new ArrayList<>();

        // Never returns null: a null element or a missing array gives an empty list.
        if (element != null) {
            i_2 exerciseArray = JsonUtils.extractDataArray(element);

            if (exerciseArray != null) {
                final int exerciseCount = exerciseArray.size();
                exercises = new ArrayList<>(exerciseCount);

                for (l_2 exerciseJsonElement : exerciseArray) {
                    final T exercise = parseExercise(exerciseJsonElement);
                    exercises.add(exercise);
                }
            }
        }
        return exercises;
    }

    /**
     * Joins ids with commas, e.g. [3, 7, 12] becomes "3,7,12". The setter still runs for a null
     * array, writing an empty string.
     */
    private void applyExerciseTypeIds(BaseExercise ex, i_2 valueArray) {
        StringBuilder exerciseTypeIds = new StringBuilder();

        if (valueArray != null) {
            final int valueCount = valueArray.size();

            for (int i = 0; i < valueCount; i++) {
                if (i != 0) {
                    exerciseTypeIds.append(",");
                }
                l_2 nextElement = valueArray.get(i);
                int exerciseTypeId = nextElement.c();
                exerciseTypeIds.append(exerciseTypeId);
            }
        }
        ex.setExerciseTypeIds(exerciseTypeIds.toString());
    }

    private void applyAffectedMuscleIds(BaseExercise ex, i_2 valueArray) {
        StringBuilder affectedMuscleIds = new StringBuilder();

        if (valueArray != null) {
            final int muscleCount = valueArray.size();

            for (int i = 0; i < muscleCount; i++) {
                if (i != 0) {
                    affectedMuscleIds.append(",");
                }
                l_2 nextElement = valueArray.get(i);
                int muscleId = nextElement.c();
                affectedMuscleIds.append(muscleId);
            }
        }
        ex.setAffectedMusclesIds(affectedMuscleIds.toString());
    }

    /**
     * Same comma joining as the id lists, but the values are read as strings and appended
     * unchanged.
     */
    private void applyTrainingFoci(BaseExercise ex, i_2 valueArray) {
        StringBuilder trainingFoci = new StringBuilder();

        if (valueArray != null) {
            int focusCount = valueArray.size();
            for (int i = 0; i < focusCount; i++) {
                if (i != 0) {
                    trainingFoci.append(",");
                }
                l_2 nextElement = valueArray.get(i);
                String focusName = nextElement.g();
                trainingFoci.append(focusName);
            }
        }
        ex.setTrainingFoci(trainingFoci.toString());
    }
}
