/*
 * Deletes every BodyAnalysisDataPoint whose quantity is null, zero or negative, collecting them
 * first and removing them in one delete call; an SQL error ends the step silently.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.core.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Remove analysis points without a positive quantity
 */
public class Migration14 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {
        try {
            final Dao<BodyAnalysisDataPoint, Integer> analysisPointDao = databaseHelper.getDao(BodyAnalysisDataPoint.class);
            final List<BodyAnalysisDataPoint> itemsToDelete = new ArrayList<BodyAnalysisDataPoint>();
            List<BodyAnalysisDataPoint> dataPoints = analysisPointDao.queryForAll();
            for (BodyAnalysisDataPoint point : dataPoints) {
                // The null check must come first, since comparing a null quantity with 0 would
                // unbox it. Example: quantities 0 and -1.5 are removed, 0.1 is kept.
                if (point.getQuantity() == null || point.getQuantity() <= 0) {
                    itemsToDelete.add(point);
                    continue;
                }
            }
            analysisPointDao.delete(itemsToDelete);
        } catch (SQLException ex) {
        }
    }

}
