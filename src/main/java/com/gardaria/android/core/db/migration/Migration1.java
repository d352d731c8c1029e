/*
 * Creates the initial ORMLite tables for the training plan model and for the expert, image and
 * user setting entities in a single step, sending any SQL failure to the tracking logger.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.table.TableUtils;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.UserSetting;

import java.sql.SQLException;

/**
 * This class creates all database tables needed at the start.
 */
public class Migration1 implements IMigration {

	@Override
	public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {

		// All nine createTable calls share one try block, so the first table that fails skips
		// every table after it in this list; the error is only logged and migrate returns
		// normally.
		try {
			// Each call derives the table layout from the annotated model class through the
			// helper's connection source.
			TableUtils.createTable(databaseHelper.getConnectionSource(), TrainingPlan.class);
			TableUtils.createTable(databaseHelper.getConnectionSource(), TrainingDay.class);
			TableUtils.createTable(databaseHelper.getConnectionSource(), TrainingContainer.class);
			TableUtils.createTable(databaseHelper.getConnectionSource(), ExerciseContainer.class);
			TableUtils.createTable(databaseHelper.getConnectionSource(), Exercise.class);
			TableUtils.createTable(databaseHelper.getConnectionSource(), ExerciseSet.class);
			TableUtils.createTable(databaseHelper.getConnectionSource(), Expert.class);
			TableUtils.createTable(databaseHelper.getConnectionSource(), Image.class);
			TableUtils.createTable(databaseHelper.getConnectionSource(), UserSetting.class);
		} catch (SQLException e) {
			TrackingLogger.logException(e);
		}
	}
}
