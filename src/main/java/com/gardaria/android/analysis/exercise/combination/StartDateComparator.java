/*
 * Orders combinations by the start date of the training day of any one of their exercises, using
 * that date's natural ordering, so earlier days sort first.
 */
package com.gardaria.android.analysis.exercise.combination;

import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;

import java.util.Comparator;

class StartDateComparator implements Comparator<ExerciseAnalysisCombination> {

	@Override
	public int compare(ExerciseAnalysisCombination combinationA, ExerciseAnalysisCombination combinationB) {
		return combinationA.getAnyExercise().getTrainingDay().getStartDate()
				.compareTo(combinationB.getAnyExercise().getTrainingDay().getStartDate());
	}
}
