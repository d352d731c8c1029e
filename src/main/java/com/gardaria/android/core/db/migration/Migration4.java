/*
 * Adds the videoLink column to the exercise table with a raw ALTER TABLE, so existing rows start
 * with NULL in it.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Exercise;

import java.sql.SQLException;

public class Migration4 implements IMigration {

	@Override
	public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {
		try {
			Dao<Exercise, ?> daoForClass = databaseHelper.getDao(Exercise.class);

			String rawStatement = "ALTER TABLE `exercise` "
					+ "ADD COLUMN videoLink VARCHAR DEFAULT NULL;";

			daoForClass.executeRaw(rawStatement);

		} catch (SQLException e) {
			// A SQLException, for example when the column is already present, is logged with its
			// text and the migration then returns normally.
			TrackingLogger.logUntagged("Migration 4 error " + e.toString());
		}

	}
}
