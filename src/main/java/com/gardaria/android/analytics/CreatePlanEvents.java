/*
 * Records plan creation and editing clicks as Piwik events whose category is always
 * "CreateEditPlan". Most methods build a German "Click (...)" label and pass it to sendEvent, with
 * the sub-screen name as the action. The two picture methods instead call
 * PiwikTracker.trackSimpleEvent with only an action. Sub-screen names come from two static fields
 * or are written inline.
 */
package com.gardaria.android.analytics;

import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.filter.BodyFocus;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.util.TranslationUtil;

public class CreatePlanEvents {
    /**
     * This is the category for every event sent from this class, both through sendEvent and
     * through the simple picture events.
     */
    private static String screenNameCreateEdit = "CreateEditPlan";

    /**
     * Action name for clicks on the plan details screen: the plus button, week value, user images,
     * plan name and cancel.
     */
    private static String screenDetails = "Plan Details";


    public static void clickPlusButton() {
        String label = "Click (Button: PLUS)";
        sendEvent(screenDetails, label);
    }


    public static void weekValue(String value) {
        // A value of "3" gives "Value (Woche: 3)".
        String label = "Value (Woche: " + value + ")";
        sendEvent(screenDetails, label);
    }

    public static void clickGetUserImages() {
        String label = "Click (Button: GETUSERIMAGES)";
        sendEvent(screenDetails, label);
    }

    public static void clickExerciseInfo(String value) {
        String label = "Click (Infobutton: " + value + ")";
        sendEvent("Übung Auswählen (Freitextsuche)", label);
    }

    public static void clickExerciseName(String value) {
        String label = "Click (Übung: " + value + ")";
        sendEvent("Übung Auswählen (Freitextsuche)", label);
    }

    public static void clickMuscleGroup(String value) {
        String label = "Click (" + value + ")";
        sendEvent("Muskelgruppe auswählen", label);
    }

    public static void clickExerciseSearch(String value) {
        String label = "Click (" + value + ")";
        sendEvent("Übung Suchen", label);
    }

    public static void clickRepsButton() {
        String label = "Click (Button: WDH)";
        sendEvent("Übung Editieren", label);
    }

    public static void clickNoteButton() {
        String label = "Click (Button: NOTIZ)";
        sendEvent("Übung Editieren", label);
    }

    public static void clickWeightButton() {
        String label = "Click (Button: KG)";
        sendEvent("Übung Editieren", label);
    }

    public static void addPicture() {

        // Sent as a simple event with category and action only, unlike the other methods, which go
        // through sendEvent.
        PiwikTracker.trackSimpleEvent(screenNameCreateEdit, "Bild neu");
    }

    public static void removePicture() {
        PiwikTracker.trackSimpleEvent(screenNameCreateEdit, "Bild entfernen");
    }

    public static void clickWorkoutPlus() {
        String label = "Click (Button: PLUS)";
        sendEvent("Workout Editieren", label);
    }

    public static void clickWorkoutCancel() {
        String label = "Click (Button: ABBRUCH)";
        sendEvent("Workout Editieren", label);
    }

    public static void clickWorkoutUserImages() {
        String label = "Click (Button: GETUSERIMAGES)";
        sendEvent("Workout Editieren", label);
    }

    public static void clickPlanName() {
        String label = "Click (WIE SOLL DEIN PLAN HEISSEN?)";
        sendEvent(screenDetails, label);
    }

    public static void clickNoteUserImages() {
        String label = "Click (Button: GETUSERIMAGES)";
        sendEvent("Notiz", label);
    }

    public static void clickExerciseSelection(TrainingGroup filter, BodyFocus focus, String exerciseName) {
        // The group and focus names are read from string resources through TranslationUtil, so the
        // label text follows the app language.
        String filterName = TranslationUtil.getString(filter.getLabelRes());
        String label;
        // Focus is optional. With a focus the label reads "Click (group|focus: exercise)"; without
        // one it reads "Click (group: exercise)".
        if(focus != null) {
            String focusName = TranslationUtil.getString(focus.getLabelRes());
            label = "Click (" + filterName + "|" + focusName + ": " + exerciseName + ")";
        } else {
            label = "Click (" + filterName + ": " + exerciseName + ")";
        }
        sendEvent("Übung Auswählen", label);
    }

    public static void clickPlanCancel() {
        String label = "Click (Button: ABBRUCH";
        sendEvent(screenDetails, label);
    }

    public static void clickExerciseInfoButton(String exerciseName) {
        String label = "Click (Infobutton: " + exerciseName + ")";
        sendEvent("Übung Auswählen", label);
    }

    public static void clickPauseButton() {
        String label = "Click (Button: PAUSE)";
        sendEvent("Übung Editieren", label);
    }

    public static void clickExerciseCancel() {
        String label = "Click (Button: ABBRUCH)";
        sendEvent("Übung Editieren", label);
    }

    public static void clickExerciseUserImages() {
        String label = "Click (Button: GETUSERIMAGES)";
        sendEvent("Übung Editieren", label);
    }

    public static void clickDurationButton() {
        String label = "Click (Button: DAUER)";
        sendEvent("Übung Editieren", label);
    }

    public static void clickAddExercise(String name) {
        String label = "Click (Übung hinzufügen: " + name + ")";
        sendEvent("Übungsdetails", label);
    }

    public static void addExerciseConfirm(Exercise ex) {
        // The exercise's set list must be non-null. An exercise titled "Squat" with 3 sets gives
        // "@NewExercise: Squat @SetsAmount: 3", the same label PlanEditEvents.addExerciseConfirm
        // sends under its own category.
        String label = "@NewExercise: " + ex.getTitle() + " " + "@SetsAmount: "
                + ex.getSets().size();
        sendEvent("AddExerciseConfirm", label);
    }

    /**
     * detailPage becomes the action and label becomes the event name, under the fixed category.
     */
    private static void sendEvent(String detailPage, String label) {
        PiwikTracker.trackEvent(screenNameCreateEdit, detailPage, label);
    }
}
