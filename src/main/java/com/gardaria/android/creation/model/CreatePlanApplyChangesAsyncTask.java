/*
 * Writes the pending plan-edit transactions to the database on a background thread and reports
 * back through a Handler. doInBackground gets the transactions from a new CreatePlanBusiness and
 * sorts them by timestamp. It handles exercise adds and deletes itself and passes every other type
 * to CreatePlanBusiness. It then renumbers the plan's days, adjusts the frequency, stamps the
 * archived date and updates the plan. onPostExecute, on the main thread, sends a message whose obj
 * is the list of exercises collected for image loading.
 */
package com.gardaria.android.creation.model;

import android.os.Handler;
import android.os.Message;

import com.gardaria.android.R;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.PlanTypeRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CreatePlanApplyChangesAsyncTask extends DatabaseTask<Void, Void, Boolean> {
	/**
	 * Static, so shared by all instances. It is set true at the end of a completed doInBackground
	 * and is never reset in this class.
	 */
	public static boolean isFinished = false;

	private TrainingPlan plan;
	private Handler handler;
	private boolean success;
	/**
	 * Filled by doInBackground and read by onPostExecute. It holds the first exercise of each
	 * container added by an ADD_EXERCISE transaction.
	 */
	private ArrayList<Exercise> exercisesForImageLoading;

	public CreatePlanApplyChangesAsyncTask(Handler handler, TrainingPlan plan) {
		this.handler = handler;
		this.plan = plan;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		success = false;
		ExerciseContainerBusiness exerciseContainerBusiness = new ExerciseContainerBusiness();
		CreatePlanBusiness createPlanBusiness = new CreatePlanBusiness();
		TrainingDayManager trainingDayRepository = new TrainingDayManager();
		TrainingPlanRepository trainingPlanRepository = new TrainingPlanRepository();
		// The plan is marked non-temporary here, but the change is only stored by
		// trainingPlanRepository.update at the end.
		plan.setIsTemporary(false);
		ArrayList<EditPlanTransaction> transactionArrayList = createPlanBusiness.getTransactions(true);

		// Replays the transactions oldest first, in the order they were recorded. Long.compareTo
		// avoids the overflow that subtracting two timestamps could cause.
		Collections.sort(transactionArrayList, new Comparator<EditPlanTransaction>() {
			@Override
			public int compare(EditPlanTransaction lhs, EditPlanTransaction rhs) {
				return Long.valueOf(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
			}
		});

		exercisesForImageLoading = new ArrayList<Exercise>();
		for (EditPlanTransaction transaction : transactionArrayList) {
			ExerciseContainer exerciseContainer = transaction.getExerciseContainer();
			switch (transaction.getTransactionType()) {
				case PLAN_META:
					createPlanBusiness.applyMetaTransaction(transaction);
					break;
				case WORKOUT_META:
					createPlanBusiness.applyWorkoutMetaTransaction(transaction);
					break;
				case ADD_EXERCISE:
					// Add or delete transactions without an exercise container are skipped and
					// have no effect.
					if (exerciseContainer == null) {
						break;
					}
					TrainingDay day = trainingDayRepository.getById(transaction.getTargetWorkoutId());
					// The container is looked up by its number within the target day and may be
					// null. In that case the exercise container is still applied with a null
					// training container and the day is still marked.
					TrainingContainer container = trainingPlanRepository.getContainerOfDay(
						trainingDayRepository.getById(transaction.getTargetWorkoutId()),
						transaction.getTargetTrainingContainerNumber());
					exerciseContainer.setTrainingContainer(container);
					exerciseContainerBusiness.applyTemporary(exerciseContainer, false, true);
					trainingDayRepository.markAddedExercise(day);
					if (container != null) {
						ArrayList<ExerciseContainer> exercises = container.getExerciseContainer();
						exercises.add(exerciseContainer);
						container.setExerciseContainer(exercises);
					}
					// Only the first exercise of the added container is queued for image loading.
					// The container must hold at least one exercise, or get(0) throws.
					exercisesForImageLoading.add(exerciseContainer.getExercises().get(0));
					break;
				case DELETE_EXERCISE:
					if (exerciseContainer == null) {
						break;
					}
					// The container is detached and its day is marked as having a deleted
					// exercise. Other positions are not renumbered here.
					exerciseContainerBusiness.detachContainer(exerciseContainer);
					trainingDayRepository.markDeletedExercise(trainingDayRepository.getById(transaction
						.getTargetWorkoutId()));
					break;
				case POSITION_EXERCISE:
					createPlanBusiness.moveExerciseContainerOnce(transaction);
					break;
				case ADD_WORKOUT:
					createPlanBusiness.applyAddWorkoutTransaction(transaction);
					break;
				case DELETE_WORKOUT:
					createPlanBusiness.applyDeleteWorkoutTransaction(transaction);
					break;
				case PLAN_IMAGE_ADD:
					createPlanBusiness.applyAddImageTransaction(transaction);
					break;
				case PLAN_IMAGE_DELETE:
					createPlanBusiness.applyDeleteImageTransaction(transaction);
					break;
				default:
					break;
			}
		}

		ArrayList<TrainingDay> trainingDays = plan.getTrainingDays();
		// Renumbering runs once, after all adds and deletes, so the day numbers match the final
		// list. The translated "workout" label is passed in.
		trainingDayRepository.renumberDays(trainingDays, TranslationUtil.getString(R.string.workout));
		trainingDayRepository.updateAll(trainingDays);
		// The frequency code is the day count minus one. For example, a plan with 3 days looks up
		// code 2, and if that lookup differs from the current frequency, the frequency id becomes
		// 2.
		if (new PlanTypeRepository().findByCode(plan.getTrainingDays().size() - 1) != plan.getFrequency()) {
			plan.setFrequencyId(plan.getTrainingDays().size() - 1);
		}
		plan.setArchivedDate(DateUtil.currentMillis());
		trainingPlanRepository.update(plan);

		// These lines are reached only when no step above throws, so a completed run always
		// returns true.
		success = true;
		isFinished = true;
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the main thread after doInBackground. message.obj is set only on success; on
		// error the message carries no exercise list.
		Message message = Message.obtain();
		if (success) {
			message.obj = exercisesForImageLoading;
			message.what = MSG_SUCCESS;
		} else {
			message.what = MSG_ERROR;
		}
		handler.sendMessage(message);
	}
}
