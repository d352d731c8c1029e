/*
 * Performs no migration work: migrate is empty, leaving every table and row exactly as found.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.gardaria.android.core.db.DatabaseHelper;

public class Migration27 implements IMigration {

	@Override
	public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {
	}
}
