package com.gardaria.android.core.model;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.ParcelableCache;
import com.gardaria.android.core.model.dao.ExerciseManager;

/**
 * A set of an exercise, stored in the exercise_set table.
 */
@DatabaseTable(tableName = "exercise_set")
public class ExerciseSet extends DatabaseIdentificationParcable {

	/**
	 * Nothing has been documented for this set yet.
	 */
	public static final int STATUS_DEFAULT = 0;
	
	/**
	 * Some progress has been documented for this set.
	 */
	public static final int STATUS_STARTED = 1;

	
	/**
	 * This set is finished, see {@link #isFinished()}.
	 */
	public static final int STATUS_COMPLETED = 2;
	
	/**
	 * Threshold for isFinished. The comparison is strict, so a set at exactly 90% of the original
	 * set does not count as finished.
	 */
	private static final float PERCENTAGE_COMPLETED = .90f;
	
	public static final int CALCULATION_FIELD_REPETITIONS = 0;
	
	public static final int CALCULATION_FIELD_DURATION = 1;
	
	/**
	 * The -1 defaults mark a value as not documented. hasData treats anything above -1 as data, so
	 * 0 counts as documented.
	 */
	@DatabaseField
	private Integer pos = -1;

	@DatabaseField
	private Integer status = STATUS_DEFAULT;
	
	@DatabaseField
	private Integer repetitions = -1;
	
	@DatabaseField
	private Integer repetitionsMax = -1;
	
	@DatabaseField
	private Float weight = -1F;
	
	@DatabaseField
	private Integer duration = -1;
	
	@DatabaseField
	private Integer durationMax = -1;

	/**
	 * Id of the exercise, used to load it lazily in {@link #getExercise()}.
	 */
	private Integer exerciseId;
	
	/**
	 * With useGetSet, ORMLite goes through getExercise and setExercise, so exerciseId stays in
	 * sync with rows read from the database.
	 */
	@DatabaseField(useGetSet = true, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 5)
	private transient Exercise exercise;

	@DatabaseField(foreign = true)
	private ExerciseSet originalSet;
	
	@DatabaseField
	@Deprecated
	private int originalSetId = -1;
	
	@DatabaseField
	private Long lastEditDate=0L;
	
	@DatabaseField
	private Long startDate=0L;

	/**
	 * This field marks if the timer for the break after this set has already been started and 
	 * has finished.
	 */
	@DatabaseField(columnName="breakTimerDone")
	private boolean breakTimerDone=false;
	
	@DatabaseField(columnName="isTemporary")
	private boolean isTemporary=false;
	
	/**
	 * The field that the completed percentage is calculated from.
	 */
	public int getCalculationField() {
		int exerciseExerciseType;
		
		// getExercise may query the database through ExerciseManager when only exerciseId is
		// known.
		if (getExercise() != null) {
			exerciseExerciseType = getExercise().getExerciseType();
			
		}
		else {
			int _localID = getApiId();
			String posString = String.valueOf(pos);
			String statusString = String.valueOf(status);
			String durationString = String.valueOf(duration);
			String weightString = String.valueOf(weight);
			String repetitionsString = String.valueOf(repetitions);
			int _id = getId();
			// If no exercise can be found, the set's identifying values are reported and type 0 is
			// used, which falls through to the repetitions field.
			Exception e = new Exception("Exercise of set was null. identifierNumeric (apidb planset id): " +
					_localID + " other values: pos(" + posString + ") status(" + statusString + ") duration(" +
					durationString + ") weight(" + weightString + ") repetitions(" + repetitionsString +
					") localid(" + _id + ")" );
			TrackingLogger.reportException(e);
			exerciseExerciseType = 0;
		}
		// Exercise types 2 and 5 are measured by duration. Every other type, including the
		// fallback 0, is measured by repetitions.
		switch (exerciseExerciseType) {
		
		case Exercise.EXERCISE_TYPE_2:
		case Exercise.EXERCISE_TYPE_5:
			return CALCULATION_FIELD_DURATION;
			
		default:
			return CALCULATION_FIELD_REPETITIONS;
		}
	}



	public ExerciseSet() {
		super(7);
	}
	
	/**
	 * This method calculates how much an {@link ExerciseSet} has been done. A set that was not 
	 * started is 0, a finished set is 1.
	 * 
	 * @return the percentage in between 0 and 1
	 */
	public float getCompletedPercentage() {
		
		// A set without a start date is 0 even if values were entered. isFinished is false past
		// the inner check, so the raw value returned there is at most 0.9.
		if (startDate != null && startDate > 0) {
			if (isFinished()) {
				return 1;
			}
			return getCompletedPercentageRaw(); 
		}
		else {
			return 0;
		}
	}
	
	/**
	 * This method calculates how much an {@link ExerciseSet} has been done, compared with the 
	 * original set, from the field given by {@link #getCalculationField()}. 
	 * 
	 * @return the percentage, which may be above 1
	 */
	private float getCompletedPercentageRaw() {
		int calculationField = getCalculationField();
		
		switch (calculationField) {
		case CALCULATION_FIELD_REPETITIONS:
			return getCompletedPercentageForRepetitions();

		case CALCULATION_FIELD_DURATION:
			return getCompletedPercentageForDuration();
			
		default:
			return 0;
		}
		
	}
	
	/**
	 * Example with an original range of 60 to 90: 30 gives 0.5, 75 gives 1, and 120 gives 120/90 ≈
	 * 1.33. With no max, 120 against 60 gives 2. Without an original set or a positive own
	 * duration, the result is 0. Unboxing requires both durations to be non-null.
	 */
	private float getCompletedPercentageForDuration() {
		Integer thisDuration =getDuration();
		float duration = 0;
		if (thisDuration > 0 && originalSet!= null) {
			if(originalSet.getDuration() > 0) { 
				if (originalSet.getDuration() > 0
						&& originalSet.getDurationMax()> 0) {
					if (getDuration() < originalSet.getDuration()) {
						duration= getDuration().floatValue() / originalSet.getDuration().floatValue();
					}
					else if (getDuration() <= originalSet.getDurationMax()) {
						duration= 1; 
					}
					else {
						duration= getDuration().floatValue() / originalSet.getDurationMax().floatValue();
					}
				}
				else if (getDuration() > 0) {
					duration= getDuration().floatValue() / originalSet.getDuration().floatValue();
				}
				else {
					duration = 0f;
				}
			}
			// the original set has no duration, so any documented duration counts as done
			else if (thisDuration > 0) {
				duration= 1;
			}
		}
		return duration;
	}
	
	/**
	 * Same scheme as for duration. With an original range of 8 to 12 repetitions, 4 gives 0.5, 10
	 * gives 1 and 15 gives 1.25.
	 */
	private float getCompletedPercentageForRepetitions() {
		int thisRepetitions = getRepetitions();
		if (thisRepetitions > 0 && originalSet!= null) {
			if (originalSet.getRepetitions() > 0) {
				float repetitions = 0;
				if (getRepetitions() > 0 && originalSet.getRepetitionsMax() > 0) {
					if (getRepetitions() < originalSet.getRepetitions()) {
						repetitions= getRepetitions().floatValue() / originalSet.getRepetitions().floatValue();
					}
					else if (getRepetitions() <= originalSet.getRepetitionsMax()) {
						repetitions= 1; 
					}
					else {
						repetitions= getRepetitions().floatValue() / originalSet.getRepetitionsMax().floatValue();
					}

				}
				else if (getRepetitions() > 0) {
					repetitions= getRepetitions().floatValue() / originalSet.getRepetitions().floatValue();
				}
				else {
					repetitions = 0;
				}


				return repetitions;
			}
			// the original set has no repetitions, so any documented repetitions count as done
			else if (getRepetitions() > 0) {
				return 1;
			}
		}
		return 0;
	}

	
	/**
	 * This index is used as a performance index for the exercise.
	 * Keep in mind:
	 * Not all exercise are top-end maximum effort. 
	 * 
	 * @return a nonnegative float number which is an index for the exercise.
	 */
	@Deprecated
	public float getPerformanceIndex() {
		// getExercise must return an exercise here, otherwise this call throws.
		switch (getExercise().getAnalysisCalculationType()) {
		
		case Exercise.ANALYSIS_CALCULATION_TYPE_2:
			return getRepetitionMaxEquivalent();
			
		case Exercise.ANALYSIS_CALCULATION_TYPE_7:
			return Math.max(0, getRepetitionsForCalculations());
			
		case Exercise.ANALYSIS_CALCULATION_TYPE_136:
			return Math.max(0f, getWeightForCalculations()) * Math.max(0f, getRepetitionsForCalculations());
			
		case Exercise.ANALYSIS_CALCULATION_TYPE_4:
			return Math.max(0, getRepetitionsForCalculations());
			
		case Exercise.ANALYSIS_CALCULATION_TYPE_5:
			return Math.max(0, getDurationForCalculations());

		default:
			return 0;
		}
	}

	private float getExpertDurationForCalculations() {
		return Math.max(0, getDurationForCalculations());
	}

	
	@Deprecated
	public float getRepetitionMaxEquivalent() {
		// Reads the field directly, so it does not trigger the lazy load in getExercise. The
		// exercise must already be set.
		switch (exercise.getAnalysisCalculationType()) {

		case Exercise.ANALYSIS_CALCULATION_TYPE_7:
			if ((getExpertDurationForCalculations() == 0) || getDurationForCalculations() == 0) {
				return 0;
			}
			// The expert duration equals the duration whenever it is positive, so this reduces to
			// the repetitions. For example, 30 seconds and 12 repetitions give 30 * 12 / 30 = 12.
			return Math.max(getExpertDurationForCalculations(), Math.min(getDurationForCalculations(), getExpertDurationForCalculations()))
					* getRepetitionsForCalculations() / Math.max(getDurationForCalculations(), getExpertDurationForCalculations());

		case Exercise.ANALYSIS_CALCULATION_TYPE_2:
			return getWeightForCalculations();

		case Exercise.ANALYSIS_CALCULATION_TYPE_136:
			// Example: 10 repetitions at 50 give 0.033 * 10 * 50 + 50 = 66.5.
			return 0.033f * getRepetitionsForCalculations() * getWeightForCalculations() + getWeightForCalculations();
			
		case Exercise.ANALYSIS_CALCULATION_TYPE_4:
			return Math.max(0, getRepetitionsForCalculations());
			
		case Exercise.ANALYSIS_CALCULATION_TYPE_5:
			return getDurationForCalculations();

		default:
			return 0;
		}
	}
	
	/**
	 * Relative growth of the repetition max equivalent compared with the given set.
	 */
	@Deprecated
	public float getPerformanceGrowthToPreviousSet(ExerciseSet oldSet) {
		// Example: 66.5 against 60 gives about 0.108. If the old value is 0, float division yields
		// Infinity or NaN.
		return oldSet!= null ? this.getRepetitionMaxEquivalent() / oldSet.getRepetitionMaxEquivalent() - 1 : 0;
	}

	/**
	 * True if some progress has been documented for this set.
	 */
	public boolean isDocumented() {
		// Uses the raw value, so unlike getCompletedPercentage this does not require a start date.
		return getCompletedPercentageRaw() > 0;
	}
	
	public float getBestSetValue() {
		switch (exercise.getAnalysisCalculationType()) { 
			case Exercise.ANALYSIS_CALCULATION_TYPE_2: 
			case Exercise.ANALYSIS_CALCULATION_TYPE_136:
				return Math.max(0, getWeightForCalculations());
			case Exercise.ANALYSIS_CALCULATION_TYPE_4:
			case Exercise.ANALYSIS_CALCULATION_TYPE_7:
				return Math.max(0, getRepetitionsForCalculations());
			case Exercise.ANALYSIS_CALCULATION_TYPE_5:
				return getDurationForCalculations(); 
		}
		return 0;
	}
	
	public float calculateWeightSum() {
		return getRepetitionsForCalculations() * getWeightForCalculations();
	}

	/**
	 * True if more than {@link #PERCENTAGE_COMPLETED} of the original set has been done.
	 */
	public boolean isFinished() {
		return getCompletedPercentageRaw() > PERCENTAGE_COMPLETED; 
	}

	/**
	 * True if the set was started and more than 110% of the original set has been done.
	 */
	public boolean isTooMuch() {
		// Unlike isFinished, this also requires a start date.
		return (getStartDate() != null && getStartDate() > 0) && getCompletedPercentageRaw() > 1.1f;
	}
	
	public Exercise getExercise() {
		if (this.exercise == null && this.exerciseId != null) {
			// The loaded exercise is cached. If the lookup returns null, it is retried on the next
			// call.
			this.exercise = new ExerciseManager().getById(this.exerciseId);
		}
		return exercise;
	}
	
	public void setExercise(Exercise exercise) {
		this.exercise = exercise;
		if (exercise != null) {
			this.exerciseId = exercise.getId();
		}
		else {
			this.exerciseId = null;
		}
	}

	public Integer getRepetitions() {
		return repetitions;
	}
	
	public Integer getRepetitionsForCalculations() {
		return (repetitions != null && repetitions> 0) ? repetitions : 0;
	}
	
	public void setRepetitions(Integer repetitions) {
		this.repetitions = repetitions;
	}

	public Integer getRepetitionsMax() {
		return repetitionsMax;
	}
	
	public void setRepetitionsMax(Integer repetitionsMax) {
		this.repetitionsMax = repetitionsMax;
	}

	public Float getWeight() {
		return weight;
	}
	
	public Float getWeightForCalculations() {
		return (weight != null && weight > 0 && !weight.isNaN()) ? weight : 0;
	}

	public void setWeight(Float weight) {
		this.weight = weight;
	}

	public Integer getDuration() {
		return duration;
	}
	
	public Integer getDurationForCalculations() {
		// for exercise type 6 the duration is taken from the original set
		if (getExercise() != null && getExercise().getExerciseType() == Exercise.EXERCISE_TYPE_6) {
			// A set that references itself as its original yields 0 rather than its own duration.
			if (getEagerOriginalSet() != null && getEagerOriginalSet().getId() != getId()) {
				return getEagerOriginalSet().getDuration();
			}
			return 0;
		}
		else {
			return (duration != null && duration > 0) ? duration : 0;
		}
	}
	
	

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Integer getDurationMax() {
		return durationMax;
	}
	
	public void setDurationMax(Integer durationMax) {
		this.durationMax = durationMax;
	}

	public Integer getPosition() {
		return pos;
	}
	
	public void setPosition(Integer aPosition) {
		this.pos = aPosition;
	}

	public Long getStartDate() {
		return startDate;
	}
	
	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}
	
	public Long getLastEditDate() {
		return lastEditDate;
	}

	public void setLastEditDate(Long lastEditDate) {
		this.lastEditDate = lastEditDate;
	}
	
	/**
	 * @return the original set referenced by this one, may be null
	 */
	public ExerciseSet getEagerOriginalSet() {
		return originalSet;
	}
	
	@Deprecated
	public int getOriginalSetId() {
		return originalSetId;
	}

	@Deprecated
	public void setOriginalSetId(int referencedOriginalSet) {
		this.originalSetId = referencedOriginalSet;
	}

	public void setOriginalSet(ExerciseSet eagerOriginal) {
		this.originalSet = eagerOriginal; 
	}

	/*Parcelable implementation*/

	@Override 
	protected void writeChildAttributesToParcel(Parcel aDest, int flags) {
		// The write order must match readFromParcel exactly. exerciseId is not written because
		// setExercise restores it when reading.
		aDest.writeInt(pos);
		aDest.writeInt(status); 
		aDest.writeInt(repetitions);
		aDest.writeInt(repetitionsMax);
		aDest.writeFloat(weight);
		aDest.writeInt(duration);
		aDest.writeInt(durationMax);
		ParcelableCache.writeParcelable(this.exercise, flags, aDest);
		ParcelableCache.writeParcelable(this.originalSet, flags, aDest);
		aDest.writeLong(lastEditDate);
		aDest.writeLong(startDate);
		aDest.writeInt(breakTimerDone ? 1:0);
		aDest.writeInt(isTemporary ? 1:0);
	}

	@Override
	public void readFromParcel(Parcel aSource) {
		super.readFromParcel(aSource);
		// The read order below must mirror writeChildAttributesToParcel field for field.
		this.setPosition(aSource.readInt());
		this.setStatus(aSource.readInt());
		this.setRepetitions(aSource.readInt());
		this.setRepetitionsMax(aSource.readInt());
		this.setWeight(aSource.readFloat());
		this.setDuration(aSource.readInt());
		this.setDurationMax(aSource.readInt());
		this.setExercise(ParcelableCache.readParcelable(Exercise.class, aSource));
		this.setOriginalSet(ParcelableCache.readParcelable(ExerciseSet.class, aSource));
		this.setLastEditDate(aSource.readLong());
		this.setStartDate(aSource.readLong());
		this.setBreakTimerDone(aSource.readInt() == 1 ? true : false);
		this.setTemporary(aSource.readInt() == 1 ? true : false);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int aStatus) {
		this.status = aStatus;
	}

	/**
	 * This method is responsible to update the state according to the data this set provides. 
	 */
	public void updateStatus() {
		// Without an original set, the status is left unchanged.
		if (originalSet != null) {
			if (isFinished()) {
				setStatus(STATUS_COMPLETED);
			}
			else if (isDocumented()) {
				setStatus(STATUS_STARTED);
			}
			else {
				setStatus(STATUS_DEFAULT);
			}
		}
	}

	public boolean isEdited() {
		return lastEditDate!=null&&lastEditDate>0;
	}

	public boolean hasData() {		
		return getDuration()>-1||getRepetitions()>-1||getWeight()>-1F;
	}

	public String getHash() {
		StringBuffer b = new StringBuffer();

		// Only the api id is hashed, so sets with equal api ids get equal hashes regardless of
		// their values.
		b.append("|").append(ExerciseSet.class.getSimpleName()).append("|").append(getApiId()).append("|");
		return b.toString();
	}

	public boolean isBreakTimerDone() {
		return breakTimerDone;
	}

	public void setBreakTimerDone(boolean breakTimerDone) {
		this.breakTimerDone = breakTimerDone;
	}

	public boolean isTemporary() {
		return isTemporary;
	}

	public void setTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
	}



	public String getIdentityFootprint() {
		StringBuilder footPrint = new StringBuilder();

		// Only the original set's targets are included. The result is empty when there is no
		// original set.
		if(originalSet!=null) {
			footPrint.append("|r:").append(originalSet.getRepetitions());
			footPrint.append("|rm:").append(originalSet.getRepetitionsMax());
			footPrint.append("|d:").append(originalSet.getDuration());
			footPrint.append("|dm:").append(originalSet.getDurationMax());
		}

		return footPrint.toString();	
	}


}
