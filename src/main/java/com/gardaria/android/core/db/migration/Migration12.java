/*
 * Copies every stored AnalysisBodyWeightPoint into a new BodyAnalysisDataPoint of type BODYWEIGHT,
 * writes the new points in one DAO batch and then deletes the old rows. The date comes from the
 * old edit date and the quantity from the old weight. Any exception ends the step without a log
 * entry.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android._deprecated.model.AnalysisBodyWeightPoint;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.core.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Transfer AnalysisBodyWeightPoint points to new BodyAnalysisDataPoint for common body data points
 */
public class Migration12 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {
        try {
            final Dao<AnalysisBodyWeightPoint, Integer> oldPointsDao = databaseHelper.getDao(AnalysisBodyWeightPoint.class);
            ArrayList<AnalysisBodyWeightPoint> recentPoints = (ArrayList<AnalysisBodyWeightPoint>) oldPointsDao.queryForAll();

            // With no old points, nothing is written or deleted.
            if (recentPoints != null && recentPoints.size() > 0) {
                final ArrayList<BodyAnalysisDataPoint> newPoints = new ArrayList<BodyAnalysisDataPoint>();
                for (AnalysisBodyWeightPoint old : recentPoints) {
                    BodyAnalysisDataPoint newDataPoint = new BodyAnalysisDataPoint(AnalysisType.BODYWEIGHT);
                    newDataPoint.setDate(old.getEditDate());
                    newDataPoint.setQuantity(old.getWeight());
                    newPoints.add(newDataPoint);
                }
                final Dao<BodyAnalysisDataPoint, Integer> newPointDao = databaseHelper.getDao(BodyAnalysisDataPoint.class);
                // The old rows are deleted only after this batch returns. If the batch throws,
                // control jumps to the catch and the old points are not lost.
                newPointDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws SQLException {
                        for (BodyAnalysisDataPoint p : newPoints) {
                            newPointDao.createOrUpdate(p);
                        }
                        return null;
                    }
                });
                // delete recent entries
                oldPointsDao.delete(recentPoints);
            }
        } catch (Exception e) {
        }
    }

}
