/*
 * Turns the ids and positions collected for an exercise edit into EditPlanTransaction rows.
 * Setters keep only ids, and the build methods resolve them through the base class's business
 * lookups at build time. build() chooses add, delete or reposition from the origin given to the
 * constructor. An exchange goes through build(TRANSACTION_ORIGIN) instead and becomes an add of
 * the new container at the replaced container's slot, followed by a delete of the replaced
 * container. State crosses Parcel boundaries, with the write and read methods using one shared
 * field order.
 */
package com.gardaria.android.core.model.transactions;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.model.BaseExercise;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.documentation.model.dao.PlanTransactionBusiness;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory to build transactions
 * 
 */
public class ExerciseTransactionBuilder extends AbstractPlanTransactionBuilder {

	public static final Parcelable.Creator<AbstractPlanTransactionBuilder> CREATOR = new Parcelable.Creator<AbstractPlanTransactionBuilder>() {

		@Override
		public AbstractPlanTransactionBuilder createFromParcel(Parcel in) {
			return AbstractPlanTransactionBuilder.CREATOR.createFromParcel(in);
		}

		@Override
		public AbstractPlanTransactionBuilder[] newArray(int size) {
			return new AbstractPlanTransactionBuilder[size];
		}
	};

	private int exerciseId;

	/**
	 * Only ids are kept here; the containers are fetched through getExerciseContainerBusiness()
	 * each time a getter runs.
	 */
	private int exerciseContainerId;
	private int secondExerciseContainerId;
	private int targetWorkoutId;
	private int switchPosition;
	private int targetWorkoutPosition;
	private int useAdditionalWeight;
	private EditPlanTransaction.DELETE_TYPE deleteType;

	/**
	 * switchPosition and useAdditionalWeight start at -1 rather than 0, so an unset value differs
	 * from a real position 0.
	 */
	public ExerciseTransactionBuilder(TRANSACTION_ORIGIN transactionOrigin) {
		super(3, transactionOrigin);
		switchPosition = -1;
		useAdditionalWeight = -1;
		this.transactionOrigin = transactionOrigin;
	}

	/**
	 * Returns null when exerciseId matches no Exercise, and build(EXCHANGE) then adds nothing.
	 * Throws ValidationException when the target training container cannot be found in its day.
	 */
	private EditPlanTransaction buildAddExerciseTransaction() {
		EditPlanTransaction transaction = new EditPlanTransaction(EditPlanTransaction.TYPE.ADD_EXERCISE);

		Exercise exercise = getExerciseBusiness().getById(exerciseId);

		if (exercise != null) {

			ExerciseContainer exerciseContainer = getExerciseContainer();

			exercise.setExerciseContainer(getExerciseContainer());
			transaction.setSwitchExercisePosition(switchPosition);

			// The transaction stores the container by reference, so the setPosition calls below
			// still change the position this transaction holds.
			transaction.setExerciseContainer(exerciseContainer);

			transaction.setTargetPlan(getTrainingPlanBusiness().getById(targetPlanId));

			TrainingContainer targetTrainingContainer = getTargetTrainingContainer();

			int containerNumber = getTrainingContainerBusiness().indexInDay(targetTrainingContainer);

			if (containerNumber == -1) {
				throw new ValidationException("TrainingDay Position not found to add plan");
			}
			transaction.setTargetTrainingContainerNumber(containerNumber);

			transaction.setTargetWorkoutPosition(targetWorkoutPosition);

			transaction.setTargetWorkoutId(targetWorkoutId);

			transaction.setTargetWeekNumber(targetWeekNumber);
			// This checks the field, not the argument of build(TRANSACTION_ORIGIN), so the
			// exchange branch runs only when the builder was constructed with EXCHANGE.
			if (transactionOrigin == TRANSACTION_ORIGIN.EXCHANGE) {
				ExerciseContainer secondExerciseContainer = getSecondExerciseContainer();
				transaction.setSecondExerciseContainer(secondExerciseContainer);
				// The new container takes over the slot of the container it replaces: a replaced
				// container at position 2 gives the added one position 2.
				int exchangePosition = secondExerciseContainer.getPosition();

				exerciseContainer.setPosition(exchangePosition);

			} else {

				List<ExerciseContainer> exerciseContainerList = targetTrainingContainer.getExerciseContainer();

				int calculatedPosition = 0;

				// Appends after the existing containers, so a training container already holding 3
				// exercise containers yields position 3. When it holds none, pending ADD_EXERCISE
				// transactions decide the slot instead.
				if (exerciseContainerList != null && exerciseContainerList.size() != 0) {
					calculatedPosition = exerciseContainerList.size();
				} else {
					calculatedPosition = getExercisePosition();
				}
				exerciseContainer.setPosition(calculatedPosition);
			}

		} else {
			transaction = null;
		}

		return transaction;
	}

	/**
	 * In an exchange, the container to remove is the second one, which the add transaction
	 * replaces; otherwise it is the container set on the builder.
	 */
	private EditPlanTransaction buildDeleteExerciseTransaction() {

		EditPlanTransaction transaction = new EditPlanTransaction(EditPlanTransaction.TYPE.DELETE_EXERCISE);

		ExerciseContainer exerciseContainer;

		if (transactionOrigin == TRANSACTION_ORIGIN.EXCHANGE) {
			exerciseContainer = getSecondExerciseContainer();
		} else {
			exerciseContainer = getExerciseContainer();
		}

		transaction.setExerciseContainer(exerciseContainer);
		transaction.setTargetPlan(getTrainingPlanBusiness().getById(targetPlanId));
		transaction.setTargetWeekNumber(targetWeekNumber);
		transaction.setDeleteType(deleteType);
		transaction.setTargetWorkoutPosition(targetWorkoutPosition);
		transaction.setTargetWorkoutId(targetWorkoutId);

		return transaction;

	}

	/**
	 * Throws ValidationException before anything is returned if the target container is not found
	 * in its day.
	 */
	private EditPlanTransaction buildPositionExerciseTransaction() {
		EditPlanTransaction transaction = new EditPlanTransaction(EditPlanTransaction.TYPE.POSITION_EXERCISE);

		transaction.setExerciseContainer(getExerciseContainer());
		transaction.setSwitchExercisePosition(switchPosition);

		transaction.setTargetPlan(getTrainingPlanBusiness().getById(targetPlanId));

		transaction.setTargetWeekNumber(targetWeekNumber);

		TrainingContainer targetTrainingContainer = getTargetTrainingContainer();
		int containerNumber = getTrainingContainerBusiness().indexInDay(targetTrainingContainer);

		if (containerNumber == -1) {
			throw new ValidationException("TrainingDay Position not found to change position");
		}
		transaction.setTargetTrainingContainerNumber(containerNumber);

		transaction.setTargetWorkoutPosition(targetWorkoutPosition);

		transaction.setTargetWeekNumber(targetWeekNumber);

		transaction.setTargetWorkoutId(targetWorkoutId);

		return transaction;

	}

	/**
	 * Computes a free slot from stored ADD_EXERCISE transactions for the same plan, workout and
	 * container number. A matching position equal to the running value moves the value up by one,
	 * a higher position moves it to that position plus one, and lower positions are ignored. For
	 * example, positions 0 then 1 give 1, then 2, and a single position 4 gives 5. The result
	 * depends on the order in which the transactions are returned.
	 */
	private int getExercisePosition() {
		int calculatedPosition = 0;
		List<EditPlanTransaction> transactionsForThisWorkout = getTransactionsForThisWorkout();
		for (EditPlanTransaction editPlanTransaction : transactionsForThisWorkout) {
			if (editPlanTransaction.getTransactionType() == EditPlanTransaction.TYPE.ADD_EXERCISE) {
				if (editPlanTransaction.getEagerTargetPlan().getId() == targetPlanId) {
					if (editPlanTransaction.getTargetWorkoutId() == targetWorkoutId) {
						// now match the day
						TrainingContainer targetTrainingContainer = getTargetTrainingContainer();
						int containerNumber = getTrainingContainerBusiness().indexInDay(targetTrainingContainer);
						if (editPlanTransaction.getTargetTrainingContainerNumber() == containerNumber) {
							ExerciseContainer exerciseContainer = editPlanTransaction.getExerciseContainer();

							if (exerciseContainer != null) {
								int exerciseContainerposition = exerciseContainer.getPosition();
								if (calculatedPosition == exerciseContainerposition) {
									// position already taken, move one further
									calculatedPosition++;
								} else if (calculatedPosition < exerciseContainerposition) {
									// place behind the higher position
									calculatedPosition = exerciseContainerposition + 1;
								}
							}
						}
					}
				}
			}

		}
		return calculatedPosition;
	}

	/**
	 * Keeps only the stored transactions with this targetWorkoutId; with an id of -1 the list
	 * stays empty, so getExercisePosition returns 0.
	 */
	private List<EditPlanTransaction> getTransactionsForThisWorkout() {
		ArrayList<EditPlanTransaction> transactions = new PlanTransactionBusiness().getTransactions();
		ArrayList<EditPlanTransaction> transactionsForThisWorkout = new ArrayList<EditPlanTransaction>();

		for (EditPlanTransaction editPlanTransaction : transactions) {
			if (targetWorkoutId != -1) {
				if (editPlanTransaction.getTargetWorkoutId() == targetWorkoutId) {
					transactionsForThisWorkout.add(editPlanTransaction);
				}
			}

		}
		return transactionsForThisWorkout;
	}

	@Override
	public EditPlanTransaction build() {
		EditPlanTransaction transaction = null;

		switch (transactionOrigin) {
		case ADD:
			transaction = buildAddExerciseTransaction();
			break;
		case DELETE:
			transaction = buildDeleteExerciseTransaction();
			break;
		case POSITION:
			transaction = buildPositionExerciseTransaction();
			break;
		default:
			throwUnsupportedTransactionException();
			break;
		}

		return transaction;
	}

	/**
	 * type.isAssignableFrom(StoredExercise.class) holds for StoredExercise itself and for any of
	 * its supertypes, which selects the stored-exercise lookup; any other class gets the Exercise
	 * lookup with the same id.
	 */
	public BaseExercise getExercise(Class type) {
		BaseExercise exercise;
		if (type.isAssignableFrom(StoredExercise.class)) {
			exercise = getStoredExerciseBusiness().getById(exerciseId);
		} else {
			exercise = getExerciseBusiness().getById(exerciseId);
		}
		return exercise;
	}

	public ExerciseContainer getExerciseContainer() {
		return getExerciseContainerBusiness().getById(exerciseContainerId);
	}

	public ExerciseContainer getSecondExerciseContainer() {
		return getExerciseContainerBusiness().getById(secondExerciseContainerId);
	}

	public int isUseAdditionalWeight() {
		return useAdditionalWeight;
	}

	/**
	 * Reads the base fields first, then this class's fields in exactly the order
	 * writeChildAttributesToParcel writes them; changing one order without the other shifts every
	 * later value.
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		exerciseId = in.readInt();
		exerciseContainerId = in.readInt();
		secondExerciseContainerId = in.readInt();
		targetWorkoutId = in.readInt();
		switchPosition = in.readInt();
		targetWorkoutPosition = in.readInt();
		deleteType = (EditPlanTransaction.DELETE_TYPE) in.readSerializable();
		useAdditionalWeight = in.readInt();
	}

	public void setDeleteType(EditPlanTransaction.DELETE_TYPE deleteType) {
		this.deleteType = deleteType;
	}

	public void setExercise(BaseExercise exercise) {
		this.exerciseId = exercise.getId();
	}

	public void setExerciseContainer(ExerciseContainer exerciseContainer) {
		this.exerciseContainerId = exerciseContainer.getId();
	}

	public void setSecondExerciseContainer(ExerciseContainer secondExerciseContainer) {
		this.secondExerciseContainerId = secondExerciseContainer.getId();
	}

	public void setSwitchPosition(int switchPosition) {
		this.switchPosition = switchPosition;
	}

	public void setTargetWorkoutId(int targetWorkoutId) {
		this.targetWorkoutId = targetWorkoutId;
	}

	public void setTargetWorkoutPosition(int targetWorkoutPosition) {
		this.targetWorkoutPosition = targetWorkoutPosition;
	}

	public void setUseAdditionalWeight(int useAdditionalWeight) {
		this.useAdditionalWeight = useAdditionalWeight;
	}

	@Override
	protected void writeChildAttributesToParcel(Parcel out, int flags) {
		out.writeInt(exerciseId);
		out.writeInt(exerciseContainerId);
		out.writeInt(secondExerciseContainerId);
		out.writeInt(targetWorkoutId);
		out.writeInt(switchPosition);
		out.writeInt(targetWorkoutPosition);
		out.writeSerializable(deleteType);
		out.writeInt(useAdditionalWeight);
	}

	/**
	 * Produces an add and then a delete. If the add yields null, the list stays empty, so the
	 * replaced container is never deleted without its replacement being added.
	 */
	public List<EditPlanTransaction> build(TRANSACTION_ORIGIN transactionOrigin) {
		List<EditPlanTransaction> transactions = new ArrayList<EditPlanTransaction>();

		switch (transactionOrigin) {
		case EXCHANGE:
			EditPlanTransaction addTransaction = buildAddExerciseTransaction();
			if (addTransaction != null) {
				transactions.add(addTransaction);
				transactions.add(buildDeleteExerciseTransaction());
			}
			break;
		default:
			throwUnsupportedTransactionException();
			break;
		}

		return transactions;

	}

}
