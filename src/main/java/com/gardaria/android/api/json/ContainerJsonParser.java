package com.gardaria.android.api.json;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.filter.WorkoutPhase;

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds model objects from parsed JSON trees and links each child back to its parent: set to
 * exercise, exercise to container, container to training container.
 */
public class ContainerJsonParser {

    public static ExerciseContainer parseExerciseContainer(l_2 json) {

        o elements = json.e();

        ExerciseContainer container = new ExerciseContainer();
        // Unlike the guarded fields below, id is read unconditionally.
        container.setApiId(elements.a("id").c());

        if (elements.e("pos")) {
            // Integer.parseInt throws NumberFormatException for a non-integer string such as
            // "1.0". Nothing in this method catches it, so the caller decides whether the whole
            // container is lost.
            container.setPosition(Integer.parseInt(elements.a("pos").g()));
        }
        if (elements.e("type")) {
            container.setType(elements.a("type").g());
        }
        if (elements.e("description")) {
            container.setDescription(elements.a("description").g());
        }
        if (elements.e("advice")) {
            container.setAdvice(elements.a("advice").g());
        }
        if (elements.e("method")) {
            container.setMethod(elements.a("method").g());
        }
        if (elements.e("rest_period")) {
            container.setRestPeriod(elements.a("rest_period").c());
        }

        if (elements.e("exercises")) {
            parseExercises(container, elements.b("exercises"));
        }

        return container;
    }

    public static TrainingContainer parseTrainingContainer(l_2 json) {

        o elements = json.e();

        TrainingContainer tc = new TrainingContainer();
        tc.setApiId(elements.a("id").c());

        if (elements.e("title")) {
            tc.setTitle(elements.a("title").g());
        }

        if (elements.e("useForAnalysis")) {
            tc.setUsedForAnalysis(elements.a("useForAnalysis").a());
        }

        if (elements.e("training_type")) {
            WorkoutPhase workoutPhase;
            String key = elements.a("training_type").g();
            try {
                // Locale.US keeps upper-casing independent of the device locale. For example,
                // "fitness" stays "FITNESS" under a Turkish locale instead of gaining a dotted
                // capital I. Names with no matching constant become UNKNOWN.
                workoutPhase = WorkoutPhase.valueOf(key.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                workoutPhase = WorkoutPhase.UNKNOWN;
            }

            tc.setTrainingType(workoutPhase);
        }

        if (elements.e("pos")) {
            tc.setPosition(Integer.parseInt(elements.a("pos").g()));
        }

        if (elements.e("containers")) {
            // Any exception in any container abandons the whole list, including a
            // NumberFormatException from parseInt. setExerciseContainer is then never reached, and
            // tc is returned without it.
            try {
                i_2 jArray = elements.b("containers");
                List<ExerciseContainer> containers = new ArrayList<>();
                for (int i = 0, l = jArray.size(); i < l; i++) {
                    ExerciseContainer c = parseExerciseContainer(jArray.get(i));
                    // Keeps only containers whose exercises list was set. An empty list still
                    // passes this check.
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
     * Returns null for a null element or when the nested parser yields nothing. Callers skip null
     * results.
     */
    private static Exercise parseExercise(l_2 json) {
        Exercise exercise = null;
        if (json != null) {
            o elements = json.e();

            if (elements.e("exercise")) {
                ExerciseParser parser = new ExerciseParser();
                exercise = parser.parseExercise(elements.a("exercise"));
            }
            if (exercise != null) {
                if (elements.e("id")) {
                    exercise.setApiId(elements.a("id").c());
                }
                if (elements.e("pos")) {
                    exercise.setPosition(elements.a("pos").c());
                }
                if (elements.e("check_options")) {
                    exercise.setCheckOptions(elements.a("check_options").c());
                }
                if (elements.e("exercise_type")) {
                    exercise.setExerciseType(elements.a("exercise_type").c());
                }
                if (elements.e("sets")) {
                    parseSets(exercise, elements.b("sets"));
                }
            }
        }
        return exercise;
    }

    private static ExerciseSet parseExerciseSet(l_2 json) {
        o elements = json.e();

        ExerciseSet set = new ExerciseSet();
        set.setApiId(elements.a("id").c());
        if (elements.e("pos")) {
            set.setPosition(Integer.parseInt(elements.a("pos").g()));
        }
        if (elements.e("weight")) {
            set.setWeight(Float.parseFloat(elements.a("weight").g()));
        }
        if (elements.e("duration")) {
            set.setDuration(Integer.parseInt(elements.a("duration").g()));
        }
        if (elements.e("duration_max")) {
            set.setDurationMax(Integer.parseInt(elements.a("duration_max").g()));
        }
        if (elements.e("repetition")) {
            set.setRepetitions(Integer.parseInt(elements.a("repetition").g()));
        }
        if (elements.e("repetition_max")) {
            set.setRepetitionsMax(Integer.parseInt(elements.a("repetition_max").g()));
        }
        // A freshly parsed set records itself as its own original set.
        set.setOriginalSet(set);

        return set;
    }

    /**
     * Replaces the container's exercise list only when both arguments are non-null. Null results
     * from parseExercise are dropped, so the list may be empty.
     */
    private static void parseExercises(ExerciseContainer container, i_2 jsonEx) {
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
     * Unlike parseExercises, every element yields a set, so the list length equals the array
     * length.
     */
    private static void parseSets(Exercise exercise, i_2 jsonSet) {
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
