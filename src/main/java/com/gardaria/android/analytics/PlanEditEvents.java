package com.gardaria.android.analytics;

import android.text.TextUtils;

import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.filter.WorkoutPhase;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.util.FormatUtil;

import java.util.EnumMap;
import java.util.Map;

public class PlanEditEvents
{
  private static String screenName = "PlanEdit";
  private static String logTag = "j";

  private static String workoutSaveSummary(String touch, TrainingDay day)
  {
    int added = day.getAddedExercises() - SettingsPrefs.getInt("planEdit_workoutAddedExercises");
    int deleted = day.getDeletedExercises() - SettingsPrefs.getInt("planEdit_workoutDeletedExercises");
    int changed = day.getChangedExercises() - SettingsPrefs.getInt("planEdit_workoutChangedExercises");

    // Parts are joined with single spaces, and these keys have no colon: "@Touch FollowingWorkouts
    // @ExercisesAdded 2 ...". Position change is always sent as 0.
    return joinParts(new String[] { 
      "@Touch " + touch, 
      "@ExercisesAdded " + added, 
      "@ExercisesDeleted " + deleted, 
      "@ExercisesChanged " + changed, 
      "@ExercisesPositionChanged 0" });
  }

  /**
   * Must run before either save call, because it stores the baseline counters that
   * workoutSaveSummary subtracts.
   */
  public static void editWorkout(TrainingDay day) {
    SettingsPrefs.setInt("planEdit_workoutAddedExercises", day.getAddedExercises());
    SettingsPrefs.setInt("planEdit_workoutChangedExercises", day.getChangedExercises());
    SettingsPrefs.setInt("planEdit_workoutDeletedExercises", day.getDeletedExercises());
    SettingsPrefs.setInt("planEdit_workoutReorderedExercises", 0);

    sendEvent("EditWorkout", "@Touch: EditButton");
  }

  public static void saveFollowingWorkouts(TrainingDay day) {
    sendEvent("SaveWorkout", workoutSaveSummary("FollowingWorkouts", day));
  }

  public static void saveOnlyThisWorkout(TrainingDay day) {
    sendEvent("SaveWorkout", workoutSaveSummary("OnlyThisWorkout", day));
  }

  public static void exchangeExerciseBySwipe(ExerciseContainer container) {
    // The container must hold at least one exercise; only the first one is reported.
    Exercise exercise = (Exercise)container.getExercises().get(0);

    String type = FormatUtil.capitalize(container.getTrainingContainer().getTrainingType().toString());
    sendEvent("ExchangeExerciseBySwipe", "@TrainingType: " + type + " @Exercise: " + exercise.getTitle());
  }

  public static void cancelWorkoutChanges() {
    sendEvent("CancelWorkoutChanges", "@Touch: CancelButton");
  }

  public static void addExercise(WorkoutPhase phase) {
    sendEvent("AddExercise", "@TrainingType: " + FormatUtil.capitalize(phase.toString()));
  }

  public static void addExerciseConfirm(Exercise ex) {
    sendEvent("AddExerciseConfirm", "@NewExercise: " + ex.getTitle() + " @SetsAmount: " + ex.getSets().size());
  }

  public static void deleteExercise(Exercise exercise, EditPlanTransaction.DELETE_TYPE deleteType) {
    // Exercises without a training container send no event.
    if (exercise.getExerciseContainer().getTrainingContainer() == null) {
      return;
    }

    WorkoutPhase trainingType = exercise.getExerciseContainer().getTrainingContainer().getTrainingType();

    // An unmapped DELETE_TYPE yields a null action. A null deleteType is logged at priority 5 and
    // counted as an icon click.
    Map<EditPlanTransaction.DELETE_TYPE, String> typeToEvent = new EnumMap<EditPlanTransaction.DELETE_TYPE, String>(EditPlanTransaction.DELETE_TYPE.class) {
      {
        put(EditPlanTransaction.DELETE_TYPE.DELETE_BY_ICON_CLICK, "DeleteExercise");
        put(EditPlanTransaction.DELETE_TYPE.DELETE_BY_ITEM_SWIPE, "DeleteExerciseBySwipe");
      }
    };
    if (deleteType == null) {
      deleteType = EditPlanTransaction.DELETE_TYPE.DELETE_BY_ICON_CLICK;
      TrackingLogger.logMessage(5, logTag, "Missing deleteType on DELETE transaction!");
    }

    // Here the training type is concatenated raw, without FormatUtil.capitalize as in
    // exchangeExerciseBySwipe.
    sendEvent(typeToEvent.get(deleteType), "@TrainingType: " + trainingType + " @Exercise: " + exercise.getTitle());
  }

  public static void exchangeExerciseConfirm(Exercise exercise, Exercise otherExercise)
  {
    // exercise is reported as "@NewExercise" and supplies the set count; otherExercise appears as
    // "@Exercise".
    sendEvent("ExchangeExerciseConfirm", "@NewExercise: " + exercise.getTitle() + " @Exercise: " + otherExercise.getTitle() + " @SetsAmount: " + exercise.getSets().size());
  }

  public static void otherExerciseToExchange(ExerciseContainer container)
  {
    sendEvent("OtherExerciseToExchange", "@Exercise: " + ((Exercise)container.getExercises().get(0)).getTitle());
  }

  public static void cancelExchangeExercise(ExerciseContainer container, ExerciseContainer otherExerciseId) {
    Exercise baseExercise = (Exercise)container.getExercises().get(0);
    Exercise otherExercise = (Exercise)otherExerciseId.getExercises().get(0);
    sendEvent("CancelExchangeExercise", "@NewExercise: " + baseExercise.getTitle() + " @Exercise: " + otherExercise.getTitle());
  }

  private static String joinParts(String... parts) {
    return TextUtils.join(" ", parts);
  }
  /**
   * The parameter named label becomes the action, and screen becomes the event label.
   */
  private static void sendEvent(String label, String screen) {
    PiwikTracker.trackEvent(screenName, label, screen);
  }
}
