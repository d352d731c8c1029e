/*
 * Performs no work for this schema version; migrate returns at once without touching the database.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.gardaria.android.core.db.DatabaseHelper;

public class Migration19 implements IMigration {


	@Override
	public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {
	}
}
