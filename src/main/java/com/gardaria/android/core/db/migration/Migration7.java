/*
 * Deletes each training day that has no training containers, and logs any SQL error.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.TrainingDay;

import java.sql.SQLException;
import java.util.List;

public class Migration7 implements IMigration{

	@Override
	public void migrate(SQLiteDatabase sqlitedb, DatabaseHelper databaseHelper) {
		// delete every empty training day ...
		try {
			// All days are loaded into a list first, so deleting rows inside the loop does not
			// disturb the iteration. A DAO is fetched again for each delete.
			List<TrainingDay> tdList = databaseHelper.getDao(TrainingDay.class).queryForAll();
			for( TrainingDay td : tdList ) {
				if( td.getTrainingContainer().size() == 0 ) {
					databaseHelper.getDao(TrainingDay.class).delete(td);
				}
			}
		} catch (SQLException e) {
			TrackingLogger.logException(e);
		}
	}

}
