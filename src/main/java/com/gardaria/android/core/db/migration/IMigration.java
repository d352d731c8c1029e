/*
 * Contract for one database upgrade step, given the raw SQLite database and the helper.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.gardaria.android.core.db.DatabaseHelper;

public interface IMigration {

	public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper);

}
