/*
 * Builds TrainingPlan object trees from backup JSON read with Gson. Parsing descends plan,
 * training days, training containers, exercise containers, exercises and sets, and sets each
 * child's parent reference as it goes. Small typed readers return null for absent or JSON-null
 * values, while a missing child array throws BackupFormatException. Every reader writes its key
 * into the per-plan ParseLog in debugLog, so log lines and exception messages show the plan, the
 * nesting path and the key. parsePlan then links week -1 day trees for active plans by ref_code
 * and only afterwards lets resetIdsAndDates zero those ids and roll set dates up to exercises and
 * days.
 */
package com.gardaria.android.backup.export;

import android.util.Log;

import com.gardaria.android.backup.error.BackupFormatException;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingEquipment;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.LevelRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingGoalBusiness;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.EquipmentCatalog;
import com.gardaria.android.core.model.filter.AffectedMuscle;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.filter.TrackingType;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.core.model.filter.UserType;
import com.gardaria.android.core.model.filter.WorkoutPhase;
import com.gardaria.android.core.model.filter.BodyFocus;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.util.DateUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.base.BaseDateTime;

public class TrainingPlanParser
{
    /**
     * Breadcrumb of where parsing is inside one plan, used for log lines and for
     * BackupFormatException messages. Fields are overwritten as parsing descends and are not
     * cleared on the way back up, except imageLink and expertName. A line can therefore still show
     * the title or position of the last item visited at a deeper level.
     */
    private class ParseLog
    {
        /**
         * Holds whatever string parseTrainingPlan received. Through parsePlan this is the status
         * name, such as ACTIVE, not an id taken from the JSON.
         */
        private String planId;

        private String planTitle = "";
        /**
         * An empty string means that level has not been reached yet. toString skips empty and null
         * fields, so a day whose title came back null is also left out of the line.
         */
        private String dayInfo = "";
        private String containerInfo = "";
        private String exerciseContainerInfo = "";
        private String exerciseInfo = "";
        private String setInfo = "";
        private String imageLink = "";
        private String expertName = "";
        /**
         * Every reader sets this before it looks up its key, so it names the last key tried, which
         * on a failed lookup is the missing or null one.
         */
        private String currentKey = "";

        ParseLog(String id)
        {
            planId = id;
        }

        @Override
        public String toString()
        {
            // For example, planId ACTIVE, title Core, dayInfo "Abs Week: 2" and currentKey pos
            // give "[ACTIVE] Core |Day: Abs Week: 2 | Key :: pos". The title is appended without a
            // check, so a null title prints as null.
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("[" + planId + "] ");
            logMessage.append(planTitle);
            if(dayInfo != null && !dayInfo.isEmpty()) {
                 logMessage.append(" |Day: ");
                 logMessage.append(dayInfo);
            }
            if(containerInfo != null && !containerInfo.isEmpty()) {
                logMessage.append(" |TrC: ");
                logMessage.append(containerInfo);
            }
            if(exerciseContainerInfo != null && !exerciseContainerInfo.isEmpty()) {
                logMessage.append(" |ExC: ");
                logMessage.append(exerciseContainerInfo);
            }
            if(exerciseInfo != null && !exerciseInfo.isEmpty()) {
                logMessage.append(" |Exe: ");
                logMessage.append(exerciseInfo);
            }
            if(setInfo != null && !setInfo.isEmpty()) {
                logMessage.append(" |Set: ");
                logMessage.append(setInfo);
            }
            if(expertName != null && !expertName.isEmpty()) {
                logMessage.append(" |Exp: ");
                logMessage.append(expertName);
            }
            if(imageLink != null && !imageLink.isEmpty()) {
                logMessage.append(" |Img: ");
                logMessage.append(imageLink);
            }
            if(currentKey != null && !currentKey.isEmpty()) {
                logMessage.append(" | Key :: ");
                logMessage.append(currentKey);
            }
            return logMessage.toString();
        }

        /**
         * Called by the readers whenever a key is missing or null, not only on real failures, so
         * optional fields also produce these ERROR-level lines. Returns this, but no caller here
         * uses the result.
         */
        ParseLog logDebug()
        {
            TrackingLogger.logMessage(Log.ERROR, LOG_TAG, "Parsing Debug: " + this.toString());

            return this;
        }

    }

    /**
     * Tag for ParseLog.logDebug only; parseImages logs under the class's simple name instead.
     */
    private static final String LOG_TAG = "b";

    /**
     * Per-plan state shared by every reader. parseTrainingPlan replaces it, so one instance parses
     * one plan at a time, and any reader that touches it, including the public parseExpert, needs
     * parseTrainingPlan to have run first.
     */
    private ParseLog debugLog;

    /**
     * For active plans, points each dated day at the week -1 day with the same id, then links the
     * containers, exercise containers, exercises and sets beneath it the same way. Ids here are
     * the ref_code values set during parsing, so this must run before resetIdsAndDates sets them
     * to 0; after that every id would match every other.
     */
    private void linkOriginalDays(TrainingPlan trainingPlan) {
        final List<TrainingDay> originalDays = trainingPlan.getTrainingDays();
        final List<TrainingDay> copiedDays = new ArrayList<>();
        final List<TrainingDay> currentDays = new ArrayList<>();
        // Days with week -1 go into copiedDays and become the originals; every other day,
        // including one whose week was never set, is a candidate to be linked.
        for(TrainingDay day : originalDays) {
            if (day.getWeek() == -1) { copiedDays.add(day); } else { currentDays.add(day); }
        }
        // The first week -1 day with an equal id wins and the break stops the search. A day
        // without a match keeps no original, and its subtree is not walked.
        for(TrainingDay currentDay : currentDays) {
            for (TrainingDay copiedDay : copiedDays) {
                if (copiedDay.getId() == currentDay.getId()) {
                     currentDay.setOriginalTrainingDay(copiedDay);
                     linkOriginalContainers(currentDay, copiedDay);
                    break;
                }
            }
        }
    }

    /**
     * Maps each integer in the array through AffectedMuscle.fromId. Unlike the other readers, a
     * missing key gives an empty list rather than null and writes nothing to the log.
     */
    private List<AffectedMuscle> parseAffectedMuscles(JsonObject json, String key) {
        List<AffectedMuscle> affectedMuscles = new ArrayList<>();
        if(json.has(key)) {
            final JsonArray muscleList = json.getAsJsonArray(key);
            for (final JsonElement muscleItem : muscleList) {
                affectedMuscles.add(AffectedMuscle.fromId(muscleItem.getAsInt()));
            }
        }
        return affectedMuscles;
    }

    /**
     * Returns null and logs when the key is absent or holds JSON null. A value Gson cannot read as
     * a boolean makes it throw, and that exception leaves the whole parse.
     */
    private Boolean parseBoolean(JsonObject json, String key)
    {
        debugLog.currentKey = key;
        if(json.has(key) && !json.get(key).isJsonNull()) {
            return json.get(key).getAsBoolean();
        }
        else {
            debugLog.logDebug();
            return null;
        }
    }

    /**
     * Reads the same source key as parseOriginType. A missing key or a null value gives null,
     * which callers treat as "leave unset", not as a failure.
     */
    private ChangeLevel parseCustomizationType(JsonObject json, String key) {
        if(json.has(key)) {
            Integer sourceId = parseInteger(json, key);
            if (sourceId != null) {

                // Any value other than 1 counts as changed. Source 1 gives NO_CHANGES; source 2 or
                // 3, or any other number, gives COMPLETELY_CHANGED.
                return (sourceId != 1) ? ChangeLevel.COMPLETELY_CHANGED
                        : ChangeLevel.NO_CHANGES;
            } else {
                return null; // this is not a case of failure for backup parsing.
            }
        } else {
            return null; // Do nothing, parsing not failed
        }
    }

    /**
     * An absent key and an empty string are logged and give null. A JSON null gives null without
     * logging, since it only means the date was never set.
     */
    private org.joda.time.DateTime parseDate(JsonObject json, String key)
    {
        debugLog.currentKey = key;
        if(json.has(key)){
            if (json.get(key).isJsonNull()) {
                return null; // key has null value, not a failed parsing
            }
        } else {
            debugLog.logDebug();
            return null;
        }

        // Joda's DateTime(Object) constructor parses ISO-8601 text. A non-empty string it cannot
        // parse throws IllegalArgumentException out of the parse.
        final String timestamp = json.get(key).getAsString();
        if(!timestamp.isEmpty()) {
            return new org.joda.time.DateTime(timestamp);
        } else {
            debugLog.logDebug();
            return null;
        }
    }

    /**
     * Absent key gives null and is logged; JSON null gives null silently. Otherwise each string in
     * the array is resolved through the catalog and added in array order, and an empty array gives
     * an empty list.
     */
    private ArrayList<TrainingEquipment> parseEquipment(JsonObject json, String key) {
        if (json.has(key)){
            final JsonElement equipmentJson = json.get(key);

            // no equipment set
            if (equipmentJson.isJsonNull()) {
                return null;
            }
    
            debugLog.currentKey = key;  
            
            final ArrayList<TrainingEquipment> equipmentSet = new ArrayList<>();
            final JsonArray equipmentArray = equipmentJson.getAsJsonArray();

            // Created once per call and reused for every identifier in the array.
            EquipmentCatalog equipmentCatalog = new EquipmentCatalog();
            for(final JsonElement equipmentEntry : equipmentArray) {
                final String equipmentIdentifier = equipmentEntry.getAsString();

                equipmentSet.add(equipmentCatalog.findByIdentifier(equipmentIdentifier));
                
            }
            return equipmentSet;
        } else {
            debugLog.logDebug();
            return null;
        }
    }

    private Float parseFloat(JsonObject json, String key)
    {
        debugLog.currentKey = key;
        if(json.has(key) && !json.get(key).isJsonNull()) {
            return json.get(key).getAsFloat();
        }
        else {
            debugLog.logDebug();
            return null;
        }
    }

    /**
     * Same null rules as parseEquipment. Each string is matched against the titles of the
     * TrainingGoal constants, so a string with no matching title adds nothing and a repeated
     * string adds the goal twice.
     */
    private List<TrainingGoal> parseGoals(JsonObject json, String key)
    {
        if (json.has(key)) {
            final JsonElement goalsJson = json.get(key);

            // no goals set
            if (goalsJson.isJsonNull()) {
                return null;
            }

            debugLog.currentKey = key;

            final ArrayList<TrainingGoal> goalsSet = new ArrayList<>();
            final JsonArray goalsArray = goalsJson.getAsJsonArray();

            // The inner loop does not stop at the first match, so every constant with an equal
            // title is added.
            for(JsonElement goalItem : goalsArray) {
                // get the goal instance that has the same identifier as the one in goalsArray.get(entry)
                for (TrainingGoal goal : TrainingGoal.values()) {
                    if (goal.getTitle().equals(goalItem.getAsString())) {
                        goalsSet.add(goal);
                    }
                }
            }
            return goalsSet;
        } else {
            debugLog.logDebug();
            return null;
        }
    }

    /**
     * The && order keeps json.get(key) from running on an absent key. Under the noPropertyCheck
     * sentinel the given object is the image itself. Otherwise the key must exist and not be JSON
     * null, or null is returned and logged; for example, a present detail_image object passes and
     * a missing one fails.
     */
    private Image parseImage(JsonObject json, String key) {
        if ((json.has(key) || (key.equals("noPropertyCheck")))
            &&
            (key.equals("noPropertyCheck") || !json.get(key).isJsonNull())) {
            // Gallery images arrays pass the image object itself - hence, no property check in imageJson.
            final JsonObject imageJson = (!key.equals("noPropertyCheck"))? json.get(key).getAsJsonObject() : json;
            Image image = new Image();

            final String imgLink = parseString(imageJson, "original_url");
            if (imgLink != null) {
                image.setImageLink(imgLink);
                // image name is the last path segment of the link
                final String[] linkParts = imgLink.split("/");
                if(linkParts.length > 0){
                    final String imgName = linkParts[linkParts.length-1];
                    image.setImageName(imgName);
                }
            }
            // Set only after original_url has been read, so a missing original_url is logged
            // without this link.
            debugLog.imageLink = imgLink;
            debugLog.currentKey = key;

            // A missing api_id leaves the image's default id, while caption is set even when
            // parseString returns null.
            final Integer id = parseInteger(imageJson, "api_id");
            if (id != null) {
                image.setApiId(id);
            }

            image.setCaption(parseString(imageJson, "text"));

            // imported image is not stored on the device yet
            image.setIsStoredOnDevice(false);

            // Cleared so later log lines from sibling or parent objects do not carry this image's
            // link.
            debugLog.imageLink = "";
            return image;
        } else {
            debugLog.logDebug();
            return null;
        }
    }

    /**
     * Each array element must be a JSON object and goes through the sentinel path of parseImage.
     * An empty array gives an empty list, and a missing key gives null and an error log.
     */
    private ArrayList<Image> parseImages(JsonObject json, String key)
    {
        if (json.has(key)) {
            final ArrayList<Image> images = new ArrayList<>();
            final JsonArray array = json.get(key).getAsJsonArray();
            for (int i=0; i<array.size(); i++) {
                images.add(parseNoPropertyImage(array.get(i).getAsJsonObject()));
            }
            return images;
        } else {
            TrackingLogger.logMessage(Log.ERROR,
                    TrainingPlanParser.class.getSimpleName(), "property: " + key + " not found or something went wrong");
            return null;
        }
    }

    /**
     * Null and logged for an absent or JSON-null value. Most integer fields in the tree come
     * through here, including pos and ref_code, so those are nullable too.
     */
    private Integer parseInteger(JsonObject json, String key)
    {
        debugLog.currentKey = key;
        if(json.has(key) && !json.get(key).isJsonNull()) {
            return json.get(key).getAsInt();
        }
        else {
            debugLog.logDebug();
            return null;
        }
    }

    /**
     * Maps source 1 or 2 to EXPERT and 3 to USER. Any other number, a null value or a missing key
     * gives null, and the caller then leaves the plan's origin type unset.
     */
    private UserType parseOriginType(JsonObject json, String key) {
        if(json.has(key)) {
            Integer sourceId = parseInteger(json, key);
            if (sourceId != null) {
                switch (sourceId) {
                    case 1:
                    case 2:
                        return UserType.EXPERT;
                    case 3:
                        return UserType.USER;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Unlike the other readers, only an absent key is logged; JSON null returns null silently.
     * Numbers and booleans come back as their text, while a nested object or array makes Gson
     * throw.
     */
    private String parseString(JsonObject json, String key) {
        debugLog.currentKey = key;
        if(json.has(key)) {
            if(!json.get(key).isJsonNull()) {
                return json.get(key).getAsString();
            }
            else {
                return null;
            }
        }
        else {
            debugLog.logDebug();
            return null;
        }
    }

    /**
     * Same null rules as parseEquipment. Each string is resolved through
     * LevelRepository.findFocusByKey and added in array order, whatever that lookup returns.
     */
    private ArrayList<BodyFocus> parseTrainingFocuses(JsonObject json, String key)
    {
        if (json.has(key)) {
            final JsonElement focusesJson = json.get(key);

            // no training focuses set
            if (focusesJson.isJsonNull()) {
                return null;
            }

            debugLog.currentKey = key;

            final ArrayList<BodyFocus> focusesSet = new ArrayList<>();
            final JsonArray focusesArray = focusesJson.getAsJsonArray();

            LevelRepository levelRepository = new LevelRepository();
            for (JsonElement focusEntry : focusesArray) {
                // get the focus instance that has the same identifier as the one in focusesArray.get(entry)
                focusesSet.add(levelRepository.findFocusByKey(focusEntry.getAsString()));
            }
            return focusesSet;
        } else {
            debugLog.logDebug();
            return null;
        }
    }

    /**
     * Parses every element with the same status. The first BackupFormatException stops the loop,
     * so no partial list is returned.
     */
    public ArrayList<TrainingPlan> parsePlans(final JsonArray jsonPlans, PlanStatus planStatus) throws BackupFormatException {
        final ArrayList<TrainingPlan> trainingPlans = new ArrayList<>();
        for(final JsonElement jsonPlanElement : jsonPlans) {
            final JsonObject planJson = jsonPlanElement.getAsJsonObject();
            TrainingPlan parsedPlan = parsePlan(planJson, planStatus);
            trainingPlans.add(parsedPlan);
        }
        return trainingPlans;
    }

    /**
     * The status name doubles as the ParseLog id. The status is stored on the plan after parsing
     * and also decides whether linking runs.
     */
    public TrainingPlan parsePlan(final JsonObject jsonPlan, PlanStatus category) throws BackupFormatException {
        TrainingPlan trainingPlan = parseTrainingPlan(jsonPlan, category.name());
        trainingPlan.setCategoryTypeEnum(category);
        // active plans need linking of the original-copied training data (copied by the user)
        if(category.equals(PlanStatus.ACTIVE)) {
            linkOriginalDays(trainingPlan);
        }
        // Runs last because it zeroes the ids that linking matches on. It also replaces each day's
        // last edit date with the latest set edit date.
        resetIdsAndDates(trainingPlan);
        return trainingPlan;
    }

    /**
     * Same first-match-by-id rule as linkOriginalDays, one level down. Despite their names, both
     * lists hold training containers.
     */
    private void linkOriginalContainers(TrainingDay currentDay, TrainingDay originalDay) {
        final ArrayList<TrainingContainer> originalDays = originalDay.getTrainingContainer();
        final ArrayList<TrainingContainer> currentDays = currentDay.getTrainingContainer();
        for(TrainingContainer currentContainer : currentDays) {
            for (TrainingContainer originalContainer : originalDays) {
                if (originalContainer.getId() == currentContainer.getId()) {
                    currentContainer.setOriginalTrainingContainer(originalContainer);
                    linkOriginalExerciseContainers(currentContainer, originalContainer);
                    break;
                }
            }
        }
    }

    /**
     * Fills the plan field by field. Most optional values are stored only when present, so absent
     * ones keep the TrainingPlan defaults. The training days array is required, and
     * BackupFormatException comes only from that subtree.
     */
    public TrainingPlan parseTrainingPlan(final JsonObject json, final String planId) throws BackupFormatException
    {
        // A fresh breadcrumb per plan, so nothing from the previous plan shows up in this plan's
        // log lines.
        debugLog = new ParseLog(planId);

        final TrainingPlan trainingPlan = new TrainingPlan();

        final String title = parseString(json,"title");
        trainingPlan.setTitle(title);
        debugLog.planTitle = title;

        final Image detailImage = parseImage(json, "detail_image");
        if(detailImage != null){
            trainingPlan.setDetailImage(detailImage);
        }

        // Set even when null, unlike the guarded fields around it.
        trainingPlan.setPlanTypeId(parseString(json, "plan_type"));

        // Stored 0-based, so a JSON fitness_level of 3 becomes id 2.
        final Integer fitnessLevel = parseInteger(json, "fitness_level");
        if(fitnessLevel != null) {
            // 1-based fitness level in the JSON, 0-based in the app
            trainingPlan.setFitnessLevelId(fitnessLevel - 1);
        }
        // Every date in the tree is kept as epoch milliseconds taken from the parsed DateTime.
        final BaseDateTime finishedDate = parseDate(json, "finished_by_user_date");
        if(finishedDate != null) {
            trainingPlan.setEndDate(finishedDate.getMillis());
        }
        final Boolean expertsRecommendation = parseBoolean(json, "expert_recommendation");
        if(expertsRecommendation != null) {
            trainingPlan.setExpertRecommendation(expertsRecommendation);
        }
        final Integer apiId = parseInteger(json, "api_id");
        if(apiId != null) {
            trainingPlan.setApiId(apiId);
        }
        trainingPlan.setGender(parseString(json, "gender"));

        final Expert expert = parseExpert(json, "expert");
        if(expert != null) {
            trainingPlan.setExpert(expert);
        }

        final Boolean isPremium = parseBoolean(json, "is_premium");
        if(isPremium != null) {
            trainingPlan.setPremium(isPremium);
        }
        final Image previewImage = parseImage(json, "preview_image");
        if(previewImage != null) {
          trainingPlan.setPreviewImage(previewImage);
        }

        final ArrayList<TrainingEquipment> equipmentSet = parseEquipment(json, "equipment");
        trainingPlan.setEquipment(equipmentSet);

        trainingPlan.setExplanatoryText(parseString(json, "explanatory_text"));

        final Boolean changedPermanently = parseBoolean(json, "is_modified_permanently_by_user");
        if(changedPermanently != null) {
            trainingPlan.setChangedPermanently(changedPermanently);
        }

        trainingPlan.setRecommendationType(parseString(json, "recommendation_type"));

        final BaseDateTime archivedDate = parseDate(json, "archived_date");
        if(archivedDate != null) {
            trainingPlan.setArchivedDate(archivedDate.getMillis());
        }

        // Stored 0-based, so a JSON training_frequency of 4 becomes id 3.
        final Integer frequency = parseInteger(json, "training_frequency");
        if(frequency != null) {
            // 1-based training frequency in the JSON, 0-based in the app
            trainingPlan.setFrequencyId(frequency-1);
        }

        final Integer timePerSession = parseInteger(json, "time_per_session");
        if(timePerSession != null) {
            trainingPlan.setTimePerSession(timePerSession);
        }

        final BaseDateTime startDate = parseDate(json, "start_date");
        if(startDate != null) {
            trainingPlan.setStartedDate(startDate.getMillis());
        }

        // A missing or null goal passes null to findByName, and whatever it returns is stored
        // unguarded.
        trainingPlan.setGoal(new TrainingGoalBusiness().findByName(parseString(json, "goal")));

        final Integer recommendedDuration = parseInteger(json, "recommended_duration");
        if(recommendedDuration != null) {
            trainingPlan.setRecommendedDuration(recommendedDuration);
        }

        trainingPlan.setDescription(parseString(json, "description"));

        // Both source readers see the same number. For example, source 3 gives USER with
        // COMPLETELY_CHANGED, and source 1 gives EXPERT with NO_CHANGES.
        final UserType originType = parseOriginType(json, "source");
        if(originType != null) {
            trainingPlan.setOriginType(originType);
        }

        final ChangeLevel customizationType = parseCustomizationType(json, "source");
        if(customizationType != null) {
            trainingPlan.setCustomizationTypeEnum(customizationType);
        }

        final ArrayList<BodyFocus> focusesSet = parseTrainingFocuses(json, "training_focuses");
        if(focusesSet != null) {
            trainingPlan.setTrainingFocuses(focusesSet);
        }

        // The day objects reference this plan, but the plan only receives its list further down.
        final ArrayList<TrainingDay> trainingDays = parseTrainingDays(json, "training_days", trainingPlan);

        // Sorting must come before the position pass below, which depends on the order of the week
        // -1 days.
        new TrainingDayManager().sortByWeek(trainingDays);

        // For user-created plans, each day's position is its list index modulo the number of week
        // -1 days seen so far, including the current one. For weeks in order -1, -1, 1, 1, the
        // trace gives index 1, 2, 2, 2 and positions 0, 1, 0, 1, so later weeks repeat the
        // originals' positions.
        if(trainingPlan.isCreatedByUser()) {
            // position relative to the number of original (week -1) days counted so far
            int index = 0;
            for(int t_daysCounter=0; t_daysCounter<trainingDays.size(); t_daysCounter++) {
                TrainingDay trainingDay = trainingDays.get(t_daysCounter);
                if(trainingDay.getWeek()==-1) {
                    index++;
                }
                trainingDay.setPosition(t_daysCounter%index);
            }
        }

        // Only this call attaches the days, including any positions changed above, to the plan.
        trainingPlan.setTrainingDays(trainingDays);

        return trainingPlan;
    }

    /**
     * Same first-match-by-id rule at the exercise container level, going on to exercises.
     */
    private void linkOriginalExerciseContainers(TrainingContainer currentContainer, TrainingContainer originalContainer) {
        final ArrayList<ExerciseContainer> originalContainers = originalContainer.getExerciseContainer();
        final ArrayList<ExerciseContainer> currentContainers = currentContainer.getExerciseContainer();
        for(ExerciseContainer currentExContainer : currentContainers) {
            for (ExerciseContainer originalExContainer : originalContainers) {
                if (originalExContainer.getId() == currentExContainer.getId()) {
                    currentExContainer.setOriginalExerciseContainer(originalExContainer);
                    linkOriginalExercises(currentExContainer, originalExContainer);
                    break;
                }
            }
        }
    }

    /**
     * Same first-match-by-id rule at the exercise level, going on to sets.
     */
    private void linkOriginalExercises(ExerciseContainer currentExContainer, ExerciseContainer originalExContainer) {
        final ArrayList<Exercise> originalExercises = originalExContainer.getExercises();
        final ArrayList<Exercise> currentExercises = currentExContainer.getExercises();
        for(Exercise currentExercise : currentExercises) {
            for (Exercise originalExercise : originalExercises) {
                if (originalExercise.getId() == currentExercise.getId()) {
                    currentExercise.setOriginalExercise(originalExercise);
                    linkOriginalSets(currentExercise, originalExercise);
                    break;
                }
            }
        }
    }

    /**
     * Sets are the leaves, so linking stops here after each match.
     */
    private void linkOriginalSets(Exercise currentExercise, Exercise originalExercise) {
        final ArrayList<ExerciseSet> originalSets = originalExercise.getSets();
        final ArrayList<ExerciseSet> currentSets = currentExercise.getSets();
        for(ExerciseSet currentSet : currentSets) {
            for (ExerciseSet originalSet : originalSets) {
                if (originalSet.getId() == currentSet.getId()) {
                    currentSet.setOriginalSet(originalSet);
                    break;
                }
            }
        }
    }

    /**
     * Throws BackupFormatException with the current breadcrumb when the days array is missing, so
     * a missing day list aborts the whole plan. Each day is fully parsed, with its containers,
     * before the next one starts.
     */
    private ArrayList<TrainingDay> parseTrainingDays(final JsonObject json, final String key,
                                                     final TrainingPlan trainingPlan) throws BackupFormatException {
        if(!json.has(key)){
            final BackupFormatException backupFormatException = new BackupFormatException("Exception: " + debugLog.toString());
            throw backupFormatException;
        }

        final ArrayList<TrainingDay> trainingDays = new ArrayList<>();
        final JsonArray jsonDaysArray = json.get(key).getAsJsonArray();

        for(int trDayIterator = 0; trDayIterator<jsonDaysArray.size(); trDayIterator++) {
            final JsonObject jsonTrainingDay = jsonDaysArray.get(trDayIterator).getAsJsonObject();

            TrainingDay trainingDay = new TrainingDay();
            String title = parseString(jsonTrainingDay, "title");
            trainingDay.setTitle(title);

            // A missing week leaves the TrainingDay default. Otherwise 0-based weeks become
            // 1-based, so 0 becomes 1 and 2 becomes 3, while -1 marks an original and is kept.
            Integer week = parseInteger(jsonTrainingDay, "week");
            if(week != null) {
                // shifting to 1-based weeks, original days (-1) stay as they are
                week = (week == -1) ? week : (week+1);
                trainingDay.setWeek(week);
            }
            // When week is null this reads "Week: null"; the title may also be null.
            debugLog.dayInfo = title + " Week: " + week;
            debugLog.currentKey = key;

            trainingDay.setTrainingPlan(trainingPlan);
            final Integer apiId = parseInteger(jsonTrainingDay, "api_id");
            if(apiId != null) {
                trainingDay.setApiId(apiId);
            }

            // ref_code becomes the local id that the linking pass matches on, before
            // resetIdsAndDates zeroes it.
            final Integer refCode = parseInteger(jsonTrainingDay, "ref_code");
            if(refCode != null) {
                trainingDay.setId(refCode);
            }

            // pos, exercise_count and duration are passed on even when null.
            trainingDay.setPosition(parseInteger(jsonTrainingDay, "pos"));

            final BaseDateTime startDate = parseDate(jsonTrainingDay, "start_time");
            if(startDate != null) {
                trainingDay.setStartDate(startDate.getMillis());
            }

            trainingDay.setExerciseCount(parseInteger(jsonTrainingDay, "exercise_count"));

            final BaseDateTime endDate = parseDate(jsonTrainingDay, "end_time");
            if(endDate != null) {
                trainingDay.setEndDate(endDate.getMillis());
            }

            trainingDay.setDuration(parseInteger(jsonTrainingDay, "duration"));

            final ArrayList<TrainingContainer> trainingContainers =
                parseTrainingContainers(jsonTrainingDay, "training_containers", trainingDay);

            // Containers are parsed in JSON order and then sorted by the repository before being
            // attached.
            new TrainingContainerRepository().sortByPosition(trainingContainers);
            trainingDay.setTrainingContainer(trainingContainers);

            // fall back to the start date when no last edit date is set
            if((trainingDay.getLastEditDate() == null || trainingDay.getLastEditDate() <= 0)
                && (trainingDay.getStartDate() > 0)){
                trainingDay.setLastEditDate(trainingDay.getStartDate());
            }

            // The three explicit counts are kept only when the summed container counts below come
            // out as 0. Any positive sum replaces them.
            final Integer addedExercises = parseInteger(jsonTrainingDay, "added_exercises");
            if(addedExercises != null) {
                trainingDay.setAddedExercises(addedExercises);
            }

            final Integer changedExercises = parseInteger(jsonTrainingDay, "changed_exercises");
            if(changedExercises != null) {
                trainingDay.setChangedExercises(changedExercises);
            }

            final Integer deletedExercises = parseInteger(jsonTrainingDay, "deleted_exercises");
            if(deletedExercises != null) {
                trainingDay.setDeletedExercises(deletedExercises);
            }

            // Always present here, because parseTrainingContainers above has already thrown if
            // this key were missing.
            final JsonElement containersJsonElement = jsonTrainingDay.get("training_containers");

            // Calculate the training day's exercises count base on how many exercises were added/changed/deleted within all of its training's containers
            int addedExercisesCounter = sumCounts(containersJsonElement.getAsJsonArray(), "exercises_added_count");
            // For example, containers with exercises_added_count 2 and 3 give 5, which replaces an
            // added_exercises of 1; a sum of 0 keeps the parsed value.
            if(addedExercisesCounter > 0){
                trainingDay.setAddedExercises(addedExercisesCounter);
            }

            int changedExercisesCounter = sumCounts(containersJsonElement.getAsJsonArray(), "exercises_exchanged_count");
            if(changedExercisesCounter > 0){
                trainingDay.setChangedExercises(changedExercisesCounter);
            }

            int deletedExercisesCounter = sumCounts(containersJsonElement.getAsJsonArray(), "exercises_deleted_count");
            if(deletedExercisesCounter > 0){
                trainingDay.setDeletedExercises(deletedExercisesCounter);
            }

            trainingDays.add(trainingDay);
        }
        return trainingDays;
    }

    /**
     * Adds the integer under key across all containers. A non-numeric value makes Gson throw, and
     * a non-object element fails getAsJsonObject.
     */
    private int sumCounts(final JsonArray exerciseContainersJsonElements, final String key) {
        int countsTotal = 0;
        for(JsonElement exerciseContainersElement: exerciseContainersJsonElements) {
            final JsonObject exerciseContainerJson = exerciseContainersElement.getAsJsonObject();
            // Containers without the key, or whose value is JSON null, add nothing. An empty
            // array gives 0.
            if(exerciseContainerJson.has(key) && !exerciseContainerJson.get(key).isJsonNull()) {
                countsTotal += exerciseContainerJson.get(key).getAsInt();
            }
        }
        return countsTotal;
    }

    /**
     * Throws when the key is missing. Each container keeps its day reference and gets its exercise
     * containers parsed and sorted before it is added.
     */
    private ArrayList<TrainingContainer> parseTrainingContainers(final JsonObject json,
                                                                 final String key,
                                                                 final TrainingDay trainingDay) throws BackupFormatException {
        if(!json.has(key)) {
            final BackupFormatException backupFormatException = new BackupFormatException("Exception: " + debugLog.toString());
            throw backupFormatException;
        }

        final ArrayList<TrainingContainer> trainingContainers = new ArrayList<>();
        final JsonArray jsonTrainingContainers = json.get(key).getAsJsonArray();

        for(int trContIterator = 0; trContIterator<jsonTrainingContainers.size(); trContIterator++) {
            final JsonObject jsonTrainingContainer = jsonTrainingContainers.get(trContIterator).getAsJsonObject();

            TrainingContainer trainingContainer = new TrainingContainer();
            final String trContainerTitle =  parseString(jsonTrainingContainer, "title");
            trainingContainer.setTitle(trContainerTitle);
            debugLog.containerInfo = trContainerTitle;
            debugLog.currentKey = key;

            trainingContainer.setTrainingDay(trainingDay);

            trainingContainer.setPosition(parseInteger(jsonTrainingContainer, "pos"));

            // api_id is kept only when is_server_id is true or absent; for example, is_server_id
            // false with api_id 42 leaves the api id unset.
            final Boolean serverId = parseBoolean(jsonTrainingContainer, "is_server_id");
            final Integer apiId = parseInteger(jsonTrainingContainer, "api_id");
            // (serverId == null) -> ServerId does not exist in the json file
            if(apiId != null && (serverId == null || serverId)) {
                trainingContainer.setApiId(apiId);
            }
            final Integer refCode = parseInteger(jsonTrainingContainer, "ref_code");
            if(refCode != null) {
                trainingContainer.setId(refCode);
            }

            final Integer trainingType  = parseInteger(jsonTrainingContainer, "training_type");
            if(trainingType != null) {
                // The integer indexes WorkoutPhase's declared constant order, so 0 picks the first
                // constant. A number outside that range throws ArrayIndexOutOfBoundsException.
                trainingContainer.setTrainingType(WorkoutPhase.values()[trainingType]);
            }

            final Boolean useForAnalysis = parseBoolean(jsonTrainingContainer, "use_for_analysis");
            if(useForAnalysis != null) {
                trainingContainer.setUsedForAnalysis(useForAnalysis);
            }

            final ArrayList<ExerciseContainer> exerciseContainers =
            parseExerciseContainers(jsonTrainingContainer, "exercise_containers", trainingContainer);

            // Sorted by ExerciseContainerBusiness after all of them have been parsed.
            new ExerciseContainerBusiness().sortContainers(exerciseContainers);

            trainingContainer.setExerciseContainer(exerciseContainers);

            trainingContainers.add(trainingContainer);
        }
        return trainingContainers;
    }

    /**
     * Throws when the key is missing. Uses the same is_server_id rule for api_id as the training
     * containers.
     */
    private ArrayList<ExerciseContainer> parseExerciseContainers(final JsonObject json,
                                                                 final String key,
                                                                 final TrainingContainer trainingContainer) throws BackupFormatException {
        if(!json.has(key)) {
            final BackupFormatException backupFormatException = new BackupFormatException("Exception: " + debugLog.toString());
            throw backupFormatException;
        }

        final ArrayList<ExerciseContainer> exerciseContainers = new ArrayList<>();
        final JsonArray jsonExerciseContainers = json.get(key).getAsJsonArray();

        for(int exContIterator = 0; exContIterator<jsonExerciseContainers.size(); exContIterator++) {
            final JsonObject jsonExerciseContainer = jsonExerciseContainers.get(exContIterator).getAsJsonObject();

            ExerciseContainer exerciseContainer = new ExerciseContainer();

            exerciseContainer.setTrainingContainer(trainingContainer);

            final Integer position = parseInteger(jsonExerciseContainer, "pos");
            exerciseContainer.setPosition(position);

            // String.valueOf turns a missing position into the text null in the breadcrumb.
            debugLog.exerciseContainerInfo = String.valueOf(position);
            debugLog.currentKey = key;

            final Boolean serverId = parseBoolean(jsonExerciseContainer, "is_server_id");
            final Integer apiId = parseInteger(jsonExerciseContainer, "api_id");
            // (serverId == null) -> ServerId does not exist in the json file
            if(apiId != null && (serverId == null || serverId)) {
                exerciseContainer.setApiId(apiId);
            }

            final Integer refCode = parseInteger(jsonExerciseContainer, "ref_code");
            if(refCode != null) {
                exerciseContainer.setId(refCode);
            }

            exerciseContainer.setMethod(parseString(jsonExerciseContainer, "method"));

            exerciseContainer.setDescription(parseString(jsonExerciseContainer, "exercise_description"));

            // A JSON 0 is stored as -1 to mean no rest, while any other value, such as 90, is
            // stored unchanged; a missing value leaves the default.
            final Integer restPeriod = parseInteger(jsonExerciseContainer, "rest_duration");
            if(restPeriod != null) {
				if (restPeriod == 0) {
					// no resting period
					exerciseContainer.setRestPeriod(-1);
				} else {
					exerciseContainer.setRestPeriod(restPeriod);
				}
            }

            exerciseContainer.setAdvice(parseString(jsonExerciseContainer, "expert_advice"));

            final ArrayList<Exercise> exercises =
                parseExercises(jsonExerciseContainer, "exercises", exerciseContainer);

            new ExerciseManager().sortByPosition(exercises);

            exerciseContainer.setExercises(exercises);

            exerciseContainers.add(exerciseContainer);
        }
        return exerciseContainers;
    }

    /**
     * Throws when the key is missing. Unlike the containers, api_id is taken here regardless of
     * any is_server_id value.
     */
    private ArrayList<Exercise> parseExercises(final JsonObject json, final String key,
                                               final ExerciseContainer exerciseContainer) throws BackupFormatException {
        if(!json.has(key)) {
            final BackupFormatException backupFormatException = new BackupFormatException("Exception: " + debugLog.toString());
            throw backupFormatException;
        }

        final ArrayList<Exercise> exercises = new ArrayList<>();
        final JsonArray jsonExercises = json.get(key).getAsJsonArray();

        for(int exIterator = 0; exIterator<jsonExercises.size(); exIterator++) {
            final JsonObject jsonExercise = jsonExercises.get(exIterator).getAsJsonObject();

            Exercise exercise = new Exercise();

            exercise.setExerciseContainer(exerciseContainer);

            final String title = parseString(jsonExercise, "title");
            exercise.setTitle(title);
            debugLog.exerciseInfo = title;
            debugLog.currentKey = key;

            final Integer exerciseId = parseInteger(jsonExercise, "exercise_id");
            if(exerciseId != null) {
                exercise.setExerciseId(exerciseId);
            }

            final Boolean isBodyWeightExercise = parseBoolean(jsonExercise, "using_body_weight");
            if(isBodyWeightExercise != null) {
                exercise.setIsBodyWeightExercise(isBodyWeightExercise);
            }

            final Integer apiId = parseInteger(jsonExercise, "api_id");
            if(apiId != null) {
                exercise.setApiId(apiId);
            }

            final Integer refCode = parseInteger(jsonExercise, "ref_code");
            if(refCode != null) {
                exercise.setId(refCode);
            }

            final Integer exType = parseInteger(jsonExercise,"exercise_type");
            if(exType != null) {
                exercise.setExerciseType(exType);
            }

            final Integer position = parseInteger(jsonExercise, "pos");
            exercise.setPosition(position);

            // Both images are set even when null, so an exercise without one ends up with null
            // rather than a default.
            final Image previewImage = parseImage(jsonExercise, "preview_image");
            exercise.setPreviewImage(previewImage);

            final Integer trainingGroup = parseInteger(jsonExercise, "training_group");
            if(trainingGroup != null) {
                exercise.setTrainingGroup(TrainingGroup.fromValue(trainingGroup));
            }

            final String videoLink = parseString(jsonExercise, "video_link");
            exercise.setVideoLink(videoLink);

            final Integer checkOptions  = parseInteger(jsonExercise, "check_options");
            exercise.setCheckOptions(checkOptions);

            final Boolean isAddedByUser = parseBoolean(jsonExercise, "is_added_by_user");
            if(isAddedByUser != null) {
                exercise.setIsAddedByUser(isAddedByUser);
            }

            // The first five gallery images fill slots 1 to 5 in array order. Any further images
            // are dropped, and a missing gallery leaves all slots untouched.
            final ArrayList<Image> galleryImages = parseImages(jsonExercise, "gallery");
            if(galleryImages != null) {
                for(int galIt = 0; galIt < galleryImages.size(); galIt++) {
                    switch (galIt)
                    {
                        case 0:
                            exercise.setGalleryImage1(galleryImages.get(galIt));
                            break;
                        case 1:
                            exercise.setGalleryImage2(galleryImages.get(galIt));
                            break;
                        case 2:
                            exercise.setGalleryImage3(galleryImages.get(galIt));
                            break;
                        case 3:
                            exercise.setGalleryImage4(galleryImages.get(galIt));
                            break;
                        case 4:
                            exercise.setGalleryImage5(galleryImages.get(galIt));
                            break;
                    }
                }
            }
            exercise.setDescription(parseString(jsonExercise, "execution_description"));

            final Boolean useWeights = parseBoolean(jsonExercise, "using_weights");
            if (useWeights != null) {
                exercise.setUseAdditionalWeight(useWeights);
            }

            final Image detailImage = parseImage(jsonExercise, "detail_image");
            exercise.setDetailImage(detailImage);


            //Add affectedMuscles

            exercise.setAffectedMuscles(parseAffectedMuscles(jsonExercise, "affected_muscles"));

            // Sets are parsed, then sorted by ExerciseSetBusiness and attached; a missing sets
            // array aborts the plan.
            final ArrayList<ExerciseSet> jsonSets = parseSets(jsonExercise, "sets", exercise);

            new ExerciseSetBusiness().sortSets(jsonSets);

            exercise.setSets(jsonSets);

            exercises.add(exercise);
        }

        return exercises;
    }

    /**
     * Throws when the key is missing. Each set carries its exercise reference, and the nullable
     * numbers are stored as read.
     */
    private ArrayList<ExerciseSet> parseSets(final JsonObject json, final String key,
                                             final Exercise exercise) throws BackupFormatException {
        if(!json.has(key)) {
            final BackupFormatException backupFormatException = new BackupFormatException("Exception: " + debugLog.toString());
            throw backupFormatException;
        }

        final ArrayList<ExerciseSet> jsonSets = new ArrayList<>();
        final JsonArray jsonSetsArray = json.get(key).getAsJsonArray();

        for(int setIt = 0; setIt < jsonSetsArray.size(); setIt++) {
            final JsonObject jsonSet = jsonSetsArray.get(setIt).getAsJsonObject();
            ExerciseSet set = new ExerciseSet();

            set.setExercise(exercise);

            final Integer position = parseInteger(jsonSet, "pos");
            set.setPosition(position);

            debugLog.setInfo = String.valueOf(position);
            debugLog.currentKey = key;

            final Integer apiId = parseInteger(jsonSet, "api_id");
            if(apiId != null) {
                set.setApiId(apiId);
            }

            final Integer refCode = parseInteger(jsonSet, "ref_code");
            if(refCode != null) {
                set.setId(refCode);
            }

            final Integer completedStatus = parseInteger(jsonSet, "completed_status");
            if(completedStatus != null) {
                set.setStatus(completedStatus);
            }

            // weight, max_duration, max_repetitions, duration and repetitions are stored even when
            // null.
            final Float weight = parseFloat(jsonSet, "weight");
            set.setWeight(weight);

            final Integer durationMax = parseInteger(jsonSet, "max_duration");
            set.setDurationMax(durationMax);

            final Integer repetitionsMax = parseInteger(jsonSet, "max_repetitions");
            set.setRepetitionsMax(repetitionsMax);

            // These dates feed resetIdsAndDates, which takes the maximum per exercise and per day.
            final BaseDateTime lastEdited = parseDate(jsonSet,"last_edited");
            if(lastEdited != null) {
                set.setLastEditDate(lastEdited.getMillis());
            }
            final BaseDateTime started = parseDate(jsonSet,"started");
            if(started != null) {
                set.setStartDate(started.getMillis());
            }

            final Integer duration = parseInteger(jsonSet, "duration");
            set.setDuration(duration);

            final Integer repetitions = parseInteger(jsonSet, "repetitions");
            set.setRepetitions(repetitions);

            final Boolean breakTimerDone = parseBoolean(jsonSet, "break_timer_done");
            if(breakTimerDone != null) {
                set.setBreakTimerDone(breakTimerDone);
            }

            jsonSets.add(set);
        }

        return jsonSets;
    }

    /**
     * Public, but it writes to debugLog, so it needs parseTrainingPlan to have created one.
     * Returns null and logs when the key is absent or holds JSON null.
     */
    public Expert parseExpert(final JsonObject json, final String key) {

        if(!json.has(key) || json.get(key).isJsonNull()) {
            debugLog.logDebug();
            return null;
        }

        final JsonObject expertJson = json.get(key).getAsJsonObject();

        Expert expert = new Expert();

        final String firstName = parseString(expertJson, "first_name");
        expert.setFname(firstName);
        final String lastName = parseString(expertJson, "last_name");
        expert.setLname(lastName);
        // A missing name part shows as null in the breadcrumb.
        debugLog.expertName = firstName + " " + lastName;
        debugLog.currentKey = key;

        final Integer id = parseInteger(expertJson, "api_id");
        if(id != null) {
            expert.setApiId(id);
        }

        final Integer totalCount = parseInteger(expertJson, "total_count");
        if(totalCount != null) {
            expert.setTotalPlansFromExpert(totalCount);
        }
        expert.setRewards(parseString(expertJson, "rewards"));

        final Image previewImage = parseImage(expertJson, "preview_image");
        expert.setPreviewImage(previewImage);

        expert.setDescription(parseString(expertJson, "expert_description"));

        expert.setExpertism(parseString(expertJson, "expertism"));

        // practice_experience is read as a starting year, so a value 8 years before the current
        // year stores 8.
        final Integer practiceExperience = parseInteger(expertJson, "practice_experience");
        if(practiceExperience != null) {
            expert.setPracticeExperience(DateUtil.calendarNow().get(Calendar.YEAR) - practiceExperience);
        }

        expert.setEducation(parseString(expertJson, "education"));

        expert.setAdvancedEducation(parseString(expertJson, "advanced_education"));

        expert.setGender(parseString(expertJson, "gender"));

        final Image detailImage = parseImage(expertJson, "detail_image");
        expert.setDetailImage(detailImage);

        // Null when the expert has no gallery key, since parseImages returns null then.
        expert.setGalleryImages(parseImages(expertJson, "gallery"));

        expert.setGoals(parseGoals(expertJson, "goals"));

        // Cleared so day and exercise log lines after the plan header do not name this expert.
        debugLog.expertName = "";
        return expert;
    }

    /**
     * The sentinel key tells parseImage that json is already the image object.
     */
    private Image parseNoPropertyImage(JsonObject json) {
        return parseImage(json, "noPropertyCheck");
    }

    /**
     * Walks the whole tree once. It zeroes every id, sets display types for exercises added by the
     * user, and rolls set dates up: each exercise gets the latest set start and edit dates, and
     * each day gets the latest set edit date.
     */
    private void resetIdsAndDates(TrainingPlan trainingPlan)
    {
        final List<TrainingDay> trainingDays = trainingPlan.getTrainingDays();
        for(int trDayIt = 0; trDayIt < trainingDays.size(); trDayIt++) {
            final TrainingDay trainingDay = trainingDays.get(trDayIt);
            trainingDay.setId(0);

            // Assigned to the day unconditionally after the loop, so it replaces any edit date
            // parsed earlier. A day whose sets carry no dates ends up with 0.
            Long trainingDayLastEditDate = 0l;

            final ArrayList<TrainingContainer> trainingContainers = trainingDay.getTrainingContainer();
            for(int trContIt = 0; trContIt < trainingContainers.size(); trContIt++) {
                final TrainingContainer trainingContainer = trainingContainers.get(trContIt);
                trainingContainer.setId(0);

                final ArrayList<ExerciseContainer> exerciseContainers = trainingContainer.getExerciseContainer();
                for(int exContIt = 0; exContIt < exerciseContainers.size(); exContIt++) {
                    final ExerciseContainer exerciseContainer = exerciseContainers.get(exContIt);
                    exerciseContainer.setId(0);

                    final ArrayList<Exercise> exercises = exerciseContainer.getExercises();
                    for(int exIt = 0; exIt < exercises.size(); exIt++) {
                        final Exercise exercise = exercises.get(exIt);
                        exercise.setId(0);

                        Long exerciseStartDate = 0l;
                        Long exerciseLastEditDate = 0l;

                        //Setting exercise displayType on exercises added by the user
                        if (exercise.isAddedByUser()) {
                            // Weight training without body weight tracks weight and reps. Body
                            // weight with extra weight tracks everything, and body weight alone
                            // tracks reps and duration. Cardio and stretching track duration, and
                            // other groups keep their display type.
                            switch (exercise.getTrainingGroup()) {
                                case WEIGHT_TRAINING:
                                    if (!exercise.isBodyWeightExercise()) {
                                        exercise.setDisplayType(TrackingType.WEIGHT_AND_REPETITION);
                                    } else {
                                        if (exercise.getUseAdditionalWeight()) {
                                            exercise.setDisplayType(TrackingType.ALL);
                                        } else {
                                            exercise.setDisplayType(TrackingType.REPETITION_AND_DURATION);
                                        }
                                    }
                                    break;

                                case CARDIO_TRAINING:
                                case STRETCHING:
                                    exercise.setDisplayType(TrackingType.DURATION);
                                    break;
                            }
                        }

                        final ArrayList<ExerciseSet> sets = exercise.getSets();
                        for(int setIt = 0; setIt < sets.size(); setIt++) {
                            final ExerciseSet set = sets.get(setIt);
                            set.setId(0);

                            // Both maxima start at 0, so an exercise with no sets, or with only
                            // zero dates, gets 0 for both.
                            exerciseStartDate = Math.max(exerciseStartDate, set.getStartDate());

                            exerciseLastEditDate = Math.max(exerciseLastEditDate, set.getLastEditDate());

                            trainingDayLastEditDate = Math.max(trainingDayLastEditDate, set.getLastEditDate());
                        }
                        // setting exercise's start/last date
                        exercise.setStartDate(exerciseStartDate);
                        // For example, sets edited at 100 and 250 give the exercise 250, and the
                        // day takes the largest such value across all its exercises.
                        exercise.setLastEditDate(exerciseLastEditDate);
                    }
                }
            }
            // setting day's last date
            trainingDay.setLastEditDate(trainingDayLastEditDate);
        }
    }
}
