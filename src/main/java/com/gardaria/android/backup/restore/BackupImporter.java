/*
 * Writes the contents of a parsed backup JSON object into the local stores, and offers the
 * clearing steps used around that import. Each import method reads one top-level key ("user",
 * "user_comments", "archive", "favorites", "active_plan" or "body_analysis") and writes through
 * the matching business or repository class. Every plan import goes through storePlans. Other
 * methods remove existing plans, body analysis data and comments, and fixVideoLinks later copies
 * mp4 links over m3u8 ones. Nothing in the class orders these calls, so the caller chooses the
 * order.
 */
package com.gardaria.android.backup.restore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.backup.error.BackupFormatException;
import com.gardaria.android.backup.export.TrainingPlanParser;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseRepository;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.documentation.model.UserComment;
import com.gardaria.android.documentation.model.dao.UserCommentBusiness;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class BackupImporter {

    /**
     * One repository instance is shared by the plan-deleting methods, storePlans and
     * resetActivePlan, so all plan reads and writes go through it.
     */
    private TrainingPlanRepository trainingPlanStore = new TrainingPlanRepository();
    /**
     * Turns plan arrays into TrainingPlan objects, giving them the status each import passes in.
     */
    private TrainingPlanParser parser = new TrainingPlanParser();

    /**
     * Writes the seven options one by one through a single AppSettingBusiness. The parameters map
     * in order to ExerciseTimer, BreakTimer, InputRepetition, InputWeight, InputDuration,
     * Analytics and CrashReporting.
     */
    public void storeSettings(
        AppSettingOptionEnum exerciseTimerSetting,
        AppSettingOptionEnum breakTimerSetting,
        AppSettingOptionEnum repetitionsSetting,
        AppSettingOptionEnum weightSetting,
        AppSettingOptionEnum durationSetting,
        AppSettingOptionEnum analyticsSetting,
        AppSettingOptionEnum crashReportingSetting
    ) {
        AppSettingBusiness business = new AppSettingBusiness();
        business.storeSetting(AppSettingEnum.ExerciseTimer, exerciseTimerSetting);
        business.storeSetting(AppSettingEnum.BreakTimer, breakTimerSetting);
        business.storeSetting(AppSettingEnum.InputRepetition, repetitionsSetting);
        business.storeSetting(AppSettingEnum.InputWeight, weightSetting);
        business.storeSetting(AppSettingEnum.InputDuration, durationSetting);
        business.storeSetting(AppSettingEnum.Analytics, analyticsSetting);
        business.storeSetting(AppSettingEnum.CrashReporting, crashReportingSetting);
    }

    /**
     * Deletes every plan that getAllPlans returns. Nothing is created again here.
     */
    public void reapplyStoredPlans() {
        ArrayList<TrainingPlan> plans = trainingPlanStore.getAllPlans();
        trainingPlanStore.deleteAll(plans);
    }

    public void deleteBodyAnalysis() {
        new BodyAnalysisBusiness().deleteAll();
    }

    /**
     * Deletes only the plans returned by getFavoritePlansList, unlike reapplyStoredPlans, which uses
     * getAllPlans.
     */
    public void reapplyFavoritePlans() {
        ArrayList<TrainingPlan> plans = trainingPlanStore.getFavoritePlansList();
        trainingPlanStore.deleteAll(plans);
    }

    /**
     * A missing "user_comments" key leaves the stored comments untouched. Otherwise each element
     * must be an object with string "footprint" and "comment" fields. All comments are saved in
     * one call after the loop, so a malformed element stops the import before anything is saved.
     */
    public void importUserComments(JsonObject parent) {
        if (!parent.has("user_comments")) {
            return;
        }
        ArrayList<UserComment> userComments = new ArrayList<>();
        for (JsonElement element : parent.get("user_comments").getAsJsonArray()) {
            UserComment comment = new UserComment();
            JsonObject elementObj = element.getAsJsonObject();
            comment.setExerciseFootprint(elementObj.get("footprint").getAsString());
            comment.setText(elementObj.get("comment").getAsString());
            userComments.add(comment);
        }

        new UserCommentBusiness().saveComments(userComments);
    }

    /**
     * Updates the current user and never creates one. The parent must hold a "user" object with a
     * "gender" string, because neither is checked for absence.
     */
    public void importUser(JsonObject parent) {
        JsonObject jsonUser = (JsonObject) parent.get("user");
        UserRepository userStore = new UserRepository();
        User user = userStore.getCurrentUser();

        // Height is optional: an absent key or a JSON null keeps the stored height.
        if (jsonUser.has("height") && !jsonUser.get("height").isJsonNull()) {
            user.setHeight(jsonUser.get("height").getAsFloat());
        }

        String gender = jsonUser.get("gender").getAsString();
        // "m" maps to 0 and "f" maps to 1. Any other value leaves the stored gender as it was.
        switch (gender) {
            case "m":
                user.setGender(0);
                break;
            case "f":
                user.setGender(1);
                break;
            default: break;
        }

        userStore.update(user);
    }

    public void importArchive(JsonObject parent) throws BackupFormatException {
        JsonArray jsonPlans = parent.getAsJsonArray("archive");
        // Archived plans are parsed with ARCHIVE status and stored through storePlans, as are the
        // favourites and the active plan.
        ArrayList<TrainingPlan> plans = parser.parsePlans(jsonPlans, PlanStatus.ARCHIVE);

        storePlans(plans);
    }

    /**
     * Follows the same path as importArchive, for the "favorites" array with FAVORITE status.
     */
    public void importFavorites(JsonObject parent) throws BackupFormatException {
        JsonArray jsonPlans = parent.getAsJsonArray("favorites");
        ArrayList<TrainingPlan> plans = parser.parsePlans(jsonPlans, PlanStatus.FAVORITE);

        storePlans(plans);
    }

    /**
     * Creates each parsed plan with its days, containers, exercise containers, exercises and sets.
     * The backup lists copied days after their originals, so an original has its id before a copy
     * that points to it is stored.
     */
    private void storePlans(ArrayList<TrainingPlan> plans) {
        // The plan is created before its days, and each day before what it holds, so every child
        // is written after its parent.
        for (TrainingPlan plan : plans) {
            trainingPlanStore.create(plan);
            for (TrainingDay day : plan.getTrainingDays()) {
                new TrainingDayManager().create(day);
                new TrainingContainerRepository().createAll(day.getTrainingContainer());
                new ExerciseContainerBusiness().createAll(day.getAllExerciseContainers());
                new ExerciseManager().saveExercises(day.getAllExercises(), true);
            }
        }
    }

    /**
     * A missing "body_analysis" key returns with no change. Each element needs an int "category",
     * a float "quantity" and a "date" string that Joda's DateTime constructor accepts; the date is
     * stored as epoch milliseconds.
     */
    public void importBodyAnalysis(JsonObject parent) {
        if (!parent.has("body_analysis")) {
            return;
        }

        JsonArray analysisDataPoints = parent.get("body_analysis").getAsJsonArray();

        List<BodyAnalysisDataPoint> analyses = new ArrayList<>();
        for (JsonElement element : analysisDataPoints) {
            BodyAnalysisDataPoint dataPoint = new BodyAnalysisDataPoint();
            dataPoint.setCategory(element.getAsJsonObject().get("category").getAsInt());
            // The unit is derived from the category set on the line above, so setCategory must
            // stay before this call.
            dataPoint.setUnit(dataPoint.getCategoryAsEnum());
            dataPoint.setQuantity(element.getAsJsonObject().get("quantity").getAsFloat());
            String date = element.getAsJsonObject().get("date").getAsString();
            DateTime joda = new DateTime(date);
            dataPoint.setDate(joda.getMillis());

            analyses.add(dataPoint);
        }

        // All points are written in one createOrUpdate call after the loop, so a bad element stops
        // the import before anything is written.
        new BodyAnalysisBusiness().createOrUpdate(analyses);
    }

    /**
     * Deletes only the current plan, as a single-element list.
     */
    public void resetActivePlan() {
        TrainingPlan currentPlan = trainingPlanStore.getCurrentPlan();
        ArrayList<TrainingPlan> plans = new ArrayList<>();
        plans.add(currentPlan);
        trainingPlanStore.deleteAll(plans);
    }

    /**
     * For each cached exercise whose video link ends in "m3u8", this searches the stored exercises
     * with the same exercise id for a link containing "mp4" and copies that link over. Example: a
     * cached "a.m3u8" plus a stored entry with the same id and "a.mp4" leaves the cached link as
     * "a.mp4".
     */
    public void fixVideoLinks() {
        ExerciseManager exerciseStore = new ExerciseManager();
        ExerciseRepository weightStore = new ExerciseRepository();

        List<StoredExercise> backups = weightStore.getAllExercises();
        List<Exercise> plans = exerciseStore.getCachedExercises();
        ArrayList<Exercise> updatedExercises = new ArrayList<>();

        for (Exercise planExercise : plans) {
            if (planExercise.getVideoLink() != null && planExercise.getVideoLink().endsWith("m3u8")) {
                for (StoredExercise backupExercise : backups) {
                    // If several stored entries match one exercise, the last matching link wins,
                    // and the exercise is added to updatedExercises once per match.
                    if (backupExercise.getExerciseId() != planExercise.getExerciseId()) {
                        continue;
                    }
                    if (backupExercise.getVideoLink() != null && backupExercise.getVideoLink().contains("mp4")) {
                        planExercise.setVideoLink(backupExercise.getVideoLink());
                        updatedExercises.add(planExercise);
                    }
                }
            }
        }

        // updateAll is skipped when no link changed.
        if (updatedExercises.size() > 0) {
            exerciseStore.updateAll(updatedExercises);
        }
    }

    public void clearUserComments() {
        new UserCommentBusiness().clearComments();
    }

    /**
     * If "active_plan" is present but is not a JSON object, getAsJsonObject throws
     * IllegalStateException; it is not treated as "no plan".
     */
    public void importActivePlan(JsonObject parent) throws BackupFormatException {
        JsonElement jsonPlan = parent.get("active_plan");
        TrainingPlan activePlan = null;
        // A missing key, a JSON null or an empty object all mean no active plan. storePlans is
        // still called, with an empty list.
        if (jsonPlan != null && !jsonPlan.isJsonNull() && !jsonPlan.getAsJsonObject().entrySet().isEmpty()) {
            activePlan = parser.parsePlan(jsonPlan.getAsJsonObject(), PlanStatus.ACTIVE);
        }

        ArrayList<TrainingPlan> activePlans = new ArrayList<>();
        if (activePlan != null) {
            activePlans.add(activePlan);
        }
        storePlans(activePlans);
    }
}
