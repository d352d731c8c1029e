/*
 * Clamps oversized values in exercise_set with five raw UPDATE statements, one per column, each
 * setting any value above its cap to the cap itself. Values at or below the cap are left alone, so
 * a repetitions value of 120 becomes 99 while 99 stays as it is.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.ExerciseSet;

import java.sql.SQLException;

/**
 * Caps existing values in exercise_set at the maximum input values.
 * no constraints changed
 */
public class Migration22 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {
        try {
            // All five statements share one try, so a SQLException in any of them skips the
            // remaining ones and is only logged.
            Dao<ExerciseSet, ?> daoForClass = databaseHelper.getDao(ExerciseSet.class);
            // repetitions
            daoForClass.executeRaw("UPDATE exercise_set SET repetitions = 99 WHERE repetitions > 99");
            daoForClass.executeRaw("UPDATE exercise_set SET repetitionsMax = 99 WHERE repetitionsMax > 99");
            // weight
            daoForClass.executeRaw("UPDATE exercise_set SET weight = 999.875 WHERE weight > 999.875");
            // duration
            daoForClass.executeRaw("UPDATE exercise_set SET duration = 35999 WHERE duration > 35999");
            daoForClass.executeRaw("UPDATE exercise_set SET durationMax = 35999 WHERE durationMax > 35999");
        } catch (SQLException e) {
            TrackingLogger.logUntagged(Migration22.class.getSimpleName() + " migrate old input values to have maximum for new documentation" + e.toString());
        }
    }
}
