package com.gardaria.android.core.model.dao;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.DatabaseIdentificationParcable;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.dao2.ExerciseSetDao;
import com.gardaria.android.core.model.filter.TrainingUnit;
import com.gardaria.android.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Business layer over ExerciseSetDao.
 */
public class ExerciseSetBusiness extends BaseDao<ExerciseSet> {

	/**
	 * Sorts by position, ascending. A null position makes the sort throw.
	 */
	class SetPositionComparator implements Comparator<ExerciseSet> {

		@Override
		public int compare(ExerciseSet lhs, ExerciseSet rhs) {
			return lhs.getPosition().compareTo(rhs.getPosition());
		}

	}

	/**
	 * Sorts by start date, ascending, so the latest set ends up last.
	 */
	class StartDateComparator implements Comparator<ExerciseSet> {

		@Override
		public int compare(ExerciseSet lhs, ExerciseSet rhs) {
			return lhs.getStartDate().compareTo(rhs.getStartDate());
		}

	}

	public ExerciseSetBusiness() {
		super(ExerciseSetDao.getInstance());
	}

	/**
	 * Update the last edit date, set the start date if it is not set yet, and mark the training plan as started if
	 * it has not been started before
	 * 
	 * @param set
	 */
	public void saveSet(ExerciseSet set) {
		// A start date of 0 means the set is not started yet. On the first save, the start date
		// takes the same timestamp as the last edit date.
		set.setLastEditDate(DateUtil.currentMillis());
		if (set.getStartDate() == 0) {
			set.setStartDate(set.getLastEditDate());
		}
		save(set);

		// The plan is started and saved only while its started date is 0. The exercise,
		// training day and plan must all be non-null here.
		if (set.getExercise().getTrainingDay().getTrainingPlan().getStartedDate() == 0) {
			set.getExercise().getTrainingDay().getTrainingPlan().setStartedDate();
			TrainingPlanRepository trainingPlanBusiness = new TrainingPlanRepository();
			trainingPlanBusiness.save(set.getExercise().getTrainingDay().getTrainingPlan());
		}
	}

	/**
	 * Delete all sets returned by loadTemporarySets.
	 */
	public void deleteTemporarySets() {
		ArrayList<ExerciseSet> oldSets = loadTemporarySets();
		deleteAll(oldSets);
	}

	public ArrayList<ExerciseSet> loadTemporarySets() {
		// Only the temporary sets are loaded.
		return ((ExerciseSetDao) dao).loadTemporarySets();
	}

	/**
	 * sort the sets by their position
	 * 
	 * @param setList
	 * @return the sorted list
	 */
	public ArrayList<ExerciseSet> sortSets(ArrayList<ExerciseSet> setList) {
		Collections.sort(setList, new SetPositionComparator());
		return setList;
	}

	/**
	 * 
	 * @param edit
	 * @return the original set of the edited set, or null if there is none
	 */
	public ExerciseSet findOriginalSet(ExerciseSet edit) {
		DatabaseIdentificationParcable isEdited = edit.getEagerOriginalSet();
		// The original is loaded fresh by id rather than returned as the eager reference.
		if (isEdited != null)
			return getById(isEdited.getId());
		return null;
	}

	/**
	 * finds the edited set of the training plan with the latest start date that has the same position and the same
	 * exercise footprint as the given set, or null for an original exercise
	 */
	public ExerciseSet findEditedSibling(ExerciseSet seeking) {
		Exercise parent = seeking.getExercise();
		// Original exercises never have an edited sibling.
		if (parent.isOriginalExercise())
			return null;
		ArrayList<ExerciseSet> candidates = new ArrayList<>();
		ArrayList<ExerciseSet> sets;

		try {
			sets = seeking.getExercise().getTrainingDay().getTrainingPlan().getAllSets();
		} catch (NullPointerException e) {
			TrackingLogger.logMessage(Log.ERROR, "ExerciseSetBusiness",
					"problem while obtaining the all sets of training plan, some entity in hierarchy was null: obviously parcelling error");
			TrackingLogger.reportException(e);
			sets = null;
		}

		if (sets != null) {
			Iterator<ExerciseSet> iSets = sets.iterator();
			while (iSets.hasNext()) {
				ExerciseSet candidate = iSets.next();
				if (candidate.isEdited()) {
					// Positions are compared as int values, so equal Integer objects match even
					// when they are different instances.
					if ((candidate.getPosition().intValue() == seeking.getPosition().intValue())
							&& (candidate.getExercise().getIdentityFootprint().equals(parent.getIdentityFootprint()))) {
						// if set is not the same instance as
						if (candidate != seeking)
							candidates.add(candidate);
					}

				}
			}

			// Collections.sort is stable, so among equal start dates the set that comes later in
			// getAllSets is returned.
			Collections.sort(candidates, new StartDateComparator());

			if (candidates.size() > 0) {
				return candidates.get(candidates.size() - 1);
			}
		}
		return null;
	}

	/**
	 * copySet creates a new set for the given exercise with the api id, position and maximum values of the original
	 * set
	 * 
	 * @param originalSet
	 *            to copy
	 * @param substituteExercise
	 *            the exercise of the new set
	 * @return new ExerciseSet
	 */

	private ExerciseSet copySet(ExerciseSet originalSet, Exercise substituteExercise) {
		// Only the maximum values are copied. Repetitions, weight and duration stay unset.
		ExerciseSet newSet = new ExerciseSet();
		newSet.setExercise(substituteExercise);
		newSet.setApiId(originalSet.getApiId());
		newSet.setPosition(originalSet.getPosition());
		newSet.setDurationMax(originalSet.getDurationMax());
		newSet.setRepetitionsMax(originalSet.getRepetitionsMax());
		return newSet;
	}

	/**
	 * create a non-persisted copy of the original set that refers to the original
	 * 
	 * @param originalSet
	 *            the original set
	 * @param subsituteExercise
	 *            the exercise that will be the copy's parent
	 *
	 * @return new set
	 */
	public ExerciseSet duplicateSet(ExerciseSet originalSet, Exercise subsituteExercise) {
		ExerciseSet duplicateSet = copySet(originalSet, subsituteExercise);
		duplicateSet.setOriginalSet(originalSet);
		return duplicateSet;
	}

	public void setTemporarySet(ExerciseSet set, boolean temporary) {
		set.setTemporary(temporary);
		findEditedSibling(set);
	}

	/**
	 * a value of 0 for the property resets it to -1 and clears the dates, any other value saves the set
	 * 
	 * @param set
	 */
	public void resetSetProperty(ExerciseSet set, TrainingUnit property) {
		// A value of 0 means the field was cleared. -1 marks it empty, and the dates go back to 0
		// so that the next save stamps a new start date. A nonzero value goes through saveSet,
		// which can start the plan. Other units leave the set unchanged.
		switch (property) {
		case REPETITION:
			if (set.getRepetitions() == 0) {
				set.setRepetitions(-1);
				set.setLastEditDate(0L);
				set.setStartDate(0L);
				set.updateStatus();
				findEditedSibling(set);
			} else {
				set.updateStatus();
				saveSet(set);
			}
			break;
		case WEIGHT:
			if (set.getWeight() == 0) {
				set.setWeight(-1.0F);
				set.setLastEditDate(0L);
				set.setStartDate(0L);
				set.updateStatus();
			} else {
				set.updateStatus();
				saveSet(set);
			}
			break;
		case DURATION:
			if (set.getDuration() == 0) {
				set.setDuration(-1);
				set.setLastEditDate(0L);
				set.setStartDate(0L);
				set.updateStatus();
				findEditedSibling(set);
			} else {
				set.updateStatus();
				saveSet(set);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * copySetValues copies the original set to a new set, including its repetitions, weight and duration
	 * 
	 * @param originalSet
	 *            the original set
	 * @param subsituteExercise
	 *            the exercise of the new set
	 * @return ExerciseSet non persisted
	 */
	public ExerciseSet copySetValues(ExerciseSet originalSet, Exercise subsituteExercise) {
		// Like duplicateSet, but without the original link and with the performed values copied.
		ExerciseSet duplicateSet = copySet(originalSet, subsituteExercise);
		duplicateSet.setRepetitions(originalSet.getRepetitions());
		duplicateSet.setWeight(originalSet.getWeight());
		duplicateSet.setDuration(originalSet.getDuration());
		return duplicateSet;
	}
}
