/*
 * Clears training day rows whose original day reference points at the row itself, using one raw
 * SQL update through the TrainingDay DAO; errors are logged.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.TrainingDay;

/*
 * Removes faulty self references of training days to their original day:
 * id = originalTrainingDay_id
 * These references are replaced with null.
 */
public class Migration17 implements IMigration {

	@Override
	public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {
		migrateOriginalTrainingDayReferences(databaseHelper);
	}

	private void migrateOriginalTrainingDayReferences(DatabaseHelper databaseHelper) {
		try {
			Dao<TrainingDay, Integer> tdDao  = databaseHelper.getDao(TrainingDay.class);
			
			TrainingDay trainingDay = null;
			String statement = "update training_day set originalTrainingDay_id = #value# where (id = originalTrainingDay_id)";
			// String.valueOf on the null trainingDay yields the text null, so the executed
			// statement sets originalTrainingDay_id = null on every self-referencing row.
			statement = statement.replace("#value#", String.valueOf(trainingDay));
			tdDao.executeRawNoArgs(statement);
		} catch (Exception e) {
			TrackingLogger.logException(e);
		}
	}
	
}
