/*
 * Singleton data access for ExerciseSet rows, adding a query for sets flagged as temporary on top
 * of the BaseDao operations.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.ExerciseSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExerciseSetDao extends BaseDao<ExerciseSet> {

    private static ExerciseSetDao instance;

    private ExerciseSetDao() {
        super(ExerciseSet.class);
    }

    public synchronized static ExerciseSetDao getInstance() {
        if (instance == null) {
            instance = new ExerciseSetDao();
        }

        return instance;
    }

    /**
     * Builds a WHERE isTemporary = true query and copies the result into a new ArrayList, so the
     * returned list can be changed without touching the Dao's result.
     */
    public ArrayList<ExerciseSet> loadTemporarySets() {
        ArrayList<ExerciseSet> exerciseSets = null;
        try {
            Dao<ExerciseSet, Integer> exerciseSetDao = DatabaseManager.getDefaultInstance().getDao(entityClass);
            QueryBuilder<ExerciseSet, Integer> queryBuilder = exerciseSetDao.queryBuilder();
            Where<ExerciseSet, Integer> where = queryBuilder.where();
            where.eq("isTemporary", true);
            List<ExerciseSet> list = exerciseSetDao.query(queryBuilder.prepare());
            exerciseSets = new ArrayList<>(list);
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, ExerciseSetDao.class.getSimpleName(), "Error while loading temporary exerciseSets from database.");
            TrackingLogger.reportException(exception);
        }
        // Null when the query threw a SQLException, an empty list when no set is temporary.
        return exerciseSets;
    }
}
