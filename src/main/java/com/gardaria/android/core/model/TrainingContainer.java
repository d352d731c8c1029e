/*
 * Persists one training unit within a TrainingDay: a position, title, WorkoutPhase type, analysis
 * flag, temporary flag, an optional link to another container, and a child collection of
 * ExerciseContainer rows. getExerciseContainer hands out copies of the children, and getAllSets
 * flattens the sets of each child in iteration order. readFromParcel must read pos, title,
 * children, training day, analysis flag, type, original container and temporary flag in the order
 * writeChildAttributesToParcel writes them.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.context.ParcelableCache;
import com.gardaria.android.core.model.filter.WorkoutPhase;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The Class TrainingContainer.
 */
@DatabaseTable(tableName = "training_container")
public class TrainingContainer extends DatabaseIdentificationParcable {
	/**
	 * The column annotation below uses this constant, so queries can name the column through it.
	 */
	public final static String FIELDNAME__IS_TEMPORARY = "isTemporary";

	/**
	 * Stays -1 until a position is set. writeChildAttributesToParcel unboxes it, so it must not be
	 * null when the container is parcelled.
	 */
	@DatabaseField
	private Integer pos = -1;

	@DatabaseField
	private String title = "";

	/**
	 * Children load with the container, and eager loading may nest up to four levels below it.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel = 4)
	private Collection<ExerciseContainer> exerciseContainer;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private TrainingDay trainingDay;

	@DatabaseField(columnName = "usedForAnalysis")
	private boolean usedForAnalysis = true;

	/**
	 * A stored name that matches no WorkoutPhase constant loads as UNKNOWN instead of failing.
	 */
	@DatabaseField(columnName = "trainingType", unknownEnumName = "UNKNOWN")
	private WorkoutPhase trainingType;

	/**
	 * Without auto-refresh, a container loaded here has only its id filled until it is refreshed
	 * separately.
	 */
	@DatabaseField(foreign = true)
	private TrainingContainer originalTrainingContainer;

	@DatabaseField(columnName = FIELDNAME__IS_TEMPORARY)
	private boolean isTemporary = false;

	/**
	 * Instantiates a new training container.
	 */
	public TrainingContainer() {
		super(3);
	}

	public ArrayList<ExerciseSet> getAllSets() {
		ArrayList<ExerciseSet> allSets = new ArrayList<ExerciseSet>();

		for (ExerciseContainer c : getExerciseContainer()) {
			allSets.addAll(c.getAllSets());
		}

		return allSets;
	}

	public TrainingContainer getEagerOriginalTrainingContainer() {
		return originalTrainingContainer;
	}

	/**
	 * Gets the exercise container.
	 * 
	 * @return the exerciseContainer
	 */
	public ArrayList<ExerciseContainer> getExerciseContainer() {
		// A null collection gives a new empty list. Otherwise the children are copied into a new
		// list, so adding or removing through the result leaves the stored collection untouched,
		// while the elements themselves are shared.
		if (exerciseContainer == null) {
			return new ArrayList<ExerciseContainer>();
		}

		return new ArrayList<ExerciseContainer>(exerciseContainer);
	}

	public String getHash() {
		// The hash covers api id, title, analysis flag and type, but not position, children or
		// day. For example, an api id of 12, title "Legs", flag true and no type give
		// "|TrainingContainer|12|Legs|true|null".
		StringBuilder b = new StringBuilder();
		b.append("|").append(TrainingContainer.class.getSimpleName())
				.append("|").append(getApiId()).append("|")
				.append(getTitle()).append("|")
				.append(usedForAnalysis).append("|")
				.append(getTrainingType());

		return b.toString();
	}

	/**
	 * Gets the pos.
	 * 
	 * @return the pos
	 */
	public Integer getPosition() {
		return pos;
	}

	/**
	 * Gets the title.
	 * 
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the TrainingDay of this TrainingContainer
	 * 
	 * @return the TrainingDay of this TrainingContainer
	 */
	public TrainingDay getTrainingDay() {
		return trainingDay;
	}

	public WorkoutPhase getTrainingType() {
		return trainingType;
	}

	public boolean isTemporary() {
		return isTemporary;
	}

	/**
	 * Checks if is used for analysis.
	 * 
	 * @return true, if is used for analysis
	 */
	public boolean isUsedForAnalysis() {
		return usedForAnalysis;
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);

		setPosition(in.readInt());
		setTitle(in.readString());

		setExerciseContainer(ParcelableCache.read(ExerciseContainer.class, in));

		setTrainingDay(ParcelableCache.readParcelable(TrainingDay.class, in));
		// 1 means true; any other int reads as false.
		setUsedForAnalysis(in.readInt() == 1);
		// The type travels as a Serializable, so a null type comes back null.
		setTrainingType((WorkoutPhase) in.readSerializable());
		setOriginalTrainingContainer(ParcelableCache.readParcelable(TrainingContainer.class, in));
		setIsTemporary(in.readInt() == 1);
	}

	/**
	 * Sets the exercise container.
	 * 
	 * @param exerciseCollection the new exercise container
	 */
	public void setExerciseContainer(Collection<ExerciseContainer> exerciseCollection) {
		this.exerciseContainer = exerciseCollection;
	}

	public void setIsTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
	}

	public void setOriginalTrainingContainer(TrainingContainer originalTrainingDay) {
		this.originalTrainingContainer = originalTrainingDay;
	}

	/**
	 * Sets the pos.
	 * 
	 * @param pos the pos to set
	 */
	public void setPosition(Integer pos) {
		this.pos = pos;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sets the TrainingDay of this TrainingContainer
	 * 
	 * @param trainingDay the training day
	 */
	public void setTrainingDay(TrainingDay trainingDay) {
		this.trainingDay = trainingDay;
	}

	public void setTrainingType(WorkoutPhase trainingType) {
		this.trainingType = trainingType;
	}

	/**
	 * Sets the used for analysis.
	 * 
	 * @param usedForAnalysis the new used for analysis
	 */
	public void setUsedForAnalysis(boolean usedForAnalysis) {
		this.usedForAnalysis = usedForAnalysis;
	}

	@Override
	public String toString() {
		StringBuilder output = new StringBuilder();

		output.append(getPosition()).append("\n");
		output.append(getTrainingType()).append("\n");

		// Each getExerciseContainer call builds a fresh copy. Only the first child's method is
		// printed, followed by the child count.
		if (getExerciseContainer().size() > 0) {
			output.append(getExerciseContainer().get(0).getMethod()).append("\n");
			output.append("number of exercises :").append(getExerciseContainer().size()).append("\n");
		} else {
			output.append("number of exercises :0").append("\n");
		}
		output.append(getTitle()).append("\n");

		return output.toString();
	}

	@Override
	protected void writeChildAttributesToParcel(Parcel dest, int flags) {
		dest.writeInt(pos);
		dest.writeString(title);

		ParcelableCache.write(exerciseContainer, flags, dest);

		ParcelableCache.writeParcelable(trainingDay, flags, dest);

		dest.writeInt(usedForAnalysis ? 1 : 0);
		dest.writeSerializable(trainingType);
		ParcelableCache.writeParcelable(originalTrainingContainer, flags, dest);
		dest.writeInt(isTemporary ? 1 : 0);
	}
}
