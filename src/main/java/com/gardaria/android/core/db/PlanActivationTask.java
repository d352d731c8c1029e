/*
 * Makes an active copy of a training plan in the background and reports the outcome to a Handler.
 * doInBackground duplicates the plan, copies its original training days, gathers every container,
 * exercise container, exercise and set below those days into flat lists, and creates them all in
 * one ORMLite transaction before deleting orphaned image files. The result and error fields are
 * written there and read by onPostExecute on the main thread, which sends MSG_SUCCESS, or
 * MSG_ERROR with the exception as the message object.
 */
package com.gardaria.android.core.db;

import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.BaseDao;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.util.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class PlanActivationTask extends DatabaseTask<Void, Void, Boolean> {

	private Handler handler;
	private TrainingPlan plan;

	private Throwable error;
	private Boolean result;

	public PlanActivationTask(Handler handler, TrainingPlan plan) {
		this.handler = handler;
		this.plan = plan;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		result = true;

		// The transaction runs on the connection source of the default DatabaseManager's helper.
		ConnectionSource cs = DatabaseManager.getDefaultInstance().getHelper().getConnectionSource();

		try {
			// Copy and persist the plan in one transaction
			TransactionManager.callInTransaction(cs, new Callable<Void>() {
				public Void call() {

					// Prepare storages
					TrainingPlanRepository planStore = new TrainingPlanRepository();
					TrainingDayManager dayStore = new TrainingDayManager();
					BaseDao<TrainingContainer> containerStore = new TrainingContainerRepository();
					BaseDao<ExerciseContainer> exerciseContainerStore = new ExerciseContainerBusiness();
					BaseDao<Exercise> exerciseStore = new ExerciseManager();
					BaseDao<ExerciseSet> setStore = new ExerciseSetBusiness();

					// Copy the plan and mark it as active
					TrainingPlan newPlan = planStore.duplicatePlan(plan);
					// The check sees the category the duplicate came with, before it is
					// overwritten with ACTIVE below; a copy of an archived plan keeps its
					// customization level, any other is reset to NO_CHANGES.
					if (!newPlan.getCategoryTypeEnum().equals(PlanStatus.ARCHIVE)) {
						newPlan.setCustomizationTypeEnum(ChangeLevel.NO_CHANGES);
					}
					newPlan.setCreationDate(DateUtil.currentMillis());
					newPlan.setCategoryTypeEnum(PlanStatus.ACTIVE);
					newPlan.setChangedPermanently(false);

					// Copy the original training days
					ArrayList<TrainingDay> originalTrainingDays = plan.getOriginalTrainingDays();
					ArrayList<TrainingDay> trainingDays = new ArrayList<TrainingDay>();
					for (TrainingDay day : originalTrainingDays) {
						// Days come from getOriginalTrainingDays rather than the plan's current
						// days, and each copy is made for newPlan.
						trainingDays.add(dayStore.createPlanCopy(day, newPlan));
					}

					// Create a list of training containers
					ArrayList<TrainingContainer> containers = new ArrayList<TrainingContainer>();
					for (TrainingDay newDay: trainingDays) {
						TrainingContainerRepository dayContainerStore = new TrainingContainerRepository();
						ArrayList<TrainingContainer> dayContainers = newDay.getTrainingContainer();
						// Each day's containers are ordered by sortByPosition before being
						// appended, so the flat list follows day order and then position within a
						// day.
						dayContainerStore.sortByPosition(dayContainers);
						for (TrainingContainer container : dayContainers) {
							containers.add(container);
						}
					}

					// Create a list of exercise containers
					ArrayList<ExerciseContainer> exerciseContainers = new ArrayList<ExerciseContainer>();
					for (TrainingContainer container : containers) {
						for (ExerciseContainer exerciseContainer : container.getExerciseContainer()) {
							exerciseContainers.add(exerciseContainer);
						}
					}
					// Create a list of exercises
					ArrayList<Exercise> exercises = new ArrayList<Exercise>();
					for (ExerciseContainer container : exerciseContainers) {
						for (Exercise exercise : container.getExercises()) {
							exercises.add(exercise);
						}
					}
					// Create a list of sets
					ArrayList<ExerciseSet> sets = new ArrayList<ExerciseSet>();
					for (Exercise exercise : exercises) {
						for (ExerciseSet set: exercise.getSets()) {
							sets.add(set);
						}
					}

					// Attach the days to the new plan
					for (TrainingDay day : trainingDays) {
						// Days and plan are linked both ways before anything is written: each day
						// points to newPlan and newPlan holds the list.
						day.setTrainingPlan(newPlan);
					}
					newPlan.setTrainingDays(trainingDays);
					// persist changes
					planStore.create(newPlan);
					// Writes go parent first, the plan just above and then days, containers,
					// exercise containers, exercises and sets, so each row is created after the
					// row it belongs to; an SQLException from any of them rolls back the whole
					// copy.
					dayStore.createAll(trainingDays);
					containerStore.createAll(containers);
					exerciseContainerStore.createAll(exerciseContainers);
					exerciseStore.createAll(exercises);
					setStore.createAll(sets);

					return null;
				}
			});
			// Runs only when the transaction finished without an SQLException.
			new ImageBusiness().removeOrphanFiles();
		} catch (SQLException e) {
			// Only SQLException is caught here; other exceptions are not handled in this method.
			error = e;
			result = false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean aResult) {
		Message msg = Message.obtain();
		// Reads the field rather than aResult; both hold the same value because doInBackground
		// returns the field.
		if (result) {
			msg.what = MSG_SUCCESS;
		} else {
			msg.what = MSG_ERROR;
			msg.obj = error;
		}
		handler.sendMessage(msg);
	}

}
