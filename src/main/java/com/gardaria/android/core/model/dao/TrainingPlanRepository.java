/*
 * Manages training plans on top of a TrainingPlanDao: it answers queries for the active, archived,
 * favourite and temporary plans, copies plans into the archive or favourite category, and derives
 * progress figures from the plan's days, sets and exercises. The week and position lookups all go
 * through getWeekDays, which filters and sorts one week's copied days, and then index into that
 * list. Lookups that can miss catch the exception, log it through TrackingLogger and return null.
 * Category moves to favourite run as a background PlanCategoryChangeTask that reports back through
 * a Handler.
 */
package com.gardaria.android.core.model.dao;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.activation.ImagePreloader;
import com.gardaria.android.callback.Action;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.db.PlanCategoryChangeTask;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao2.TrainingPlanDao;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainingPlanRepository extends BaseDao<TrainingPlan> {
	private static final String TAG = "t";
	/**
	 * Shared day manager, used for cascading clears and for sorting in getDayAt; other methods
	 * create their own TrainingDayManager.
	 */
	private TrainingDayManager dayHelper = new TrainingDayManager();

	public TrainingPlanRepository() {
		super(TrainingPlanDao.getInstance());
	}

	/**
	 * Mean of getCompletedPercentage over every set of the plan, as a float division; with no sets
	 * it computes 0f/0, which yields NaN.
	 */
	public static float getAverageCompletion(TrainingPlan trainingPlan) {
		ArrayList<ExerciseSet> sets = trainingPlan.getAllSets();
		Integer documentedCount = sets.size();
		float completedSum = 0.0f;

		for (ExerciseSet set : sets) {
			completedSum += set.getCompletedPercentage();
		}

		return completedSum / documentedCount;
	}

	/**
	 * Builds a new plan carrying over the descriptive fields only, so training days, category and
	 * start date stay at the new object's defaults and callers set the category. Detail and
	 * preview images are duplicated through ImageBusiness, while the Expert object itself is
	 * shared, not copied.
	 */
	private TrainingPlan copyPlan(TrainingPlan plan) {
		ImageBusiness imgBiz = new ImageBusiness();

		TrainingPlan result = new TrainingPlan();
		result.setCustomizationType(plan.getCustomizationType());
		result.setOriginType(plan.getOriginType());
		result.setCreationDate(plan.getCreationDate());
		result.setArchivedDate(plan.getArchivedDate());
		result.setDescription(plan.getDescription());
		result.setIsTemporary(plan.isTemporary());
		result.setEquipment(plan.getEquipment());

		Expert expert = plan.getExpert();
		// An expert with id 0 gets its images updated before it is attached to the copy.
		if (expert != null && expert.getId() == 0) {
			new ExpertBusiness().updateImages(expert);
		}
		result.setExpert(expert);
		result.setExplanatoryText(plan.getExplanatoryText());
		result.setFitnessLevel(plan.getFitnessLevel());
		result.setFrequency(plan.getFrequency());
		result.setGender(plan.getGender());
		result.setGoal(plan.getGoal());
		result.setRecommendedDuration(plan.getRecommendedDuration());
		result.setRecommendationType(plan.getRecommendationType());
		result.setPlanType(plan.getPlanType());
		result.setTitle(plan.getTitle());
		result.setTrainingFocuses(plan.getTrainingFocuses());
		result.setApiId(plan.getApiId());
		result.setTimePerSession(plan.getTimePerSession());
		result.setDetailImage(imgBiz.copyImage(plan.getDetailImage()));
		result.setPreviewImage(imgBiz.copyImage(plan.getPreviewImage()));
		result.setPremium(plan.isPremium());

		return result;
	}

	@SuppressLint("DoNotUse")
	public void clearAll(boolean includeDependencies) {
		super.clear();
		// Days are cleared only on request, after the plans themselves.
		if (includeDependencies) {
			dayHelper.clearAll(true);
		}
	}

	public void deleteTemporaryPlans() {
		this.deleteAll(getTemporaryPlans());
	}

	public TrainingPlan getCurrentPlan() {
		return ((TrainingPlanDao) dao).getActivePlan();
	}

	/**
	 * Returns the start instant of the plan's last day in the zero-based week, or 0 when the plan
	 * was never started. For week 0 it adds 6 days (518400000 ms) to the start date, and for week
	 * 2 it adds 20 days.
	 */
	public long getWeekEndMillis(TrainingPlan plan, int weekNumber) {
		if ((plan.getStartedDate() != null) && (plan.getStartedDate() != 0)) {
			int weeks = weekNumber + 1;
			int days = weeks * 7 - 1;
			// Multiplying by a long literal widens the product to long before it can overflow int.
			long duration = days * 86400000L;
			return plan.getStartedDate() + duration;
		}
		return 0;
	}

	public ArrayList<TrainingPlan> getPlanList() {
		return ((TrainingPlanDao) dao).getArchivedPlans();
	}

	public int countEditedDays(ArrayList<TrainingDay> days) {
		int result = 0;
		for (TrainingDay day : days) {
			if (day.isEdited()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * A null list counts as 0.
	 */
	public int countUneditedDays(ArrayList<TrainingDay> trainingDays) {
		int result = 0;
		if (trainingDays != null) {
			for (TrainingDay day : trainingDays) {
				if (!day.isEdited()) {
					result++;
				}
			}
		}
		return result;
	}

	public boolean hasCurrentPlan() {
		return ((TrainingPlanDao) dao).getActivePlan() != null;
	}

	public int getCopiedExerciseCount(TrainingPlan plan) {
		return plan.getAllCopiedExercises().size();
	}

	public int getCurrentWeek(TrainingPlan plan) {
		// Returns the whole days elapsed since the start plus one, never below 1, and 1 for an
		// unstarted plan; a plan started 3 days before today's noon gives 4.
		if (plan.getStartedDate() != null && plan.getStartedDate() != 0) {
			long now = DateUtil.noonTodayMillis();

			int daysDiff = DateUtil.daysBetweenMillis(plan.getStartedDate(), now);
			if (daysDiff < 0)
				daysDiff = 0;

			return daysDiff + 1;
		}
		return 1;
	}

	public boolean hasFavoriteCopy(TrainingPlan plan) {
		// A null or empty match list both mean no favourite copy exists.
		List<TrainingPlan> similarPlans = ((TrainingPlanDao) dao).findFavoriteMatches(plan);
		return (similarPlans != null && similarPlans.size() > 0);
	}

	public void updateCustomizationType(TrainingPlan plan) {
		int addedCount = 0;
		int changedCount = 0;
		int deletedCount = 0;

		for (TrainingDay day : plan.getTrainingDays()) {
			addedCount += day.getAddedExercises();
			changedCount += day.getChangedExercises();
			deletedCount += day.getDeletedExercises();
		}
		// The more-than-one tests run first so that they take precedence: added 2 gives
		// COMPLETELY_CHANGED, added 1 and changed 1 gives MINIMAL_CHANGE, and all zero gives
		// NO_CHANGES.
		if ((addedCount > 1) || (changedCount > 1) || (deletedCount > 1)) {
			// completely changed
			plan.setCustomizationTypeEnum(ChangeLevel.COMPLETELY_CHANGED);
		} else if (addedCount == 1 || changedCount == 1 || deletedCount == 1) {
			// minimal change
			plan.setCustomizationTypeEnum(ChangeLevel.MINIMAL_CHANGE);
		} else {
			// no changes
			plan.setCustomizationTypeEnum(ChangeLevel.NO_CHANGES);
		}
	}

	public int getCompletionPercent(TrainingPlan plan) {
		// The average is scaled by 100 before it is rounded, so an average of 0.456 gives 46.
		return MathUtil.roundHalfUp(100 * getAverageCompletion(plan));
	}

	/**
	 * Collects the copied days of the given week, skipping days with no containers, and sorts them
	 * by position. Each index-based lookup below relies on this order. A day whose week is null
	 * throws on unboxing.
	 */
	public ArrayList<TrainingDay> getWeekDays(TrainingPlan plan, int week) {
		ArrayList<TrainingDay> result = new ArrayList<TrainingDay>();
		for (TrainingDay day : plan.getCopiedTrainingDays()) {
			if (day.getWeek().intValue() == week) {
				if (day.getTrainingContainer().size() > 0) {
					result.add(day);
				}
			}
		}
		TrainingDayManager trainingDayManager = new TrainingDayManager();
		trainingDayManager.sortByPosition(result);
		return result;
	}

	public long getWeekStartMillis(TrainingPlan plan, int weekNumber) {
		if ((plan.getStartedDate() != null) && (plan.getStartedDate() != 0)) {
			// The week number is multiplied as an int before it is widened by the long literal;
			// week 2 adds 14 days (1209600000 ms).
			return plan.getStartedDate() + weekNumber * 7 * 86400000L;
		}
		return 0;
	}

	public float getDocumentedRatio(TrainingPlan plan) {
		// Share of copied exercises marked documented; the cast forces float division, and with no
		// exercises it yields NaN.
		return (float) countDocumentedExercises(plan) / plan.getAllCopiedExercises().size();
	}

	/**
	 * Checks the day's own finished flag; a week with no matching days counts as finished.
	 */
	public boolean isWeekFinished(TrainingPlan plan, int week) {
		for (TrainingDay day : getWeekDays(plan, week)) {
			if (!day.isFinished()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unlike isWeekFinished, this measures each day's completion ratio, which must reach 1, so a
	 * flagged day that is not fully done still fails.
	 */
	public boolean isWeekComplete(TrainingPlan plan, int week) {
		for (TrainingDay day : getWeekDays(plan, week)) {
			TrainingDayManager dayAccess = new TrainingDayManager();
			if (dayAccess.getCompletionRatio(day) < 1f) {
				return false;
			}
		}
		return true;
	}

	public TrainingPlan copyAsArchive(TrainingPlan plan) {
		TrainingPlan result = copyPlan(plan);
		result.setCategoryTypeEnum(PlanStatus.ARCHIVE);
		return result;
	}

	public boolean areWeekSetsFinished(TrainingPlan plan, int week) {
		for (TrainingDay day : getWeekDays(plan, week)) {
			for (ExerciseSet set : day.getAllSets()) {
				if (!set.isFinished()) {
					return false;
				}
			}

		}
		return true;
	}

	public int getDocumentedPercent(TrainingPlan plan) {
		return MathUtil.roundHalfUp(100 * getDocumentedRatio(plan));
	}

	public void finishPlans(ArrayList<TrainingPlan> plans) {
		for (TrainingPlan plan : plans) {
			finishPlan(plan);
		}
	}

	public ArrayList<TrainingPlan> getAllPlans() {
		return ((TrainingPlanDao) dao).getCreatedOrArchivedPlans();
	}

	public ArrayList<TrainingPlan> getTemporaryPlans() {
		return ((TrainingPlanDao) dao).getTemporaryPlans();
	}

	public void endPlan(TrainingPlan plan, boolean endedByUser) {
		((TrainingPlanDao) dao).endPlan(plan, endedByUser);
	}

	/**
	 * Preloads images of only the first matching favourite; when nothing matches, doneAction is
	 * never performed.
	 */
	public void preloadFavoriteCopy(TrainingPlan plan, final Action doneAction) {
		List<TrainingPlan> plans = ((TrainingPlanDao) dao).findFavoriteMatches(plan);
		if (plans != null && plans.size() > 0) {
			new ImagePreloader().preloadPlanThen(plans.get(0), doneAction);
		}
	}

	public TrainingPlan copyAsFavorite(TrainingPlan plan) {
		TrainingPlan result = copyPlan(plan);
		result.setCategoryTypeEnum(PlanStatus.FAVORITE);
		return result;
	}

	public void finishPlan(TrainingPlan plan) {
		getCompletionPercent(plan);
		TrainingDayManager trainingDayManager = new TrainingDayManager();
		trainingDayManager.saveDays(plan.getTrainingDays());
		copyAsArchive(plan);

	}

	public TrainingPlan duplicatePlan(TrainingPlan plan) {
		TrainingPlan result = copyPlan(plan);
		result.setCategoryTypeEnum(plan.getCategoryTypeEnum());

		return result;
	}

	public int countDocumentedExercises(TrainingPlan plan) {
		int result = 0;
		for (Exercise exercise : plan.getAllCopiedExercises()) {
			if (exercise.isDocumented()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * The day index wraps modulo the week's day count: with 3 days, currentDay 4 selects index 1.
	 * An empty week throws ArithmeticException on the modulo, and that error, like a container
	 * index out of range, is caught and turned into null.
	 */
	public TrainingContainer getContainerAt(TrainingPlan plan, int currentWeek, int currentDay,
			int currentContainer) {
		ArrayList<TrainingDay> days = getWeekDays(plan, currentWeek);
		try {
			TrainingContainerRepository access = new TrainingContainerRepository();
			TrainingDay theDay = days.get(currentDay % days.size());
			ArrayList<TrainingContainer> containers = theDay.getTrainingContainer();
			access.sortByPosition(containers);
			return containers.get(currentContainer);
		} catch (Exception e) {
			TrackingLogger.logMessage(Log.WARN, TAG,
					"Either TrainingDay or TrainingContainer not found: " + e.getMessage());
			TrackingLogger.logInfo("Either TrainingDay or TrainingContainer not found");
			return null;
		}
	}

	public ArrayList<TrainingPlan> getFavoritePlansList() {
		return ((TrainingPlanDao) dao).getFavoritePlans();
	}

	/**
	 * Unlike getContainerAt, the day index does not wrap, so an index past the week's days ends in
	 * null.
	 */
	public TrainingDay getDayAt(TrainingPlan plan, int currentWeek, int currentDay) {
		ArrayList<TrainingDay> days = getWeekDays(plan, currentWeek);
		try {
			dayHelper.sortByPosition(days);
			return days.get(currentDay);
		} catch (Exception e) {
			TrackingLogger.logMessage(Log.WARN, TAG, "Either TrainingDay not found: " + e.getMessage());
			TrackingLogger.logInfo("Either TrainingDay or TrainingContainer not found");
			return null;
		}
	}

	public TrainingContainer getContainerOfDay(TrainingDay currentDay, int currentExercise) {
		try {
			TrainingContainerRepository access = new TrainingContainerRepository();
			ArrayList<TrainingContainer> containers = currentDay.getTrainingContainer();
			access.sortByPosition(containers);
			return containers.get(currentExercise);
		} catch (Exception e) {
			TrackingLogger.logMessage(Log.WARN, TAG,
					"Either TrainingDay or TrainingContainer not found: " + e.getMessage());
			TrackingLogger.logInfo("Either TrainingDay or TrainingContainer not found");
			return null;
		}
	}

	public long countPlansByExpert(Expert expert) {
		return ((TrainingPlanDao) dao).countByExpert(expert);
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
	 * thread that has one. The action runs only on a MSG_SUCCESS message, and any other result is
	 * dropped silently.
	 */
	public void markAsFavorite(TrainingPlan promoPlan, final Action action) {
		android.os.Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DatabaseTask.MSG_SUCCESS) {
					action.perform();
				}
			}
		};

		PlanCategoryChangeTask task = new PlanCategoryChangeTask(handler, promoPlan, PlanStatus.FAVORITE);
		task.execute();
	}
}
