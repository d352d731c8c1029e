/*
 * Turns a user's data into one Gson JsonObject for backup: the profile, body measurements,
 * favorite, archived and active training plans, comments, images and app settings. export() is the
 * entry point. It resets the id counters and the two container-id maps, then calls one serializer
 * per section and keeps a section only when putNonEmpty accepts it. Each plan is written top-down:
 * plan, training days, training containers, exercise containers, exercises and sets, each level
 * calling the next. Containers without a server id get local ids counted from 1 across the whole
 * export, and a copied container reuses the id its original received, so originals must be
 * serialized before their copies. The maps are created only by export(), so the container
 * serializers rely on it having run first.
 */
package com.gardaria.android.backup.export;

import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.callback.Identifiable;
import com.gardaria.android.core.model.BaseImage;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingEquipment;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.filter.AffectedMuscle;
import com.gardaria.android.core.model.filter.BodyFocus;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.SplitPlan;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.documentation.model.UserComment;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;
import com.gardaria.android.util.DateUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlanExporter {
    /**
     * Sorts and renumbers each training container's exercise containers before they are written.
     */
    private ExerciseContainerBusiness containerNormalizer;
    /**
     * Supplies the gallery images of each exercise.
     */
    private ExerciseManager galleryResolver;
    /**
     * Next local id for an exercise container that has no server id; export() resets it to 1 and
     * each allocation raises it by one.
     */
    private int nextExerciseContainerId;
    /**
     * Same counter as nextExerciseContainerId, but for training containers.
     */
    private int nextTrainingContainerId;
    /**
     * Rebuilds the active plan's containers before that plan is serialized.
     */
    private TrainingDayManager planTracker;
    /**
     * Records the local id given to each exercise container, so a later copy can look up its
     * original's id; lookups depend on ExerciseContainer's equals and hashCode.
     */
    private Map<ExerciseContainer, Integer> exerciseContainerIds;
    /**
     * Same lookup as exerciseContainerIds, for training containers.
     */
    private Map<TrainingContainer, Integer> trainingContainerIds;

    /**
     * The three helpers are created once and reused by every export() call on this instance.
     */
    public PlanExporter() {
        this.containerNormalizer = new ExerciseContainerBusiness();
        this.galleryResolver = new ExerciseManager();
        this.planTracker = new TrainingDayManager();
    }

    /**
     * Maps the plan's origin to a numeric source code. An expert plan gives 2 when its
     * customization is COMPLETELY_CHANGED and 1 otherwise, a user plan gives 3, and any other
     * origin gives 0.
     */
    private int originCode(TrainingPlan trainingPlan) {
        switch (trainingPlan.getOriginType()) {
            case EXPERT:
                switch (trainingPlan.getCustomizationTypeEnum()) {
                    case COMPLETELY_CHANGED:
                        return 2;
                    default:
                        return 1;
                }
            case USER:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Writes the key only when the element passes these checks. A null element is never written,
     * and an element with isJsonArray() true and an empty getAsJsonArray() is dropped.
     */
    private void putNonEmpty(com.google.gson.JsonObject jsonObject, String key, JsonElement element) {
        // An empty JsonObject is not an array, so it still passes; this is why a null user still
        // produces "user": {}.
        if (element != null && !element.isJsonNull() && (!element.isJsonArray() || element.getAsJsonArray().size() != 0)) {
            jsonObject.add(key, element);
        }
    }

    // Hook for additional fields; writes nothing.
    private void addCustomFields(com.google.gson.JsonObject jsonObject, Identifiable identifiable) {
    }

    /**
     * Zero or a negative value returns null, which addProperty stores as JSON null. A positive
     * value is formatted in the default time zone with no offset in the text, so local time
     * 14:05:09 ends in "T14:05:09".
     */
    private String formatDate(long millis) {
        return millis > 0 ? new org.joda.time.DateTime(millis).toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")) : null;
    }

    /**
     * Collects each muscle's numeric id and has Gson turn the list into a JSON array; muscles with
     * ids 4 and 7 become [4,7].
     */
    private JsonElement serializeAffectedMuscles(List<AffectedMuscle> list) {
        ArrayList arrayList = new ArrayList();
        for (AffectedMuscle affectedMuscle : list) {
            arrayList.add(Integer.valueOf(affectedMuscle.getId()));
        }
        return new Gson().toJsonTree(arrayList);
    }

    /**
     * A null or empty list yields an empty array, which export() then drops, so no body_analysis
     * key appears.
     */
    private JsonElement serializeBodyAnalysis(List<BodyAnalysisDataPoint> list) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        if (list != null && list.size() > 0) {
            for (BodyAnalysisDataPoint bodyAnalysisDataPoint : list) {
                com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
                jsonObject.addProperty("quantity", bodyAnalysisDataPoint.getQuantity());
                // Same pattern as formatDate, but the time is formatted here without any check for
                // a non-positive value.
                jsonObject.addProperty("date", bodyAnalysisDataPoint.getDateAsDateTime().toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")));
                jsonObject.addProperty("category", bodyAnalysisDataPoint.getCategory());
                jsonObject.addProperty("unit", bodyAnalysisDataPoint.getUnit());
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Builds one plan object, used for favorites, the archive and the active plan alike. The
     * images, plan type, fitness level and expert are added only when non-null, while the three
     * date fields pass through formatDate and become null when unset.
     */
    private com.google.gson.JsonObject serializePlanObject(TrainingPlan trainingPlan) {
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        Image detailImage = trainingPlan.getDetailImage();
        if (detailImage != null) {
            jsonObject.add("detail_image", serializeImage(detailImage));
        }
        jsonObject.addProperty("source", originCode(trainingPlan));
        jsonObject.addProperty("title", trainingPlan.getTitle());
        SplitPlan planType = trainingPlan.getPlanType();
        if (planType != null) {
            jsonObject.addProperty("plan_type", planType.getTitle());
        }
        FitnessLevel fitnessLevel = trainingPlan.getFitnessLevel();
        if (fitnessLevel != null) {
            // Exported one above getPosition(), so 0 becomes 1.
            jsonObject.addProperty("fitness_level", fitnessLevel.getPosition() + 1);
        }
        addCustomFields(jsonObject, trainingPlan);
        jsonObject.addProperty("finished_by_user_date", formatDate(trainingPlan.getEndedDate().longValue()));
        // Written as the string "true" or "false", not as a JSON boolean.
        jsonObject.addProperty("expert_recommendation", String.valueOf(trainingPlan.isExpertRecommendation()));
        jsonObject.addProperty("api_id", trainingPlan.getApiId());
        jsonObject.addProperty("gender", trainingPlan.getGenderString());
        Expert expert = trainingPlan.getExpert();
        if (expert != null) {
            jsonObject.add("expert", serializeExpert(expert));
        }
        Image previewImage = trainingPlan.getPreviewImage();
        if (previewImage != null) {
            jsonObject.add("preview_image", serializeImage(previewImage));
        }
        jsonObject.add("equipment", serializeEquipment(trainingPlan.getEquipment()));
        jsonObject.addProperty("explanatory_text", trainingPlan.getExplanatoryText());
        jsonObject.addProperty("is_modified_permanently_by_user", trainingPlan.isChangedPermanently());
        jsonObject.addProperty("recommendation_type", trainingPlan.getRecommendationType());
        jsonObject.addProperty("archived_date", formatDate(trainingPlan.getArchivedDate().longValue()));
        // The stored id plus one, so id 0 is exported as 1, the same offset that fitness_level
        // uses.
        jsonObject.addProperty("training_frequency", trainingPlan.getTrainingFrequencyId() + 1);
        jsonObject.addProperty("time_per_session", trainingPlan.getTimePerSession());
        jsonObject.addProperty("start_date", formatDate(trainingPlan.getStartedDate().longValue()));
        jsonObject.addProperty("goal", trainingPlan.getGoal().getTitle());
        jsonObject.addProperty("recommended_duration", trainingPlan.getRecommendedDuration());
        jsonObject.addProperty("description", trainingPlan.getDescription());
        jsonObject.addProperty("is_premium", trainingPlan.isPremium());
        jsonObject.add("training_focuses", serializeTrainingFocuses(trainingPlan.getTrainingFocuses()));
        // Copied days are appended after the originals, so the originals' containers take local
        // ids before any copy looks them up in the id maps.
        ArrayList<TrainingDay> originalTrainingDays = trainingPlan.getOriginalTrainingDays();
        originalTrainingDays.addAll(trainingPlan.getCopiedTrainingDays());
        jsonObject.add("training_days", serializeTrainingDays(originalTrainingDays));
        return jsonObject;
    }

    /**
     * Writes each equipment identifier into a JSON array, keeping list order.
     */
    private JsonElement serializeEquipment(List<TrainingEquipment> list) {
        ArrayList arrayList = new ArrayList();
        for (TrainingEquipment trainingEquipment : list) {
            arrayList.add(trainingEquipment.getIdentifier());
        }
        return new GsonBuilder().create().toJsonTree(arrayList);
    }

    /**
     * Writes favorites the same way as the archive; unlike the active plan, no container rebuild
     * runs first.
     */
    private JsonElement serializeFavoritePlans(List<TrainingPlan> list) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        if (list != null && list.size() > 0) {
            for (TrainingPlan trainingPlan : list) {
                jsonArray.add(serializePlanObject(trainingPlan));
            }
        }
        return jsonArray;
    }

    /**
     * A null user yields an empty object. Gender maps FEMALE to "f", MALE to "m" and anything else
     * to the empty string.
     */
    private JsonElement serializeUser(User user) {
        String str;
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        if (user != null) {
            switch (user.getGenderAsEnum()) {
                case FEMALE:
                    str = "f";
                    break;
                case MALE:
                    str = "m";
                    break;
                default:
                    str = "";
                    break;
            }
            jsonObject.addProperty("gender", str);
            // A height of 0 or below is written as JsonNull.INSTANCE instead of a number.
            if (user.getHeight() > 0.0f) {
                jsonObject.addProperty("height", user.getHeight());
            } else {
                jsonObject.add("height", JsonNull.INSTANCE);
            }
        }
        return jsonObject;
    }

    /**
     * Each day's containers are written through the export-wide id maps, so local ids keep
     * counting across days and plans.
     */
    private JsonElement serializeTrainingDays(ArrayList<TrainingDay> arrayList) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            TrainingDay trainingDay = (TrainingDay) it.next();
            com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
            jsonObject.addProperty("api_id", trainingDay.getApiId());
            int id = trainingDay.getId();
            // For a copied day, ref_code holds the original day's id, so a copy and its original
            // share a ref_code.
            if (trainingDay.getEagerOriginalTrainingDay() != null) {
                id = trainingDay.getEagerOriginalTrainingDay().getId();
            }
            jsonObject.addProperty("ref_code", id);
            jsonObject.addProperty("pos", trainingDay.getPosition());
            addCustomFields(jsonObject, trainingDay);
            jsonObject.addProperty("start_time", formatDate(trainingDay.getStartDate().longValue()));
            jsonObject.addProperty("title", trainingDay.getTitle());
            jsonObject.addProperty("exercise_count", trainingDay.getExerciseActualCount());
            // Unlike the other dates, getEndDate() is passed without unboxing, but it goes through
            // the same formatDate rule.
            jsonObject.addProperty("end_time", formatDate(trainingDay.getEndDate()));
            Integer week = trainingDay.getWeek();
            // A week of -1 is kept as it is; any other week is shifted down by one, so week 3 is
            // written as 2 and week 1 as 0.
            if (week.intValue() != -1) {
                week = Integer.valueOf(week.intValue() - 1);
            }
            jsonObject.addProperty("week", week);
            jsonObject.addProperty("duration", trainingDay.getDuration());
            jsonObject.addProperty("added_exercises", trainingDay.getAddedExercises());
            jsonObject.addProperty("changed_exercises", trainingDay.getChangedExercises());
            jsonObject.addProperty("deleted_exercises", trainingDay.getDeletedExercises());
            jsonObject.add("training_containers", serializeTrainingContainers(trainingDay.getTrainingContainer()));
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Null in gives null out; when a caller passes that null to JsonObject.add, Gson stores JSON
     * null, so the key is still present.
     */
    private JsonElement serializeImage(Image image) {
        if (image == null) {
            return null;
        }
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("api_id", image.getApiId());
        jsonObject.addProperty("text", image.getCaption());
        jsonObject.addProperty("original_url", image.getImageLink());
        return jsonObject;
    }

    /**
     * Writes each exercise with its nested preview and detail images, gallery, muscles and sets.
     */
    private JsonElement serializeExercises(ArrayList<Exercise> arrayList) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Exercise exercise = (Exercise) it.next();
            com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
            addCustomFields(jsonObject, exercise);
            jsonObject.addProperty("exercise_id", exercise.getExerciseId());
            jsonObject.addProperty("title", exercise.getTitle());
            jsonObject.addProperty("using_body_weight", exercise.isBodyWeightExercise());
            jsonObject.addProperty("api_id", exercise.getApiId());
            int id = exercise.getId();
            // Same ref_code rule as for days: a copy points at its original exercise's id.
            if (exercise.getEagerOriginalExercise() != null) {
                id = exercise.getEagerOriginalExercise().getId();
            }
            jsonObject.addProperty("ref_code", id);
            jsonObject.addProperty("exercise_type", exercise.getExerciseType());
            jsonObject.addProperty("pos", exercise.getPosition());
            // A missing preview image still writes the preview_image key with a JSON null value.
            // The same applies to detail_image below.
            jsonObject.add("preview_image", serializeImage(exercise.getPreviewImage()));
            TrainingGroup trainingGroup = exercise.getTrainingGroup();
            if (trainingGroup != null) {
                // Writes the group's position, not an id; the key is left out when the exercise
                // has no group.
                jsonObject.addProperty("training_group", trainingGroup.getPosition());
            }
            jsonObject.addProperty("video_link", exercise.getVideoLink());
            jsonObject.addProperty("check_options", exercise.getCheckOptions());
            jsonObject.addProperty("is_added_by_user", exercise.isAddedByUser());
            // Gallery images come from galleryResolver rather than from the exercise itself; null
            // entries are skipped by serializeImages.
            jsonObject.add("gallery", serializeImages(this.galleryResolver.getGalleryImages(exercise)));
            jsonObject.addProperty("execution_description", exercise.getDescription());
            jsonObject.addProperty("using_weights", exercise.getUseAdditionalWeight());
            jsonObject.add("detail_image", serializeImage(exercise.getDetailImage()));
            jsonObject.add("affected_muscles", serializeAffectedMuscles(exercise.getAffectedMuscles()));
            jsonObject.add("sets", serializeExerciseSets(exercise.getSets()));
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * The preview image is added only when present, while detail_image is always added and may be
     * JSON null.
     */
    private JsonElement serializeExpert(Expert expert) {
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("api_id", expert.getApiId());
        jsonObject.addProperty("total_count", expert.getTotalPlansFromExpert());
        jsonObject.addProperty("rewards", expert.getRewards());
        Image previewImage = expert.getPreviewImage();
        if (previewImage != null) {
            jsonObject.add("preview_image", serializeImage(previewImage));
        }
        jsonObject.addProperty("expert_description", expert.getDescription());
        jsonObject.addProperty("first_name", expert.getFname());
        jsonObject.addProperty("expertism", expert.getExpertism());
        // Calendar field 1 is Calendar.YEAR, so this writes the current year minus
        // getPracticeExperience(); a stored value 10 below the current year gives 10.
        jsonObject.addProperty("practice_experience", DateUtil.calendarNow().get(1) - expert.getPracticeExperience());
        jsonObject.addProperty("education", expert.getEducation());
        jsonObject.addProperty("advanced_education", expert.getAdvancedEducation());
        jsonObject.addProperty("last_name", expert.getLname());
        jsonObject.addProperty("gender", expert.getGender());
        jsonObject.add("detail_image", serializeImage(expert.getDetailImage()));
        jsonObject.add("goals", serializeExpertGoals(expert.getGoals()));
        jsonObject.add("gallery", serializeImages(expert.getGalleryImages()));
        return jsonObject;
    }

    /**
     * Writes each set with its targets, results and timestamps.
     */
    private JsonElement serializeExerciseSets(ArrayList<ExerciseSet> arrayList) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ExerciseSet exerciseSet = (ExerciseSet) it.next();
            com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
            addCustomFields(jsonObject, exerciseSet);
            jsonObject.addProperty("api_id", exerciseSet.getApiId());
            int id = exerciseSet.getId();
            // Same ref_code rule as for days and exercises: a copied set points at its original
            // set's id.
            if (exerciseSet.getEagerOriginalSet() != null) {
                id = exerciseSet.getEagerOriginalSet().getId();
            }
            jsonObject.addProperty("ref_code", id);
            jsonObject.addProperty("pos", exerciseSet.getPosition());
            jsonObject.addProperty("completed_status", exerciseSet.getStatus());
            jsonObject.addProperty("weight", exerciseSet.getWeight());
            jsonObject.addProperty("max_duration", exerciseSet.getDurationMax());
            jsonObject.addProperty("max_repetitions", exerciseSet.getRepetitionsMax());
            // Both timestamps pass through formatDate, so an unset time of 0 is written as JSON
            // null.
            jsonObject.addProperty("last_edited", formatDate(exerciseSet.getLastEditDate().longValue()));
            jsonObject.addProperty("started", formatDate(exerciseSet.getStartDate().longValue()));
            jsonObject.addProperty("duration", exerciseSet.getDuration());
            jsonObject.addProperty("repetitions", exerciseSet.getRepetitions());
            jsonObject.addProperty("break_timer_done", exerciseSet.isBreakTimerDone());
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Gives each exercise container an api_id in one of three ways. A server id (above 0) is kept
     * and flagged with is_server_id. A copy takes the local id its original received earlier. Any
     * other container gets the next local id. For example, the first two new containers in an
     * export get 1 and 2, and a later copy of the first gets 1.
     */
    private JsonElement serializeExerciseContainers(ArrayList<ExerciseContainer> arrayList) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ExerciseContainer exerciseContainer = (ExerciseContainer) it.next();
            com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
            addCustomFields(jsonObject, exerciseContainer);
            jsonObject.addProperty("method", exerciseContainer.getMethod());
            jsonObject.addProperty("exercise_description", exerciseContainer.getDescription());
            int apiId = exerciseContainer.getApiId();
            // Only here is is_server_id written; for a local id the key is absent, unlike training
            // containers, which write false.
            if (apiId > 0) {
                jsonObject.addProperty("is_server_id", true);
            } else if (exerciseContainer.getEagerOriginalExerciseContainer() != null) {
                if (this.exerciseContainerIds.containsKey(exerciseContainer.getEagerOriginalExerciseContainer())) {
                    apiId = this.exerciseContainerIds.get(exerciseContainer.getEagerOriginalExerciseContainer()).intValue();
                } else {
                    TrackingLogger.logInfo("Original Exercise Container is not initialised");
                }
            } else {
                // Allocation order follows iteration order, which serializeTrainingContainers
                // fixes by sorting first.
                apiId = this.nextExerciseContainerId;
                this.exerciseContainerIds.put(exerciseContainer, Integer.valueOf(apiId));
                this.nextExerciseContainerId = apiId + 1;
            }
            jsonObject.addProperty("api_id", apiId);
            int id = exerciseContainer.getId();
            if (exerciseContainer.getEagerOriginalExerciseContainer() != null) {
                id = exerciseContainer.getEagerOriginalExerciseContainer().getId();
            }
            // A copy's ref_code points at its original container's id.
            jsonObject.addProperty("ref_code", id);
            jsonObject.addProperty("rest_duration", exerciseContainer.getRestPeriod());
            jsonObject.addProperty("expert_advice", exerciseContainer.getAdvice());
            jsonObject.addProperty("pos", exerciseContainer.getPosition());
            jsonObject.add("exercises", serializeExercises(exerciseContainer.getExercises()));
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Writes each goal's title into a JSON array, keeping list order.
     */
    private JsonElement serializeExpertGoals(List<TrainingGoal> list) {
        ArrayList arrayList = new ArrayList();
        for (TrainingGoal trainingGoal : list) {
            arrayList.add(trainingGoal.getTitle());
        }
        return new GsonBuilder().create().toJsonTree(arrayList);
    }

    /**
     * Writes each focus's title into a JSON array, keeping list order.
     */
    private JsonElement serializeTrainingFocuses(List<BodyFocus> list) {
        ArrayList arrayList = new ArrayList();
        for (BodyFocus bodyFocus : list) {
            arrayList.add(bodyFocus.getTitle());
        }
        return new GsonBuilder().create().toJsonTree(arrayList);
    }

    /**
     * A null or empty list yields an empty array, which export() drops.
     */
    private JsonElement serializeUserComments(List<UserComment> list) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        if (list != null && list.size() > 0) {
            for (UserComment userComment : list) {
                com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
                jsonObject.addProperty("footprint", userComment.getExerciseFootprint());
                jsonObject.addProperty("comment", userComment.getText());
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Follows the same three-way api_id rule as exercise containers, using the training-container
     * counter and map. It also writes is_server_id as false for a local id.
     */
    private JsonElement serializeTrainingContainers(ArrayList<TrainingContainer> arrayList) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            TrainingContainer trainingContainer = (TrainingContainer) it.next();
            com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
            addCustomFields(jsonObject, trainingContainer);
            int apiId = trainingContainer.getApiId();
            if (apiId > 0) {
                jsonObject.addProperty("is_server_id", true);
            } else {
                jsonObject.addProperty("is_server_id", Boolean.valueOf(false));
                if (trainingContainer.getEagerOriginalTrainingContainer() != null) {
                    // A copy whose original has not yet been written keeps its own non-positive
                    // api_id; the miss is only logged.
                    if (this.trainingContainerIds.containsKey(trainingContainer.getEagerOriginalTrainingContainer())) {
                        apiId = this.trainingContainerIds.get(trainingContainer.getEagerOriginalTrainingContainer()).intValue();
                    } else {
                        TrackingLogger.logInfo("Original Training Container is not initialised");
                    }
                } else {
                    apiId = this.nextTrainingContainerId;
                    this.trainingContainerIds.put(trainingContainer, Integer.valueOf(apiId));
                    this.nextTrainingContainerId = apiId + 1;
                }
            }
            jsonObject.addProperty("api_id", apiId);
            int id = trainingContainer.getId();
            if (trainingContainer.getEagerOriginalTrainingContainer() != null) {
                id = trainingContainer.getEagerOriginalTrainingContainer().getId();
            }
            jsonObject.addProperty("ref_code", id);
            jsonObject.addProperty("title", trainingContainer.getTitle());
            // The type is written as its enum ordinal, so the number depends on the order in which
            // TrainingType declares its constants.
            jsonObject.addProperty("training_type", trainingContainer.getTrainingType().ordinal());
            jsonObject.addProperty("use_for_analysis", trainingContainer.isUsedForAnalysis());
            jsonObject.addProperty("pos", trainingContainer.getPosition());
            ArrayList<ExerciseContainer> exerciseContainer = trainingContainer.getExerciseContainer();
            // The list is sorted and then renumbered in place before serialization, so the pos
            // values and the order in which exercise containers take local ids both follow the
            // sorted order.
            this.containerNormalizer.sortContainers(exerciseContainer);
            this.containerNormalizer.renumberContainers(exerciseContainer);
            jsonObject.add("exercise_containers", serializeExerciseContainers(exerciseContainer));
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Null entries are skipped, so the array can be shorter than the input list.
     */
    private JsonElement serializeImages(ArrayList<Image> arrayList) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Image image = (Image) it.next();
            if (image != null) {
                jsonArray.add(serializeImage(image));
            }
        }
        return jsonArray;
    }

    /**
     * Used for the archive; a null or empty list gives an empty array, which export() drops.
     */
    private JsonElement serializePlans(List<TrainingPlan> list) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        if (list != null && list.size() > 0) {
            for (TrainingPlan trainingPlan : list) {
                jsonArray.add(serializePlanObject(trainingPlan));
            }
        }
        return jsonArray;
    }

    /**
     * Only the active plan has its containers rebuilt before serialization. A null plan yields
     * JsonNull.INSTANCE.
     */
    private JsonElement serializePlan(TrainingPlan trainingPlan) {
        if (trainingPlan != null) {
            this.planTracker.rebuildContainers(trainingPlan);
            return serializePlanObject(trainingPlan);
        }
        return JsonNull.INSTANCE;
    }

    /**
     * Reads seven settings and writes each one's numeric value. Toggle settings pass ON as the
     * second argument and input-mode settings pass SWIPEPAD. The object always holds seven
     * properties, so export() always keeps it.
     */
    private JsonElement serializeSettings() {
        AppSettingBusiness appSettingBusiness = new AppSettingBusiness();
        AppSettingOptionEnum exerciseTimerSetting = appSettingBusiness.getSetting(AppSettingEnum.ExerciseTimer, AppSettingOptionEnum.ON);
        AppSettingOptionEnum breakTimerSetting = appSettingBusiness.getSetting(AppSettingEnum.BreakTimer, AppSettingOptionEnum.ON);
        AppSettingOptionEnum inputRepetitionSetting = appSettingBusiness.getSetting(AppSettingEnum.InputRepetition, AppSettingOptionEnum.SWIPEPAD);
        AppSettingOptionEnum inputWeightSetting = appSettingBusiness.getSetting(AppSettingEnum.InputWeight, AppSettingOptionEnum.SWIPEPAD);
        AppSettingOptionEnum inputDurationSetting = appSettingBusiness.getSetting(AppSettingEnum.InputDuration, AppSettingOptionEnum.SWIPEPAD);
        AppSettingOptionEnum analyticsSetting = appSettingBusiness.getSetting(AppSettingEnum.Analytics, AppSettingOptionEnum.ON);
        AppSettingOptionEnum crashReportingSetting = appSettingBusiness.getSetting(AppSettingEnum.CrashReporting, AppSettingOptionEnum.ON);
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("exerciseTimer", exerciseTimerSetting.getNumericValue());
        jsonObject.addProperty("breakTimer", breakTimerSetting.getNumericValue());
        jsonObject.addProperty("inputRepetition", inputRepetitionSetting.getNumericValue());
        jsonObject.addProperty("inputWeight", inputWeightSetting.getNumericValue());
        jsonObject.addProperty("inputDuration", inputDurationSetting.getNumericValue());
        jsonObject.addProperty("analytics", analyticsSetting.getNumericValue());
        jsonObject.addProperty("crashReporting", crashReportingSetting.getNumericValue());
        return jsonObject;
    }

    public com.google.gson.JsonObject export(User user, List<BodyAnalysisDataPoint> bodyAnalysisDataPoints, List<TrainingPlan> favoritePlans, List<TrainingPlan> archivedPlans, TrainingPlan trainingPlan, List<UserComment> userComments, List<Image> userImages) {
        // Local ids start at 1 and can equal positive server ids, which is why is_server_id is
        // written beside them.
        this.nextTrainingContainerId = 1;
        this.nextExerciseContainerId = 1;
        this.trainingContainerIds = new HashMap();
        this.exerciseContainerIds = new HashMap();
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        // The call order fixes both the key order and the order of local-id allocation. Favorites
        // take ids first, then the archive, then the active plan, and the counters keep running
        // across all three.
        putNonEmpty(jsonObject, "user", serializeUser(user));
        putNonEmpty(jsonObject, "body_analysis", serializeBodyAnalysis(bodyAnalysisDataPoints));
        putNonEmpty(jsonObject, "favorites", serializeFavoritePlans(favoritePlans));
        putNonEmpty(jsonObject, "archive", serializePlans(archivedPlans));
        putNonEmpty(jsonObject, "active_plan", serializePlan(trainingPlan));
        putNonEmpty(jsonObject, "user_comments", serializeUserComments(userComments));
        putNonEmpty(jsonObject, "user_images", serializeUserImages(userImages));
        putNonEmpty(jsonObject, "settings", serializeSettings());
        return jsonObject;
    }

    /**
     * The name is the text after the last "/": "a/b/c.jpg" gives "c.jpg", and a link with no slash
     * gives the whole link. Because split drops trailing empty strings, "a/b/" gives "b".
     */
    private JsonElement serializeUserImages(List<Image> list) {
        com.google.gson.JsonArray jsonArray = new com.google.gson.JsonArray();
        if (list != null && list.size() > 0) {
            for (BaseImage baseImage : list) {
                com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
                String[] split = baseImage.getImageLink().split("/");
                jsonObject.addProperty("name", split[split.length - 1]);
                jsonObject.addProperty("original_url", baseImage.getImageLink());
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }
}
