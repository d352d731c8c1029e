/*
 * Makes no change to the schema or data; migrate returns immediately without using either
 * argument.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.gardaria.android.core.db.DatabaseHelper;

public class Migration13 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {
        // nothing to do
    }

}
