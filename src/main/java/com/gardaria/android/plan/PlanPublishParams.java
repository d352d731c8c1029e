/*
 * Configures a plan list for a given plan at construction. Plans made by the user get the five
 * newest by publication date. Other plans get the plan's recommended path, with its goal, fitness
 * level and frequency as single-string filters.
 */
package com.gardaria.android.plan;

import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.paging.RequestParams;

public class PlanPublishParams extends PlanFilterParams {

    public PlanPublishParams(TrainingPlan plan){
        // getSource(0) creates the loader if needed and sets index and limit to 0 before the
        // params are changed.
        RequestParams requestParams = getSource(0).getFilter();
        if (plan.isCreatedByUser()) applyUserPlanParams(requestParams);
        else applyRecommendedParams(requestParams, plan);
    }


    private void applyUserPlanParams(RequestParams requestParams) {
        requestParams.setSortBy("publication_date");
        requestParams.setSortOrder("desc");
        requestParams.setLimit(5);
    }

    private void applyRecommendedParams(RequestParams requestParams, TrainingPlan plan) {
        requestParams.setPath("/" + plan.getApiId() + "/recommended");
        if (plan.getGoal() != null)
            requestParams.putString("goal", plan.getGoal().getTitle());
        if (plan.getFitnessLevel() != null)
            requestParams.putString("fitness_level", plan.getFitnessLevel().getTitle());
        if (plan.getFrequency() != null)
            requestParams.putString("training_frequency", plan.getFrequency().getTitle());
    }
}
