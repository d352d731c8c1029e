/*
 * Upgrades the data of the first stored training plan in three ordered steps. Comments kept on
 * exercise containers become UserComment rows, a plan with an extra week has its duration
 * shortened and that week's copied days renumbered, and copied exercises and sets without a start
 * date take their last edit date. migrate loads the plan once into a field that all three steps
 * read, so when no plan exists or the query fails, each step does nothing. Every step writes
 * through a DAO batch and catches its own errors, so a failure in one does not stop the next.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.documentation.model.UserComment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Migrates user comments, the extra week and the start dates of the first
 * training plan.
 */
public class Migration10 implements IMigration {

	/**
	 * Kept from migrate so that extraWeekMigration can save the shortened plan through it.
	 */
	private Dao<TrainingPlan, ?> planDao;
	/**
	 * Only the first plan returned by queryForAll; stays null when there is none.
	 */
	private TrainingPlan plan;

	@Override
	public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {
		// retrieve Training Plan
		try {
			planDao = databaseHelper.getDao(TrainingPlan.class);
			List<TrainingPlan> plans = planDao.queryForAll();
			if (plans != null && plans.size() > 0) {
				plan = plans.get(0);
			}
		} catch (SQLException e) {
			TrackingLogger.logException(e);
		}

		// The steps run in this order on the same plan object, and each one checks plan for null
		// itself.
		userCommentMigration(databaseHelper);
		extraWeekMigration(databaseHelper);
		startDateMigration(databaseHelper);
	}

	/**
	 * Moves the user comments of the exercise containers into {@link UserComment}
	 * entries, merging the comments of exercises with the same footprint.
	 * 
	 * @param databaseHelper
	 */
	private void userCommentMigration(final DatabaseHelper databaseHelper) {
		try {
			if (plan != null) {
				final ArrayList<Exercise> exercisesToSave = new ArrayList<Exercise>();
				for (TrainingDay day : plan.getOriginalTrainingDays()) {
					for (Exercise e : day.getAllExercises()) {
						if (e.getExerciseContainer().getUserComment() != null && !e.getExerciseContainer().getUserComment().isEmpty()) {
							exercisesToSave.add(e);
						}
					}
				}
				
				// Keyed by footprint, so exercises that share a footprint end up in one
				// UserComment. Example: comments "A" and then "B" under one footprint give the
				// text A, a line of three dashes, then B.
				final Hashtable<String, UserComment> ht = new Hashtable<String, UserComment>();
				for (Exercise exercise : exercisesToSave) {
					String identityFootprint = exercise.getIdentityFootprintWithoutSets();
					UserComment userComment;
					
					if (ht.containsKey(identityFootprint)) {
						userComment = ht.get(identityFootprint);
					} else {
						userComment = new UserComment(identityFootprint);
					}
					String oldComment = exercise.getExerciseContainer().getUserComment();
					if (userComment.getText().isEmpty()) {
						userComment.setText(oldComment);
					} else {
						userComment.setText(userComment.getText() + "\n---\n" + oldComment);
					}
					ht.put(identityFootprint, userComment);
				}
				
				final Dao<UserComment, Integer> userCommentDao = databaseHelper.getDao(UserComment.class);
				// Writes all merged comments inside one batch call; createOrUpdate inserts new
				// rows or updates rows that already exist.
				userCommentDao.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws SQLException {
						for (UserComment comment : ht.values()) {
							if (comment != null) {
								userCommentDao.createOrUpdate(comment);
							}
						}
						return null;
					}
				});
			}
		} catch (Exception e) {
			TrackingLogger.logException(e);
		}
	}

	/**
	 * If the plan has an extra week, the recommended duration is reduced by one
	 * and the days of the week after the recommended duration become training
	 * week 1.
	 * 
	 * @param databaseHelper
	 */
	private void extraWeekMigration(DatabaseHelper databaseHelper) {
		if (plan != null) {
			try {
				if (plan.hasExtraWeek()) {
					// +1 duration config, since we took the 'extra' week
					// separately
					plan.setRecommendedDuration(plan.getRecommendedDuration() - 1);
					planDao.createOrUpdate(plan);

					for (TrainingDay day : plan.getCopiedTrainingDays()) {
						// Compares against the shortened duration plus one, which equals the old
						// duration. Example: a recommended duration of 5 becomes 4, and copied
						// days in week 5 move to week 1.
						if (day.getWeek() == (plan.getRecommendedDuration() + 1)) {
							day.setWeek(1);

							// save the moved TrainingDay
							final ArrayList<TrainingDay> daysToSave = new ArrayList<TrainingDay>();
							daysToSave.add(day);

							final Dao<TrainingDay, Integer> dayDao = databaseHelper.getDao(TrainingDay.class);
							dayDao.callBatchTasks(new Callable<Void>() {
								@Override
								public Void call() throws SQLException {
									for (TrainingDay day : daysToSave) {
										dayDao.createOrUpdate(day);
									}
									return null;
								}
							});
						}
					}

				}
			} catch (Exception e) {
				TrackingLogger.logException(e);
			}
		}
	}

	private void startDateMigration(DatabaseHelper databaseHelper) {
		/**
		 * The last edit date becomes the start date for all exercises and sets
		 * without a start date.
		 */

		if (plan != null) {
			try {
				// ---- Exercises ----------------------------------------------
				final ArrayList<Exercise> exercisesToSave = new ArrayList<Exercise>();
				for (Exercise e : plan.getAllCopiedExercises()) {
					// The null check comes before the > 0 test so that a missing boxed last edit
					// date is never unboxed; a start date of 0 counts as unset. Example: start 0
					// and last edit 1500 give start 1500.
					if (e.getStartDate() == 0 && e.getLastEditDate() != null && e.getLastEditDate() > 0) {
						e.setStartDate(e.getLastEditDate());
						exercisesToSave.add(e);
					}
				}

				final Dao<Exercise, Integer> exerciseDao = databaseHelper.getDao(Exercise.class);
				exerciseDao.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws SQLException {
						for (Exercise e : exercisesToSave) {
							if (e != null) {
								exerciseDao.createOrUpdate(e);
							}
						}
						return null;
					}
				});

				// ---- Sets ----------------------------------------------------------
				final ArrayList<ExerciseSet> exerciseSetsToSave = new ArrayList<ExerciseSet>();
				// Sets from getAllSets follow the same rule as the exercises above.
				for (ExerciseSet s : plan.getAllSets()) {
					if (s.getStartDate() == 0 && s.getLastEditDate() != null && s.getLastEditDate() > 0) {
						s.setStartDate(s.getLastEditDate());
						exerciseSetsToSave.add(s);
					}
				}

				final Dao<ExerciseSet, Integer> exerciseSetDao = databaseHelper.getDao(ExerciseSet.class);
				exerciseDao.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws SQLException {
						for (ExerciseSet e : exerciseSetsToSave) {
							if (e != null) {
								exerciseSetDao.createOrUpdate(e);
							}
						}
						return null;
					}
				});
			} catch (Exception e) {
			}

		}
	}
}
