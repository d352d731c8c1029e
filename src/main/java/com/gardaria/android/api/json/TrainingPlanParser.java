/*
 * Builds TrainingPlan objects from API JSON: parseTrainingPlans extracts the data array and runs
 * parseTrainingPlan on each element. Scalar fields are copied directly. Named values such as plan
 * type, goal, fitness level, frequency, focuses and equipment are resolved through lookup classes
 * by their title. Days go through TrainingDayJsonParser, images through ImageParser and the author
 * through ExpertParser. Errors inside the days, equipment and focus sections are logged and
 * reported without stopping the rest of the plan from being parsed.
 */
package com.gardaria.android.api.json;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingEquipment;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.EnumLookup;
import com.gardaria.android.core.model.dao.EquipmentCatalog;
import com.gardaria.android.core.model.dao.GoalRepository;
import com.gardaria.android.core.model.dao.LevelRepository;
import com.gardaria.android.core.model.dao.PlanTypeRepository;
import com.gardaria.android.core.model.dao.TrainingGoalBusiness;
import com.gardaria.android.core.model.dao.TrainingSplitBusiness;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TrainingPlanParser {

    public static TrainingPlan parseTrainingPlan(JsonElement el) {

        JsonObject oel = null;
        try {
            // An element that is not a JSON object makes getAsJsonObject throw; a warning is
            // logged and the method returns null instead of a plan.
            oel = el.getAsJsonObject();

        } catch (java.lang.IllegalStateException ex) {
            TrackingLogger.logMessage(Log.WARN, JsonUtils.class.getSimpleName(), "no valid json probably empty/canceled response: " + el.toString());
            return null;
        }

        if (oel.has("data")) {
            oel = oel.get("data").getAsJsonObject();
        }

        TrainingPlan tpl = new TrainingPlan();

        // id is read without a has check, so the plan element must carry it.
        tpl.setApiId(oel.get("id").getAsInt());

        if (oel.has("expert_recommendation")) {
            tpl.setExpertRecommendation(oel.get("expert_recommendation").getAsBoolean());
        }

        if (oel.has("recommendation_type")) {
            tpl.setRecommendationType(oel.get("recommendation_type").getAsString());
        }

        if (oel.has("description")) {
            tpl.setDescription(oel.get("description").getAsString());
        }

        if (oel.has("plan_type")) {
            String plan_type = oel.get("plan_type").getAsString();
            // plan_type is resolved by name through TrainingSplitBusiness.
            TrainingSplitBusiness spb = new TrainingSplitBusiness();
            tpl.setPlanType(spb.findByName(plan_type));
        }

        if (oel.has("explanatory_text")) {
            tpl.setExplanatoryText(oel.get("explanatory_text").getAsString());
        }

        if (oel.has("gender")) {
            tpl.setGender(oel.get("gender").getAsString());
        }

        if (oel.has("goal")) {
            String goal = oel.get("goal").getAsString();
            TrainingGoalBusiness tgb = new TrainingGoalBusiness();
            tpl.setGoal(tgb.findByName(goal));
        }

        if (oel.has("fitness_level")) {
            String fitnessLevel = oel.get("fitness_level").getAsString();
            // fitness_level is looked up through GoalRepository, training_frequency through
            // PlanTypeRepository and training_focus through LevelRepository; these pairings decide
            // which values a title can map to.
            GoalRepository lev = new GoalRepository();
            tpl.setFitnessLevel(lev.findByName(fitnessLevel));
        }

        if (oel.has("days")) {
            ArrayList<TrainingDay> trainingDays = new ArrayList<>();
            try {
                JsonArray aJsonDaysArray = oel.getAsJsonArray("days");
                int dayCount = aJsonDaysArray.size();

                // A day is kept only when its training container is non-null, and each kept day
                // gets a back-reference to this plan. If one day throws, the loop stops, but the
                // days parsed before it are still stored.
                for (int i = 0; i < dayCount; i++) {
                    JsonElement nextDayElement = aJsonDaysArray.get(i);
                    TrainingDay trainingDay = TrainingDayJsonParser.parseTrainingDay(nextDayElement);
                    if (trainingDay.getTrainingContainer() != null) {
                        trainingDay.setTrainingPlan(tpl);
                        trainingDays.add(trainingDay);
                    }
                }
            } catch (Exception ex) {
                TrackingLogger.logMessage(Log.ERROR, "PlansJSONParser", "Error while parsing days of plan JSON.");
                TrackingLogger.reportException(ex);
            }
            // Whenever days is present the list is set on the plan, even if it ends up empty.
            tpl.setTrainingDays(trainingDays);
        }

        if (oel.has("training_frequency")) {
            String trainingFrequencyTitle = oel.get("training_frequency").getAsString();
            PlanTypeRepository ptr = new PlanTypeRepository();
            tpl.setFrequency(ptr.findByName(trainingFrequencyTitle));
        }

        if (oel.has("training_focus")) {
            applyTrainingFocuses(tpl, oel.getAsJsonArray("training_focus"));
        }

        if (oel.has("time_per_session")) {
            tpl.setTimePerSession(oel.get("time_per_session").getAsInt());
        }

        if (oel.has("recommended_duration")) {
            tpl.setRecommendedDuration(oel.get("recommended_duration").getAsInt());
        }

        if (oel.has("title")) {
            tpl.setTitle(oel.get("title").getAsString());
        }

        if (oel.has("equipment")) {
            try {
                JsonArray aJsonEquipmentArray = oel.getAsJsonArray("equipment");
                final int equipmentCount = aJsonEquipmentArray.size();
                ArrayList<TrainingEquipment> trainingEquipments = new ArrayList<TrainingEquipment>();
                EquipmentCatalog equipmentCatalog = new EquipmentCatalog();
                for (int i = 0; i < equipmentCount; i++) {
                    JsonElement nextEquipmentElement = aJsonEquipmentArray.get(i);
                    String nextEquipmentTitle = nextEquipmentElement.getAsString();
                    // Each equipment title is resolved through EquipmentCatalog.findByIdentifier.
                    // If any entry throws, the plan keeps no equipment at all, because
                    // setEquipment runs only after the whole loop finishes.
                    TrainingEquipment equipment = equipmentCatalog.findByIdentifier(nextEquipmentTitle);
                    trainingEquipments.add(equipment);
                }
                tpl.setEquipment(trainingEquipments);
            } catch (Exception ex) {
                TrackingLogger.logMessage(Log.ERROR, "PlansJSONParser", "Error while parsing equipment of plan JSON.");
                TrackingLogger.reportException(ex);
            }
        }

        // The detail image must be parsed before the preview, because without a preview_image key
        // the preview falls back to whatever detail image the plan holds at that point.
        if (oel.has("detail_image")) {
            Image detailImage = ImageParser.parseImage(oel.get("detail_image"));
            detailImage.setPreferredWidth(Dimens.sizeSmall);
            tpl.setDetailImage(detailImage);
        }

        if (oel.has("preview_image")) {
            Image previewImage = ImageParser.parseImage(oel.get("preview_image"));
            // Preview images are sized to 100 and detail images to Dimens.sizeSmall.
            previewImage.setPreferredWidth(100);
            tpl.setPreviewImage(previewImage);
        } else {
            tpl.setPreviewImage(tpl.getDetailImage());
        }

        if (oel.has("author")) {
            // The author is parsed as a full Expert, so the author object must carry an id.
            Expert expert = ExpertParser.parseExpert(oel.get("author"));
            tpl.setExpert(expert);
        }

        if (oel.has("visibility")) {
            tpl.setVisible(oel.get("visibility").getAsBoolean());
        }

        if (oel.has("is_premium")) {
            tpl.setPremium(oel.get("is_premium").getAsBoolean());
        }

        return tpl;
    }

    public static ArrayList<TrainingPlan> parseTrainingPlans(JsonElement element) {
        // Returns null when the element is null or has no data array. Otherwise the list has one
        // entry per element, and that entry is null for an element that is not an object.
        ArrayList<TrainingPlan> trainingPlans = null;

        if (element != null) {
            JsonArray dataArray = JsonUtils.extractDataArray(element);

            if (dataArray != null) {
                final int planCount = dataArray.size();
                trainingPlans = new ArrayList<>();

                for (int i = 0; i < planCount; i++) {
                    JsonElement nextPlanData = dataArray.get(i);
                    TrainingPlan plan = parseTrainingPlan(nextPlanData);
                    trainingPlans.add(plan);
                }
            }
        }
        return trainingPlans;
    }

    /**
     * Find and parse the training focuses of the given plan
     */
    private static void applyTrainingFocuses(TrainingPlan tpl, JsonArray valueArray) {
        // The raw list is set on the plan even when it is empty; if a lookup throws, the focuses
        // resolved so far are still stored.
        List trainingFocuses = new ArrayList<>();

        if (valueArray != null) {
            try {
                EnumLookup lev = new LevelRepository();
                for (JsonElement focusElement : valueArray) {
                    String nextTrainingFocusTitle = focusElement.getAsString();
                    trainingFocuses.add(lev.findByName(nextTrainingFocusTitle));
                }
            } catch (Exception ex) {
                TrackingLogger.logMessage(Log.ERROR, "PlansJSONParser", "Error while parsing training focus of plan JSON.");
                TrackingLogger.reportException(ex);
            }
        }
        tpl.setTrainingFocuses(trainingFocuses);
    }
}
