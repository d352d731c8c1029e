package com.gardaria.android.analytics;

import com.gardaria.android.core.model.filter.BodyFocus;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.util.TranslationUtil;

/**
 * Tracking for actions on plan edit
 */

public class PlanEditEvents2  {

    /**
     * These strings are sent verbatim as event actions, so editing one splits that action into two
     * series in the reports.
     */
    public static String muscleGroupSelect = "Muskelgruppe auswählen";
    public static String exerciseSelect = "Übung auswählen";
    public static String exerciseSearch = "Übung Suchen";
    public static String exerciseDetails = "Übungsdetails";
    public static String exerciseFreeTextSearch = "Übung Auswählen (Freitextsuche)";

    private static String noteLabel = "Notiz";
    private static String workoutEdit = "Workout Editieren";
    private static String exerciseEdit = "Übung Editieren";

    /**
     * All plan edit events share the category "PlanEdit". event is the action and additionalInfo
     * the label.
     */
    private static void sendPlanEditEvent(String event, String additionalInfo) {
        PiwikTracker.trackEvent("PlanEdit", event, additionalInfo);
    }

    /**
     * group must be non-null and focus may be null. Example: group "Chest", focus "Upper",
     * exercise "Bench" gives "Click (Chest|Upper: Bench)". Without a focus it gives "Click (Chest:
     * Bench)".
     */
    public static void logExerciseClick(TrainingGroup group, BodyFocus focus, String exerciseName) {
        String groupString = TranslationUtil.getString3(group.getHeight());
        if (focus != null) {
            String focusString = TranslationUtil.getString3(focus.getHeight());
            sendPlanEditEvent(exerciseSelect,"Click (" + groupString + "|" + focusString + ": " + exerciseName + ")");
        } else {
            sendPlanEditEvent(exerciseSelect,"Click (" + groupString + ": " + exerciseName + ")");
        }
    }

    public static void logInfoButtonClick(String exerciseName) {
        sendPlanEditEvent(exerciseSelect, "Click (Infobutton: " + exerciseName + ")");
    }

    /**
     * Same label as logInfoButtonClick but under the free-text-search action, so the two entry
     * points stay apart in reports.
     */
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

    /**
     * Shares its label with the workout and exercise variants; only the note action tells them
     * apart.
     */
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
