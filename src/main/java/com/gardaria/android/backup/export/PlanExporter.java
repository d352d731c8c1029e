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

import e.d.b.f_2;
import e.d.b.g_2;
import e.d.b.l_2;
import e.d.b.n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds one JSON backup of a user's data. The id counters and maps live in fields that export
 * resets, so one instance must run only one export at a time.
 */
public class PlanExporter {
    private ExerciseContainerBusiness containerNormalizer;
    private ExerciseManager galleryResolver;
    /**
     * Next local ids for containers that have no server id. Both restart at 1 in every export.
     */
    private int nextExerciseContainerId;
    private int nextTrainingContainerId;
    private TrainingDayManager planTracker;
    /**
     * Holds the local id given to each original container, so a copy serialized later in the same
     * export can reuse it. Matching depends on the containers' equals and hashCode.
     */
    private Map<ExerciseContainer, Integer> exerciseContainerIds;
    private Map<TrainingContainer, Integer> trainingContainerIds;

    public PlanExporter() {
        this.containerNormalizer = new ExerciseContainerBusiness();
        this.galleryResolver = new ExerciseManager();
        this.planTracker = new TrainingDayManager();
    }

    /**
     * Source code for a plan. An expert plan gives 1, or 2 when its customization is
     * COMPLETELY_CHANGED. A user plan gives 3, and any other origin gives 0.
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
     * and an element with h() true and an empty d() is dropped.
     */
    private void putNonEmpty(e.d.b.o jsonObject, String key, l_2 element) {
        if (element != null && !element.i() && (!element.h() || element.d().size() != 0)) {
            jsonObject.a(key, element);
        }
    }

    // Hook for additional fields; writes nothing.
    private void addCustomFields(e.d.b.o jsonObject, Identifiable identifiable) {
    }

    /**
     * Millis of 0 or below mean the date is unset and are written as null. The pattern has no zone
     * and no fraction of a second.
     */
    private String formatDate(long millis) {
        return millis > 0 ? new k.c.a.b(millis).a(k.c.a.f0.a.b("yyyy-MM-dd'T'HH:mm:ss")) : null;
    }

    /**
     * The list must be non-null. Each muscle adds one integer.
     */
    private l_2 serializeAffectedMuscles(List<AffectedMuscle> list) {
        ArrayList arrayList = new ArrayList();
        for (AffectedMuscle affectedMuscle : list) {
            arrayList.add(Integer.valueOf(affectedMuscle.a()));
        }
        return new f_2().a(arrayList);
    }

    /**
     * A null or empty list yields an empty array.
     */
    private l_2 serializeBodyAnalysis(List<BodyAnalysisDataPoint> list) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        if (list != null && list.size() > 0) {
            for (BodyAnalysisDataPoint bodyAnalysisDataPoint : list) {
                e.d.b.o jsonObject = new e.d.b.o();
                jsonObject.a("quantity", bodyAnalysisDataPoint.getQuantity());
                jsonObject.a("date", bodyAnalysisDataPoint.getDateAsDateTime().a(k.c.a.f0.a.b("yyyy-MM-dd'T'HH:mm:ss")));
                jsonObject.a("category", bodyAnalysisDataPoint.getCategory());
                jsonObject.a("unit", bodyAnalysisDataPoint.getUnit());
                jsonArray.a(jsonObject);
            }
        }
        return jsonArray;
    }

    private e.d.b.o serializePlanObject(TrainingPlan trainingPlan) {
        e.d.b.o jsonObject = new e.d.b.o();
        Image detailImage = trainingPlan.getDetailImage();
        if (detailImage != null) {
            jsonObject.a("detail_image", serializeImage(detailImage));
        }
        jsonObject.a("source", originCode(trainingPlan));
        jsonObject.a("title", trainingPlan.getTitle());
        SplitPlan planType = trainingPlan.getPlanType();
        if (planType != null) {
            jsonObject.a("plan_type", planType.e());
        }
        FitnessLevel fitnessLevel = trainingPlan.getFitnessLevel();
        if (fitnessLevel != null) {
            // Exported one above g(), so 0 becomes 1.
            jsonObject.a("fitness_level", fitnessLevel.g() + 1);
        }
        addCustomFields(jsonObject, trainingPlan);
        // The Long date getters are unboxed, so each must return non-null. A value of 0 still
        // exports as null.
        jsonObject.a("finished_by_user_date", formatDate(trainingPlan.getEndedDate().longValue()));
        // Written as the string "true" or "false", not as a JSON boolean.
        jsonObject.a("expert_recommendation", String.valueOf(trainingPlan.isExpertRecommendation()));
        jsonObject.a("api_id", trainingPlan.getApiId());
        jsonObject.a("gender", trainingPlan.getGenderString());
        Expert expert = trainingPlan.getExpert();
        if (expert != null) {
            jsonObject.a("expert", serializeExpert(expert));
        }
        Image previewImage = trainingPlan.getPreviewImage();
        if (previewImage != null) {
            jsonObject.a("preview_image", serializeImage(previewImage));
        }
        jsonObject.a("equipment", serializeEquipment(trainingPlan.getEquipment()));
        jsonObject.a("explanatory_text", trainingPlan.getExplanatoryText());
        jsonObject.a("is_modified_permanently_by_user", trainingPlan.isChangedPermanently());
        jsonObject.a("recommendation_type", trainingPlan.getRecommendationType());
        jsonObject.a("archived_date", formatDate(trainingPlan.getArchivedDate().longValue()));
        // Exported one above the stored id, so 0 becomes 1.
        jsonObject.a("training_frequency", trainingPlan.getTrainingFrequencyId() + 1);
        jsonObject.a("time_per_session", trainingPlan.getTimePerSession());
        jsonObject.a("start_date", formatDate(trainingPlan.getStartedDate().longValue()));
        // Unlike plan type and fitness level this has no null check, so the goal must be set.
        jsonObject.a("goal", trainingPlan.getGoal().e());
        jsonObject.a("recommended_duration", trainingPlan.getRecommendedDuration());
        jsonObject.a("description", trainingPlan.getDescription());
        jsonObject.a("is_premium", trainingPlan.isPremium());
        jsonObject.a("training_focuses", serializeTrainingFocuses(trainingPlan.getTrainingFocuses()));
        // Copied days are appended, so they follow the original days in training_days.
        ArrayList<TrainingDay> originalTrainingDays = trainingPlan.getOriginalTrainingDays();
        originalTrainingDays.addAll(trainingPlan.getCopiedTrainingDays());
        jsonObject.a("training_days", serializeTrainingDays(originalTrainingDays));
        return jsonObject;
    }

    /**
     * The list must be non-null.
     */
    private l_2 serializeEquipment(List<TrainingEquipment> list) {
        ArrayList arrayList = new ArrayList();
        for (TrainingEquipment trainingEquipment : list) {
            arrayList.add(trainingEquipment.getIdentifier());
        }
        return new g_2().a().a(arrayList);
    }

    /**
     * A null or empty list yields an empty array. Plans here are written without
     * rebuildContainers, unlike the active plan.
     */
    private l_2 serializeFavoritePlans(List<TrainingPlan> list) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        if (list != null && list.size() > 0) {
            for (TrainingPlan trainingPlan : list) {
                jsonArray.a(serializePlanObject(trainingPlan));
            }
        }
        return jsonArray;
    }

    /**
     * A null user yields an empty object. Any gender other than female or male is written as an
     * empty string.
     */
    private l_2 serializeUser(User user) {
        String str;
        e.d.b.o jsonObject = new e.d.b.o();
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
            jsonObject.a("gender", str);
            // A height of 0 or below is written as n.a instead of a number.
            if (user.getHeight() > 0.0f) {
                jsonObject.a("height", user.getHeight());
            } else {
                jsonObject.a("height", n.a);
            }
        }
        return jsonObject;
    }

    private l_2 serializeTrainingDays(ArrayList<TrainingDay> arrayList) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            TrainingDay trainingDay = (TrainingDay) it.next();
            e.d.b.o jsonObject = new e.d.b.o();
            jsonObject.a("api_id", trainingDay.getApiId());
            int id = trainingDay.getId();
            // A copied day exports its original's id as ref_code, so the copy points back to its
            // source.
            if (trainingDay.getEagerOriginalTrainingDay() != null) {
                id = trainingDay.getEagerOriginalTrainingDay().getId();
            }
            jsonObject.a("ref_code", id);
            jsonObject.a("pos", trainingDay.getPosition());
            addCustomFields(jsonObject, trainingDay);
            jsonObject.a("start_time", formatDate(trainingDay.getStartDate().longValue()));
            jsonObject.a("title", trainingDay.getTitle());
            jsonObject.a("exercise_count", trainingDay.getExerciseActualCount());
            jsonObject.a("end_time", formatDate(trainingDay.getEndDate()));
            // getWeek() must not return null. Week -1 is kept as is, and other weeks shift down by
            // one, so 3 becomes 2.
            Integer week = trainingDay.getWeek();
            if (week.intValue() != -1) {
                week = Integer.valueOf(week.intValue() - 1);
            }
            jsonObject.a("week", week);
            jsonObject.a("duration", trainingDay.getDuration());
            jsonObject.a("added_exercises", trainingDay.getAddedExercises());
            jsonObject.a("changed_exercises", trainingDay.getChangedExercises());
            jsonObject.a("deleted_exercises", trainingDay.getDeletedExercises());
            jsonObject.a("training_containers", serializeTrainingContainers(trainingDay.getTrainingContainer()));
            jsonArray.a(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Returns null for a null image, so optional image fields can be written as null.
     */
    private l_2 serializeImage(Image image) {
        if (image == null) {
            return null;
        }
        e.d.b.o jsonObject = new e.d.b.o();
        jsonObject.a("api_id", image.getApiId());
        jsonObject.a("text", image.getCaption());
        jsonObject.a("original_url", image.getImageLink());
        return jsonObject;
    }

    private l_2 serializeExercises(ArrayList<Exercise> arrayList) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Exercise exercise = (Exercise) it.next();
            e.d.b.o jsonObject = new e.d.b.o();
            addCustomFields(jsonObject, exercise);
            jsonObject.a("exercise_id", exercise.getExerciseId());
            jsonObject.a("title", exercise.getTitle());
            jsonObject.a("using_body_weight", exercise.isBodyWeightExercise());
            jsonObject.a("api_id", exercise.getApiId());
            int id = exercise.getId();
            // A copied exercise exports its original's id as ref_code.
            if (exercise.getEagerOriginalExercise() != null) {
                id = exercise.getEagerOriginalExercise().getId();
            }
            jsonObject.a("ref_code", id);
            jsonObject.a("exercise_type", exercise.getExerciseType());
            jsonObject.a("pos", exercise.getPosition());
            jsonObject.a("preview_image", serializeImage(exercise.getPreviewImage()));
            TrainingGroup trainingGroup = exercise.getTrainingGroup();
            if (trainingGroup != null) {
                jsonObject.a("training_group", trainingGroup.g());
            }
            jsonObject.a("video_link", exercise.getVideoLink());
            jsonObject.a("check_options", exercise.getCheckOptions());
            jsonObject.a("is_added_by_user", exercise.isAddedByUser());
            jsonObject.a("gallery", serializeImages(this.galleryResolver.getGalleryImages(exercise)));
            jsonObject.a("execution_description", exercise.getDescription());
            jsonObject.a("using_weights", exercise.getUseAdditionalWeight());
            jsonObject.a("detail_image", serializeImage(exercise.getDetailImage()));
            jsonObject.a("affected_muscles", serializeAffectedMuscles(exercise.getAffectedMuscles()));
            jsonObject.a("sets", serializeExerciseSets(exercise.getSets()));
            jsonArray.a(jsonObject);
        }
        return jsonArray;
    }

    private l_2 serializeExpert(Expert expert) {
        e.d.b.o jsonObject = new e.d.b.o();
        jsonObject.a("api_id", expert.getApiId());
        jsonObject.a("total_count", expert.getTotalPlansFromExpert());
        jsonObject.a("rewards", expert.getRewards());
        Image previewImage = expert.getPreviewImage();
        if (previewImage != null) {
            jsonObject.a("preview_image", serializeImage(previewImage));
        }
        jsonObject.a("expert_description", expert.getDescription());
        jsonObject.a("first_name", expert.getFname());
        jsonObject.a("expertism", expert.getExpertism());
        // Calendar field 1 is the year. The stored value is subtracted from the current year, so a
        // value 10 below the current year exports 10.
        jsonObject.a("practice_experience", DateUtil.calendarNow().get(1) - expert.getPracticeExperience());
        jsonObject.a("education", expert.getEducation());
        jsonObject.a("advanced_education", expert.getAdvancedEducation());
        jsonObject.a("last_name", expert.getLname());
        jsonObject.a("gender", expert.getGender());
        jsonObject.a("detail_image", serializeImage(expert.getDetailImage()));
        jsonObject.a("goals", serializeExpertGoals(expert.getGoals()));
        jsonObject.a("gallery", serializeImages(expert.getGalleryImages()));
        return jsonObject;
    }

    private l_2 serializeExerciseSets(ArrayList<ExerciseSet> arrayList) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ExerciseSet exerciseSet = (ExerciseSet) it.next();
            e.d.b.o jsonObject = new e.d.b.o();
            addCustomFields(jsonObject, exerciseSet);
            jsonObject.a("api_id", exerciseSet.getApiId());
            int id = exerciseSet.getId();
            // A copied set exports its original's id as ref_code.
            if (exerciseSet.getEagerOriginalSet() != null) {
                id = exerciseSet.getEagerOriginalSet().getId();
            }
            jsonObject.a("ref_code", id);
            jsonObject.a("pos", exerciseSet.getPosition());
            jsonObject.a("completed_status", exerciseSet.getStatus());
            jsonObject.a("weight", exerciseSet.getWeight());
            jsonObject.a("max_duration", exerciseSet.getDurationMax());
            jsonObject.a("max_repetitions", exerciseSet.getRepetitionsMax());
            jsonObject.a("last_edited", formatDate(exerciseSet.getLastEditDate().longValue()));
            jsonObject.a("started", formatDate(exerciseSet.getStartDate().longValue()));
            jsonObject.a("duration", exerciseSet.getDuration());
            jsonObject.a("repetitions", exerciseSet.getRepetitions());
            jsonObject.a("break_timer_done", exerciseSet.isBreakTimerDone());
            jsonArray.a(jsonObject);
        }
        return jsonArray;
    }

    private l_2 serializeExerciseContainers(ArrayList<ExerciseContainer> arrayList) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ExerciseContainer exerciseContainer = (ExerciseContainer) it.next();
            e.d.b.o jsonObject = new e.d.b.o();
            addCustomFields(jsonObject, exerciseContainer);
            jsonObject.a("method", exerciseContainer.getMethod());
            jsonObject.a("exercise_description", exerciseContainer.getDescription());
            // A positive id comes from the server and is flagged as such. Otherwise a copy reuses
            // the local id given to its original earlier in this export, and any other container
            // takes the next counter value. For local ids, is_server_id is left out rather than
            // written as false.
            int apiId = exerciseContainer.getApiId();
            if (apiId > 0) {
                jsonObject.a("is_server_id", true);
            } else if (exerciseContainer.getEagerOriginalExerciseContainer() != null) {
                if (this.exerciseContainerIds.containsKey(exerciseContainer.getEagerOriginalExerciseContainer())) {
                    apiId = this.exerciseContainerIds.get(exerciseContainer.getEagerOriginalExerciseContainer()).intValue();
                } else {
                    // The original has not been numbered yet, so the copy keeps its own
                    // non-positive id.
                    TrackingLogger.logInfo("Original Exercise Container is not initialised");
                }
            } else {
                apiId = this.nextExerciseContainerId;
                this.exerciseContainerIds.put(exerciseContainer, Integer.valueOf(apiId));
                this.nextExerciseContainerId = apiId + 1;
            }
            jsonObject.a("api_id", apiId);
            int id = exerciseContainer.getId();
            if (exerciseContainer.getEagerOriginalExerciseContainer() != null) {
                id = exerciseContainer.getEagerOriginalExerciseContainer().getId();
            }
            jsonObject.a("ref_code", id);
            jsonObject.a("rest_duration", exerciseContainer.getRestPeriod());
            jsonObject.a("expert_advice", exerciseContainer.getAdvice());
            jsonObject.a("pos", exerciseContainer.getPosition());
            jsonObject.a("exercises", serializeExercises(exerciseContainer.getExercises()));
            jsonArray.a(jsonObject);
        }
        return jsonArray;
    }

    private l_2 serializeExpertGoals(List<TrainingGoal> list) {
        ArrayList arrayList = new ArrayList();
        for (TrainingGoal trainingGoal : list) {
            arrayList.add(trainingGoal.e());
        }
        return new g_2().a().a(arrayList);
    }

    private l_2 serializeTrainingFocuses(List<BodyFocus> list) {
        ArrayList arrayList = new ArrayList();
        for (BodyFocus bodyFocus : list) {
            arrayList.add(bodyFocus.e());
        }
        return new g_2().a().a(arrayList);
    }

    private l_2 serializeUserComments(List<UserComment> list) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        if (list != null && list.size() > 0) {
            for (UserComment userComment : list) {
                e.d.b.o jsonObject = new e.d.b.o();
                jsonObject.a("footprint", userComment.getExerciseFootprint());
                jsonObject.a("comment", userComment.getText());
                jsonArray.a(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Uses the same id rules as exercise containers, except that is_server_id is written as false
     * for local ids.
     */
    private l_2 serializeTrainingContainers(ArrayList<TrainingContainer> arrayList) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            TrainingContainer trainingContainer = (TrainingContainer) it.next();
            e.d.b.o jsonObject = new e.d.b.o();
            addCustomFields(jsonObject, trainingContainer);
            int apiId = trainingContainer.getApiId();
            if (apiId > 0) {
                jsonObject.a("is_server_id", true);
            } else {
                jsonObject.a("is_server_id", Boolean.valueOf(false));
                // Order matters here. An original must be serialized before its copy, otherwise
                // the copy keeps its own non-positive id and only a log line is written.
                if (trainingContainer.getEagerOriginalTrainingContainer() != null) {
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
            jsonObject.a("api_id", apiId);
            int id = trainingContainer.getId();
            if (trainingContainer.getEagerOriginalTrainingContainer() != null) {
                id = trainingContainer.getEagerOriginalTrainingContainer().getId();
            }
            jsonObject.a("ref_code", id);
            jsonObject.a("title", trainingContainer.getTitle());
            // Written as the enum ordinal, so reordering the enum constants changes the exported
            // values.
            jsonObject.a("training_type", trainingContainer.getTrainingType().ordinal());
            jsonObject.a("use_for_analysis", trainingContainer.isUsedForAnalysis());
            jsonObject.a("pos", trainingContainer.getPosition());
            ArrayList<ExerciseContainer> exerciseContainer = trainingContainer.getExerciseContainer();
            // Sorting happens before serialization, so local exercise container ids are handed out
            // in sorted order.
            this.containerNormalizer.sortContainers(exerciseContainer);
            this.containerNormalizer.renumberContainers(exerciseContainer);
            jsonObject.a("exercise_containers", serializeExerciseContainers(exerciseContainer));
            jsonArray.a(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Null entries are skipped rather than written as null.
     */
    private l_2 serializeImages(ArrayList<Image> arrayList) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Image image = (Image) it.next();
            if (image != null) {
                jsonArray.a(serializeImage(image));
            }
        }
        return jsonArray;
    }

    /**
     * A null or empty list yields an empty array.
     */
    private l_2 serializePlans(List<TrainingPlan> list) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        if (list != null && list.size() > 0) {
            for (TrainingPlan trainingPlan : list) {
                jsonArray.a(serializePlanObject(trainingPlan));
            }
        }
        return jsonArray;
    }

    /**
     * Only the active plan has its containers rebuilt before serialization. A null plan yields
     * n.a.
     */
    private l_2 serializePlan(TrainingPlan trainingPlan) {
        if (trainingPlan != null) {
            this.planTracker.rebuildContainers(trainingPlan);
            return serializePlanObject(trainingPlan);
        }
        return n.a;
    }

    /**
     * Each setting is written as its numeric value under a fixed key.
     */
    private l_2 serializeSettings() {
        AppSettingBusiness appSettingBusiness = new AppSettingBusiness();
        AppSettingOptionEnum setting = appSettingBusiness.getSetting(AppSettingEnum.ExerciseTimer, AppSettingOptionEnum.ON);
        AppSettingOptionEnum setting2 = appSettingBusiness.getSetting(AppSettingEnum.BreakTimer, AppSettingOptionEnum.ON);
        AppSettingOptionEnum setting3 = appSettingBusiness.getSetting(AppSettingEnum.InputRepetition, AppSettingOptionEnum.SWIPEPAD);
        AppSettingOptionEnum setting4 = appSettingBusiness.getSetting(AppSettingEnum.InputWeight, AppSettingOptionEnum.SWIPEPAD);
        AppSettingOptionEnum setting5 = appSettingBusiness.getSetting(AppSettingEnum.InputDuration, AppSettingOptionEnum.SWIPEPAD);
        AppSettingOptionEnum setting6 = appSettingBusiness.getSetting(AppSettingEnum.Analytics, AppSettingOptionEnum.ON);
        AppSettingOptionEnum setting7 = appSettingBusiness.getSetting(AppSettingEnum.CrashReporting, AppSettingOptionEnum.ON);
        e.d.b.o jsonObject = new e.d.b.o();
        jsonObject.a("exerciseTimer", setting.getNumericValue());
        jsonObject.a("breakTimer", setting2.getNumericValue());
        jsonObject.a("inputRepetition", setting3.getNumericValue());
        jsonObject.a("inputWeight", setting4.getNumericValue());
        jsonObject.a("inputDuration", setting5.getNumericValue());
        jsonObject.a("analytics", setting6.getNumericValue());
        jsonObject.a("crashReporting", setting7.getNumericValue());
        return jsonObject;
    }

    /**
     * Resets the counters and maps first, so local ids start at 1 and no mapping carries over from
     * an earlier export. The sections are built in this order, which is also the order in which
     * local ids are assigned: favorites, then archive, then the active plan.
     */
    public e.d.b.o export(User user, List<BodyAnalysisDataPoint> list, List<TrainingPlan> list2, List<TrainingPlan> list3, TrainingPlan trainingPlan, List<UserComment> list4, List<Image> list5) {
        this.nextTrainingContainerId = 1;
        this.nextExerciseContainerId = 1;
        this.trainingContainerIds = new HashMap();
        this.exerciseContainerIds = new HashMap();
        e.d.b.o jsonObject = new e.d.b.o();
        putNonEmpty(jsonObject, "user", serializeUser(user));
        putNonEmpty(jsonObject, "body_analysis", serializeBodyAnalysis(list));
        putNonEmpty(jsonObject, "favorites", serializeFavoritePlans(list2));
        putNonEmpty(jsonObject, "archive", serializePlans(list3));
        putNonEmpty(jsonObject, "active_plan", serializePlan(trainingPlan));
        putNonEmpty(jsonObject, "user_comments", serializeUserComments(list4));
        putNonEmpty(jsonObject, "user_images", serializeUserImages(list5));
        putNonEmpty(jsonObject, "settings", serializeSettings());
        return jsonObject;
    }

    /**
     * A null or empty list yields an empty array.
     */
    private l_2 serializeUserImages(List<Image> list) {
        e.d.b.i_2 jsonArray = new e.d.b.i_2();
        if (list != null && list.size() > 0) {
            for (BaseImage baseImage : list) {
                e.d.b.o jsonObject = new e.d.b.o();
                // The name is the text after the last slash, so "a/b/c.jpg" gives "c.jpg".
                // String.split drops trailing empty parts, so "a/b/" gives "b".
                String[] split = baseImage.getImageLink().split("/");
                jsonObject.a("name", split[split.length - 1]);
                jsonObject.a("original_url", baseImage.getImageLink());
                jsonArray.a(jsonObject);
            }
        }
        return jsonArray;
    }
}
