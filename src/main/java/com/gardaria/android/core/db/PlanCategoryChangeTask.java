/*
 * Saves a copy of a training plan as a favorite or an archived plan in the background and tells a
 * Handler whether it worked. Inside one ORMLite transaction the repository copies the plan for the
 * chosen category, copyFavoriteDays or copyArchivedDays copies its days, and every container,
 * exercise container, exercise and set below them is collected and created parent first. The
 * dayStore field is shared with those two helpers but only assigned inside the transaction, so
 * they must run after that assignment. onPostExecute turns the result flag into MSG_SUCCESS or
 * MSG_ERROR.
 */
package com.gardaria.android.core.db;

import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.misc.TransactionManager;
import com.gardaria.android.R;
import com.gardaria.android.exception.ValidationException;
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
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class PlanCategoryChangeTask extends DatabaseTask<Void, Void, Boolean> {

	private Handler handler;
	private TrainingPlan plan;
	/**
	 * Null until call() assigns it in doInBackground; copyFavoriteDays and copyArchivedDays both
	 * dereference it.
	 */
	private TrainingDayManager dayStore;
	private PlanStatus category;

	private Boolean result;

	public PlanCategoryChangeTask(Handler handler, TrainingPlan plan, PlanStatus category) {
		this.handler = handler;
		this.plan = plan;
		this.category = category;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		result = true;
		try {
			TransactionManager.callInTransaction(DatabaseManager.getDefaultInstance().getConnectionSource(), new Callable<Void>() {
                public Void call() {
                    // Prepare storages
                    TrainingPlanRepository planStore = new TrainingPlanRepository();
                    dayStore = new TrainingDayManager();
                    BaseDao<TrainingContainer> containerStore = new TrainingContainerRepository();
                    BaseDao<ExerciseContainer> exerciseContainerStore = new ExerciseContainerBusiness();
                    BaseDao<Exercise> exerciseStore = new ExerciseManager();
                    BaseDao<ExerciseSet> setStore = new ExerciseSetBusiness();
                    // Copy the plan into the target category
                    TrainingPlan newPlan;
                    ArrayList<TrainingDay> trainingDays;

                    // Only FAVORITE and ARCHIVE are handled; any other category throws
                    // ValidationException, which must be unchecked since call() declares no
                    // exceptions, and the throw comes before any row is created.
                    switch(category) {
                        case FAVORITE:
                            newPlan = planStore.copyAsFavorite(plan);
                            trainingDays = copyFavoriteDays(plan, newPlan);
                            break;
                        case ARCHIVE :
                            newPlan = planStore.copyAsArchive(plan);
                            trainingDays = copyArchivedDays(plan, newPlan);
                            break;
                        default:
                            throw new ValidationException("Unknown category type enum in " + getClass().getName());
                    }

                    // Both categories get the current time as archived date, and the new plan
                    // takes the day list whose entries already point to it.
                    newPlan.setArchivedDate(DateUtil.currentMillis());
                    newPlan.setTrainingDays(trainingDays);

                    // Create a list of training containers
                    ArrayList<TrainingContainer> containers = new ArrayList<TrainingContainer>();
                    // Same flattening as for activation: days in the order the helper returned,
                    // containers ordered by sortByPosition within each day, then exercise
                    // containers, exercises and sets in nesting order.
                    for (TrainingDay newDay: trainingDays) {
                        TrainingContainerRepository dayContainerStore = new TrainingContainerRepository();
                        ArrayList<TrainingContainer> dayContainers = newDay.getTrainingContainer();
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

                    // persist changes
                    planStore.create(newPlan);
                    // The plan above is created first, then each level below it, so every row is
                    // created after its parent; an SQLException from any of them rolls back the
                    // whole copy.
                    dayStore.createAll(trainingDays);
                    containerStore.createAll(containers);
                    exerciseContainerStore.createAll(exerciseContainers);
                    exerciseStore.createAll(exercises);
                    setStore.createAll(sets);
                    return null;
                }
            });
		} catch (SQLException e) {
			// Only the flag is kept, so the error message carries no exception; exceptions other
			// than SQLException are not caught here.
			result = false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		Message msg = Message.obtain();
		// Reads the field rather than aBoolean; they match because doInBackground returns the
		// field.
		if (result) {
			msg.what = MSG_SUCCESS;
		} else {
			msg.what = MSG_ERROR;
		}
		handler.sendMessage(msg);
	}
	
	/**
	 * Copies the days from getOriginalTrainingDays. Each copy is made with the source plan and
	 * then reassigned to newPlan, so the returned days belong to the new plan but are not saved
	 * yet. An empty source list gives an empty list and a plan with no days.
	 */
	private ArrayList<TrainingDay> copyFavoriteDays(TrainingPlan oldPlan, TrainingPlan newPlan) {
		// Copy the original training days
		ArrayList<TrainingDay> originalTrainingDays = oldPlan.getOriginalTrainingDays();
		ArrayList<TrainingDay> trainingDays = new ArrayList<TrainingDay>();
		for (TrainingDay day : originalTrainingDays) {
			TrainingDay newDay = dayStore.createPlanCopy(day, oldPlan);
			newDay.setTrainingPlan(newPlan);
			trainingDays.add(newDay);
		}
		return trainingDays;
	}

	/**
	 * Archives copy the recommended week days from dayStore instead of the original days, again
	 * made with oldPlan and reassigned to newPlan.
	 */
	private ArrayList<TrainingDay> copyArchivedDays(TrainingPlan oldPlan, TrainingPlan newPlan) {
		// Copy the recommended week days and renumber them
		ArrayList<TrainingDay> recommendedWeekDays = dayStore.getRecommendedWeekDays(oldPlan);
		ArrayList<TrainingDay> trainingDays = new ArrayList<TrainingDay>();
		for (TrainingDay day : recommendedWeekDays) {
			TrainingDay newDay = dayStore.createPlanCopy(day, oldPlan);
			newDay.setTrainingPlan(newPlan);
			trainingDays.add(newDay);
		}
		// Renumbers the copies in list order once all are made, passing the localized workout
		// string, so the numbering follows the order getRecommendedWeekDays returned.
		dayStore.renumberDaysInPlace(trainingDays,  TranslationUtil.getString(R.string.workout));
		return trainingDays;
	}

}
