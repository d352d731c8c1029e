/*
 * Binds EnumLookup to TrainingFrequency and adds one method that builds a new array holding
 * FrequencyLevel A and B on each call.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.filter.FrequencyLevel;
import com.gardaria.android.core.model.filter.TrainingFrequency;

public class PlanTypeRepository extends EnumLookup<TrainingFrequency> {

	public FrequencyLevel[] getLowFrequencyLevels() {
		return new FrequencyLevel[] {FrequencyLevel.A, FrequencyLevel.B};
	}
}
