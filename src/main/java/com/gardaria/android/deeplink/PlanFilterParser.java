/*
 * Builds a PlanFilter from the filters JSON of a plan-list deep link. Each key is optional and
 * handled on its own. Names are resolved to filter values through lookup objects, durations are
 * read as integers, and training frequencies are combined into a single FrequencyLevel. Keys that
 * are absent leave the new filter as it was constructed.
 */
package com.gardaria.android.deeplink;

import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.dao.EnumLookup;
import com.gardaria.android.core.model.dao.GoalRepository;
import com.gardaria.android.core.model.dao.PlanTypeRepository;
import com.gardaria.android.core.model.dao.TrainingGoalBusiness;
import com.gardaria.android.core.model.dao.TrainingSplitBusiness;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.FrequencyLevel;
import com.gardaria.android.core.model.filter.SplitPlan;
import com.gardaria.android.core.model.filter.TrainingFrequency;
import com.gardaria.android.core.model.filter.TrainingGoal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.EnumSet;

public class PlanFilterParser
{
          public static PlanFilter parse(JsonObject filtersJSON)
          {
                    PlanFilter filter = new PlanFilter();

                    // Only the first goal is used; an empty array leaves the goal unset.
                    if (filtersJSON.has("goals") == true)
                    {
                              JsonArray goalsList = filtersJSON.getAsJsonArray("goals");
                              if (goalsList.size() > 0)
                              {
                                        String goalName = goalsList.get(0).getAsString();

                                        TrainingGoalBusiness goalBusiness = new TrainingGoalBusiness();
                                        TrainingGoal goal = goalBusiness.findByName(goalName);
                                        filter.setGoal(goal);
                              }
                    }

                    if (filtersJSON.has("fitness_level") == true)
                    {
                              JsonArray levelList = filtersJSON.getAsJsonArray("fitness_level");
                              // GoalRepository serves as the FitnessLevel lookup here; each name
                              // in the array adds one level, in array order.
                              EnumLookup<FitnessLevel> fitnessLevelRepo = new GoalRepository();
                              for (int i = 0; i < levelList.size(); i++)
                              {
                                        String level = levelList.get(i).getAsString();
                                        filter.addFitnessLevel(fitnessLevelRepo.findByName(level));
                              }
                    }

                    if (filtersJSON.has("plan_type") == true)
                    {
                              JsonArray typeList = filtersJSON.getAsJsonArray("plan_type");
                              // Plan types are resolved one entry at a time, with
                              // TrainingSplitBusiness as the SplitPlan lookup.
                              EnumLookup<SplitPlan> planTypeRepo = new TrainingSplitBusiness();
                              for (int i = 0; i < typeList.size(); i++)
                              {
                                        String type = typeList.get(i).getAsString();
                                        filter.addPlanType(planTypeRepo.findByName(type));
                              }
                    }


                    if (filtersJSON.has("recommended_duration") == true)
                    {
                              // Each entry is read with getAsInt and added in order, so [4, 8]
                              // adds 4 and then 8.
                              JsonArray levelList = filtersJSON.getAsJsonArray("recommended_duration");
                              for (int i = 0; i < levelList.size(); i++)
                              {
                                        filter.addPlanDuration(levelList.get(i).getAsInt());
                              }
                    }

                    if (filtersJSON.has("training_frequency") == true)
                    {
                              JsonArray freqList = filtersJSON.getAsJsonArray("training_frequency");

                              // PlanTypeRepository serves as the TrainingFrequency lookup here.
                              EnumLookup<TrainingFrequency> frequencyRepo = new PlanTypeRepository();
                              // Collected into an EnumSet, so repeated names count once and array
                              // order does not matter; the whole set is converted in one step
                              // below.
                              EnumSet<TrainingFrequency> trainingFrequencies = EnumSet.noneOf(TrainingFrequency.class);
                              for (int i = 0; i < freqList.size(); i++)
                              {
                                        String freqName = freqList.get(i).getAsString();
                                        TrainingFrequency trainingFrequency = frequencyRepo.findByName(freqName);
                                        trainingFrequencies.add(trainingFrequency);
                              }

                              // All frequencies reduce to at most one level. When fromFrequencies
                              // returns null, the filter gets no frequency level at all.
                              FrequencyLevel frequencyLevel = FrequencyLevel.fromFrequencies(trainingFrequencies);
                              if (frequencyLevel != null)
                              {
                                        filter.addFrequencyLevel(frequencyLevel);
                              }
                    }

                    return filter;
          }
}
