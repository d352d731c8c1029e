/*
 * Singleton data access for TrainingDay rows with two WHERE queries. One finds days matching a
 * given identifierNumeric that also have trainingPlan_id 0 and week -1. The other finds days
 * flagged as temporary. Both build the query with QueryBuilder, copy the result into a new
 * ArrayList and return null when the query throws.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.TrainingDay;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TrainingDayDao extends BaseDao<TrainingDay> {

    private static TrainingDayDao instance;

    private TrainingDayDao() {
        super(TrainingDay.class);
    }

    public synchronized static TrainingDayDao getInstance() {
        if (instance == null) {
            instance = new TrainingDayDao();
        }
        return instance;
    }

    /**
     * All three conditions are joined with AND; e.g. with argument 5, a row with identifierNumeric
     * 5, trainingPlan_id 0 and week 2 is not returned, but one with week -1 is.
     */
    public ArrayList<TrainingDay> findOrphanedTrainingDays(Integer trainingPlanNumeric) {
        ArrayList<TrainingDay> trainingDays = null;

        try {
            Dao<TrainingDay, Integer> trainingDayDao = DatabaseManager.getDefaultInstance().getDao(entityClass);
            QueryBuilder<TrainingDay, Integer> queryBuilder = trainingDayDao.queryBuilder();
            Where<TrainingDay, Integer> where = queryBuilder.where();
            where.eq("identifierNumeric", trainingPlanNumeric);
            where.and().eq("trainingPlan_id", 0);
            where.and().eq("week", -1);
            List<TrainingDay> list = trainingDayDao.query(queryBuilder.prepare());
            trainingDays = new ArrayList<>(list);
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, TrainingDayDao.class.getSimpleName(), "Error while searching trainingdays with missing references from database.");
            TrackingLogger.reportException(exception);
        }

        // Null after a SQLException, an empty list when nothing matches; callers need to handle
        // both.
        return trainingDays;
    }

    /**
     * Same pattern as findOrphanedTrainingDays, with the single condition isTemporary = true.
     */
    public ArrayList<TrainingDay> loadTemporaryDays() {
        ArrayList<TrainingDay> trainingDays = null;
        try {
            Dao<TrainingDay, Integer> trainingDayDao = DatabaseManager.getDefaultInstance().getDao(entityClass);
            QueryBuilder<TrainingDay, Integer> queryBuilder = trainingDayDao.queryBuilder();
            Where<TrainingDay, Integer> where = queryBuilder.where();
            where.eq("isTemporary", true);
            List<TrainingDay> list = trainingDayDao.query(queryBuilder.prepare());
            trainingDays = new ArrayList<>(list);
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, TrainingDayDao.class.getSimpleName(), "Error while loading temporary trainingdays from database.");
            TrackingLogger.reportException(exception);
        }
        // Null when the query threw, otherwise a new list that may be empty.
        return trainingDays;
    }
}
