/*
 * Cleans and restructures the exercise, training container and training day tables in five ordered
 * steps. Exercise containers with no exercises are deleted by raw SQL, and original training day
 * ids are copied into their new column. Each table is then rebuilt through one shared
 * TableMigrator with an explicit column list. Every step catches Exception and OutOfMemoryError on
 * its own and only logs them, so a failed step does not stop the ones after it.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.db.TableMigrator;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;

public class Migration20 implements IMigration {

	/**
	 * Created at the start of migrate and reused by the three table steps, so it must be set
	 * before any of those methods runs.
	 */
	private TableMigrator migrationHelper;

	@Override
	public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {
		this.migrationHelper = new TableMigrator();

		// 1. Delete exercise containers that have no exercises
		this.migrateDeleteEmptyExerciseContainerRAW(databaseHelper);

		// 2. Copy the original training day ids
		this.migrateMissingOriginalTrainingDayInformation(databaseHelper);

		// 3-5. Migrate the exercise, training container and training day tables
		this.migrateExerciseTable(databaseHelper);
		this.migrateTrainingContainerTable(databaseHelper);
		// The training day table is rebuilt last, after step 2 has filled originalTrainingDay_id,
		// which is the column its list carries instead of originalTrainingDayId.
		this.migrateTrainingDayTable(databaseHelper);
	}

	/**
	 * Deletes exercise containers that no exercise refers to.
	 */
	private void migrateDeleteEmptyExerciseContainerRAW(DatabaseHelper databaseHelper) {
		try {
			Dao<ExerciseContainer, ?> exerciseContainerDao = databaseHelper.getDao(ExerciseContainer.class);

			// An empty exercise table makes the subquery empty, so every exercise container row is
			// deleted; containers referenced by at least one exercise stay.
			String rawStatement = "DELETE " +
					"FROM exercise_container " +
					"WHERE exercise_container.id " +
					"NOT IN (" +
					"SELECT DISTINCT(exercise.exerciseContainer_id) " +
					"FROM exercise" +
					")";
			exerciseContainerDao.executeRawNoArgs(rawStatement);

		} catch (Exception e) {
			// OutOfMemoryError is an Error, not an Exception, so the separate catch below is what
			// keeps it logged here instead of propagating out of migrate.
			TrackingLogger.logUntagged("Migration20: migrate emptyexercisesraw exception " + e.toString());
		} catch (OutOfMemoryError e) {
			TrackingLogger.logUntagged("Migration20: migrate emptyexercisesraw OOM " + e.toString());
		}
	}

	/**
	 * Migrate the exercise table with the listed columns.
	 */
	private void migrateExerciseTable(DatabaseHelper databaseHelper) {
		try {
			Dao<Exercise, ?> exerciseDao = databaseHelper.getDao(Exercise.class);

			this.migrationHelper.migrateTable(databaseHelper, exerciseDao, Exercise.class,
					"exercise", "id, identifierNumeric, affectedMuscles, checkOptions, description, detailImage_id, " +
							"exerciseContainer_id, exerciseId, videoLink, galleryImage1_id, galleryImage2_id, " +
							"galleryImage3_id, galleryImage4_id, galleryImage5_id, lastEditDate, pos, " +
							"previewImage_id, respiration, startDate, title, exerciseType, originalExercise_id, " +
							"isBodyWeightExercise, useAdditionalWeight, exerciseDisplayType, addedByUser, " +
							"isTemporary, trainingGroup, update_date, exerciseTypeIds, trainingFoci");

		} catch (Exception e) {
			TrackingLogger.logUntagged("Migration20: migrate exercisetable exception " + e.toString());
		} catch (OutOfMemoryError e) {
			TrackingLogger.logUntagged("Migration20: migrate exercisetable OOM " + e.toString());
		}
	}

	/**
	 * Copies originalTrainingDayId into originalTrainingDay_id for all training days with a week above -1.
	 */
	private void migrateMissingOriginalTrainingDayInformation(DatabaseHelper databaseHelper) {
		try {
			Dao<TrainingDay, ?> exerciseDao = databaseHelper.getDao(TrainingDay.class);

			// Rows with a week of -1 or lower keep their current originalTrainingDay_id; for week
			// 0 and above, the old column's value overwrites it.
			String rawStatement = "UPDATE `training_day` "
					+ "SET originalTrainingDay_id = originalTrainingDayId "
					+ "WHERE week > -1;";

			exerciseDao.executeRaw(rawStatement);

		} catch (Exception e) {
			TrackingLogger.logUntagged("Migration20: migrate trainingday exception " + e.toString());
		} catch (OutOfMemoryError e) {
			TrackingLogger.logUntagged("Migration20: migrate trainingday  OOM " + e.toString());
		}
	}

	/**
	 * Migrate the training container table with the listed columns.
	 */
	private void migrateTrainingContainerTable(DatabaseHelper databaseHelper) {
		try {
			Dao<TrainingContainer, ?> trainingContainerDao = databaseHelper.getDao(TrainingContainer.class);

			this.migrationHelper.migrateTable(databaseHelper, trainingContainerDao, TrainingContainer.class,
					"training_container", "id, identifierNumeric, pos, title, trainingDay_id, trainingType, " +
							"usedForAnalysis, originalTrainingContainer_id, isTemporary");

		} catch (Exception e) {
			TrackingLogger.logUntagged("Migration20: migrate trainingcontainertable exception " + e.toString());
		} catch (OutOfMemoryError e) {
			TrackingLogger.logUntagged("Migration20: migrate trainingcontainertable OOM " + e.toString());
		}
	}

	/**
	 * Migrate the training day table with the listed columns.
	 */
	private void migrateTrainingDayTable(DatabaseHelper databaseHelper) {
		try {
			Dao<TrainingDay, ?> trainingDayDao = databaseHelper.getDao(TrainingDay.class);

			this.migrationHelper.migrateTable(databaseHelper, trainingDayDao, TrainingDay.class,
					"training_day", "id, identifierNumeric, duration, trainingPlan_id, exercisecount, lastEditDate, " +
							"pos, startDate, title, endDate, week, originalTrainingDay_id, addedExercises, "
							+ "changedExercises, deletedExercises, isTemporary");

		} catch (Exception e) {
			TrackingLogger.logUntagged("Migration20: migrate trainingday exception " + e.toString());
		} catch (OutOfMemoryError e) {
			TrackingLogger.logUntagged("Migration20: migrate trainingday OOM " + e.toString());
		}
	}
}
