/*
 * Binds EnumLookup to FitnessLevel and adds no members of its own.
 */
package com.gardaria.android.core.model.dao;

import com.gardaria.android.core.model.filter.FitnessLevel;

public class GoalRepository extends EnumLookup<FitnessLevel> {
}
