/*
 * Tracks plan editing under the Piwik category "PlanEdit". editWorkout stores the day's added,
 * changed and deleted counters in SettingsPrefs. saveFollowingWorkouts and saveOnlyThisWorkout
 * subtract those stored values from the day's current counters, so editWorkout must run first for
 * the save numbers to cover the current edit. The exercise methods label titles and training
 * types. A second group of log methods sends German click labels for the selection and edit
 * sub-screens through sendPlanEditEvent, which uses the same category.
 */
package com.gardaria.android.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.filter.BodyFocus;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.core.model.filter.WorkoutPhase;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * Tracking for actions on plan edit
 */
public class PlanEditEvents
{
  private static String screenName = "PlanEdit";
  private static String logTag = "j";

  private static String workoutSaveSummary(String touch, TrainingDay day)
  {
    // The counts are differences from the snapshot taken by editWorkout. For example, a stored
    // added count of 2 with the day now reporting 5 gives "@ExercisesAdded 3".
    int added = day.getAddedExercises() - SettingsPrefs.getInt("planEdit_workoutAddedExercises");
    int deleted = day.getDeletedExercises() - SettingsPrefs.getInt("planEdit_workoutDeletedExercises");
    int changed = day.getChangedExercises() - SettingsPrefs.getInt("planEdit_workoutChangedExercises");

    // The parts are joined with single spaces, as in "@Touch OnlyThisWorkout @ExercisesAdded 3
    // @ExercisesDeleted 0 @ExercisesChanged 1 @ExercisesPositionChanged 0".
    return joinParts(new String[] { 
      "@Touch " + touch, 
      "@ExercisesAdded " + added, 
      "@ExercisesDeleted " + deleted, 
      "@ExercisesChanged " + changed, 
      "@ExercisesPositionChanged 0" });
  }

  public static void editWorkout(TrainingDay day) {
    // Takes a snapshot of the counters as editing begins; workoutSaveSummary reads these keys back
    // as the baseline.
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
    // Only the first exercise of the container is reported, so the list must not be empty.
    Exercise exercise = container.getExercises().get(0);

    // The training type's enum text is capitalized through FormatUtil before it goes into the
    // label.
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
    // No event is sent for an exercise whose container has no training container, because the
    // training type can't be read.
    if (exercise.getExerciseContainer().getTrainingContainer() == null) {
      return;
    }

    WorkoutPhase trainingType = exercise.getExerciseContainer().getTrainingContainer().getTrainingType();

    // Maps how the delete was made to the action name.
    Map<EditPlanTransaction.DELETE_TYPE, String> typeToEvent = new EnumMap<EditPlanTransaction.DELETE_TYPE, String>(EditPlanTransaction.DELETE_TYPE.class) {
      {
        put(EditPlanTransaction.DELETE_TYPE.DELETE_BY_ICON_CLICK, "DeleteExercise");
        put(EditPlanTransaction.DELETE_TYPE.DELETE_BY_ITEM_SWIPE, "DeleteExerciseBySwipe");
      }
    };
    // A missing delete type is counted as an icon click, and a warning is logged through
    // TrackingLogger, so the event still goes out with the action "DeleteExercise".
    if (deleteType == null) {
      deleteType = EditPlanTransaction.DELETE_TYPE.DELETE_BY_ICON_CLICK;
      TrackingLogger.logMessage(Log.WARN, logTag, "Missing deleteType on DELETE transaction!");
    }

    // Unlike addExercise and exchangeExerciseBySwipe, this puts the training type's plain toString
    // into the label, without capitalizing it.
    sendEvent(typeToEvent.get(deleteType), "@TrainingType: " + trainingType + " @Exercise: " + exercise.getTitle());
  }

  public static void exchangeExerciseConfirm(Exercise exercise, Exercise otherExercise)
  {
    // The label includes the set count of the first exercise only.
    sendEvent("ExchangeExerciseConfirm", "@NewExercise: " + exercise.getTitle() + " @Exercise: " + otherExercise.getTitle() + " @SetsAmount: " + exercise.getSets().size());
  }

  public static void otherExerciseToExchange(ExerciseContainer container)
  {
    sendEvent("OtherExerciseToExchange", "@Exercise: " + container.getExercises().get(0).getTitle());
  }

  /**
   * Both containers must hold at least one exercise, since the first exercise of each is reported.
   */
  public static void cancelExchangeExercise(ExerciseContainer container, ExerciseContainer otherExerciseId) {
    Exercise baseExercise = container.getExercises().get(0);
    Exercise otherExercise = otherExerciseId.getExercises().get(0);
    sendEvent("CancelExchangeExercise", "@NewExercise: " + baseExercise.getTitle() + " @Exercise: " + otherExercise.getTitle());
  }

  private static String joinParts(String... parts) {
    return TextUtils.join(" ", parts);
  }
  /**
   * The screen name is the event category.
   */
  private static void sendEvent(String action, String label) {
    // The category is the fixed screenName and the caller's action comes second.
    PiwikTracker.trackEvent(screenName, action, label);
  }

    /**
     * Sub-screen names passed as the action by the click log methods below.
     */
    public static String muscleGroupSelect = "Muskelgruppe auswählen";
    public static String exerciseSelect = "Übung auswählen";
    public static String exerciseSearch = "Übung Suchen";
    public static String exerciseDetails = "Übungsdetails";
    public static String exerciseFreeTextSearch = "Übung Auswählen (Freitextsuche)";

    private static String noteLabel = "Notiz";
    private static String workoutEdit = "Workout Editieren";
    private static String exerciseEdit = "Übung Editieren";

    private static void sendPlanEditEvent(String event, String additionalInfo) {
        // Uses the same category as sendEvent, written as a literal instead of read from
        // screenName.
        PiwikTracker.trackEvent("PlanEdit", event, additionalInfo);
    }

    public static void logExerciseClick(TrainingGroup group, BodyFocus focus, String exerciseName) {
        String groupString = TranslationUtil.getString(group.getLabelRes());
        // Focus is optional. With a focus the label reads "Click (group|focus: exercise)";
        // otherwise it reads "Click (group: exercise)". The group and focus names come from string
        // resources.
        if (focus != null) {
            String focusString = TranslationUtil.getString(focus.getLabelRes());
            sendPlanEditEvent(exerciseSelect,"Click (" + groupString + "|" + focusString + ": " + exerciseName + ")");
        } else {
            sendPlanEditEvent(exerciseSelect,"Click (" + groupString + ": " + exerciseName + ")");
        }
    }

    public static void logInfoButtonClick(String exerciseName) {
        sendPlanEditEvent(exerciseSelect, "Click (Infobutton: " + exerciseName + ")");
    }

    public static void logExerciseInfoClick(String exerciseName) {
        sendPlanEditEvent(exerciseFreeTextSearch, "Click (Infobutton: " + exerciseName + ")");
    }

    public static void logExerciseTapped(String exerciseName) {
        sendPlanEditEvent(exerciseFreeTextSearch, "Click (Übung: " + exerciseName + ")");
    }


    public static void logMuscleGroupClick(String muscleGroup) {
        sendPlanEditEvent(muscleGroupSelect, "Click (" + muscleGroup + ")");
    }

    public static void logExerciseSearchClick(String searchString) {
        sendPlanEditEvent(exerciseSearch, "Click (" + searchString + ")");
    }

    public static void logWeightButtonClick() {
        sendPlanEditEvent(exerciseEdit, "Click (Button: KG)");
    }

    public static void logPlusButtonClick() {
        sendPlanEditEvent(workoutEdit, "Click (Button: PLUS)");
    }

    public static void logWorkoutCancelClick() {
        sendPlanEditEvent(workoutEdit, "Click (Button: ABBRUCH)");
    }

    public static void logWorkoutUserImagesClick() {
        sendPlanEditEvent(workoutEdit, "Click (Button: GETUSERIMAGES)");
    }

    public static void logNoteUserImagesClick() {
        sendPlanEditEvent(noteLabel, "Click (Button: GETUSERIMAGES)");
    }

    public static void logPlanEditCancelClick() {
        sendPlanEditEvent(exerciseEdit, "Click (Button: ABBRUCH)");
    }

    public static void logPlanEditUserImagesClick() {
        sendPlanEditEvent(exerciseEdit, "Click (Button: GETUSERIMAGES)");
    }

    public static void logDurationClick() {
        sendPlanEditEvent(exerciseEdit, "Click (Button: DAUER)");
    }

    public static void logRepetitionsClick() {
        sendPlanEditEvent(exerciseEdit, "Click (Button: WDH)");
    }

    public static void logNoteClick() {
        sendPlanEditEvent(exerciseEdit, "Click (Button: NOTIZ)");
    }

    public static void logAddExerciseClick(String exerciseName) {
        sendPlanEditEvent(exerciseDetails, "Click (Übung hinzufügen: " +exerciseName + ")");
    }

    public static void logPauseClick() {
        sendPlanEditEvent(exerciseEdit, "Click (Button: PAUSE)");
    }
}
