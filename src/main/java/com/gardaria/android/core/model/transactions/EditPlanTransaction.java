/*
 * Persists one recorded edit to a training plan as an ORMLite row. The TYPE value says which edit
 * it was, and only the columns that edit needs are filled; the others keep their defaults of 0 or
 * null. The builders in this package create instances through the typed constructor, which stamps
 * the current time, and then fill the relevant fields through setters. Nothing here checks that
 * the filled fields match the type.
 */
package com.gardaria.android.core.model.transactions;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.callback.Identifiable;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.util.DateUtil;

/**
 * database entity
 * 
 */
@DatabaseTable(tableName = "editPlanTransaction")
public class EditPlanTransaction implements Identifiable {

	/**
	 * Stored as a column and chosen per edit by the builders, for example PLAN_META for title,
	 * duration and image changes, and ADD_EXERCISE for inserting an exercise container.
	 */
	public enum TYPE {
		DELETE_EXERCISE, ADD_EXERCISE, POSITION_EXERCISE, ADD_WORKOUT, DELETE_WORKOUT, WORKOUT_META, PLAN_META, PLAN_DELETE, PLAN_IMAGE_ADD, PLAN_IMAGE_DELETE
	}

	/**
	 * In the builders shown, only DELETE_EXERCISE rows get a value here; every other row leaves it
	 * null.
	 */
	public enum DELETE_TYPE {
		DELETE_BY_ICON_CLICK, DELETE_BY_ITEM_SWIPE
	}

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private TYPE transactionType;
	@DatabaseField
	private DELETE_TYPE deleteType;

	@DatabaseField
	private String planTitle;
	@DatabaseField
	private int planRecommendedDuration;
	@DatabaseField
	private int detailImageId;

	@DatabaseField
	private int targetWorkoutId;
	@DatabaseField
	private int targetWeekNumber;

	/**
	 * Not auto-refreshed, so a row read back carries a plan object with only its id set. That is
	 * enough for the id match in ExerciseTransactionBuilder.getExercisePosition; any other plan
	 * field needs a refresh first.
	 */
	@DatabaseField(foreign = true)
	private TrainingPlan targetPlan;

	/**
	 * Auto-refreshed through up to four nested foreign levels when a row is read, so getPosition()
	 * on it works straight after a query.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 4)
	private ExerciseContainer exerciseContainer;

	/**
	 * Filled for exchange edits with the container being replaced. Like targetPlan, it is not
	 * auto-refreshed.
	 */
	@DatabaseField(foreign = true)
	private ExerciseContainer secondExerciseContainer;

	/**
	 * Stored under the column name targetWorkoutNumber, so raw queries and schema changes must use
	 * that name rather than the field name.
	 */
	@DatabaseField(columnName = "targetWorkoutNumber")
	private int targetWorkoutPosition;

	@DatabaseField
	private int targetTrainingContainerNumber;

	@DatabaseField
	private int switchExercisePosition;

	@DatabaseField
	private long timestamp;

	/**
	 * No-argument constructor that ORMLite uses to rebuild rows; timestamp stays 0 until the
	 * stored value is filled in.
	 */
	public EditPlanTransaction() {
		super();
	}

	public EditPlanTransaction(TYPE transactionType) {
		this.transactionType = transactionType;
		generateTimestamp();
	}

	/**
	 * Can be called again to re-stamp an existing transaction with the current time from DateUtil.
	 */
	public void generateTimestamp() {
		long currentTimeMillis = DateUtil.currentMillis();
		this.timestamp = currentTimeMillis;
	}

	public DELETE_TYPE getDeleteType() {
		return deleteType;
	}

	public int getDetailImageId() {
		return detailImageId;
	}

	public TrainingPlan getEagerTargetPlan() {
		return targetPlan;
	}

	public ExerciseContainer getExerciseContainer() {
		return exerciseContainer;
	}

	@Override
	public int getId() {
		return id;
	}

	public int getPlanRecommendedDuration() {
		return planRecommendedDuration;
	}

	public ExerciseContainer getSecondExerciseContainer() {
		return secondExerciseContainer;
	}

	public int getSwitchExercisePosition() {
		return switchExercisePosition;
	}

	public int getTargetTrainingContainerNumber() {
		return targetTrainingContainerNumber;
	}

	public int getTargetWeekNumber() {
		return targetWeekNumber;
	}

	public int getTargetWorkoutId() {
		return targetWorkoutId;
	}

	public int getTargetWorkoutPosition() {
		return targetWorkoutPosition;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return planTitle;
	}

	public TYPE getTransactionType() {
		return transactionType;
	}

	public void setDeleteType(DELETE_TYPE deleteType) {
		this.deleteType = deleteType;
	}

	public void setDetailImageId(int detailImageId) {
		this.detailImageId = detailImageId;
	}

	public void setExerciseContainer(ExerciseContainer exerciseContainer) {
		this.exerciseContainer = exerciseContainer;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPlanRecommendedDuration(int planRecommendedDuration) {
		this.planRecommendedDuration = planRecommendedDuration;
	}

	public void setSecondExerciseContainer(ExerciseContainer secondExerciseContainer) {
		this.secondExerciseContainer = secondExerciseContainer;
	}

	public void setSwitchExercisePosition(int switchExercisePosition) {
		this.switchExercisePosition = switchExercisePosition;
	}

	public void setTargetPlan(TrainingPlan targetPlan) {
		this.targetPlan = targetPlan;
	}

	public void setTargetTrainingContainerNumber(int targetTrainingContainerNumber) {
		this.targetTrainingContainerNumber = targetTrainingContainerNumber;
	}

	public void setTargetWeekNumber(int targetWeekNumber) {
		this.targetWeekNumber = targetWeekNumber;
	}

	public void setTargetWorkoutId(int targetWorkoutId) {
		this.targetWorkoutId = targetWorkoutId;
	}

	public void setTargetWorkoutPosition(int targetWorkoutPosition) {
		this.targetWorkoutPosition = targetWorkoutPosition;
	}

	public void setTitle(String planTitle) {
		this.planTitle = planTitle;
	}
}
