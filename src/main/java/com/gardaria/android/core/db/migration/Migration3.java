/*
 * Creates the table for TrackingSetting through ORMLite's TableUtils, using the helper's
 * connection source. A SQLException, for example when creation fails, is passed to the exception
 * logger rather than rethrown.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.TableUtils;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.TrackingSetting;

import java.sql.SQLException;

public class Migration3 implements IMigration {

	@Override
	public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {

		try {
			// create tracking setting table
			TableUtils.createTable(databaseHelper.getConnectionSource(),
					TrackingSetting.class);

		} catch (SQLException e) {
			TrackingLogger.logException(e);
		}

	}

}
