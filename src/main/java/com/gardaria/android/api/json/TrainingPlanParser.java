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

import e.d.b.i_2;
import e.d.b.l_2;
import e.d.b.o;

import java.util.ArrayList;
import java.util.List;

public class TrainingPlanParser {

    public static TrainingPlan parseTrainingPlan(l_2 el) {

        o oel = null;
        // An IllegalStateException here returns null without reporting it, so callers,
        // parseTrainingPlans included, can receive null plans.
        try {
            oel = el.e();

        } catch (java.lang.IllegalStateException ex) {
            TrackingLogger.logMessage(Log.WARN, JsonUtils.class.getSimpleName(), "no valid json probably empty/canceled response: " + el.toString());
            return null;
        }

        if (oel.e("data")) {
            oel = oel.a("data").e();
        }

        TrainingPlan tpl = new TrainingPlan();

        // "id" has no guard, so every plan must carry one.
        tpl.setApiId(oel.a("id").c());

        if (oel.e("expert_recommendation")) {
            tpl.setExpertRecommendation(oel.a("expert_recommendation").a());
        }

        if (oel.e("recommendation_type")) {
            tpl.setRecommendationType(oel.a("recommendation_type").g());
        }

        if (oel.e("description")) {
            tpl.setDescription(oel.a("description").g());
        }

        if (oel.e("plan_type")) {
            String plan_type = oel.a("plan_type").g();
            TrainingSplitBusiness spb = new TrainingSplitBusiness();
            tpl.setPlanType(spb.findByName(plan_type));
        }

        if (oel.e("explanatory_text")) {
            tpl.setExplanatoryText(oel.a("explanatory_text").g());
        }

        if (oel.e("gender")) {
            tpl.setGender(oel.a("gender").g());
        }

        if (oel.e("goal")) {
            String goal = oel.a("goal").g();
            TrainingGoalBusiness tgb = new TrainingGoalBusiness();
            tpl.setGoal(tgb.findByName(goal));
        }

        if (oel.e("fitness_level")) {
            String fitnessLevel = oel.a("fitness_level").g();
            GoalRepository lev = new GoalRepository();
            tpl.setFitnessLevel(lev.findByName(fitnessLevel));
        }

        // Days without a training container are skipped, and each kept day gets a back-reference
        // to this plan. An exception stops the loop but keeps the days parsed so far, and the list
        // is set either way.
        if (oel.e("days")) {
            ArrayList<TrainingDay> trainingDays = new ArrayList<>();
            try {
                i_2 aJsonDaysArray = oel.b("days");
                int dayCount = aJsonDaysArray.size();

                for (int i = 0; i < dayCount; i++) {
                    l_2 nextDayElement = aJsonDaysArray.get(i);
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
            tpl.setTrainingDays(trainingDays);
        }

        if (oel.e("training_frequency")) {
            String trainingFrequencyTitle = oel.a("training_frequency").g();
            PlanTypeRepository ptr = new PlanTypeRepository();
            tpl.setFrequency(ptr.findByName(trainingFrequencyTitle));
        }

        if (oel.e("training_focus")) {
            applyTrainingFocuses(tpl, oel.b("training_focus"));
        }

        if (oel.e("time_per_session")) {
            tpl.setTimePerSession(oel.a("time_per_session").c());
        }

        if (oel.e("recommended_duration")) {
            tpl.setRecommendedDuration(oel.a("recommended_duration").c());
        }

        if (oel.e("title")) {
            tpl.setTitle(oel.a("title").g());
        }

        if (oel.e("equipment")) {
            // Equipment is set only after the whole array resolves, so any exception leaves the
            // plan's equipment unset rather than partial.
            try {
                i_2 aJsonEquipmentArray = oel.b("equipment");
                final int equipmentCount = aJsonEquipmentArray.size();
                ArrayList<TrainingEquipment> trainingEquipments = new ArrayList<TrainingEquipment>();
                EquipmentCatalog equipmentCatalog = new EquipmentCatalog();
                for (int i = 0; i < equipmentCount; i++) {
                    l_2 nextEquipmentElement = aJsonEquipmentArray.get(i);
                    String nextEquipmentTitle = nextEquipmentElement.g();
                    TrainingEquipment equipment = equipmentCatalog.findByName(nextEquipmentTitle);
                    trainingEquipments.add(equipment);
                }
                tpl.setEquipment(trainingEquipments);
            } catch (Exception ex) {
                TrackingLogger.logMessage(Log.ERROR, "PlansJSONParser", "Error while parsing equipment of plan JSON.");
                TrackingLogger.reportException(ex);
            }
        }

        // Must run before the preview block: a missing "preview_image" falls back to this detail
        // image, which is null if "detail_image" was absent too.
        if (oel.e("detail_image")) {
            Image detailImage = ImageParser.parseImage(oel.a("detail_image"));
            detailImage.setPreferredWidth(Dimens.sizeSmall);
            tpl.setDetailImage(detailImage);
        }

        if (oel.e("preview_image")) {
            Image previewImage = ImageParser.parseImage(oel.a("preview_image"));
            // Width 100 applies only to a separately supplied preview; the fallback keeps the
            // detail image's width.
            previewImage.setPreferredWidth(100);
            tpl.setPreviewImage(previewImage);
        } else {
            tpl.setPreviewImage(tpl.getDetailImage());
        }

        if (oel.e("author")) {
            // The author is parsed as a full expert, so it must carry an "id" as well.
            Expert expert = ExpertParser.parseExpert(oel.a("author"));
            tpl.setExpert(expert);
        }

        if (oel.e("visibility")) {
            tpl.setVisible(oel.a("visibility").a());
        }

        if (oel.e("is_premium")) {
            tpl.setPremium(oel.a("is_premium").a());
        }

        return tpl;
    }

    /**
     * Returns null when there is no element or no data array, and an empty list for an empty
     * array. Entries may be null.
     */
    public static ArrayList<TrainingPlan> parseTrainingPlans(l_2 element) {
        ArrayList<TrainingPlan> trainingPlans = null;

        if (element != null) {
            i_2 dataArray = JsonUtils.extractDataArray(element);

            if (dataArray != null) {
                final int planCount = dataArray.size();
                trainingPlans = new ArrayList<>();

                for (int i = 0; i < planCount; i++) {
                    l_2 nextPlanData = dataArray.get(i);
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
    private static void applyTrainingFocuses(TrainingPlan tpl, i_2 valueArray) {
        List trainingFocuses = new ArrayList<>();

        // The focus list is always set. A null array gives an empty list, and after an exception
        // it holds the focuses resolved before the failure.
        if (valueArray != null) {
            try {
                EnumLookup lev = new LevelRepository();
                for (l_2 focusElement : valueArray) {
                    String nextTrainingFocusTitle = focusElement.g();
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
