/*
 * Creates a user-built training plan, records edits to it as pending transactions, and later
 * writes those transactions out. The create methods make a temporary plan, day and containers, and
 * the create-transaction methods queue edits through the inherited transaction store.
 * applyTransactions starts CreatePlanApplyChangesAsyncTask, which calls the apply methods here
 * once per transaction, in timestamp order. The counting helpers work out what the plan will look
 * like once the queued transactions are applied. The business objects used throughout, such as
 * trainingPlanBusiness and trainingDayBusiness, come from AbstractPlanBusiness.
 */
package com.gardaria.android.creation.model;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.model.DatabaseIdentificationParcable;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.SplitPlan;
import com.gardaria.android.core.model.filter.UserType;
import com.gardaria.android.core.model.filter.WorkoutPhase;
import com.gardaria.android.core.model.transactions.AbstractPlanBusiness;
import com.gardaria.android.core.model.transactions.AbstractPlanTransactionBuilder;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.model.transactions.PlanTransactionBuilder;
import com.gardaria.android.core.model.transactions.WorkoutTransactionBuilder;
import com.gardaria.android.exercise.list.item.ExerciseItemFactory;
import com.gardaria.android.exercise.list.item.ExerciseRowView;
import com.gardaria.android.exercise.list.item.RowView;
import com.gardaria.android.exercise.list.item.TrainingTitleRow;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;

public class CreatePlanBusiness extends AbstractPlanBusiness {
	private static final int RECOMMENDED_DURATION = 1;

	public CreatePlanBusiness() {
	}

	/**
	 * Returns the explicit switch position when it is 0 or more. Otherwise it counts title rows,
	 * starting from -1, and returns the index of the next container's title. For example, with
	 * rows [T0, E, T1, E, E, T2] and target 1, T2 makes res 2 at i=6, so 5 is returned. If the
	 * target is the last container, the loop ends and the list size is returned, which appends the
	 * row.
	 */
	private int computeIndexForNewItem(ArrayList<RowView> rowViewList, EditPlanTransaction transaction) {
		int i = 0;
		int res = -1;
		if (transaction.getSwitchExercisePosition() > -1) {
			return transaction.getSwitchExercisePosition();
		} else {
			// insert at the end of the target container, i.e. before the next container's title row
			for (RowView item : rowViewList) {
				i++;
				if (item instanceof TrainingTitleRow)
					res++;
				if (res == transaction.getTargetTrainingContainerNumber() + 1) {
					i--;
					return i;
				}
			}
		}
		return i;
	}

	/* counts the exercises of the day that are not temporary */
	private int getNumberOfNotTemporaryExercises(TrainingDay day) {
		int exercises = 0;
		ArrayList<TrainingContainer> trainingContainers = day.getTrainingContainer();
		for (TrainingContainer container : trainingContainers) {
			ArrayList<ExerciseContainer> exerciseContainers = container.getExerciseContainer();
			// The loop iterates over a copy of each exercise container list rather than the list
			// returned by getExerciseContainer.
			ArrayList<ExerciseContainer> eagerExerciseContainers = new ArrayList<ExerciseContainer>(exerciseContainers);
			for (ExerciseContainer exerciseContainer : eagerExerciseContainers) {
				ArrayList<Exercise> tempExercises = exerciseContainer.getExercises();
				for (Exercise exercise : tempExercises) {
					if (!exercise.isTemporary()) {
						++exercises;
					}
				}
			}
		}
		return exercises;
	}

	@Override
	public ArrayList<RowView> addViewByTransaction(ArrayList<RowView> rowViewList, EditPlanTransaction transaction) {
		// Builds a row for the added exercise container, with its training container, day and plan
		// attached. The setters act on clones of the loaded container and day, not on the loaded
		// objects themselves.
		TrainingPlan plan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());
		int i = computeIndexForNewItem(rowViewList, transaction);
		ExerciseItemFactory factory = new ExerciseItemFactory();

		DatabaseIdentificationParcable clone = transaction.getExerciseContainer();
		TrainingDay day = trainingDayBusiness.getById(transaction.getTargetWorkoutId());
		TrainingContainer container = trainingPlanBusiness.getContainerOfDay(day,
			transaction.getTargetTrainingContainerNumber());
		ExerciseContainer exerciseContainer = (ExerciseContainer) clone.clone();
		TrainingContainer trainingContain = (TrainingContainer) container.clone();
		TrainingDay trainingDay = (TrainingDay) trainingContain.getTrainingDay().clone();
		trainingDay.setTrainingPlan(plan);
		trainingContain.setTrainingDay(trainingDay);
		exerciseContainer.setTrainingContainer(trainingContain);
		// The factory may return null, and then the list is returned unchanged.
		ExerciseRowView rowView = factory.createItem(exerciseContainer, -1);
		if (rowView != null) {
			rowView.setTrainingContainer(container);
			// Inserts at i while i is within 0..size, where i equal to size appends. A larger
			// index falls back to appending.
			if (rowViewList.size() >= i) {
				rowViewList.add(i, rowView);
			} else {
				rowViewList.add(rowView);
			}
		}
		return rowViewList;
	}

	public void applyAddImageTransaction(EditPlanTransaction transaction) {
		TrainingPlan plan = transaction.getEagerTargetPlan();
		// The plan's current detail image is saved before being replaced by the image whose id the
		// transaction carries. The plan is then updated and an analytics event is logged.
		Image detailImage = plan.getDetailImage();

		imageBusiness.save(detailImage);
		plan.setDetailImage(imageBusiness.getById(transaction.getDetailImageId()));
		trainingPlanBusiness.update(plan);
		CreatePlanEvents.addPicture();
	}

	public void applyAddWorkoutTransaction(EditPlanTransaction transaction) {
		// Attaches the day to a freshly loaded plan and clears the temporary flag on the day and
		// on each of its containers. The containers are saved first, then the day.
		TrainingDay trainingDay = trainingDayBusiness.getById(transaction.getTargetWorkoutId());
		TrainingPlan trainingPlan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());
		trainingDay.setTrainingPlan(trainingPlan);
		ArrayList<TrainingDay> trainingDays = trainingPlan.getTrainingDays();
		trainingDays.add(trainingDay);
		trainingPlan.setTrainingDays(trainingDays);
		ArrayList<TrainingContainer> trainingContainers = trainingDay.getTrainingContainer();
		trainingDay.setIsTemporary(false);
		for (TrainingContainer container : trainingContainers) {
			container.setIsTemporary(false);
		}
		trainingContainerBusiness.saveAll(trainingContainers);
		trainingDayBusiness.save(trainingDay);
	}

	public void applyDeleteImageTransaction(EditPlanTransaction transaction) {
		TrainingPlan plan = transaction.getEagerTargetPlan();

		imageBusiness.save(plan.getDetailImage());
		plan.setDetailImage(null);
		trainingPlanBusiness.update(plan);
		CreatePlanEvents.removePicture();
	}

	public void applyDeleteWorkoutTransaction(EditPlanTransaction transaction) {
		final TrainingDay deletedDay = trainingDayBusiness.getById(transaction.getTargetWorkoutId());
		// The day is loaded again by id and removed from the plan's in-memory day list. The
		// removal relies on equals matching the loaded instance, and the plan itself is not saved
		// in this method.
		trainingDayBusiness.saveDaysAndContainers(new ArrayList<TrainingDay>() {{
			add(deletedDay);
		}}, true);
		TrainingPlan trainingPlan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());
		ArrayList<TrainingDay> trainingDays = trainingPlan.getTrainingDays();
		trainingDays.remove(deletedDay);
		trainingPlan.setTrainingDays(trainingDays);
	}

	public void applyMetaTransaction(EditPlanTransaction transaction) {
		// Loads the plan by id and copies only the title and recommended duration from the
		// transaction.
		TrainingPlan trainingPlan = trainingPlanBusiness.getById(transaction.getEagerTargetPlan().getId());
		trainingPlan.setTitle(transaction.getTitle());
		trainingPlan.setRecommendedDuration(transaction.getPlanRecommendedDuration());
		trainingPlanBusiness.update(trainingPlan);
	}

	public void applyTransactions(TrainingPlan plan, final Action afterApplyAction) {
		// The Handler is created on the calling thread, so that thread needs a Looper.
		// handleMessage does not check msg.what: it downloads images for the exercise list in
		// msg.obj, hides the loading dialog and runs the callback.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ArrayList<Exercise> deletedExercises = (ArrayList<Exercise>) msg.obj;
				imageBusiness.downloadImages(deletedExercises);
				LoadingDialogManager.hideLoading();
				afterApplyAction.perform();
			}
		};
		AsyncTask<Void, Void, Boolean> task = new CreatePlanApplyChangesAsyncTask(handler, plan);
		// The loading dialog is shown before the task starts, and handleMessage hides it again.
		LoadingDialogManager.showLoadingOnMain();
		task.execute();
	}

	public void applyWorkoutMetaTransaction(EditPlanTransaction transaction) {
		// Does nothing when the day no longer exists or the title is unchanged. Otherwise it
		// stores the new title and flags it as user-chosen. transaction.getTitle() must not be
		// null.
		TrainingDay trainingDay = trainingDayBusiness.getById(transaction.getTargetWorkoutId());
		if (trainingDay == null) {
			return;
		}
		if (transaction.getTitle().equals(trainingDay.getTitle())) {
			return;
		}
		trainingDay.setTitle(transaction.getTitle());
		trainingDay.setIsUserTitle(true);
		trainingDayBusiness.save(trainingDay);
	}

	public void clearAllImageTransactions() {
		ArrayList<EditPlanTransaction> transactions = getTransactions();
		// For each image-add transaction with an image id above 0, the referenced image is loaded
		// and saved. Then all image add and delete transactions are dropped.
		for (EditPlanTransaction transaction : transactions) {
			if (transaction.getTransactionType().equals(EditPlanTransaction.TYPE.PLAN_IMAGE_ADD)) {
				if (transaction.getDetailImageId() > 0) {
					Image deletedImage = imageBusiness.getById(transaction.getDetailImageId());
					imageBusiness.save(deletedImage);
				}
			}
		}
		clearTransactionsByType(EditPlanTransaction.TYPE.PLAN_IMAGE_ADD);
		clearTransactionsByType(EditPlanTransaction.TYPE.PLAN_IMAGE_DELETE);
	}

	public void createNewWorkoutAndTransaction(TrainingPlan plan) {
		// Creates a temporary day with three containers and records an ADD-origin workout
		// transaction for it. The day's position is copied onto the transaction, which
		// hasTransactions later reads.
		TrainingDay day = createTrainingDay(plan);
		WorkoutTransactionBuilder builder = new WorkoutTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.ADD);
		builder.setTargetPlanId(plan.getId());
		builder.setTargetWorkoutId(day.getId());
		EditPlanTransaction transaction = builder.build();
		transaction.setTargetWorkoutPosition(day.getPosition());
		createOrUpdateTransaction(transaction);
	}

	public void createPlanMetaTransaction(TrainingPlan plan, String title, int duration) {
		// Any earlier PLAN_META transaction is cleared first, so at most one remains for
		// getMetaTransaction to find.
		clearTransactionsByType(EditPlanTransaction.TYPE.PLAN_META);
		PlanTransactionBuilder planTransactionBuilder = new PlanTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.META);
		planTransactionBuilder.setTargetPlanId(plan.getId());
		planTransactionBuilder.setPlanTitle(title);
		planTransactionBuilder.setPlanRecommendedDuration(duration);
		createOrUpdateTransaction(planTransactionBuilder.build());
	}

	public TrainingContainer createTrainingContainer(TrainingDay day, WorkoutPhase type) {
		TrainingContainer container = new TrainingContainer();
		// Each phase gets a fixed position: warm-up 0, training 1, cool-down 2. Only TRAINING is
		// used for analysis, and any other phase leaves the title and position unset.
		switch (type) {
			case WARMUP:
				String warmUp = TranslationUtil.getStringMaybeUpper(R.string.plan_create_warmup, true);
				container.setTitle(warmUp);
				container.setUsedForAnalysis(false);
				container.setPosition(0);
				break;
			case TRAINING:
				String training = TranslationUtil.getStringMaybeUpper(R.string.plan_create_training, true);
				container.setTitle(training);
				container.setUsedForAnalysis(true);
				container.setPosition(1);
				break;
			case COOLDOWN:
				String cooldown = TranslationUtil.getStringMaybeUpper(R.string.plan_create_cooldown, true);
				container.setTitle(cooldown);
				container.setUsedForAnalysis(false);
				container.setPosition(2);
				break;
		}
		container.setTrainingType(type);
		container.setIsTemporary(true);
		container.setTrainingDay(day);
		trainingContainerBusiness.create(container);
		return container;
	}

	public TrainingDay createTrainingDay(TrainingPlan plan) {
		TrainingDay day = new TrainingDay();

		// The new position is the number of visible workouts, and the title number is one more.
		// For example, a plan with 2 stored days and one pending workout add gets position 3 and
		// the title "Workout 4" in its translated form.
		int newPosition = getVisibleWorkoutsAfterTransactions(plan);
		String titleWorkout = TranslationUtil.getStringMaybeUpper(R.string.workout, true);
		day.setTitle(titleWorkout + " " + (newPosition + 1));
		day.setPosition(newPosition);
		day.setIsTemporary(true);
		day.setTrainingPlan(plan);
		trainingDayBusiness.create(day);
		ArrayList<TrainingContainer> containers = day.getTrainingContainer();
		{
			// Each day starts with a warm-up, a training and a cool-down container, in that order.
			containers.add(createTrainingContainer(day, WorkoutPhase.WARMUP));
			containers.add(createTrainingContainer(day, WorkoutPhase.TRAINING));
			containers.add(createTrainingContainer(day, WorkoutPhase.COOLDOWN));
		}
		day.setTrainingContainer(containers);
		return day;
	}

	public TrainingPlan createTrainingPlan() {
		// New plans start as temporary full-body plans created by the user, with a recommended
		// duration of 1. Their title ends with today's date in dd.MM.yyyy format.
		TrainingPlan plan = new TrainingPlan();
		plan.setIsTemporary(true);
		org.joda.time.base.BaseDateTime now = DateUtil.todayDateTime();
		plan.setCreationDate(now.getMillis());
		plan.setOriginType(UserType.USER);
		plan.setCategoryTypeEnum(PlanStatus.CREATE);
		plan.setPlanType(SplitPlan.FULL_BODY);
		plan.setRecommendedDuration(RECOMMENDED_DURATION);
		plan.setExpertRecommendation(false);
		plan.setRecommendationType(null);

		String strDate = DateUtil.formatDate(now.getMillis(), "dd.MM.yyyy");

		String strOwnPlan = TranslationUtil.getStringMaybeUpper(R.string.plan_create_own_plan_from, false);
		plan.setTitle(strOwnPlan + " " + strDate);
		trainingPlanBusiness.create(plan);

		return plan;
	}

	public void deleteTemporary() {
		// Temporary records are deleted from the innermost level outward: sets, exercises,
		// exercise containers, then training containers, and temporary plans last.
		exerciseSetBusiness.deleteTemporarySets();
		exerciseBusiness.deleteTemporaryExercises();
		exerciseContainerBusiness.deleteTemporaryContainers();

		trainingContainerBusiness.deleteTemporaryContainers();
		trainingDayBusiness.saveAll();
		trainingPlanBusiness.deleteTemporaryPlans();
	}

	public EditPlanTransaction getMetaTransaction() {
		ArrayList<EditPlanTransaction> transactions = getTransactions();
		if (transactions != null) {
			for (EditPlanTransaction transaction : transactions) {
				if (transaction.getTransactionType().equals(EditPlanTransaction.TYPE.PLAN_META)) {
					return transaction;
				}
			}
		}
		return null;
	}

	public ArrayList<TrainingDay> getNotDeletedWorkouts(ArrayList<TrainingDay> workouts, ArrayList<EditPlanTransaction> transactions) {
		// Works on a copy, so the caller's list is unchanged. Transactions are applied in list
		// order, adding or removing the day loaded by id; removal depends on equals.
		ArrayList<TrainingDay> workOutHelp = new ArrayList<TrainingDay>(workouts);
		for (EditPlanTransaction transaction : transactions) {
			if (transaction.getTransactionType() == EditPlanTransaction.TYPE.ADD_WORKOUT) {
				workOutHelp.add(trainingDayBusiness.getById(transaction.getTargetWorkoutId()));
			} else if (transaction.getTransactionType() == EditPlanTransaction.TYPE.DELETE_WORKOUT) {
				workOutHelp.remove(trainingDayBusiness.getById(transaction.getTargetWorkoutId()));
			}
		}
		return workOutHelp;
	}

	/* computes the number of exercises while including the changes */
	public int getNumberOfExercises(ArrayList<EditPlanTransaction> transactions, TrainingDay day) {
		// Starts from the stored non-temporary exercises and adds one for each add and subtracts
		// one for each delete that targets this day. For example, 4 stored exercises, 2 adds and 1
		// delete give 5.
		int exercises = getNumberOfNotTemporaryExercises(day);
		if (transactions == null) {
			return exercises;
		}
		if (transactions.size() == 0) {
			return exercises;
		}
		for (EditPlanTransaction transaction : transactions) {
			if (transaction.getTargetWorkoutId() == day.getId()) {
				if (transaction.getTransactionType() == EditPlanTransaction.TYPE.ADD_EXERCISE) {
					++exercises;
				} else if (transaction.getTransactionType() == EditPlanTransaction.TYPE.DELETE_EXERCISE) {
					--exercises;
				}
			}
		}
		return exercises;
	}

	public int getVisibleWorkoutsAfterTransactions(TrainingPlan plan) {
		// The stored day count plus workout adds minus workout deletes. Unlike the other helpers,
		// this one does not guard against getTransactions() returning null.
		int numberOfWorkouts = plan.getTrainingDays().size();
		ArrayList<EditPlanTransaction> transactions = getTransactions();
		for (EditPlanTransaction transaction : transactions) {
			switch (transaction.getTransactionType()) {
				case ADD_WORKOUT:
					numberOfWorkouts++;
					break;
				case DELETE_WORKOUT:
					numberOfWorkouts--;
					break;
			}
		}
		return numberOfWorkouts;
	}

	public boolean hasTransactions() {
		ArrayList<EditPlanTransaction> transactions = getTransactions();
		if (transactions == null) {
			return false;
		}
		if (transactions.size() == 0) {
			return false;
		}
		if (transactions.size() > 1) {
			return true;
		}
		// A single transaction counts as a change unless it is an ADD_WORKOUT at position 0.
		boolean isWorkoutAdded = transactions.get(0).getTransactionType().equals(EditPlanTransaction.TYPE.ADD_WORKOUT);
		boolean isAtFirstPlace = transactions.get(0).getTargetWorkoutPosition() == 0;

		if (isWorkoutAdded && isAtFirstPlace) {
			return false;
		}
		return true;
	}

	public ArrayList<ExerciseContainer> moveExerciseContainerOnce(EditPlanTransaction transaction) {
		TrainingDay day = trainingDayBusiness.getById(transaction.getTargetWorkoutId());
		// The container is taken by index from the day's own list. The list is sorted and
		// renumbered so positions run consecutively before the move, and renumbered again
		// afterwards to close any gap.
		TrainingContainer container = day.getTrainingContainer().get(transaction.getTargetTrainingContainerNumber());
		ExerciseContainerBusiness exerciseContainerBusiness = this.exerciseContainerBusiness;
		ArrayList<ExerciseContainer> exerciseContainers = container.getExerciseContainer();
		exerciseContainerBusiness.sortContainers(exerciseContainers);
		exerciseContainerBusiness.renumberContainers(exerciseContainers);
		moveExerciseContainer(exerciseContainers, transaction, transaction.getExerciseContainer().getPosition());
		exerciseContainerBusiness.renumberContainers(exerciseContainers);
		container.setExerciseContainer(exerciseContainers);
		trainingContainerBusiness.updateContainer(container, true);
		return exerciseContainers;
	}

}
