/*
 * Adds one table, which ORMLite's TableUtils derives from the Subscription class mapping using the
 * helper's connection source.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.TableUtils;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.payment.model.Subscription;

/**
 * Creates the table for the {@link Subscription} model class.
 */
public class Migration31 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {

        // create subscription table
        try {
            TableUtils.createTable(databaseHelper.getConnectionSource(), Subscription.class);

        } catch (Exception e) {
            // Any Exception, not only SQLException, is caught here and logged as a string, so a
            // failed create does not abort the upgrade.
            TrackingLogger.logUntagged("Migration31 error #01 " + e.toString());
        }

    }
}
