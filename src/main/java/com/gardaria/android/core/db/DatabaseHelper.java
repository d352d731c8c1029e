package com.gardaria.android.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.migration.IMigration;
import com.gardaria.android.core.db.migration.StoredDataMigration;
import com.gardaria.android.core.db.migration.StructureMigration;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "Loox.db";

    private static final int DATABASE_VERSION = 32;

    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // A fresh database runs the full upgrade path from version 0. New installs and upgrades
        // therefore share one code path.
        onUpgrade(db, connectionSource, 0, DATABASE_VERSION);
    }

    /** {@inheritDoc} */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // skip migrations when running under the test runner
        try {
            // If this class is on the classpath, all migrations are skipped, including the
            // structure and stored-data steps.
            Class.forName("com.gardaria.android.LooxTestRunner");
            return;
        } catch (Exception e) {
        }

        IMigration migration = null;
        // Update schema (tables)
        migration = new StructureMigration();
        // The schema is updated first, so the numbered data migrations below run against the
        // current tables.
        migration.migrate(db, this);


        // Data migrations for every version step
        for (int migrationNumber = oldVersion; migrationNumber < newVersion; ) {
            // migration number is the (version to migrate to)

            migrationNumber++;
            // The counter is raised before use, so each step runs the class for its target
            // version. For example, 30 to 32 runs Migration31 and then Migration32.
            TrackingLogger.logMessage(Log.INFO, DatabaseHelper.class.getSimpleName(),
                    ">> executing migration: Migration" + migrationNumber);

            // Migrations are looked up by name. A version with no MigrationN class is logged as
            // failed and skipped.
            String migrationClassName = "com.gardaria.android.core.db.migration.Migration" + migrationNumber;
            try {
                Class<? extends IMigration> migrationClass = (Class<? extends IMigration>)
                        Class.forName(migrationClassName);
                migration = migrationClass.newInstance();

                // execute migration
                migration.migrate(db, this);
            } catch (ClassNotFoundException e) {
                TrackingLogger.logMessage(Log.ERROR,
                        DatabaseHelper.class.getSimpleName(),
                        ">> failed migration: Migration" + migrationNumber + ":: " + e.toString());
            } catch (Exception e) {
                // A failed step is logged and aborts the upgrade, so the database version is not
                // raised and the step runs again on the next open.
                TrackingLogger.logMessage(Log.ERROR,
                        DatabaseHelper.class.getSimpleName(),
                        ">> failed migration: Migration" + migrationNumber + ":: " + e.toString());
                throw new RuntimeException(e);
            }
        }

        // finally migrate the data stored directly
        migration = new StoredDataMigration();
        // Runs last, after every numbered step has been tried.
        migration.migrate(db, this);
    }

}
