/*
 * Makes no change to the database or its data.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.gardaria.android.core.db.DatabaseHelper;

/**
 * Empty migration.
 */

public class Migration11 implements IMigration {

	@Override
	public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {
	}

}
