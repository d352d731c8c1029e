/*
 * Rewrites stored image links with one raw UPDATE that swaps the staging host prefix for the
 * static host. A SQLException is logged with its text and the migration returns normally.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Image;

import java.sql.SQLException;

/**
 * Replaces the staging host at the start of stored image links with the static host.
 * no constraints changed
 */
public class Migration21 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {

        try {
            Dao<Image, ?> daoForClass = databaseHelper.getDao(Image.class);

            // replace() acts on every occurrence in the string, but the LIKE clause restricts the
            // update to links that begin with the staging prefix; other rows are untouched.
            String rawStatement = "UPDATE image "
                    + "SET imageLink = replace( "
                    + "imageLink, 'https://staging-static.example/', 'https://static.example/' "
                    + ")"
                    + " WHERE imageLink LIKE 'https://staging-static.example/%';";

            daoForClass.executeRaw(rawStatement);
        } catch (SQLException e) {
            TrackingLogger.logUntagged(Migration21.class.getSimpleName() + " migrate bad image urls that use stage api" + e.toString());
        }

    }
}
