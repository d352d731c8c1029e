/*
 * Groups a training plan's exercises into analysis combinations, each holding the executed
 * exercises that share one identity footprint without sets. Plan-wide combinations pair the first
 * week that has such exercises with the latest finished week that has completed work. Day
 * combinations reuse a chain ordered by start date, built from every day that carries the
 * footprint. Week combinations bucket exercises by week and link each week to the last documented
 * one. The filtering done in this class keeps only exercises whose training container is flagged
 * for analysis, and lookups go through freshly created manager and repository objects rather than
 * shared state.
 */
package com.gardaria.android.analysis.exercise.combination;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombinationWeek;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExerciseCombinationBuilder {
	public ExerciseCombinationBuilder() {
	}

	/**
	 * Counts the days in the plan's copied day list whose edited flag is set, so an empty plan
	 * yields 0.
	 */
	public int countEditedDays(TrainingPlan trainingPlan) {
		ArrayList<TrainingDay> trainingDays = trainingPlan
				.getCopiedTrainingDays();
		int count = 0;

		for (TrainingDay trainingDay : trainingDays) {
			if (trainingDay.isEdited()) {
				count++;
			}
		}

		return count;
	}

	public int countDays(TrainingPlan trainingPlan) {
		ArrayList<TrainingDay> trainingDays = trainingPlan
				.getCopiedTrainingDays();
		return trainingDays.size();
	}

	/**
	 * For each unique analysis exercise, stores every edited exercise with the same footprint,
	 * then looks up the earliest and latest week combinations for that footprint.
	 */
	public ArrayList<ExerciseAnalysisCombination> buildCombinations(
			TrainingPlan plan) {
		ExerciseManager exerciseManager = new ExerciseManager();

		ArrayList<Exercise> uniqueAnalysisExercises = exerciseManager
				.getUniqueAnalysisExercises(plan);
		ArrayList<ExerciseAnalysisCombination> combinations = new ArrayList<ExerciseAnalysisCombination>();

		for (Exercise exercise : uniqueAnalysisExercises) {
			ExerciseAnalysisCombination combination = new ExerciseAnalysisCombination();
			ArrayList<Exercise> editedExercises = exerciseManager.getEditedExercisesByFootprint(plan, exercise.getIdentityFootprintWithoutSets());
			combination.setExecutedExercises(editedExercises);
			combination.setSoonerExerciseCombination(this.findFirstCombination(
					plan, exercise.getIdentityFootprintWithoutSets()));
			combination.setLaterExerciseCombination(this.findLatestCombination(
					plan, exercise.getIdentityFootprintWithoutSets()));

			// A sooner week at or after the later week cannot show progress, for example when both
			// are found in week 3. In that case both ends are cleared, but the combination is
			// still added with its executed exercises.
			if (combination.getSoonerExerciseCombination() != null
					&& combination.getLaterExerciseCombination() != null) {
				if (combination.getSoonerExerciseCombination().getAnyExercise()
						.getWeek() >= combination.getLaterExerciseCombination().getAnyExercise()
						.getWeek()) {
					combination.setSoonerExerciseCombination(null);
					combination.setLaterExerciseCombination(null);
				}
			}

			combinations.add(combination);
		}

		return combinations;
	}

	private ExerciseAnalysisCombination findFirstCombination(TrainingPlan plan,
			String identityFootprintWithoutSets) {
		// Weeks are scanned from 1 up to the recommended duration inclusive, so the first week
		// with edited exercises for the footprint wins; if none has any, the result is null.
		for (int i = 1; i <= plan.getRecommendedDuration(); i++) {
			ExerciseAnalysisCombination combination = this.findWeekCombination(plan, i, identityFootprintWithoutSets);
			if(combination != null) {
				return combination;
			}
		}

		return null;
	}

	private ExerciseAnalysisCombination findWeekCombination(TrainingPlan plan,
			int i, String identityFootprintWithoutSets) {
		ExerciseManager exManager = new ExerciseManager();
		ArrayList<Exercise> editedExercises = exManager.getEditedExercisesByFootprintForWeek(plan, i,
						identityFootprintWithoutSets);

		if(editedExercises.size() == 0) {
			return null;
		}

		ExerciseAnalysisCombination combination = new ExerciseAnalysisCombination();
		combination.setExecutedExercises(editedExercises);
		return combination;
	}

	/**
	 * Walks backwards from the week that the day manager reports as edited down to week 1,
	 * returning the first week combination whose completion percentage is above zero.
	 */
	private ExerciseAnalysisCombination findLatestCombination(
			TrainingPlan plan, String identityFootprintWithoutSets) {

		TrainingDayManager tdm = new TrainingDayManager();
		int editedWeek = tdm.getEditedWeek(plan);

		TrainingPlanRepository planRepository = new TrainingPlanRepository();

		// For example, with edited week 4 unfinished, the loop skips 4 and tries 3, 2 and 1; an
		// edited week of 0 or less runs no iteration and returns null.
		for (int i = editedWeek; i > 0; i--) {
			// the edited week itself only counts once the repository reports it finished
			boolean isWeekFinished =  i != editedWeek || planRepository.isWeekFinished(plan, i);
			if (!isWeekFinished) {
				continue;
			}

			ExerciseAnalysisCombination combination = buildWeekCombination(
					plan, i,identityFootprintWithoutSets);

			// A week that has exercises but no completion does not count, so the search goes on to
			// earlier weeks.
			if (combination != null
					&& combination.getCompletionPercentage() > 0) {
				return combination;
			}
		}

		return null;
	}

	/**
	 * A null day gives an empty list. For each unique exercise of the day, this finds the
	 * plan-wide chained combination holding that exercise by id, then replaces its executed
	 * exercises with the day's exercises of the same footprint.
	 */
	public ArrayList<ExerciseAnalysisCombination> buildDayCombinations(
			TrainingDay day) {
		ArrayList<ExerciseAnalysisCombination> combinations = new ArrayList<ExerciseAnalysisCombination>();
		if (day == null) {
			return combinations;
		}
		ExerciseManager manager = new ExerciseManager();

		ArrayList<Exercise> uniqueExercises = manager.getUniqueExercisesForDay(day);

		for (Exercise exercise : uniqueExercises) {
			ExerciseAnalysisCombination combination = null;
			boolean found = false;

			// The chain is rebuilt for every exercise, and each entry links to the combination
			// with the previous start date.
			List<ExerciseAnalysisCombination> list = this.getCombinationsFor(day.getTrainingPlan(), exercise.getIdentityFootprintWithoutSets());

			for (ExerciseAnalysisCombination comb : list) {
				ArrayList<Exercise> exs = comb.getExecutedExercises();

				for (Exercise ex : exs) {
					// The first combination that holds an exercise with the same id ends both
					// loops.
					if (ex.getId() == exercise.getId()) {
						combination = comb;
						found = true;
						break;
					}
				}

				if (found == true) {
					break;
				}
			}

			// Exercises without a match in the chain are left out of the result.
			if (combination != null) {
				ArrayList<Exercise> editedExercisesForDay = manager.getExercisesByFootprintForDay(day, exercise.getIdentityFootprintWithoutSets());
				combination.setExecutedExercises(editedExercisesForDay);
				combinations.add(combination);
			}
		}

		return combinations;
	}

	/**
	 * Returns one week entry for each week from 1 to the recommended duration, in that order.
	 */
	public ArrayList<ExerciseAnalysisCombinationWeek> getWeekCombinations(
			TrainingPlan plan) {
		ArrayList<ExerciseAnalysisCombinationWeek> weekCombinations = new ArrayList<ExerciseAnalysisCombinationWeek>();

		ExerciseManager exManager = new ExerciseManager();
		ArrayList<Exercise> exercises = exManager.getUniqueExercises(plan);
		int duration = plan.getRecommendedDuration();

		ArrayList<Exercise> allExercises = plan.getAllCopiedExercises();

		// Every week in range gets an empty bucket first, so the lookup in the later loop finds a
		// list even for weeks without exercises. Weeks outside the range are added on demand but
		// are not read below.
		Map<Integer, ArrayList<Exercise>> usedExercises = new HashMap<Integer, ArrayList<Exercise>>();
		for (int i = 1; i <= duration; i++) {
			usedExercises.put(i, new ArrayList<Exercise>());
		}

		for (Exercise ex : allExercises) {

			if (ex.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
				if (!usedExercises.containsKey(ex.getWeek())) {
					usedExercises.put(ex.getWeek(), new ArrayList<Exercise>());
				}

				usedExercises.get(ex.getWeek()).add(ex);
			}
		}

		ExerciseAnalysisCombinationWeek lastWeek = null;
		ExerciseAnalysisCombinationWeek firstWeek = null;
		for (int i = 1; i <= duration; i++) {
			ExerciseAnalysisCombinationWeek week = new ExerciseAnalysisCombinationWeek();
			ArrayList<ExerciseAnalysisCombination> exerciseCombinations = new ArrayList<ExerciseAnalysisCombination>();

			// Each unique exercise collects that week's bucket entries with an equal footprint. A
			// footprint with no entries adds no combination for the week.
			for (Exercise ex : exercises) {
				ExerciseAnalysisCombination combination = null;

				String fpexercise = ex.getIdentityFootprintWithoutSets();
				ArrayList<Exercise> wExercises = new ArrayList<Exercise>();

				for (Exercise datawExercise : usedExercises.get(i)) {
					String fpdata = datawExercise
							.getIdentityFootprintWithoutSets();

					if (fpexercise.equals(fpdata)) {
						wExercises.add(datawExercise);
					}
				}

				if (wExercises.size() > 0) {
					combination = new ExerciseAnalysisCombination();
					combination.setExecutedExercises(wExercises);
				}

				if (combination != null) {
					exerciseCombinations.add(combination);
				}
			}
			week.setExerciseCombinations(exerciseCombinations);
			// Each week points at the latest earlier week with completion above zero, not simply
			// at the week before it. For example, if week 2 has no completion, week 3 links to
			// week 1.
			week.setPreviousWeek(lastWeek);

			// The current week becomes the last documented week only after its own previous link
			// is set, so a week never points at itself.
			if (week.getCompletionPercentage() > 0) {
				lastWeek = week;
				if (firstWeek == null) {
					firstWeek = lastWeek;
				}
			}

			// Weeks before the first documented one get null here.
			week.setFirstDocumentedWeek(firstWeek);
			weekCombinations.add(week);
		}

		return weekCombinations;
	}

	private List<ExerciseAnalysisCombination> getCombinationsFor(
			TrainingPlan plan, String identityFootprintWithoutSets) {
		ArrayList<TrainingDay> trainingDays = this.getDaysWithExercise(plan, identityFootprintWithoutSets);
		return this.linkCombinations(trainingDays, identityFootprintWithoutSets);
	}

	private ArrayList<TrainingDay> getDaysWithExercise(TrainingPlan plan,
			String identityFootprint) {
		ArrayList<TrainingDay> trainingDays = new ArrayList<TrainingDay>();
		// A null plan is reported to tracking and treated as having no days.
		if (plan == null) {
			TrackingLogger.reportException(new Exception("Unable to get workouts: plan is null!"));
			return trainingDays;
		}

		ArrayList<TrainingDay> days = plan.getCopiedTrainingDays();
        for (TrainingDay trainingDay : days) {
            boolean found = false;

            // The scan continues after a hit. A day is kept once any exercise with the footprint
            // is flagged for analysis.
            for (Exercise exercise : trainingDay.getAllExercises()) {
                if (exercise.getIdentityFootprintWithoutSets().equals(identityFootprint)) {
                    if (exercise.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
                        found = true;
                    }
                }
            }

            if (found == true) {
                trainingDays.add(trainingDay);
            }
        }

		return trainingDays;
	}

	private ExerciseAnalysisCombination buildWeekCombination(
			TrainingPlan plan, int week, String identityFootprint) {
		ExerciseManager exManager = new ExerciseManager();
		ArrayList<Exercise> exercisesByFootprintForWeek = exManager.getExercisesByFootprintForWeek(plan, week, identityFootprint);

		if (exercisesByFootprintForWeek.size() == 0) {
			return null;
		} else {
			ExerciseAnalysisCombination combination = new ExerciseAnalysisCombination();
			combination.setExecutedExercises(exercisesByFootprintForWeek);
			return combination;
		}
	}

	/**
	 * Builds one combination per day and drops days with no flagged matching exercises. It then
	 * sorts the rest by day start date and links each to its predecessor as the sooner
	 * combination; the first gets null.
	 */
	private List<ExerciseAnalysisCombination> linkCombinations(List<TrainingDay> trainingDays, String identityFootprint) {
		List<ExerciseAnalysisCombination> combinations = new ArrayList<ExerciseAnalysisCombination>();
		for (TrainingDay trainingDay : trainingDays) {
			ExerciseAnalysisCombination combination = buildDayCombination(trainingDay, identityFootprint);

			if (combination != null) {
				combinations.add(combination);
			}
		}

		Collections.sort(combinations, new StartDateComparator());

		ExerciseAnalysisCombination lastCombination = null;

		for (ExerciseAnalysisCombination combination : combinations) {
			combination.setSoonerExerciseCombination(lastCombination);
			lastCombination = combination;
		}

		return combinations;
	}

	private ExerciseAnalysisCombination buildDayCombination(
			TrainingDay trainingDay, String identityFootprint) {
		ExerciseAnalysisCombination combination = null;
		ArrayList<Exercise> exercises = new ArrayList<Exercise>();

		for (Exercise exercise : trainingDay.getAllExercises()) {
			if (exercise.getIdentityFootprintWithoutSets().equals(identityFootprint)) {
				if (exercise.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
					exercises.add(exercise);
				}
			}
		}

		if (exercises.size() == 0) {
			return null;
		} else {
			combination = new ExerciseAnalysisCombination();
			combination.setExecutedExercises(exercises);
		}

		return combination;
	}

	/**
	 * Returns true as soon as any analysis-flagged exercise with a start date above zero has one
	 * of the given types. An empty type array or a plan with no exercises gives false.
	 */
	public boolean hasExerciseTypes(TrainingPlan plan, int[] input) {
		ArrayList<Exercise> exercises = plan.getAllCopiedExercises();

		for (Exercise exercise : exercises) {
			for (int exerciseType : input) {
				if (exercise.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()
						&& exercise.getStartDate() > 0
						&& exercise.getExerciseType() == exerciseType) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Walks the containers' exercises in order and keeps, for each exercise title, the first
	 * untaken combination with that title. The helper nulls out taken entries in the passed list,
	 * so the caller's list is changed, and two exercises with the same title pick up two different
	 * combinations.
	 */
	public ArrayList<ExerciseAnalysisCombination> matchCombinations(
			ArrayList<ExerciseAnalysisCombination> combinations,
			ArrayList<ExerciseContainer> containers) {
		ArrayList<ExerciseAnalysisCombination> result = new ArrayList<ExerciseAnalysisCombination>();

		ArrayList<Exercise> analyzedExercises = new ArrayList<Exercise>();
		for (ExerciseContainer container : containers) {
			analyzedExercises.addAll(container.getExercises());
		}

		for (Exercise exercise : analyzedExercises) {
			ExerciseAnalysisCombination combination = takeCombinationByTitle(
					exercise.getTitle(), combinations);
			if (combination != null && !result.contains(combination)) {
				result.add(combination);
			}
		}

		return result;
	}

	private ExerciseAnalysisCombination takeCombinationByTitle(
			String exerciseTitle,
			ArrayList<ExerciseAnalysisCombination> combinations) {
		for (ExerciseAnalysisCombination combination : combinations) {
			if (combination != null
					&& combination.getAnyExercise().getTitle()
							.equals(exerciseTitle)) {
				// The taken entry is set to null instead of being removed, so the list keeps its
				// size and the null check above skips it on later calls.
				combinations.set(combinations.indexOf(combination), null);
				return combination;
			}
		}

		return null;
	}

}
