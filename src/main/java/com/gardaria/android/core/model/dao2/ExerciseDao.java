/*
 * Singleton data access for Exercise rows with two queries built by ORMLite's QueryBuilder: copies
 * pointing at a given original exercise, and exercises flagged as temporary. Both fetch the Dao
 * from DatabaseManager on each call. They differ on failure: the first returns an empty list and
 * the second null.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.Exercise;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExerciseDao extends BaseDao<Exercise> {

    private static ExerciseDao instance;

    private ExerciseDao() {
        super(Exercise.class);
    }

    public synchronized static ExerciseDao getInstance() {
        if (instance == null) {
            instance = new ExerciseDao();
        }
        return instance;
    }

    /**
     * Finds exercises whose originalExercise_id column equals the argument; e.g. 42 returns every
     * row with originalExercise_id 42. Any Exception is caught, and the empty list created at the
     * start is returned.
     */
    public ArrayList<Exercise> findByOriginalId(int exerciseId) {
        ArrayList<Exercise> copies = new ArrayList<>();
        try {
            Dao<Exercise, Integer> exerciseDao = DatabaseManager.getDefaultInstance().getDao(entityClass);
            QueryBuilder<Exercise, Integer> queryBuilder = exerciseDao.queryBuilder();
            Where<Exercise, Integer> where = queryBuilder.where();
            where.eq("originalExercise_id", exerciseId);
            copies = (ArrayList<Exercise>) exerciseDao.query(queryBuilder.prepare());
        }
        catch (Exception exception) {
            TrackingLogger.logMessage(Log.ERROR, ExerciseDao.class.getSimpleName(), "Error while searching original excercises in database.");
            TrackingLogger.reportException(exception);
        }
        return copies;
    }

    /**
     * Returns a copy of the rows with isTemporary true. exercises stays null if the query throws,
     * so callers must check for null.
     */
    public ArrayList<Exercise> loadTemporaryExercises() {
        ArrayList<Exercise> exercises = null;
        try {
            Dao<Exercise, Integer> exerciseDao = DatabaseManager.getDefaultInstance().getDao(entityClass);
            QueryBuilder<Exercise, Integer> queryBuilder = exerciseDao.queryBuilder();
            Where<Exercise, Integer> where = queryBuilder.where();
            where.eq("isTemporary", true);
            List<Exercise> list = exerciseDao.query(queryBuilder.prepare());
            exercises = new ArrayList<>(list);
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, ExerciseDao.class.getSimpleName(), "Error while loading temporary exercises from database.");
            TrackingLogger.reportException(exception);
        }
        return exercises;
    }
}
