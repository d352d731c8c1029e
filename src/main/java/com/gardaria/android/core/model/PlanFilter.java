package com.gardaria.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.browse.plan.PlanFilterState;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.FrequencyLevel;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.model.filter.SplitPlan;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.model.filter.UserFocus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The PlanFilter is the container for all filter data.
 */
public class PlanFilter implements Serializable, Parcelable {
	/**
	 * Each list is re-sorted by its comparator after every add, remove or set, so getters return
	 * sorted, duplicate-free lists. Getters hand out the live lists, not copies.
	 */
	private TargetGender genderEnum;
	private TrainingGoal goal;
	private UserFocus userFocus;
	private List<FitnessLevel> fitnessLevels;
	private List<FrequencyLevel> frequencyLevels;
	private List<SplitPlan> planTypes;
	private List<Integer> planDurations;
	private PlanFilterState storage;

	/**
	 * Instantiates a new empty plan filter.
	 */
	public PlanFilter() {
		genderEnum = TargetGender.NOTSET;
		fitnessLevels = new ArrayList<FitnessLevel>();
		frequencyLevels = new ArrayList<FrequencyLevel>();
		planTypes = new ArrayList<SplitPlan>();
		planDurations = new ArrayList<Integer>();
		storage = new PlanFilterState();
	}

	/**
	 * Adds the fitness level.
	 * 
	 * @param fitnessLevel the fitness level
	 */
	public void addFitnessLevel(FitnessLevel fitnessLevel) {
		// A null level is ignored, and so is one already present.
		if (fitnessLevel != null) {
			if (!fitnessLevels.contains(fitnessLevel)) {
				fitnessLevels.add(fitnessLevel);
				Collections.sort(fitnessLevels, new FitnessLevelComparator());
			}
		}
	}

	/**
	 * Adds the frequency level.
	 * 
	 * @param frequencyLevel the frequency level
	 */
	public void addFrequencyLevel(FrequencyLevel frequencyLevel) {
		if (frequencyLevel != null) {
			if (!frequencyLevels.contains(frequencyLevel)) {
				frequencyLevels.add(frequencyLevel);
				Collections.sort(frequencyLevels, new FrequencyLevelComparator());
			}
		}
	}

	/**
	 * Adds the gender.
	 * 
	 * Can be called to ADD a gender to the filter. It implements the NOT SET
	 * functionality IF no other is set.
	 * 
	 * @param genderEnum the gender
	 */
	public void addGender(TargetGender genderEnum) {
		// A NOTSET argument, or the gender already set, changes nothing. BOTH always wins. The
		// first real gender replaces NOTSET, and a second, different one gives BOTH. For example,
		// MALE then FEMALE gives BOTH.
		if (this.genderEnum != genderEnum &&
			genderEnum != TargetGender.NOTSET) {
			if (genderEnum == TargetGender.BOTH) {
				this.genderEnum = TargetGender.BOTH;
			} else if (this.genderEnum == TargetGender.NOTSET) {
				this.genderEnum = genderEnum;
			} else {
				this.genderEnum = TargetGender.BOTH;
			}
		}
	}

	/**
	 * Adds the plan duration.
	 * 
	 * @param duration the plan duration
	 */
	public void addPlanDuration(Integer duration) {
		if (duration != null && !planDurations.contains(duration)) {
			planDurations.add(duration);
			Collections.sort(planDurations, new DurationComparator());
		}
	}

	/**
	 * Adds the plan durations.
	 * 
	 * @param durations the plan durations
	 */
	public void addPlanDurations(Integer[] durations) {
		// Checks each element against the list as it grows, so duplicates inside the array are
		// added once. The sort runs once at the end rather than per element.
		if (durations != null) {
			for (Integer os : durations) {
				if (!planDurations.contains(os)) {
					planDurations.add(os);
				}
			}
			Collections.sort(planDurations, new DurationComparator());
		}
	}

	/**
	 * Adds the plan type.
	 * 
	 * @param oneType the plan type
	 */
	public void addPlanType(SplitPlan oneType) {
		// A type already in the list is ignored.
		if (!planTypes.contains(oneType)) {
			planTypes.add(oneType);
			Collections.sort(planTypes, new PlanTypeComparator());
		}
	}

	/**
	 * Adds the plan types.
	 * 
	 * @param types the plan types
	 */
	public void addPlanTypes(List<SplitPlan> types) {
		if (types != null) {
			for (SplitPlan os : types) {
				if (!planTypes.contains(os)) {
					planTypes.add(os);
				}
			}
			Collections.sort(planTypes, new PlanTypeComparator());
		}
	}

	/**
	 * Empty storage.
	 */
	public void emptyStorage() {
		this.storage = new PlanFilterState();
	}

	/**
	 * Gets the fitness levels.
	 * 
	 * @return the fitness levels
	 */
	public List<FitnessLevel> getFitnessLevels() {
		return fitnessLevels;
	}

	/**
	 * Gets the frequency levels.
	 * 
	 * @return the frequency levels
	 */
	public List<FrequencyLevel> getFrequencyLevels() {
		return frequencyLevels;
	}

	/**
	 * Gets the gender.
	 * 
	 * @return the gender
	 */
	public TargetGender getGenderEnum() {
		return genderEnum;
	}

	/**
	 * Gets the goal.
	 * 
	 * @return the goal
	 */
	public TrainingGoal getGoal() {
		return goal;
	}

	/**
	 * Gets the plan durations.
	 * 
	 * @return the plan durations
	 */
	public List<Integer> getPlanDurations() {
		return planDurations;
	}

	/**
	 * Gets the plan types.
	 * 
	 * @return the plan types
	 */
	public List<SplitPlan> getPlanTypes() {
		return planTypes;
	}

	/**
	 * Gets the user focus.
	 * 
	 * @return user focus
	 */
	public UserFocus getUserFocus() {
		return userFocus;
	}

	/**
	 * Removes the all fitness levels.
	 */
	public void removeAllFitnessLevels() {
		fitnessLevels.clear();
	}

	/**
	 * Removes the all frequency levels.
	 */
	public void removeAllFrequencyLevels() {
		frequencyLevels.clear();
	}

	/**
	 * Removes the fitness level.
	 * 
	 * @param fitnessLevel the fitness level
	 */
	public void removeFitnessLevel(FitnessLevel fitnessLevel) {
		if (fitnessLevel != null & fitnessLevels.contains(fitnessLevel)) {
			fitnessLevels.remove(fitnessLevel);
			Collections.sort(fitnessLevels, new FitnessLevelComparator());
		}
	}

	/**
	 * Removes the frequency level.
	 * 
	 * @param frequencyLevel the frequency level
	 */
	public void removeFrequencyLevel(FrequencyLevel frequencyLevel) {
		if (frequencyLevel != null && frequencyLevels.contains(frequencyLevel)) {
			frequencyLevels.remove(frequencyLevel);
			Collections.sort(frequencyLevels, new FrequencyLevelComparator());
		}
	}

	/**
	 * Removes the gender.
	 * 
	 * @param genderToRemove the gender
	 */
	public void removeGender(TargetGender genderToRemove) {
		// From BOTH, removing one gender leaves the other; removing BOTH gives NOTSET. Removing a
		// gender that is not set, such as FEMALE while MALE is set, does nothing.
		if (this.genderEnum == TargetGender.NOTSET) {
			return; // do nothing. A NOT SET gender can only be undone by
					// setting a real gender
		} else {
			if (this.genderEnum == genderToRemove) {
				this.genderEnum = TargetGender.NOTSET;
			} else if (this.genderEnum == TargetGender.BOTH) {
				if (genderToRemove == TargetGender.BOTH) {
					this.genderEnum = TargetGender.NOTSET;
				} else if (genderToRemove == TargetGender.MALE) {
					this.genderEnum = TargetGender.FEMALE;
				} else if (genderToRemove == TargetGender.FEMALE) {
					this.genderEnum = TargetGender.MALE;
				}
			}
		}
	}

	/**
	 * Removes the plan duration.
	 * 
	 * @param duration the duration
	 */
	public void removePlanDuration(Integer duration) {
		if (planDurations != null && planDurations.contains(duration)) {
			// duration is an Integer, so this is remove(Object) and removes the value. An int
			// argument would remove by index instead.
			planDurations.remove(duration);
			Collections.sort(planDurations, new DurationComparator());
		}
	}

	/**
	 * Removes the plan durations.
	 * 
	 * @param os the plan durations
	 */
	public void removePlanDurations(Integer[] os) {
		if (os != null) {
			// removeAll drops every occurrence of each given value.
			planDurations.removeAll(new ArrayList<Integer>(Arrays.asList(os)));
			Collections.sort(planDurations, new DurationComparator());
		}
	}

	/**
	 * Removes the plan type.
	 * 
	 * @param oneType the plan type
	 */
	public void removePlanType(SplitPlan oneType) {
		if (oneType != null && planTypes.contains(oneType)) {
			planTypes.remove(oneType);
			Collections.sort(planTypes, new PlanTypeComparator());
		}
	}

	/**
	 * Removes the plan types.
	 * 
	 * @param types the plan types
	 */
	public void removePlanTypes(List<SplitPlan> types) {
		if (types != null) {
			planTypes.removeAll(types);
			Collections.sort(planTypes, new PlanTypeComparator());
		}
	}

	/**
	 * Reset the filter. This is an irreversible action and will clear all data
	 * of the filter. It will also clear the storage.
	 */
	public void reset() {
		genderEnum = TargetGender.NOTSET;
		goal = null;
		userFocus = null;
		fitnessLevels.clear();
		frequencyLevels.clear();
		planTypes.clear();
		planDurations.clear();
		emptyStorage();
	}

	/**
	 * Restore.
	 */
	public void restore() {
		// Applies the snapshot last taken by store(). After reset() or emptyStorage(), it applies
		// a fresh PlanFilterState instead.
		storage.applyTo(this);
	}

	/**
	 * Sets the fitness level.
	 * 
	 * @param fitnessLevel the new fitness level
	 */
	public void setFitnessLevel(FitnessLevel fitnessLevel) {
		// Replaces the list with a new one-element list rather than clearing it, so a list
		// obtained earlier from the getter is left untouched.
		if (fitnessLevel != null) {
			this.fitnessLevels = new ArrayList<FitnessLevel>();
			this.fitnessLevels.add(fitnessLevel);
		}
	}

	/**
	 * Sets the fitness levels.
	 * 
	 * @param levels the new fitness levels
	 */
	public void setFitnessLevels(List<FitnessLevel> levels) {
		// Keeps the caller's list itself and sorts it in place. Later changes through either
		// reference affect this filter. setFrequencyLevels, setPlanDurations and setPlanTypes do
		// the same.
		if (levels != null) {
			this.fitnessLevels = levels;
			Collections.sort(fitnessLevels, new FitnessLevelComparator());
		}
	}

	/**
	 * Sets the frequency level.
	 * 
	 * @param frequencyLevel the new frequency level
	 */
	public void setFrequencyLevel(FrequencyLevel frequencyLevel) {
		if (frequencyLevel != null) {
			this.frequencyLevels = new ArrayList<FrequencyLevel>();
			this.frequencyLevels.add(frequencyLevel);
		}
	}

	/**
	 * Sets the frequency levels.
	 * 
	 * @param frequencyLevels the new frequency levels
	 */
	public void setFrequencyLevels(List<FrequencyLevel> frequencyLevels) {
		if (frequencyLevels != null) {
			this.frequencyLevels = frequencyLevels;
			Collections.sort(frequencyLevels, new FrequencyLevelComparator());
		}
	}

	/**
	 * Sets the gender.
	 * 
	 * @param gender the gender to set
	 */
	public void setGenderEnum(TargetGender gender) {
		this.genderEnum = gender;
	}

	/**
	 * Sets the goal.
	 * 
	 * @param goal the goal to set
	 */
	public void setGoal(TrainingGoal goal) {
		this.goal = goal;
	}

	/**
	 * Sets the plan durations.
	 * 
	 * @param durations the new plan durations
	 */
	public void setPlanDurations(List<Integer> durations) {
		if (durations != null) {
			this.planDurations = durations;
			Collections.sort(planDurations, new DurationComparator());
		}
	}

	/**
	 * Sets the plan types.
	 * 
	 * @param types the new plan types
	 */
	public void setPlanTypes(List<SplitPlan> types) {
		if (types != null) {
			this.planTypes = types;
			Collections.sort(planTypes, new PlanTypeComparator());
		}
	}

	/**
	 * Sets the user focus.
	 * 
	 * @param userFocus the new user focus
	 */
	public void setUserFocus(UserFocus userFocus) {
		this.userFocus = userFocus;
	}

	/**
	 * Stores this filter's data into the storage.
	 */
	public void store() {
		// Takes a snapshot of the current filter. restore() applies it again later.
		this.storage.copyFrom(this);
	}

	// --------------------------------------------------
	// --------- Parcelable ------------------
	// --------------------------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor. storage is not
		// written.
		dest.writeParcelable(genderEnum, 0);
		dest.writeParcelable(goal, 0);
		dest.writeParcelable(userFocus, 0);
		dest.writeTypedList(fitnessLevels);
		dest.writeTypedList(frequencyLevels);
		dest.writeTypedList(planTypes);
		// Durations go out as an Object array. readList in the constructor reads this
		// length-and-values form back into the list.
		dest.writeArray(planDurations.toArray());
	}

	/**
	 * storage is not in the parcel, so a new one is made here. restore() then applies that new
	 * state over the fields just read.
	 */
	protected PlanFilter(Parcel in) {
		this.genderEnum = in.readParcelable(TargetGender.class.getClassLoader());
		this.goal = in.readParcelable(TrainingGoal.class.getClassLoader());
		this.userFocus = in.readParcelable(UserFocus.class.getClassLoader());
		this.fitnessLevels = in.createTypedArrayList(FitnessLevel.CREATOR);
		this.frequencyLevels = in.createTypedArrayList(FrequencyLevel.CREATOR);
		this.planTypes = in.createTypedArrayList(SplitPlan.CREATOR);
		this.planDurations = new ArrayList<Integer>();
		in.readList(planDurations, PlanFilter.class.getClassLoader());
		this.storage = new PlanFilterState();
		restore();
	}

	public static final Parcelable.Creator<PlanFilter> CREATOR = new Parcelable.Creator<PlanFilter>() {
		public PlanFilter createFromParcel(Parcel in) {
			return new PlanFilter(in);
		}

		public PlanFilter[] newArray(int size) {
			return new PlanFilter[size];
		}
	};

	/**
	 * All four comparators use natural ordering. A null element makes compareTo, and so the sort,
	 * throw.
	 */
	class DurationComparator implements Comparator<Integer> {
		@Override
		public int compare(Integer object1, Integer object2) {
			return object1.compareTo(object2);
		}
	}

	class FitnessLevelComparator implements Comparator<FitnessLevel> {
		@Override
		public int compare(FitnessLevel object1, FitnessLevel object2) {
			return object1.compareTo(object2);
		}
	}

	class FrequencyLevelComparator implements Comparator<FrequencyLevel> {
		@Override
		public int compare(FrequencyLevel object1, FrequencyLevel object2) {
			return object1.compareTo(object2);
		}
	}

	class PlanTypeComparator implements Comparator<SplitPlan> {
		@Override
		public int compare(SplitPlan object1, SplitPlan object2) {
			return object1.compareTo(object2);
		}
	}
}
