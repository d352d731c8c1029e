/*
 * Applies no changes: migrate is empty, so this version step leaves the database and the helper
 * untouched.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.gardaria.android.core.db.DatabaseHelper;

/**
 * Migration without any writes.
 */
public class Migration2 implements IMigration {

	@Override
	public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {
	}

}
