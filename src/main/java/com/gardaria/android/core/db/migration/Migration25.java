/*
 * Leaves the database unchanged: migrate has an empty body and performs no reads or writes.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.gardaria.android.core.db.DatabaseHelper;

public class Migration25 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {}
}
