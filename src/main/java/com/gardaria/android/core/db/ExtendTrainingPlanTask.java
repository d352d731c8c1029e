/*
 * Extends a training plan over its recommended duration. For each week it copies every original
 * day, then stores the copied days and their whole trees of training containers, exercise
 * containers, exercises and sets, all in one ORMLite transaction. The plan then gets the original
 * and copied days and is updated as the last database step. Afterwards a Handler receives a
 * success message carrying the plan, or an error message.
 */
package com.gardaria.android.core.db;

import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.misc.TransactionManager;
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

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ExtendTrainingPlanTask extends DatabaseTask<Void, Void, Boolean> implements Serializable {

    private Handler handler;
    private Boolean result;
    private TrainingPlan plan;

    public ExtendTrainingPlanTask(Handler handler, TrainingPlan plan) {
        this.handler = handler;
        this.plan = plan;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Starts as true; only a SQLException from the transaction sets it to false.
        result = true;

        try {
            // Runs every insert and the plan update in one transaction on the shared connection
            // source, so they commit together.
            TransactionManager.callInTransaction(DatabaseManager.getDefaultInstance().getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() {
                    ArrayList<TrainingContainer> trainingContainers = new ArrayList<>();
                    ArrayList<ExerciseContainer> exerciseContainers = new ArrayList<>();
                    ArrayList<Exercise> exercises = new ArrayList<>();
                    ArrayList<ExerciseSet> exerciseSets = new ArrayList<>();

                    ArrayList<TrainingDay> baseTrainingDays = plan.getOriginalTrainingDays();
                    ArrayList<TrainingDay> copiedTrainingDays = new ArrayList<>();

                    TrainingDayManager trainingDayManager = new TrainingDayManager();

                    // Weeks are numbered 1 through the recommended duration inclusive. For
                    // example, a duration of 4 with 3 original days gives 12 copied days, each
                    // made with its week number.
                    for (int i = 1; i <= plan.getRecommendedDuration(); i++) {
                        for (TrainingDay day : baseTrainingDays) {
                            TrainingDay newTrainingDay = trainingDayManager.createWeekCopy(day, i);
                            copiedTrainingDays.add(newTrainingDay);
                        }
                    }

                    // The copied days are inserted first, so they exist before the containers that
                    // point to them are inserted.
                    trainingDayManager.createAll(copiedTrainingDays);

                    TrainingContainerRepository trainingContainerRepository = new TrainingContainerRepository();
                    ExerciseContainerBusiness exerciseContainerBusiness = new ExerciseContainerBusiness();
                    // Walks each copied day's tree in position order. Each child gets a
                    // back-reference to its parent, and the tree is flattened into four lists, one
                    // per level.
                    for (TrainingDay day : copiedTrainingDays) {
                        ArrayList<TrainingContainer> trainingContainer = day.getTrainingContainer();
                        trainingContainerRepository.sortByPosition(trainingContainer);
                        for (TrainingContainer container : trainingContainer) {
                            container.setTrainingDay(day);
                            trainingContainers.add(container);

                            ArrayList<ExerciseContainer> _exerciseContainers = container.getExerciseContainer();
                            exerciseContainerBusiness.sortContainers(_exerciseContainers);
                            for (ExerciseContainer exerciseContainer : _exerciseContainers) {
                                exerciseContainer.setTrainingContainer(container);
                                exerciseContainers.add(exerciseContainer);
                                for (Exercise exercise : exerciseContainer.getExercises()) {
                                    exercise.setExerciseContainer(exerciseContainer);
                                    exercises.add(exercise);

                                    for (ExerciseSet set : exercise.getSets()) {
                                        set.setExercise(exercise);
                                        exerciseSets.add(set);
                                    }
                                }
                            }
                        }
                    }

                    // Inserts level by level, parents before children: training containers,
                    // exercise containers, exercises, then sets.
                    trainingContainerRepository.createAll(trainingContainers);
                    exerciseContainerBusiness.createAll(exerciseContainers);

                    new ExerciseManager().createAll(exercises);
                    new ExerciseSetBusiness().createAll(exerciseSets);

                    // Original days come first, followed by the copies in week order.
                    ArrayList<TrainingDay> trainingDays = new ArrayList<>();
                    trainingDays.addAll(baseTrainingDays);
                    trainingDays.addAll(copiedTrainingDays);

                    // the plan gets the original and the copied days
                    plan.setTrainingDays(trainingDays);

                    // update the plan last
                    new TrainingPlanRepository().update(plan);

                    return null;
                }
            });

        } catch (SQLException e) {
            result = false;
        }

        return result;
    }

    /**
     * On success the message carries the plan in obj; an error message carries no object.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        Message msg = Message.obtain();
        if (result) {
            msg.what = MSG_SUCCESS;
            msg.obj = plan;
        } else {
            msg.what = MSG_ERROR;
        }

        // delivered with a delay of 250 ms
        this.handler.sendMessageDelayed(msg, 250);
    }
}
