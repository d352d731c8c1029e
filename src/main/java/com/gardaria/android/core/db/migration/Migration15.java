/*
 * Fills the foreign keys that link each copied entity of the first training plan to its original,
 * level by level from training days down to training containers, exercise containers, exercises
 * and sets. At each level a copy is matched to an original by equal API id, and the copies of that
 * level are then saved in one DAO batch. Each level below days looks for its original among the
 * children of its parent's original, so it relies on the link set one level above. Any exception
 * stops the remaining levels and logs a fixed message without the exception.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Link copied plan entities to their originals with the new foreign key fields
 */
public class Migration15 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {
        try {
            Dao<TrainingPlan, ?> planDao = databaseHelper.getDao(TrainingPlan.class);
            List<TrainingPlan> plans = planDao.queryForAll();
            // Only the first plan is migrated; with no plans, nothing happens.
            if (plans.size() > 0) {
                ArrayList<TrainingDay> trainingDays = plans.get(0).getTrainingDays();
                // Both lists are final because the batch callable below reads copiedTrainingDays.
                final ArrayList<TrainingDay> copiedTrainingDays = new ArrayList<TrainingDay>();
                final ArrayList<TrainingDay> originalTrainingDays = new ArrayList<TrainingDay>();
                // The week value decides the role: -1 marks an original, and every other value,
                // including 0, marks a copy.
                for (TrainingDay day : trainingDays) {
                    // original days have no week
                    if (day.getWeek() != -1) {
                        copiedTrainingDays.add(day);
                        continue;
                    }
                    originalTrainingDays.add(day);
                }
                for (TrainingDay copy : copiedTrainingDays) {
                    for (TrainingDay original : originalTrainingDays) {
                        // There is no break here, so if several originals share an API id, the
                        // last one in the list wins; a copy with no match keeps its previous link.
                        if (copy.getApiId() == original.getApiId()) {
                            copy.setOriginalTrainingDay(original);
                        }
                    }
                }

                final Dao<TrainingDay, Integer> trainingDayDao = databaseHelper.getDao(TrainingDay.class);
                // Only copies are saved; original days are not changed by this step.
                trainingDayDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (TrainingDay day : copiedTrainingDays) {
                            trainingDayDao.createOrUpdate(day);
                        }
                        return null;
                    }
                });

                final ArrayList<TrainingContainer> allCopiedTrainingContainer = plans.get(0).getCopiedTrainingContainer();
                for (TrainingContainer copy : allCopiedTrainingContainer) {
                    // The original container is searched only among the containers of the original
                    // of the copy's own day, so containers with the same API id on different days
                    // cannot be mixed up.
                    for (TrainingContainer original : copy.getTrainingDay().getEagerOriginalTrainingDay().getTrainingContainer()) {
                        if (copy.getApiId() == original.getApiId()) {
                            copy.setOriginalTrainingContainer(original);
                        }
                    }
                }

                final Dao<TrainingContainer, Integer> trainingContainerDao = databaseHelper.getDao(TrainingContainer.class);
                trainingContainerDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (TrainingContainer day : allCopiedTrainingContainer) {
                            trainingContainerDao.createOrUpdate(day);
                        }
                        return null;
                    }
                });

                final ArrayList<ExerciseContainer> allCopiedContainer = plans.get(0).getAllCopiedExerciseContainer();
                for (ExerciseContainer copy : allCopiedContainer) {
                    // Same pattern one level down: the candidates are the exercise containers of
                    // the original of the copy's training container.
                    for (ExerciseContainer original : copy.getTrainingContainer().getEagerOriginalTrainingContainer().getExerciseContainer()) {
                        if (copy.getApiId() == original.getApiId()) {
                            copy.setOriginalExerciseContainer(original);
                        }
                    }
                }

                final Dao<ExerciseContainer, Integer> exerciseContainerDao = databaseHelper.getDao(ExerciseContainer.class);
                exerciseContainerDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (ExerciseContainer day : allCopiedContainer) {
                            exerciseContainerDao.createOrUpdate(day);
                        }
                        return null;
                    }
                });

                final ArrayList<Exercise> allExercises = plans.get(0).getAllCopiedExercises();
                for (Exercise copy : allExercises) {
                    // Exercises are matched within the original of their own exercise container.
                    for (Exercise original : copy.getExerciseContainer().getEagerOriginalExerciseContainer().getExercises()) {
                        if (copy.getApiId() == original.getApiId()) {
                            copy.setOriginalExercise(original);
                        }
                    }
                }

                final Dao<Exercise, Integer> exerciseDao = databaseHelper.getDao(Exercise.class);
                exerciseDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (Exercise day : allExercises) {
                            exerciseDao.createOrUpdate(day);
                        }
                        return null;
                    }
                });

                final ArrayList<ExerciseSet> allSets = plans.get(0).getAllSets();
                for (ExerciseSet copy : allSets) {
                    // Unlike the levels above, the first set with an equal API id is taken and the
                    // search stops.
                    for (ExerciseSet original : copy.getExercise().getEagerOriginalExercise().getSets()) {
                        if (original.getApiId() == copy.getApiId()) {
                            copy.setOriginalSet(original);
                            break;
                        }
                    }
                }

                final Dao<ExerciseSet, Integer> setDao = databaseHelper.getDao(ExerciseSet.class);
                setDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (ExerciseSet day : allSets) {
                            setDao.createOrUpdate(day);
                        }
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            // Only a fixed text is logged, and the exception itself is not passed on; levels whose
            // batch already finished stay saved.
            TrackingLogger.logUntagged("Problem in Migration for Foreign Fields instead of 'getOriginal...'");
        }
    }

}
