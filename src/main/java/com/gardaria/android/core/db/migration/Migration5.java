/*
 * Creates the ApiDialogMessage table and adds an integer checkOptions column, defaulting to 0, to
 * the exercise table. Each step has its own try block, so a failed table creation still lets the
 * column be added.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.TableUtils;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.ApiDialogMessage;
import com.gardaria.android.core.model.Exercise;

import java.sql.SQLException;

public class Migration5 implements IMigration{

	@Override
	public void migrate(SQLiteDatabase sqlitedb, DatabaseHelper databaseHelper) {
		try {
			TableUtils.createTable(databaseHelper.getConnectionSource(), ApiDialogMessage.class);
		} catch (SQLException e) {
			TrackingLogger.logException(e);
		}
		try {
			// An SQL error here is only logged as text and not rethrown, so it does not end the
			// migration.
			databaseHelper.getDao(Exercise.class).executeRaw("ALTER TABLE `exercise` ADD COLUMN checkOptions INTEGER DEFAULT 0;");
		} catch (SQLException e) {
			TrackingLogger.logUntagged("Migration 5 error " + e.toString());
		}
	}

}
