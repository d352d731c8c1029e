/*
 * Singleton data access for StoredExercise rows, looked up by the exerciseId column rather than
 * the primary key. findAlternatives resolves a comma-separated list of exercise ids into rows
 * inside one ORMLite batch. findByExerciseId resolves a single id, and findByTrainingGroup filters
 * by training group. Any exception is caught, logged and reported, and each method returns what it
 * had gathered: an empty or partial list, or null.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.filter.TrainingGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StoredExerciseDao extends BaseDao<StoredExercise> {

    private static StoredExerciseDao instance;

    private StoredExerciseDao() {
        super(StoredExercise.class);
    }

    public synchronized static StoredExerciseDao getInstance() {
        if (instance == null) {
            instance = new StoredExerciseDao();
        }
        return instance;
    }

    /**
     * currentExercise and its id string must be non-null, because split runs before the try block
     * and a failure there is not caught.
     */
    public List<StoredExercise> findAlternatives(final StoredExercise currentExercise) {
        final List<StoredExercise> alternatives = new ArrayList<>();
        // E.g. "12,,15" gives "12", "" and "15"; the empty part is skipped below, and rows for 12
        // and 15 are added in that order.
        final String[] ids = currentExercise.getAlternativeExerciseIds().split(",");

        try {
            final Dao<StoredExercise, Integer> dao = DatabaseManager.getDefaultInstance().getDao(entityClass);

            // All lookups run inside one callBatchTasks call. alternatives, ids and dao are final
            // so the anonymous Callable can use them.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (String currentNumeric : ids) {
                        if (!currentNumeric.isEmpty()) {
                            // Integer.valueOf throws NumberFormatException for a part such as "
                            // 15". The outer catch takes it, and the list keeps only the matches
                            // found before that part.
                            List<StoredExercise> queryResults = dao.queryForEq("exerciseId", Integer.valueOf(currentNumeric));
                            // Only the first row per id is added, so an exerciseId present in
                            // several rows contributes one alternative.
                            if (queryResults.size() > 0) {
                                alternatives.add(queryResults.get(0));
                            }
                        }
                    }
                    return null;
                }
            });
        } catch (Exception exception) {
            TrackingLogger.logMessage(Log.ERROR, StoredExerciseDao.class.getSimpleName(), "Error while retrieving alternative exercises from database.");
            TrackingLogger.reportException(exception);
        }
        return alternatives;
    }

    /**
     * Returns the first row whose exerciseId equals the argument, or null when none matches or the
     * query fails.
     */
    public StoredExercise findByExerciseId(int exerciseId) {
        StoredExercise alternative = null;
        try {
            Dao<StoredExercise, Integer> dao = DatabaseManager.getDefaultInstance().getDao(entityClass);

            List<StoredExercise> queryResults = dao.queryForEq("exerciseId", exerciseId);
            if (queryResults.size() > 0) {
                alternative = queryResults.get(0);
            }
        }
        catch (Exception exception) {
            TrackingLogger.logMessage(Log.ERROR, StoredExerciseDao.class.getSimpleName(), "Error while retrieving alternative exercise from database in 'getExerciseById()'.");
            TrackingLogger.reportException(exception);
        }

        return alternative;
    }

    /**
     * The list holds the rows from the second queryForEq call, which is made only when the first
     * returned at least one row. It is empty when none match or on failure.
     */
    public ArrayList<StoredExercise> findByTrainingGroup(TrainingGroup selectedGroup) {
        ArrayList<StoredExercise> storedExercises = new ArrayList<>();
        try {
            Dao<StoredExercise, Integer> storedExerciseDao = DatabaseManager.getDefaultInstance().getDao(StoredExercise.class);
            List<StoredExercise> queryResults = storedExerciseDao.queryForEq("trainingGroup", selectedGroup);
            if (queryResults != null && queryResults.size() > 0) {
                storedExercises.addAll(storedExerciseDao.queryForEq("trainingGroup", selectedGroup));
            }
        }
        catch (Exception exception) {
            TrackingLogger.logMessage(Log.ERROR, StoredExerciseDao.class.getSimpleName(), "Error while retrieving stored exercises by group.");
            TrackingLogger.reportException(exception);
        }
        return storedExercises;
    }
}
