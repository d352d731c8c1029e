/*
 * Repairs the data of the first expert and the first training plan. migrate first fills the DAO
 * fields that generateCopies also uses, so generateCopies must only run after them. For the plan's
 * copied days, each day without containers passes its start and last-edit dates to a non-empty day
 * with the same week and API id, and is then deleted. Each remaining set is relinked to its
 * original set and gets a status value. Week copies are then built for every week of the
 * recommended duration, skipping pairs that already exist, and each object tree is saved parent
 * before child.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.TrainingDayManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Migration8 implements IMigration{

	private Dao<TrainingPlan, Integer> trainingPlanDao;
	private Dao<TrainingDay, Integer> trainingDayDao;
	private Dao<Exercise, Integer> exerciseDao;
	private Dao<Expert, Integer> expertDao;
	private Dao<ExerciseContainer, Integer> exerciseContainerDao;
	private Dao<ExerciseSet, Integer> exerciseSetDao;
	private Dao<TrainingContainer, Integer> trainingContainerDao;

	/**
	 * A day counts as already present when some day in the list has the same week and API id. The
	 * contents of its containers are not compared.
	 */
	private boolean copyIsInList(TrainingDay td, ArrayList<TrainingDay> copiedTD) {
		for( TrainingDay cTD : copiedTD) {
			if( td.getWeek() == cTD.getWeek() && td.getApiId() == cTD.getApiId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first non-empty day with the same week and API id, or null when there is none.
	 */
	private TrainingDay findGoodDay(TrainingDay td, ArrayList<TrainingDay> copiedTD) {
		for( TrainingDay cTD : copiedTD ) {
			if( td.getWeek() == cTD.getWeek() && td.getApiId() == cTD.getApiId()
					&& cTD.getTrainingContainer().size() != 0 ) {
				return cTD;
			}
		}
		return null;
	}

	/**
	 * Linear search over the plan's original sets. It returns null when no id matches, and that
	 * null is then stored as the set's original.
	 */
	private ExerciseSet findOriginalSetById(TrainingPlan tp, int id) {
		for( ExerciseSet es : tp.getAllOriginalSets() ) {
			if( es.getId() == id ) {
				return es;
			}
		}
		return null;
	}

	/**
	 * With a recommended duration of 3 and 2 original days, 6 candidate copies are built for weeks
	 * 1 to 3. Any copy whose week and API id match a day in copiedTD is dropped.
	 */
	private void generateCopies(TrainingPlan tp, ArrayList<TrainingDay> copiedTD) {
		// copy every training day for each week regarding the duration count ...
		// + add all subcontainer-data

		final ArrayList<TrainingContainer> allTrainingContainers = new ArrayList<TrainingContainer>();
		final ArrayList<ExerciseContainer> allExerciseContainers = new ArrayList<ExerciseContainer>();
		final ArrayList<Exercise> allExercises = new ArrayList<Exercise>();
		final ArrayList<ExerciseSet> allExerciseSets = new ArrayList<ExerciseSet>();
		ArrayList<TrainingDay> origTD = tp.getOriginalTrainingDays();
		final ArrayList<TrainingDay> copiedDays = new ArrayList<TrainingDay>();
		for( int i = 1 ; i <= tp.getRecommendedDuration() ; i++ ) {
			for( TrainingDay td : origTD) {
				TrainingDay newTD = new TrainingDayManager().createWeekCopy(td, i);
				if( !copyIsInList(newTD, copiedTD) ) {
					copiedDays.add(newTD);
				}
			}
		}

		try {
				// Days are inserted first so they have ids before the containers that point at
				// them are written.
				trainingDayDao.callBatchTasks(new Callable<Void>() {
					public Void call() throws SQLException {
						for( int i = 0; i < copiedDays.size(); i++ ) {
							trainingDayDao.create(copiedDays.get(i));
						}
						return null;
					}
				});
				for( TrainingDay td : copiedDays) {
					trainingDayDao.createOrUpdate(td);
					// Walks each copied day down to its sets. It sets each child's parent
					// reference and gathers the children into flat lists, so each level can be
					// written in one batch.
					for( TrainingContainer tc : td.getTrainingContainer() ) {
						tc.setTrainingDay(td);
						allTrainingContainers.add(tc);
						ExerciseContainerBusiness ecb = new ExerciseContainerBusiness();
						ArrayList<ExerciseContainer> tContainer = tc.getExerciseContainer();
						ecb.sortContainers(tContainer);
						for( ExerciseContainer ec : tContainer ) {
							ec.setTrainingContainer(tc);
							allExerciseContainers.add(ec);
							for( Exercise ex : ec.getExercises() ) {
								ex.setExerciseContainer(ec);
								allExercises.add(ex);
								for( ExerciseSet exSet : ex.getSets() ) {
									exSet.setExercise(ex);
									allExerciseSets.add(exSet);
								}
							}
						}
					}
				}

				// The batches run from parent to child: training containers, then exercise
				// containers, then exercises, then sets. Each foreign reference then points at a
				// row that has already been written.
				trainingContainerDao.callBatchTasks(new Callable<Void>() {
					public Void call() throws SQLException {
						for( int i = 0; i < allTrainingContainers.size(); i++ ) {
							trainingContainerDao.create(allTrainingContainers.get(i));
						}
						return null;
					}
				});
				exerciseContainerDao.callBatchTasks(new Callable<Void>() {
					public Void call() throws SQLException {
						for( int i = 0; i < allExerciseContainers.size(); i++ ) {
							exerciseContainerDao.create(allExerciseContainers.get(i));
						}
						return null;
					}
				});
				exerciseDao.callBatchTasks(new Callable<Void>() {
					public Void call() throws SQLException {
						for( int i = 0; i < allExercises.size(); i++ ) {
							exerciseDao.create(allExercises.get(i));
						}
						return null;
					}
				});
				exerciseSetDao.callBatchTasks(new Callable<Void>() {
					public Void call() throws SQLException {
						for( int i = 0; i < allExerciseSets.size(); i++ ) {
							exerciseSetDao.create(allExerciseSets.get(i));
						}
						return null;
					}
				});
				// The plan's training day list is replaced by the new copies only. The days are
				// then written again in one more batch.
				tp.setTrainingDays(new ArrayList<TrainingDay>() {
					{
						addAll(copiedDays);
					}
				});
				trainingDayDao.callBatchTasks(new Callable<Void>() {
					public Void call() throws SQLException {
						for( int i = 0; i < copiedDays.size(); i++ ) {
							trainingDayDao.createOrUpdate(copiedDays.get(i));
						}
						return null;
					}
				});
		} catch (Exception e) {
		}
	}

	@Override
	public void migrate(SQLiteDatabase sqlitedb, DatabaseHelper databaseHelper) {
		// If any getDao call throws, the later fields stay null. The steps below then fail inside
		// their own catch blocks.
		try {
			trainingPlanDao = databaseHelper.getDao(TrainingPlan.class);
			trainingDayDao = databaseHelper.getDao(TrainingDay.class);
			exerciseDao = databaseHelper.getDao(Exercise.class);
			expertDao = databaseHelper.getDao(Expert.class);
			exerciseContainerDao = databaseHelper.getDao(ExerciseContainer.class);
			exerciseSetDao = databaseHelper.getDao(ExerciseSet.class);
			trainingContainerDao = databaseHelper.getDao(TrainingContainer.class);
		} catch (Exception e) {
		}
		//1 update image information
		try {
			// Only the first expert returned by the query is handled. Images are written only when
			// the old columns give at least one image.
			List<Expert> eList = expertDao.queryForAll();
			if( eList != null && eList.size() > 0 ) {
				Expert exp = eList.get(0);
				// extract images out of olds ....
				ArrayList<Image> imgList = exp.getGalleryImagesFromOldColums();
				if( imgList != null && imgList.size() > 0 ) {
					exp.setGalleryImages(imgList);
					expertDao.createOrUpdate(exp);
				}
			}
		} catch (Exception e) {
		}
		// 2 merge empty training days, reset set states and regenerate copies
		try {
			// An empty plan table makes get(0) throw, and the catch below ends the whole second
			// step.
			TrainingPlan tp = trainingPlanDao.queryForAll().get(0);
			if( tp != null ) {
				ArrayList<TrainingDay> tdList = tp.getCopiedTrainingDays();
				ArrayList<TrainingDay> deleteDayList = new ArrayList<TrainingDay>();
				// FIRST DELETE NON ASSIGNED TRAINING DAYS
				for( TrainingDay td : tdList ) {
					if( td.getTrainingContainer().size() == 0 ) {
						deleteDayList.add(td);
					}
				}
				// Example: an empty week-2 day with API id 7 and a start date S finds the
				// non-empty week-2, id-7 day, which takes S. Dates of 0 never overwrite.
				for( TrainingDay deleteTD : deleteDayList ) {
					TrainingDay goodDay = findGoodDay(deleteTD, tdList);
					if( goodDay != null ) {
						if( deleteTD.getStartDate() != 0 ) {
							goodDay.setStartDate(deleteTD.getStartDate());
						}
						if( deleteTD.getLastEditDate() != 0 ) {
							goodDay.setLastEditDate(deleteTD.getLastEditDate());
						}
						trainingDayDao.createOrUpdate(goodDay);
					}
				}
				// Empty days are removed from the database and also from tdList, so the loops
				// below and generateCopies see only days that have containers.
				trainingDayDao.delete(deleteDayList);
				tdList.removeAll(deleteDayList);
				final ArrayList<ExerciseSet> setsToSave = new ArrayList<ExerciseSet>();
				for( TrainingDay td : tdList ) {
					trainingDayDao.createOrUpdate(td);
					for( ExerciseSet es : td.getAllSets() ) {
						es.setOriginalSet(findOriginalSetById(tp, es.getOriginalSetId()));
						// The status starts at 0, becomes 1 when the set is documented and 2 when
						// it is finished. A set that is both ends with 2.
						es.setStatus(0);
						if( es.isDocumented() ) {
							es.setStatus(1);
						}
						if( es.isFinished() ) {
							es.setStatus(2);
						}
						setsToSave.add(es);
					}
				}
				exerciseSetDao.callBatchTasks(new Callable<Void>() {
					public Void call() throws SQLException {
						for( ExerciseSet es : setsToSave) {
							exerciseSetDao.createOrUpdate(es);
						}
						return null;
					}
				});
				// tdList is passed as the list of days already copied, so generateCopies skips
				// every week and API id pair it still holds.
				generateCopies(tp, tdList);
			}
		} catch (Exception e) {
		}
	}

}
