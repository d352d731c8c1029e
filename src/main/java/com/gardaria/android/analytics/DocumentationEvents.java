/*
 * Tracks taps and swipes on the exercise documentation screens: detail, timer, data input, note
 * and video. Every method ends in sendEvent, which uses the fixed category "Documentation 2", one
 * of the screen name fields as the action, and a German button label as the event name. Input
 * methods add a unit suffix from unitSuffix to the button name, so the same button reports
 * separately for each value type.
 */
package com.gardaria.android.analytics;

import com.gardaria.android.core.model.filter.InputSection;
import com.gardaria.android.numpad.ValueType;

/**
 * Tracking events for the documentation screens.
 */
public class DocumentationEvents {
    /**
     * Screen names used as the action. Since all events share one category, this action is the
     * only field that tells the screens apart.
     */
    private static String detailScreen = "Übungsdetailseite";
    private static String timerScreen = "ÜbungsTimer";
    private static String inputScreen = "Daten Eingabe";
    private static String noteScreen = "Notiz";
    private static String videoScreen = "Video (Ausführung)";

    public static void clickDetailButton(String button) {
        sendEvent(detailScreen, "Click (Button: " + button + ")");
    }

    public static void timerIgnored(boolean ignored) {
        // The flag maps inversely to the text: ignored true sends "ÜbungsTimer ignoriert NEIN",
        // and false sends "... JA".
        String label = (ignored ? "NEIN" : "JA");

        sendEvent(timerScreen, "ÜbungsTimer ignoriert " + label);
    }

    public static void swipeInput(ValueType type) {
        String suffix = unitSuffix(type);

        // WEIGHT gives "Click (Button: KG_SWIPE)".
        sendEvent(inputScreen, "Click (Button: " + suffix + "_SWIPE)");
    }

    public static void okInput(ValueType type) {
        String suffix = unitSuffix(type);

        sendEvent(inputScreen, "Click (Button: " + suffix + "_OK)");
    }

    public static void resetInput(ValueType type) {
        String suffix = unitSuffix(type);

        sendEvent(inputScreen, "Click (Button: " + suffix + "_RESET)");
    }

    public static void switchInput(ValueType type) {
        String suffix = unitSuffix(type);

        sendEvent(inputScreen, "Click (Button: " + suffix + "_SWITCH)");
    }

    public static void clickDocumentation() {
        sendEvent(timerScreen, "Click (Button: TRAINING DOKUMENTATION_CLICK)");
    }

    public static void swipeDocumentation() {
        sendEvent(timerScreen, "Click (Button: TRAINING DOKUMENTATION_SWIPE)");
    }

    public static void longClickTimerReset() {
        sendEvent(timerScreen, "Click (Button: UEBUNGSTIMER RESET_LONG-CLICK)");
    }

    public static void clickTimerStart() {
        sendEvent(timerScreen, "Click (Button: UEBUNGSTIMER START_1-CLICK)");
    }

    public static void clickTimerStop() {
        sendEvent(timerScreen, "Click (Button: UEBUNGSTIMER STOP_1-CLICK)");
    }

    public static void swipeGallery() {
        sendEvent(videoScreen, "SWIPE Gallery");
    }

    public static void swipeSideNavi() {
        sendEvent(detailScreen, "Click (Button: SIDE NAVI_SWIPE)");
    }

    public static void clickPreviewNext() {
        sendEvent(noteScreen, "Click (Button: Preview/Next)");
    }

    public static void clickTrainingStart() {
        sendEvent(detailScreen, "Click (Button: TRAINING STARTEN_CLICK)");
    }

    public static void swipeTrainingStart() {
        sendEvent(detailScreen, "Click (Button: TRAINING STARTEN_SWIPE)");
    }

    public static void swipeBack() {
        sendEvent(inputScreen, "Click (Button: ZURÜCK_SWIPE)");
    }

    public static void clickPlay() {
        sendEvent(videoScreen, "Click (Button: PLAY)");
    }

    /**
     * Maps REPETITION, WEIGHT and DURATION to WDH, KG and DAUER. Any other type returns an empty
     * string, so the label starts with "_", as in "Click (Button: _OK)". A null type throws at the
     * switch.
     */
    private static String unitSuffix(ValueType type){
        String suffix = "";
        switch (type){
            case REPETITION:
                suffix = "WDH";
                break;
            case WEIGHT:
                suffix = "KG";
                break;
            case DURATION:
                suffix = "DAUER";
                break;
        }

        return suffix;
    }

    public static void clickNumpad(ValueType type) {
        String suffix = unitSuffix(type);
        sendEvent(inputScreen, "Click (Button: " + suffix + "_NUMPAD)");
    }

    public static void swipeContinue() {
        sendEvent(inputScreen, "Click (Button: WEITER_SWIPE)");
    }

    public static void clickFinish() {
        sendEvent(inputScreen, "Click (Button: FINISH)");
    }

    public static void clickNote() {
        sendEvent(inputScreen, "Click (Button: NOTIZ)");
    }

    public static void clickNextExercise() {
        sendEvent(inputScreen, "Click (Button: ZUR NÄCHSTEN ÜBUNG)");
    }

    public static void clickBackToList() {
        sendEvent(inputScreen, "Click (Button: ZURÜCK ZUR ÜBUNGSLISTE)");
    }

    public static void clickContinue() {
        sendEvent(inputScreen, "Click (Button: WEITER_CLICK)");
    }

    public static void pauseTimerIgnored(boolean ignored) {
        // Uses the same inverse mapping as timerIgnored, but the event is sent under the input
        // screen.
        String label = (ignored ? "NEIN" : "JA");

        sendEvent(inputScreen, "PausenTimer ignoriert " + label);
    }

    public static void clickNoteWithId(InputSection sidx) {
        // The suffix comes from InputSection.getLabel, so a label "A" gives "Click (Button:
        // NOTIZ_A)". sidx must not be null.
        String label = sidx.getLabel();

        sendEvent(noteScreen, "Click (Button: NOTIZ_" + label + ")");
    }

    public static void clickFinishWithId(InputSection sidx) {
        String label = sidx.getLabel();

        sendEvent(noteScreen, "Click (Button: FINISH_" + label + ")");
    }

    /**
     * The screen goes in as the action and the button text as the event name.
     */
    private static void sendEvent(String screen, String action) {
        PiwikTracker.trackEvent("Documentation 2", screen, action);
    }
}
