/*
 * Manages training days through a BaseDao backed by the TrainingDayDao singleton, and keeps their
 * training containers consistent through a TrainingContainerRepository held in a field. Saving a
 * day, or counting an added or deleted exercise on it, first pads every original day of its plan
 * with warmup and cooldown containers and persists those originals. rebuildContainers runs in two
 * passes: originals first, recording each one's container list by id, then copies, whose new
 * warmup and cooldown containers are linked to the original's container at the same index. The
 * class also derives week titles, subtitles and completion figures from day and plan state.
 */
package com.gardaria.android.core.model.dao;

import android.annotation.SuppressLint;

import com.gardaria.android.R;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao2.TrainingDayDao;
import com.gardaria.android.core.model.filter.WorkoutPhase;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.MathUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrainingDayManager extends BaseDao<TrainingDay>
{
    /**
     * Created once in the constructor and used by the methods that sort, renumber, save or clear
     * containers; createWeekCopy and createPlanCopy build their own repositories instead.
     */
    private TrainingContainerRepository containerHelper;


    public TrainingDayManager() {
        super(com.gardaria.android.core.model.dao2.TrainingDayDao.getInstance());

        this.containerHelper = new TrainingContainerRepository();
    }


    @SuppressLint("DoNotUse")
    public void clearAll(boolean includeContainers) {
        // The cached state is always cleared. The cached containers are cleared only when
        // includeContainers is true.
        super.clear();

        if (includeContainers) {
            this.containerHelper.clearAll(true);
        }
    }


    /**
     * Persists the days the DAO reports as temporary by handing them to the overloaded saveAll
     * that takes a list.
     */
    public void saveAll() {
        saveAll(getTemporaryDays());
    }


    public void saveDay(TrainingDay day) {
        // Pads the plan's original days before this day is stored, so the originals keep their
        // full container lists. The day's containers and exercises stay as they are.
        updateOriginalContainers(day);
        save(day);
        getExerciseContainers(day);
    }


    /**
     * Each day starts its own pass over all original days of its plan, so saving N days of one
     * plan pads and persists those originals N times.
     */
    public void saveDays(ArrayList<TrainingDay> days) {
        for(TrainingDay day : days) {
            saveDay(day);
        }
    }


    /**
     * One increment per container, so two containers of the same day add 2 to that day's added
     * count; a container whose training container has no day is skipped by the null check in
     * markAddedExercise.
     */
    public void markExercisesAdded(ArrayList<ExerciseContainer> containers) {
        for(ExerciseContainer container : containers) {
            markAddedExercise(container.getTrainingContainer().getTrainingDay());
        }
    }


    /**
     * User-created plans return the day's own position unchanged. Otherwise the index among the
     * plan's original days with an equal apiId is returned; the loop does not stop early, so with
     * apiIds [7, 9, 7] a day with apiId 7 gets 2, and no match gives -1.
     */
    public int findOriginalPosition(TrainingDay day) {
        final TrainingPlan trainingPlan = day.getTrainingPlan();
        if(trainingPlan.isCreatedByUser()) {
            return day.getPosition();
        }
        ArrayList<TrainingDay> originalTrainingDays = trainingPlan.getOriginalTrainingDays();
        int pos = -1;
        for(int i = 0; i < originalTrainingDays.size(); i++) {
            TrainingDay originalDay = originalTrainingDays.get(i);
            if(originalDay.getApiId() == day.getApiId()) {
                pos = i;
            }
        }
        return pos;
    }


    /**
     * Sorts the passed list in place and returns that same list, not a copy.
     */
    public ArrayList<TrainingDay> sortByPosition(ArrayList<TrainingDay> collection) {
        Collections.sort(collection, new DayPositionComparator());
        return collection;
    }


    /**
     * Sorts in place by week first, then position; e.g. (week 1, position 3) comes before (week 2,
     * position 0).
     */
    public ArrayList<TrainingDay> sortByWeek(ArrayList<TrainingDay> collection) {
        Collections.sort(collection, new DayWeekComparator());
        return collection;
    }


    /**
     * True as soon as any one of the three counters is positive.
     */
    public boolean hasChanges(TrainingDay day) {
        return day.getAddedExercises() > 0 ||
                day.getChangedExercises() > 0 ||
                day.getDeletedExercises() > 0;
    }


    /**
     * Copies scalar fields only; plan, week, original-day link and containers are left unset for
     * createWeekCopy and createPlanCopy to fill in.
     */
    private TrainingDay copyDayFields(TrainingDay entity) {
        TrainingDay newDay = new TrainingDay();

        newDay.setDuration(entity.getDuration());
        newDay.setApiId(entity.getApiId());
        newDay.setPosition(entity.getPosition());
        newDay.setTitle(entity.getTitle());
        newDay.setExerciseCount(entity.getExerciseCount());
        newDay.setAddedExercises(entity.getAddedExercises());
        newDay.setDeletedExercises(entity.getDeletedExercises());
        newDay.setChangedExercises(entity.getChangedExercises());
        newDay.setIsUserTitle(entity.isUserTitle());

        return newDay;
    }


    class DayPositionComparator implements Comparator<TrainingDay>
    {
        @Override
        public int compare(TrainingDay day, TrainingDay otherDay) {
            // Ascending order of the boxed position values.
            return day.getPosition().compareTo(otherDay.getPosition());
        }
    }


    class DayWeekComparator implements Comparator<TrainingDay>
    {
        @Override
        public int compare(TrainingDay day, TrainingDay otherDay) {
            // 1. TrainingWeek | 2. TrainingPosition
            int result = day.getWeek().compareTo(otherDay.getWeek());

            // Position breaks ties only within the same week.
            if(result == 0) {
                result = day.getPosition().compareTo(otherDay.getPosition());
            }
            return result;
        }
    }


    public String getWeekTitle(TrainingPlan plan, int week) {
        // Default title is the generic translated week label followed by the number, e.g. week 3
        // gives the label plus " 3".
        String weekTitle = TranslationUtil.getStringMaybeUpper(R.string.docu_trainingsweek, Boolean.TRUE) + " " + week;

        // A plan counts as started only with a non-null, positive start date.
        final boolean isStarted = plan.getStartedDate() != null &&
                plan.getStartedDate() > 0;

        // The current week is the week of the last edited copied day, or 0 when none is edited.
        final int currentWeek = getEditedWeek(plan);
        final boolean isEdited = areAllDaysEdited(plan, currentWeek);

        // With current week 2, week 2 gets the "current" label and week 3 gets the "next" label
        // only if every day of week 2 is edited; otherwise week 3 keeps the default title.
        if(isStarted && week == currentWeek) {
            weekTitle = TranslationUtil.getStringMaybeUpper(R.string.docu_trainingsweek_current, Boolean.TRUE);
        }
        else if(isStarted && week == currentWeek+1 && isEdited) {
            weekTitle = TranslationUtil.getStringMaybeUpper(R.string.docu_trainingsweek_next, Boolean.TRUE);
        }

        return weekTitle;
    }


    private boolean areAllDaysEdited(TrainingPlan plan, int week) {
        ArrayList<TrainingDay> days = new TrainingPlanRepository().getWeekDays(plan, week);

        boolean isEdited = true;
        for(TrainingDay day : days) {
            if (!day.isEdited()) {
                isEdited = false;
            }
        }

        // An empty week counts as not edited, although the loop would have left true.
        if(days.size() == 0) {
            isEdited = false;
        }

        return isEdited;
    }


    private boolean areAllExercisesEdited(TrainingPlan plan, int week) {
        ArrayList<Exercise> allExercises = new ArrayList<>();

        ArrayList<TrainingDay> days = new TrainingPlanRepository().getWeekDays(plan, week);
        for(TrainingDay day : days) {
            allExercises.addAll(day.getAllExercises());
        }

        boolean isEdited = true;
        for(Exercise exercise : allExercises) {
            if(!exercise.isEdited()) {
                isEdited = false;
            }
        }

        // A week with no days, or whose days hold no exercises, counts as not edited.
        if(days.size() == 0 || allExercises.size() == 0) {
            isEdited = false;
        }

        return isEdited;
    }


    /**
     * The incremented count stays on the passed object; updateOriginalContainers persists only the
     * plan's original days, and returns early when the day has no plan.
     */
    public void markAddedExercise(TrainingDay day) {
        if (day == null) return;

        day.setAddedExercises(day.getAddedExercises() + 1);
        updateOriginalContainers(day);
    }


    public void markDeletedExercise(TrainingDay day) {
        if (day == null) return;

        day.setDeletedExercises(day.getDeletedExercises() + 1);
        updateOriginalContainers(day);
    }


    /**
     * Null days are skipped only when collecting containers. The list is passed to deleteAll
     * unchanged, and the containers are deleted before the days are.
     */
    public void saveDaysAndContainers(ArrayList<TrainingDay> days, boolean isInEditMode) {
        // Outside edit mode no containers are collected and only deleteAll runs.
        if(isInEditMode) {
            ArrayList<TrainingContainer> containers = new ArrayList<>();
            for(TrainingDay day : days) {
                if(day != null) {
                    containers.addAll(day.getTrainingContainer());
                }
            }
            this.containerHelper.updateContainers(containers, true);
        }
        deleteAll(days);
    }


    public float getCompletionRatio(TrainingDay day) {
        // not yet started
        if(day.getStartDate() == null || day.getStartDate() <= 0) {
            return 0.0f;
        }

        ArrayList<ExerciseSet> allSets = day.getAllSets();
        final float totalExerciseSets = (float) allSets.size();

        float completedFactor = 0.0f;
        for (ExerciseSet exerciseSet : allSets) {
            completedFactor += exerciseSet.getCompletedPercentage();
        }

        // Average of the per-set completed values; sets reporting 1.0, 0.5 and 0.0 give 1.5 / 3 =
        // 0.5. A started day with no sets divides 0 by 0, which in float arithmetic gives NaN.
        return completedFactor / totalExerciseSets;
    }


    public int getCompletionPercent(TrainingDay day) {
        float ratio = getCompletionRatio(day);
        // The ratio is scaled by 100 before rounding, so 0.5 becomes 50.0 and then 50.
        return MathUtil.roundHalfUp(ratio * 100);
    }


    /**
     * Keeps, in the plan's order, the days whose week number equals the plan's recommended
     * duration; a duration of 4 keeps only the week-4 days.
     */
    public ArrayList<TrainingDay> getRecommendedWeekDays(TrainingPlan plan) {
        ArrayList<TrainingDay> days = plan.getTrainingDays();
        ArrayList<TrainingDay> recommendedDays = new ArrayList<TrainingDay>();

        int recommended_week = plan.getRecommendedDuration();

        for(TrainingDay day : days) {
            if(day.getWeek().intValue() == recommended_week) {
                recommendedDays.add(day);
            }
        }

        return recommendedDays;
    }


    /**
     * Mirrors markExercisesAdded: one decrement-style count per container, added to the deleted
     * counter of its day.
     */
    public void markExercisesDeleted(ArrayList<ExerciseContainer> containers) {
        for(ExerciseContainer container : containers) {
            markDeletedExercise(container.getTrainingContainer().getTrainingDay());
        }
    }


    private String getDayName(int weekNumber){
        int textId = R.string.day_1;
        // Values 0 to 5 map to day_1 through day_6; every other value, including 6, 7 and
        // negatives, falls to day_7.
        switch (weekNumber){
            case 0: textId = R.string.day_1;
                break;
            case 1: textId = R.string.day_2;
                break;
            case 2: textId = R.string.day_3;
                break;
            case 3: textId = R.string.day_4;
                break;
            case 4: textId = R.string.day_5;
                break;
            case 5: textId = R.string.day_6;
                break;
            default: textId = R.string.day_7;
                break;
        }
        return TranslationUtil.getString(textId);
    }


    public String getWeekSubtitle(TrainingPlan plan, int week) {
        TrainingPlanRepository planManager = new TrainingPlanRepository();
        boolean isStarted = plan.getStartedDate() != null && plan.getStartedDate() > 0;
        final int currentWeek = getEditedWeek(plan);
        final boolean isEdited = areAllDaysEdited(plan, currentWeek);

        String text = "";
        // Unstarted plans get text for week 1 only; every later branch needs isStarted, so other
        // weeks stay empty.
        if(!isStarted && week == 1) {
            text = TranslationUtil.getString(R.string.docu_workoutlist_subtitle__beginn_training);
        }
        else if(isStarted && week == currentWeek && !isEdited) {
            ArrayList<TrainingDay> days = planManager.getWeekDays(plan, week);
            int daysleft = planManager.countUneditedDays(days);

            // Joda numbers Monday as 1 through Sunday as 7; after the remap Sunday maps to day_1
            // and Monday to day_2.
            int dayOfWeek = new org.joda.time.DateTime(planManager.getWeekEndMillis(plan, week)).getDayOfWeek();
            // day 7 is shown with the first day name
            if (dayOfWeek == 7) dayOfWeek = 0;
            String dayName = getDayName(dayOfWeek);
            if(daysleft == 1) {
                text = TranslationUtil.getFormattedString(R.string.docu_workoutlist_subtitle__do_workout, new Object[]{daysleft, dayName});
            } else {
                text = TranslationUtil.getFormattedString(R.string.docu_workoutlist_subtitle__do_workouts, new Object[]{daysleft, dayName});
            }
        }
        else if(isStarted && week == currentWeek+1 && isEdited) {
            // This day number is not remapped, so a Sunday (7) falls to the default day_7 text.
            String dayName = getDayName(new org.joda.time.DateTime(planManager.getWeekStartMillis(plan, week)).getDayOfWeek());
            text = TranslationUtil.getStringWithArg(R.string.docu_workoutlist_subtitle__start_at, dayName);
        }
        else if((isStarted && week < currentWeek) || (isStarted && week == currentWeek && isEdited)) {
            ArrayList<TrainingDay> days = planManager.getWeekDays(plan, week);
            // A null list counts as zero unedited days and falls through to the finished texts.
            int uneditedDays = (days != null) ? planManager.countUneditedDays(days) : 0;
            // Some days still unedited: formats the edited count against the total, e.g. 3 of 5
            // days.
            if(uneditedDays > 0) {
                int editedDays = planManager.countEditedDays(days);
                text = TranslationUtil.getFormattedString(R.string.docu_workoutlist_subtitle__workouts_done, new Object[]{editedDays, days.size()});
            } else {
                // Checked in order: all sets finished, then all exercises edited, then the plain
                // finished-workouts text.
                if(planManager.areWeekSetsFinished(plan, week)) {
                    text = TranslationUtil.getString(R.string.docu_workoutlist_subtitle__finished_week);
                } else if(areAllExercisesEdited(plan, week)) {
                    text = TranslationUtil.getString(R.string.docu_workoutlist_subtitle__finished_exercises);
                } else {
                    text = TranslationUtil.getString(R.string.docu_workoutlist_subtitle__finished_workouts);
                }
            }
        }
        else if(isStarted) {
            // The range comes from week - 1, so week 5 shows the start and end of week 4, each
            // formatted as day and month and joined by " - ".
            long startDate = planManager.getWeekStartMillis(plan, week - 1);
            long endDate = planManager.getWeekEndMillis(plan, week - 1);

            String dateRange = DateUtil.formatDayMonth(startDate) + " - " + DateUtil.formatDayMonth(endDate);
            text = dateRange;
        }
        return text;
    }


    /**
     * Only copied days are considered. The strict comparison keeps the first edited day found in
     * the highest week, and since maxWeek starts at 0, days with week 0 or below are never picked.
     */
    public TrainingDay getLastEditedDay(TrainingPlan plan) {
        if(plan == null) return null;

        ArrayList<TrainingDay> days = plan.getCopiedTrainingDays();
        TrainingDay lastEditedDay = null;

        int maxWeek = 0;
        for(TrainingDay day : days) {
            if(day.isEdited() && day.getWeek().intValue() > maxWeek) {
                maxWeek = day.getWeek();
                lastEditedDay = day;
            }
        }

        return lastEditedDay;
    }


    public int getEditedWeek(TrainingPlan plan) {
        if(plan == null) return 0;

        TrainingDay lastEditedDay = getLastEditedDay(plan);
        // 0 covers both a null plan and a plan with no edited copied day.
        return lastEditedDay != null ? lastEditedDay.getWeek() : 0;
    }


    /**
     * Flattens the exercise containers of all the day's training containers in training-container
     * order, each group sorted by ExerciseContainerBusiness before it is added; a day without a
     * container list gives an empty list.
     */
    public ArrayList<ExerciseContainer> getExerciseContainers(TrainingDay day) {
        ArrayList<ExerciseContainer> result = new ArrayList<ExerciseContainer>();

        if(day.getTrainingContainer() == null) return result;

        for(TrainingContainer container : day.getTrainingContainer()) {
            ExerciseContainerBusiness helper = new ExerciseContainerBusiness();

            ArrayList<ExerciseContainer> containers = container.getExerciseContainer();

            helper.sortContainers(containers);
            result.addAll(containers);
        }

        return result;
    }


    /**
     * Positions become 0..n-1 in the list's current order, so sort the list first if another order
     * is wanted; three days get 0, 1 and 2.
     */
    public void renumberDays(ArrayList<TrainingDay> days, String label) {
        // Renumber positions
        for(int i = 0; i < days.size(); i++) {
            days.get(i).setPosition(i);
        }
    }


    public ArrayList<TrainingDay> getTemporaryDays() {
        // The cast holds because the constructor hands the TrainingDayDao singleton to the base
        // class.
        TrainingDayDao workoutDayDao = (com.gardaria.android.core.model.dao2.TrainingDayDao) dao;
        return workoutDayDao.loadTemporaryDays();
    }


    /**
     * Works on every original day of the day's plan, not only on the passed day; a day without a
     * plan changes nothing.
     */
    public void updateOriginalContainers(TrainingDay day) {
        if (day.getTrainingPlan() == null) return;
        for(TrainingDay originalDay : day.getTrainingPlan().getOriginalTrainingDays()) {
            ArrayList<TrainingContainer> containers = originalDay.getTrainingContainer();
            // Sorting first makes the later renumbering keep the existing container order.
            this.containerHelper.sortByPosition(containers);
            boolean hasWarmup = false;
            boolean hasCooldown = false;
            for(TrainingContainer c : containers) {
                if(c.getTrainingType().equals(WorkoutPhase.WARMUP)) {
                    hasWarmup = true;
                }
                else if (c.getTrainingType().equals(WorkoutPhase.COOLDOWN)) {
                    hasCooldown = true;
                }
            }

            // Existing warmups and cooldowns stay where they are; only missing ones are added, so
            // sorted [A, B] becomes [Warmup, A, B, Cooldown] with positions 0 to 3.
            ArrayList<TrainingContainer> originalContainers = new ArrayList<>();
            // ensure warmup is first
            if (!hasWarmup) {
                TrainingContainer container = new TrainingContainer();
                container.setTitle("Warmup");
                container.setUsedForAnalysis(false);
                container.setTrainingType(WorkoutPhase.WARMUP);
                container.setTrainingDay(originalDay);
                // New containers take the temporary flag of their day.
                container.setIsTemporary(originalDay.isTemporary());
                originalContainers.add(container);
            }

            originalContainers.addAll(containers);

            // ensure cooldown is at the end
            if (!hasCooldown) {
                TrainingContainer container = new TrainingContainer();
                container.setTitle("Cooldown");
                container.setUsedForAnalysis(false);
                container.setTrainingType(WorkoutPhase.COOLDOWN);
                container.setTrainingDay(originalDay);
                container.setIsTemporary(originalDay.isTemporary());
                originalContainers.add(container);
            }
            // Renumbering follows list order, so the sort after it keeps that same order.
            containerHelper.renumberPositions(originalContainers);
            // Order the containers
            containerHelper.sortByPosition(originalContainers);
            // Containers are saved before the list is stored on the day and the day is persisted
            // with UPDATE; each original day is updated even when nothing was missing.
            containerHelper.saveAll(originalContainers);
            originalDay.setTrainingContainer(originalContainers);

            dao.persist(com.gardaria.android.core.model.dao2.BaseDao.Action.UPDATE, originalDay);
        }
    }


    /**
     * Builds a copy for another week of the same plan that points back to the original day; each
     * container is copied with copyWithOriginal against the new day, in the original's list order.
     */
    public TrainingDay createWeekCopy(TrainingDay original, int targetWeek) {
        TrainingDay d = copyDayFields(original);
        d.setTrainingPlan(original.getTrainingPlan());
        d.setWeek(targetWeek);
        d.setOriginalTrainingDay(original);

        ArrayList<TrainingContainer> sourceContainers = original.getTrainingContainer();
        ArrayList<TrainingContainer> containers = new ArrayList<>();

        TrainingContainerRepository trainingContainerManager = new TrainingContainerRepository();

        for(TrainingContainer container : sourceContainers) {
            TrainingContainer copy = trainingContainerManager.copyWithOriginal(container, d);
            containers.add(copy);
        }

        d.setTrainingContainer(containers);
        d.setIsUserTitle(original.isUserTitle());
        return d;
    }


    /**
     * Builds a copy detached from any original, with week -1, for the given plan; each container
     * is duplicated against the new day.
     */
    public TrainingDay createPlanCopy(TrainingDay original, TrainingPlan plan) {
        TrainingDay d = copyDayFields(original);
        d.setTrainingPlan(plan);
        d.setWeek(-1);
        d.setOriginalTrainingDay(null);

        ArrayList<TrainingContainer> sourceContainers = original.getTrainingContainer();
        ArrayList<TrainingContainer> containers = new ArrayList<>();
        TrainingContainerRepository trainingContainerManager = new TrainingContainerRepository();

        for(TrainingContainer container : sourceContainers) {
            TrainingContainer clonedCon = trainingContainerManager.duplicateForDay (container, d);
            containers.add(clonedCon);
        }

        d.setTrainingContainer(containers);
        d.setIsUserTitle(original.isUserTitle());
        return d;
    }


    /**
     * Same renumbering as renumberDays: positions 0..n-1 in list order.
     */
    public void renumberDaysInPlace(ArrayList<TrainingDay> days, String label) {
        // Renumber positions
        for(int i = 0; i < days.size(); i++) {
            days.get(i).setPosition(i);
        }
    }


    /**
     * adds missing warmup and cooldown containers to all days of a plan.
     *
     * @param trainingPlan which holds all days to be processed
     */
    public void rebuildContainers(TrainingPlan trainingPlan) {
        ArrayList<TrainingDay> originalDays = trainingPlan.getOriginalTrainingDays();
        // maps each original day's id to its rebuilt list of containers; a copy's reference to its
        // original is a separate instance after a fresh load, so days are matched by id
        Map<Integer, ArrayList<TrainingContainer>> originalRefencesMap = new HashMap<>();
        ArrayList<TrainingContainer> allContainers = new ArrayList<>();
        ArrayList<TrainingDay> updateDays = new ArrayList<>();
        // first rebuild all original training days
        for(TrainingDay originalDay : originalDays) {
            ArrayList<TrainingContainer> containers = new ArrayList<>();
            // The list is registered before it is filled; both branches fill this same instance,
            // so the copy pass reads each original's final list.
            originalRefencesMap.put(originalDay.getId(), containers);
            ArrayList<TrainingContainer> allDayContainers = originalDay.getTrainingContainer();
            // Sorting keeps regular containers, and repeated warmups or cooldowns, in position
            // order after the split.
            this.containerHelper.sortByPosition(allDayContainers);

            ArrayList<TrainingContainer> regularContainers = new ArrayList<>();
            ArrayList<TrainingContainer> warmups = new ArrayList<>();
            ArrayList<TrainingContainer> cooldowns = new ArrayList<>();

            // split retrieved list of containers into warmups, cooldowns and regular ones
            boolean hasWarmup = false;
            boolean hasCooldown = false;

            for(TrainingContainer c : allDayContainers) {
                if(c.getTrainingType().equals(WorkoutPhase.WARMUP)) {
                    hasWarmup = true;
                    warmups.add(c);
                }
                else if (c.getTrainingType().equals(WorkoutPhase.COOLDOWN)) {
                    hasCooldown = true;
                    cooldowns.add(c);
                } else {
                    regularContainers.add(c);
                }
            }

            // a padded training day should normally contain cooldown and warmup containers
            if(!hasWarmup || !hasCooldown) {
                // Only incomplete days are rebuilt, and here existing warmups move to the front
                // and cooldowns to the end. Sorted [A, Cooldown, B] with no warmup becomes
                // [Warmup, A, B, Cooldown], positions 0 to 3.
                if (!hasWarmup) {
                    TrainingContainer container = new TrainingContainer();
                    container.setTitle("Warmup");
                    container.setUsedForAnalysis(false);
                    container.setTrainingType(WorkoutPhase.WARMUP);
                    container.setTrainingDay(originalDay);
                    container.setIsTemporary(originalDay.isTemporary());
                    containers.add(container);
                }
                else {
                    containers.addAll(warmups);
                }
                // now append fetched containers
                containers.addAll(regularContainers);

                // ensure cooldown at the end
                if (!hasCooldown) {
                    TrainingContainer container = new TrainingContainer();
                    container.setTitle("Cooldown");
                    container.setUsedForAnalysis(false);
                    container.setTrainingType(WorkoutPhase.COOLDOWN);
                    container.setTrainingDay(originalDay);
                    container.setIsTemporary(originalDay.isTemporary());
                    containers.add(container);
                }
                else {
                    containers.addAll(cooldowns);
                }
                containerHelper.renumberPositions(containers);
                originalDay.setTrainingContainer(containers);

                allContainers.addAll(containers);

                // collect the updated days
                updateDays.add(originalDay);
            } else {
                // a complete original keeps its containers, which its copies link to
                containers.addAll(allDayContainers);
            }
        }
        // Originals are saved and updated before copies are processed; the two lists are then
        // cleared and reused for the copy pass.
        this.containerHelper.saveAll(allContainers);
        updateAll(updateDays);
        updateDays.clear();
        allContainers.clear();

        // now rebuild all cloned training days
        for(TrainingDay copiedDay : trainingPlan.getCopiedTrainingDays()) {
            // Copies that already have both a warmup and a cooldown are left untouched and are not
            // updated.
            ArrayList<TrainingContainer> containers = new ArrayList<>();
            ArrayList<TrainingContainer> allDayContainers = copiedDay.getTrainingContainer();
            this.containerHelper.sortByPosition(allDayContainers);

            ArrayList<TrainingContainer> regularContainers = new ArrayList<>();
            ArrayList<TrainingContainer> warmups = new ArrayList<>();
            ArrayList<TrainingContainer> cooldowns = new ArrayList<>();

            // split retrieved list of containers into warmups, cooldowns and regular ones
            boolean hasWarmup = false;
            boolean hasCooldown = false;

            for(TrainingContainer c : allDayContainers) {
                if(c.getTrainingType().equals(WorkoutPhase.WARMUP)) {
                    hasWarmup = true;
                    warmups.add(c);
                }
                else if (c.getTrainingType().equals(WorkoutPhase.COOLDOWN)) {
                    hasCooldown = true;
                    cooldowns.add(c);
                } else {
                    regularContainers.add(c);
                }
            }

            // a padded training day should normally contain cooldown and warmup containers
            if(!hasWarmup || !hasCooldown) {
                if (!hasWarmup) {
                    TrainingContainer container = new TrainingContainer();
                    container.setTitle("Warmup");
                    container.setUsedForAnalysis(false);
                    container.setTrainingType(WorkoutPhase.WARMUP);
                    container.setTrainingDay(copiedDay);
                    container.setIsTemporary(copiedDay.isTemporary());
                    containers.add(container);
                    // A new warmup sits at index 0, so it links to the original's container at
                    // index 0, which is the warmup of a rebuilt original.
                    int tmpContainerPosition = containers.size() -1;
                    // Each copy's original must be among the plan's original days, or the map
                    // lookup returns null.
                    container.setOriginalTrainingContainer(originalRefencesMap.get(copiedDay.getEagerOriginalTrainingDay().getId()).get(tmpContainerPosition));
                }
                else {
                    containers.addAll(warmups);
                }
                // now append fetched containers
                containers.addAll(regularContainers);

                // ensure cooldown at the end
                if (!hasCooldown) {
                    TrainingContainer container = new TrainingContainer();
                    container.setTitle("Cooldown");
                    container.setUsedForAnalysis(false);
                    container.setTrainingType(WorkoutPhase.COOLDOWN);
                    container.setTrainingDay(copiedDay);
                    container.setIsTemporary(copiedDay.isTemporary());
                    containers.add(container);
                    // The cooldown links by index, e.g. copy [Warmup, A, B, Cooldown] uses index
                    // 3; the original's list must have at least that many entries, or get throws
                    // IndexOutOfBoundsException.
                    int tmpContainerPosition = containers.size() -1;
                    container.setOriginalTrainingContainer(originalRefencesMap.get(copiedDay.getEagerOriginalTrainingDay().getId()).get(tmpContainerPosition));
                }
                else {
                    containers.addAll(cooldowns);
                }
                containerHelper.renumberPositions(containers);

                copiedDay.setTrainingContainer(containers);

                allContainers.addAll(containers);

                // collect the updated days
                updateDays.add(copiedDay);
            }
        }
        this.containerHelper.saveAll(allContainers);
        updateAll(updateDays);
    }


    /**
     * Pads every copied day of the plan like updateOriginalContainers, but links each new
     * container to a container of its original day chosen by title and type rather than by index.
     */
    public void updateCopiedContainers(TrainingDay day) {
        if (day.getTrainingPlan() == null) return;
        for(TrainingDay copiedDay : day.getTrainingPlan().getCopiedTrainingDays()) {
            ArrayList<TrainingContainer> containers = copiedDay.getTrainingContainer();
            this.containerHelper.sortByPosition(containers);
            boolean hasWarmup = false;
            boolean hasCooldown = false;
            for(TrainingContainer c : containers) {
                if(c.getTrainingType().equals(WorkoutPhase.WARMUP)) {
                    hasWarmup = true;
                }
                else if (c.getTrainingType().equals(WorkoutPhase.COOLDOWN)) {
                    hasCooldown = true;
                }
            }

            ArrayList<TrainingContainer> originalContainers = new ArrayList<>();
            // ensure warmup is first
            if (!hasWarmup) {
                TrainingContainer container = new TrainingContainer();
                container.setTitle("Warmup");
                container.setUsedForAnalysis(false);
                container.setTrainingType(WorkoutPhase.WARMUP);
                container.setTrainingDay(copiedDay);
                container.setIsTemporary(copiedDay.isTemporary());
                // Null is stored when the original day has no container with the same title and
                // type.
                container.setOriginalTrainingContainer(findMatchingContainer(container, copiedDay.getEagerOriginalTrainingDay()));
                originalContainers.add(container);
            }

            originalContainers.addAll(containers);

            // ensure cooldown is at the end
            if (!hasCooldown) {
                TrainingContainer container = new TrainingContainer();
                container.setTitle("Cooldown");
                container.setUsedForAnalysis(false);
                container.setTrainingType(WorkoutPhase.COOLDOWN);
                container.setTrainingDay(copiedDay);
                container.setIsTemporary(copiedDay.isTemporary());
                container.setOriginalTrainingContainer(findMatchingContainer(container, copiedDay.getEagerOriginalTrainingDay()));
                originalContainers.add(container);
            }
            // Renumbering follows list order, so the sort after it keeps that same order; each
            // copied day is saved and persisted even when nothing was missing.
            containerHelper.renumberPositions(originalContainers);
            // Order the containers
            containerHelper.sortByPosition(originalContainers);
            containerHelper.saveAll(originalContainers);
            copiedDay.setTrainingContainer(originalContainers);

            dao.persist(com.gardaria.android.core.model.dao2.BaseDao.Action.UPDATE, copiedDay);
        }
    }


    /**
     * The first candidate wins whose title matches ignoring case in the default locale and whose
     * training type is equal; no match gives null.
     */
    private TrainingContainer findMatchingContainer(TrainingContainer container, TrainingDay originalDay) {
        ArrayList<TrainingContainer> candidates = originalDay.getTrainingContainer();

        TrainingContainer result = null;
        for(TrainingContainer c : candidates) {
            boolean sameTitle = c.getTitle().toLowerCase(Locale.getDefault()).equals(container.getTitle().toLowerCase(Locale.getDefault()));
            if(sameTitle && c.getTrainingType().equals(container.getTrainingType())) {
                result = c;
                break;
            }
        }

        return result;
    }


    /**
     * Looks up days with this apiId that the DAO reports as orphaned. The first one is returned;
     * more than one is reported to TrackingLogger as an exception without throwing, and a null or
     * empty result gives null.
     */
    public TrainingDay findDayByApiId(Integer apiId) {
        TrainingDayDao workoutDayDao = (com.gardaria.android.core.model.dao2.TrainingDayDao) dao;
        ArrayList<TrainingDay> matchedDays = workoutDayDao.findOrphanedTrainingDays(apiId);
        if(matchedDays != null && matchedDays.size() > 0) {
            if (matchedDays.size() > 1) {
                TrackingLogger.reportException(new Exception("There were more than 1 matching TrainingDay with missing references for one apiId"));
            }
            return matchedDays.get(0);
        }
        else {
            return null;
        }
    }
}
