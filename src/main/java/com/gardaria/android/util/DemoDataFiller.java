/*
 * Fills an existing training plan with random dates and random set values, then saves it, as demo
 * data for debug builds. One random time is drawn for the plan and one for each training day. Each
 * day's time is stamped onto the day, its exercises and their sets wherever the eager original is
 * non-null. Every set gets a random duration, repetition count and weight. Saving runs bottom-up:
 * sets are saved per exercise, exercises per container, all days once at the end, and then
 * clearAll(true) is called on a new plan repository.
 */
package com.gardaria.android.util;

import android.annotation.SuppressLint;

import com.gardaria.android.BuildConfig;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;

import java.sql.Timestamp;

public class DemoDataFiller {

    /**
     * Defaults to the build's debug flag. Because it is public and mutable, it can be changed at
     * runtime, and populateRandomData returns at once while it is false.
     */
    public static boolean enabled = BuildConfig.DEBUG;

    @SuppressLint("DoNotUse")
    public static void populateRandomData(TrainingPlan trainingplan) {
        // A null plan also makes the call a no-op, so callers need no null check of their own.
        if (!enabled || trainingplan == null) {
            // do not execute the test-code in production mode!!
            return;
        }

        // Each repository or manager is created anew for this call and is not shared with any
        // other code here.
        TrainingPlanRepository planRepository = new TrainingPlanRepository();
        TrainingDayManager trainingdayManager = new TrainingDayManager();
        TrainingContainerRepository trainingcontainerManager = new TrainingContainerRepository();
        ExerciseContainerBusiness exercisecontainerManager = new ExerciseContainerBusiness();
        ExerciseManager exerciseManager = new ExerciseManager();
        ExerciseSetBusiness exercisesetManager = new ExerciseSetBusiness();
        Timestamp start = Timestamp.valueOf("2014-01-01 00:00:00");
        Timestamp end = Timestamp.valueOf("2015-01-01 00:00:00");

        long startTimestamp = start.getTime();
        long endTimestamp = end.getTime();

        // The +1 includes the end instant. Math.random() is in [0,1), so the cast product is at
        // most diffTimestamp - 1, and adding startTimestamp gives at most endTimestamp.
        long diffTimestamp = endTimestamp - startTimestamp + 1;

        long trainingPlanTimestamp = (long) (Math.random() * diffTimestamp) + startTimestamp;
        Timestamp trainingPlanTimestampObject = new Timestamp(trainingPlanTimestamp);

        // getTime() returns trainingPlanTimestamp unchanged, so the plan stores that
        // epoch-millisecond value.
        trainingplan.setStartedDate(trainingPlanTimestampObject.getTime());

        for (TrainingDay trainingday : trainingplan.getTrainingDays()) {

            // Drawn once per day, so every exercise and set within the same day shares this
            // instant, while different days are independent.
            long startTimestampDay = (long) (Math.random() * diffTimestamp) + startTimestamp;
            Timestamp timestampObjectDay = new Timestamp(startTimestampDay);

            // Only days with an eager original get their dates rewritten. The nested sets of other
            // days are still randomized and saved below.
            if (trainingday.getEagerOriginalTrainingDay() != null) {

                trainingday.setLastEditDate(timestampObjectDay.getTime());
                trainingday.setStartDate(timestampObjectDay.getTime());
                trainingday.setEndDate(timestampObjectDay.getTime());
            }

                for (TrainingContainer trainingcontainer : trainingday.getTrainingContainer()) {

                    for (ExerciseContainer exercisecontainer : trainingcontainer.getExerciseContainer()) {

                        for (Exercise exercise : exercisecontainer.getExercises()) {

                            if (exercise.getEagerOriginalExercise() != null) {

                                exercise.setStartDate(timestampObjectDay.getTime());
                                exercise.setLastEditDate(timestampObjectDay.getTime());

                            }

                            for (ExerciseSet exercisesets : exercise.getSets()) {

                                // A random value in [0,1) is scaled by 100 and rounded, giving an
                                // integer from 0 to 100. For example, 0.456 becomes 46. Weight
                                // stays an unrounded float in [0,100).
                                exercisesets.setDuration(Math.round(((float) Math.random()) * 100));
                                exercisesets.setRepetitions(Math.round(((float) Math.random()) * 100));
                                exercisesets.setWeight(((float) Math.random()) * 100);

                                if (exercisesets.getEagerOriginalSet() != null) {

                                    // Status is set to started only for sets that have an eager
                                    // original, together with the date stamping.
                                    exercisesets.setStatus(ExerciseSet.STATUS_STARTED);
                                    exercisesets.setStartDate(timestampObjectDay.getTime());
                                    exercisesets.setLastEditDate(timestampObjectDay.getTime());
                                }
                            }

                            // Saved once per exercise, after all of its sets have been changed.
                            exercisesetManager.saveAll(exercise.getSets());
                        }

                        // Exercises are saved per container, after their sets have already been
                        // saved.
                        exerciseManager.saveAll(exercisecontainer.getExercises());
                    }
                }


        }

        // Days are saved in one batch after the whole tree has been walked.
        trainingdayManager.saveAll(trainingplan.getTrainingDays());

        // Runs last, after every save above has been issued.
        planRepository = new TrainingPlanRepository();
        planRepository.clearAll(true);

    }

}
