/*
 * Two data fixes run in order on the first training plan. First, an exercise that has a started
 * set takes the last-edit date of its training day, and then each started set takes its exercise's
 * date. Second, once the plan is more than one week in and hasExtraWeek is true, the unstarted
 * week-1 days move to a new last week and the plan start goes back to the start of its week. Week
 * counts come from the deprecated helpers getWeekDifference and getWeeksFromPlanstart.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.util.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class Migration9 implements IMigration{


	/**
	 * A set counts as started when its duration, repetitions or weight is positive. The loop
	 * checks all sets without stopping at the first match.
	 */
	private boolean atLeastOneSetStarted(Exercise exercise) {
		boolean started = false;
		for(ExerciseSet set : exercise.getSets()) {
			if( (set.getDuration() > 0) || (set.getRepetitions() > 0) || (set.getWeight() > 0) ) {
				started = true;
			}
		}
		return started;
	}

	private void migrateSetAndExerciseLastEditDateValue(DatabaseHelper databaseHelper) {
		try {
			final Dao<Exercise, Integer> exerciseDao = databaseHelper.getDao(Exercise.class);
			final Dao<ExerciseSet, Integer> exerciseSetDao = databaseHelper.getDao(ExerciseSet.class);
			List<TrainingPlan> tpList = databaseHelper.getDao(TrainingPlan.class).queryForAll();
			if( tpList != null && tpList.size() > 0 ) {
				TrainingPlan tp = tpList.get(0);
				final ArrayList<Exercise> oldExercise = new ArrayList<Exercise>();
				for( TrainingDay td : tp.getCopiedTrainingDays() ) {
					oldExercise.addAll(td.getAllExercises());
				}
				if( oldExercise.size() > 0 ) {
					final ArrayList<Exercise> oldExercisesToSave = new ArrayList<Exercise>();
					for( Exercise old : oldExercise ) {
						// update if started !! -> based on last edit date
						if( old.getExerciseContainer().getTrainingContainer().getTrainingDay().getLastEditDate() != 0 ) {
							if( atLeastOneSetStarted(old) ) {
								old.setLastEditDate(old.getExerciseContainer().getTrainingContainer().getTrainingDay().getLastEditDate());
								oldExercisesToSave.add(old);
							}
						}
					}
					exerciseDao.callBatchTasks(new Callable<Void>() {
						public Void call() throws SQLException {
							for( Exercise old : oldExercisesToSave) {
								exerciseDao.update(old);
							}
							return null;
						};
					});
				}
				// This runs after the exercise step and reads the exercise dates just set in
				// memory. A started set so gets its day's date through its exercise.
				final ArrayList<ExerciseSet> oldSets = new ArrayList<ExerciseSet>();
				for(Exercise ex : oldExercise ) {
					oldSets.addAll(ex.getSets());
				}
				if( oldSets.size() > 0 ) {
					final ArrayList<ExerciseSet> oldSetsToSave = new ArrayList<ExerciseSet>();
					for( ExerciseSet old : oldSets ) {
						// update if started
						if( (old.getDuration() > 0) || (old.getRepetitions() > 0) || (old.getWeight() > 0) ) {
							if( old.getExercise().getLastEditDate() != 0 ) {
								old.setLastEditDate(old.getExercise().getLastEditDate());
								oldSetsToSave.add(old);
							}
						}
					}
					exerciseSetDao.callBatchTasks(new Callable<Void>() {
						public Void call() throws SQLException {
							for( ExerciseSet old : oldSetsToSave) {
								exerciseSetDao.update(old);
							}
							return null;
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}

	private void migrateExtraWeekDeletion(DatabaseHelper databaseHelper) {
		try {
			Dao<TrainingPlan, Integer> trainingPlanDao = databaseHelper.getDao(TrainingPlan.class);
			List<TrainingPlan> allPlans = trainingPlanDao.queryForAll();
			if( allPlans != null && allPlans.size() > 0 ) {
				TrainingPlan tp = allPlans.get(0);
				// A value above 1 means at least one calendar week has passed since the plan was
				// started.
				int recommendedDuration = getWeeksFromPlanstart(tp);
				if( recommendedDuration > 1 && tp.hasExtraWeek() ) {
					ArrayList<TrainingDay> firstWeek = new ArrayList<TrainingDay>();
					for( TrainingDay td : tp.getCopiedTrainingDays() ) {
						// Only week-1 days that were never started, with a null or zero start
						// date, are moved.
						if( (td.getStartDate() == null || td.getStartDate() == 0) && td.getWeek() == 1 ) {
							firstWeek.add(td); // filter for first week
						}
					}
					if( firstWeek.size() > 0 ) {
						tp.setRecommendedDuration(tp.getRecommendedDuration() + 1);
						// move the start date back to the first day of its week
						long weekDay = tp.getStartedDate();
						long weekDayIndex = DateUtil.weekdayIndex(weekDay);
						// The start goes back by the weekday index in whole days. For example, an
						// index of 3 subtracts 3 × 86,400,000 = 259,200,000 ms.
						weekDay -= (weekDayIndex * 24 * 3600000);
						tp.setStartedDate(weekDay, true);
						trainingPlanDao.createOrUpdate(tp);

						Dao<TrainingDay, Integer> trainingDayDao = databaseHelper.getDao(TrainingDay.class);
						// raise extra week ... 
						for( TrainingDay fTD : firstWeek ) {
							// The days take the week number of the increased duration, which is
							// the new last week. For example, a duration of 4 becomes 5, and the
							// unstarted week-1 days become week 5.
							fTD.setWeek(tp.getRecommendedDuration());
							trainingDayDao.createOrUpdate(fTD);
						}
						
					}
				}
			}
		} catch (SQLException e) {
		}
	}
	
	@Deprecated
	public int getWeekDifference(Long startTime, Long endTime) {
		// Turns each date into a running week number counted from 2013, in the Europe/Berlin time
		// zone. The number adds the week count of every earlier year and then the date's week of
		// its weekyear. A December date in week 1 belongs to the next weekyear, so that year's
		// week count is added as well. The result is the end number minus the start number.
		DateTimeZone berlinTimeZone = DateTimeZone.forID("Europe/Berlin");
		LocalDate startTimeZone = new LocalDate(startTime, berlinTimeZone);
		LocalDate endTimeZone = new LocalDate(endTime, berlinTimeZone);
		int startYear = startTimeZone.getYear();
		int startYearMinus = 2013;
		int start = 0;
		for (int i = startYearMinus; i < startYear; i++) {
			start += new DateTime().withYear(i).weekOfWeekyear().getMaximumValue();
		}
		if (startTimeZone.getMonthOfYear() == 12 && startTimeZone.getWeekOfWeekyear() == 1) {
			start += new DateTime().withYear(startTimeZone.getYear()).weekOfWeekyear().getMaximumValue();
		}
		start += startTimeZone.getWeekOfWeekyear();
		int endYear = endTimeZone.getYear();
		int endYearMinus = 2013;
		int end = 0;
		for (int i = endYearMinus; i < endYear; i++) {
			end += new DateTime().withYear(i).weekOfWeekyear().getMaximumValue();
		}
		if (endTimeZone.getMonthOfYear() == 12 && endTimeZone.getWeekOfWeekyear() == 1) {
			end += new DateTime().withYear(endTimeZone.getYear()).weekOfWeekyear().getMaximumValue();
		}
		end += endTimeZone.getWeekOfWeekyear();
		return end - start;
	}
	
	@Deprecated
	public int getWeeksFromPlanstart(TrainingPlan thisPlan) {
		// A plan with no start date is treated as being in week 1.
		if( thisPlan.getStartedDate() == null || thisPlan.getStartedDate() == 0 ) { // NOT YET STARTED
			return 1;
		}
		Long currentDay = DateUtil.noonTodayMillis();
		int dayDifference = getWeekDifference(thisPlan.getStartedDate(), currentDay);
		// A start date after today gives a negative difference. It is clamped here so the result
		// is still 1.
		if(dayDifference < 0) {
			dayDifference = 0;
		}
		return dayDifference + 1;
	}
	
	@Override
	public void migrate(SQLiteDatabase sqlitedb, DatabaseHelper databaseHelper) {
		// The last-edit dates are moved before the extra-week change, and each step catches its
		// own exceptions.
		migrateSetAndExerciseLastEditDateValue(databaseHelper);
		migrateExtraWeekDeletion(databaseHelper);
	}
}
