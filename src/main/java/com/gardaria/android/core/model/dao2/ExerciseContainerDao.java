/*
 * Singleton data access for ExerciseContainer rows, adding one query to the BaseDao operations:
 * loading the containers flagged as temporary.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.ExerciseContainer;

import java.sql.SQLException;
import java.util.ArrayList;

public class ExerciseContainerDao extends BaseDao<ExerciseContainer> {

    private static ExerciseContainerDao instance;

    private ExerciseContainerDao() {
        super(ExerciseContainer.class);
    }

    /**
     * Lazy, synchronized creation of the single instance.
     */
    public synchronized static ExerciseContainerDao getInstance() {
        if (instance == null) {
            instance = new ExerciseContainerDao();
        }
        return instance;
    }

    /**
     * Returns the rows whose isTemporary column is true as a new list. On SQLException the empty
     * starting list comes back, and the error, including the exception text, is logged and
     * reported.
     */
    public ArrayList<ExerciseContainer> loadTemporaryContainers() {
        ArrayList<ExerciseContainer> exerciseContainers = new ArrayList<>();
        try {
            Dao<ExerciseContainer, Integer> exerciseContainerDao = DatabaseManager.getDefaultInstance().getDao(entityClass);
            // queryForEq matches the column name exactly, so the string must equal the column name
            // ORMLite uses for the field.
            exerciseContainers = new ArrayList<>(exerciseContainerDao.queryForEq("isTemporary", true));
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, ExerciseContainerDao.class.getSimpleName(), "Error while queriing for temporary excercise containers in database. " + exception.toString());
            TrackingLogger.reportException(exception);
        }
        return exerciseContainers;
    }
}
