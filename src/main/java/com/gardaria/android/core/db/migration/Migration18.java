/*
 * Upgrades the exercise container table, then reworks the first plan whose categoryType is 1. For
 * that plan it derives the permanent-change flag and the customization level from per-day exercise
 * counters, then renumbers the positions of its exercise containers. migrate runs the three steps
 * in a fixed order. The table step swallows SQLException, the plan step logs any Exception, and
 * the position step ignores any Exception without logging.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.db.TableMigrator;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.filter.ChangeLevel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class Migration18 implements IMigration {

	@Override
	public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {

		// 1. Migrate ExerciseContainer
		this.migrateExerciseContainerTable(databaseHelper);

		// 2. Migrate customizationType in TrainingPlan
		this.migrateUserModifiedPlanPlanInformation(databaseHelper);

		// 3. Migrate ExerciseContainer positions
		this.migrateExerciseContainerPositions(databaseHelper);
	}

	/**
	 * Sets the plan as changed permanently if its recommended week days contain any added, changed or deleted
	 * exercises.
	 */
	private void migrateChangedPermanently(TrainingPlan trainingPlan) {
		// Only the recommended week days returned by the manager are counted here, unlike
		// migratePlanCustomizationStatus, which sums over every training day of the plan.
		TrainingDayManager trainingDayManager = new TrainingDayManager();
		ArrayList<TrainingDay> trainingDays = trainingDayManager.getRecommendedWeekDays(trainingPlan);

		int changedPermanentlyExercises = 0;
		for (TrainingDay trainingDay : trainingDays) {
			changedPermanentlyExercises += trainingDay.getAddedExercises();
			changedPermanentlyExercises += trainingDay.getChangedExercises();
			changedPermanentlyExercises += trainingDay.getDeletedExercises();
		}

		// The flag is only ever raised, never cleared: a single added exercise on any counted day
		// gives a sum of 1 > 0 and sets it, while a sum of 0 leaves the stored value as it was.
		if (changedPermanentlyExercises > 0) {
			trainingPlan.setChangedPermanently(true);
		}
	}

	private void migrateExerciseContainerPositions(final DatabaseHelper databaseHelper) {
		try {
			// Only the first plan with categoryType 1 is renumbered, and an empty result skips the
			// whole step.
			List<TrainingPlan> recommendedPlans = databaseHelper.getDao(TrainingPlan.class).queryForEq(
					"categoryType", 1);

			if (recommendedPlans.size() > 0) {
				TrainingPlan recommendedTrainingPlan = recommendedPlans.get(0);

				ArrayList<TrainingContainer> trainingContainers = new ArrayList<>();
				final ArrayList<ExerciseContainer> allExerciseContainer = new ArrayList<>();

				for (TrainingDay day : recommendedTrainingPlan.getTrainingDays()) {
					trainingContainers.addAll(day.getTrainingContainer());
				}

				for (TrainingContainer container : trainingContainers) {
					ArrayList<ExerciseContainer> exerciseContainers = container.getExerciseContainer();

					// Sorts the container's own list in place by its current position;
					// Collections.sort is stable, so entries with equal positions keep their list
					// order.
					Collections.sort(exerciseContainers, new ExerciseContainerPositionComparator());

					// Positions are rewritten as 0 to n-1 within each training container, so
					// stored positions 3, 7, 7 become 0, 1, 2.
					int position = 0;
					for (ExerciseContainer ec : exerciseContainers) {
						ec.setPosition(position++);
						allExerciseContainer.add(ec);
					}
				}

				final Dao<ExerciseContainer, ?> ecDao = databaseHelper.getDao(ExerciseContainer.class);

				// The updates are collected first and then written inside one ORMLite batch task
				// rather than committing each row separately.
				ecDao.callBatchTasks(new Callable<Object>() {
					@Override
					public Object call() throws SQLException {
						for (ExerciseContainer ec : allExerciseContainer) {
							ecDao.update(ec);
						}
						return null;
					}
				});
			}
		} catch (Exception ignore) {
		}
	}

	private void migrateExerciseContainerTable(DatabaseHelper databaseHelper) {
		try {
			Dao<ExerciseContainer, ?> exerciseContainerDao = databaseHelper.getDao(ExerciseContainer.class);

			TableMigrator migrationHelper = new TableMigrator();
			// The string names the exercise_container columns handed to the table migrator; a
			// SQLException from it is dropped without logging.
			migrationHelper.migrateTable(databaseHelper, exerciseContainerDao, ExerciseContainer.class,
					"exercise_container", "id, identifierNumeric, isTemporary, rest_period, "
							+ "trainingContainer_id, type, pos, originalExerciseContainer_id, method, "
							+ "description, advice");

		} catch (java.sql.SQLException ignore) {
		}
	}

	/**
	 * Derives the customization type of the plan from the added, changed and deleted exercises summed over its
	 * training days.
	 */
	private void migratePlanCustomizationStatus(TrainingPlan trainingPlan) {
		int addedExercises = 0;
		int changedExercises = 0;
		int deletedExercises = 0;

		for (TrainingDay trainingDay : trainingPlan.getTrainingDays()) {
			addedExercises += trainingDay.getAddedExercises();
			changedExercises += trainingDay.getChangedExercises();
			deletedExercises += trainingDay.getDeletedExercises();
		}

		// Each counter is tested on its own and the >= 2 branch is checked first: added 1 and
		// changed 2 gives COMPLETELY_CHANGED, added 1 and changed 1 gives MINIMAL_CHANGE, and all
		// zero gives NO_CHANGES.
		if (addedExercises >= 2 || changedExercises >= 2 || deletedExercises >= 2) {
			trainingPlan.setCustomizationTypeEnum(ChangeLevel.COMPLETELY_CHANGED);
		} else if (addedExercises == 1 || changedExercises == 1 || deletedExercises == 1) {
			trainingPlan.setCustomizationTypeEnum(ChangeLevel.MINIMAL_CHANGE);
		} else {
			trainingPlan.setCustomizationTypeEnum(ChangeLevel.NO_CHANGES);
		}

	}

	/**
	 * Migrate edit information and the plan edit status for the recommended plan.
	 */
	private void migrateUserModifiedPlanPlanInformation(DatabaseHelper databaseHelper) {
		try {
			Dao<TrainingPlan, ?> trainingPlanDao = databaseHelper.getDao(TrainingPlan.class);
			List<TrainingPlan> recommendedPlans = trainingPlanDao.queryForEq("categoryType", 1);

			if (recommendedPlans.size() > 0) {
				TrainingPlan recommendedTrainingPlan = recommendedPlans.get(0);

				// The plan is skipped only when it already has a customization other than
				// NO_CHANGES and is also already marked as changed permanently.
				if (recommendedTrainingPlan.getCustomizationTypeEnum() == ChangeLevel.NO_CHANGES
						|| !recommendedTrainingPlan.isChangedPermanently()) {
					// Both helpers only change the in-memory plan, so the single update below
					// persists the flag and the customization type together.
					this.migrateChangedPermanently(recommendedTrainingPlan);
					this.migratePlanCustomizationStatus(recommendedTrainingPlan);

					trainingPlanDao.update(recommendedTrainingPlan);
				}
			}
		} catch (Exception e) {
			TrackingLogger.logException(e);
		}
	}

	class ExerciseContainerPositionComparator implements Comparator<ExerciseContainer> {
		@Override
		public int compare(ExerciseContainer lhs, ExerciseContainer rhs) {
			// A null position on the left-hand side throws a NullPointerException inside the sort,
			// and the caller's catch then skips the whole position step.
			return lhs.getPosition().compareTo(rhs.getPosition());
		}
	}
}
