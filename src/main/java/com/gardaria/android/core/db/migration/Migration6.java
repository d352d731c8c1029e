/*
 * On devices below API level 14 only, sets checkOptions to 0 in every exercise row. On newer
 * devices this migration changes nothing.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Exercise;

import java.sql.SQLException;

public class Migration6 implements IMigration{

	@Override
	public void migrate(SQLiteDatabase sqlitedb, DatabaseHelper databaseHelper) {
		if( Build.VERSION.SDK_INT < 14 ) {
			try {
				UpdateBuilder<Exercise, ?> ub = databaseHelper.getDao(Exercise.class).updateBuilder();
				// The update has no where clause, so it covers all rows of the exercise table.
				ub.updateColumnValue("checkOptions", 0);
				ub.update();
			} catch (SQLException e) {
				TrackingLogger.logException(e);
			}
		}
	}

}
