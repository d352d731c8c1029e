/*
 * Gives the training goals offered for a target gender. MALE gets the male array, and any other
 * value, null included, gets the other array. Both are shared static arrays, so each call returns
 * the same instance.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.model.filter.TrainingGoal;

public class TrainingGoalBusiness extends EnumLookup<TrainingGoal> {

	private static TrainingGoal[] maleGoals = new TrainingGoal[] { TrainingGoal.MUSCLE_BUILDING,
			TrainingGoal.INCREASE_FITNESS, TrainingGoal.WEIGHT_LOSS };
	private static TrainingGoal[] otherGoals = new TrainingGoal[] { TrainingGoal.WEIGHT_LOSS, TrainingGoal.BODY_TONING,
			TrainingGoal.INCREASE_FITNESS };

	public TrainingGoal[] getGoalsForGender(TargetGender targetGender) {
		if (targetGender == TargetGender.MALE)
			return maleGoals;
		else
			return otherGoals;
	}
}
