/*
 * Turns app screens into Piwik screen views by passing a screen name to PiwikTracker.trackScreen,
 * which sends it only while tracking is enabled. Most methods send one constant name. The analysis
 * methods compose the name from a body measurement type or an exercise value mode plus a suffix
 * such as Chart, Edit or List. The two name helpers are public and return an empty string for
 * unmapped values, so a composed name then lacks its middle part.
 */
package com.gardaria.android.analytics;

import com.gardaria.android.analysis.mode.ValueMode;
import com.gardaria.android.analysis.model.AnalysisType;

public class ScreenEvents {

    public static void logSettingsDocumentation() {
        PiwikTracker.trackScreen("SettingsDocumentation");
    }

    public static void logSettings() {
        PiwikTracker.trackScreen("Settings");
    }

    public static void logExerciseExecutionTab(String tab) {
        // The tab text follows " @Tab: ", e.g. tab "Video" gives "ExerciseExecutionDetails @Tab:
        // Video".
        PiwikTracker.trackScreen("ExerciseExecutionDetails @Tab: " + tab);
    }

    /**
     * Maps each listed analysis type to a short English word and any other type to "". A switch on
     * a null enum throws NullPointerException, so type must not be null.
     */
    public static String bodyMeasurementTypeName(AnalysisType type) {
        String name = "";
        switch (type) {
            case BODYWEIGHT : name += "Weight"; break;
            case SIZENECK : name += "Neck"; break;
            case SIZEBICEPS : name += "Biceps"; break;
            case SIZEFOREARM : name += "Forearm"; break;
            case SIZECHEST : name += "Chest"; break;
            case SIZEWAIST : name += "Waist"; break;
            case SIZEHIPS : name += "Hips"; break;
            case SIZETHIGH : name += "Thigh"; break;
            case SIZECALF : name += "Calf"; break;

            default: break;
        }
        return name;
    }

    public static void logBodyMeasurementAnalysisChart(int selectedTab, AnalysisType type) {
        // E.g. SIZEWAIST gives "AnalysisWaistChart"; an unmapped type gives "AnalysisChart".
        PiwikTracker.trackScreen("Analysis" + bodyMeasurementTypeName(type) + "Chart");
    }

    public static void logBodyMeasurementAnalysisEdit(AnalysisType type) {
        // E.g. BODYWEIGHT gives "AnalysisWeightEdit"; an unmapped type gives "AnalysisEdit".
        PiwikTracker.trackScreen("Analysis" + bodyMeasurementTypeName(type) + "Edit");
    }

    public static void logBodyMeasurementAnalysisList(int selectedTab, AnalysisType type) {
        // E.g. SIZECALF gives "AnalysisCalfList"; an unmapped type gives "AnalysisList".
        PiwikTracker.trackScreen("Analysis" + bodyMeasurementTypeName(type) + "List");
    }

    /**
     * AnalysisEvents also uses this for its event actions. An unlisted mode returns "", and a
     * null mode throws in the switch.
     */
    public static String exerciseTypeName(ValueMode mode) {
        String name = "";
        switch(mode) {
            case BESTSET : name += "ExerciseBestAnalysis";
                break;
            case SUM : name += "ExerciseSumAnalysis";
                break;
            case SECONDARYVALUES: name += "ExerciseRepetitionsAnalysis";
                break;
            default: break;
        }
        return name;
    }

    public static void logExerciseAnalysisChart(int selectedTab, ValueMode type) {

        // BESTSET gives "ExerciseBestAnalysisChart"; an unlisted mode sends just "Chart".
        PiwikTracker.trackScreen(exerciseTypeName(type) + "Chart");
    }

    public static void logExerciseAnalysisList(int selectedTab, ValueMode type) {

        // SUM gives "ExerciseSumAnalysisList"; an unlisted mode sends just "List".
        PiwikTracker.trackScreen(exerciseTypeName(type) + "List");
    }

    public static void logBrowseOverviewExperts() {
        PiwikTracker.trackScreen("BrowseOverviewExperts");
    }

    public static void logBrowseOverviewPlans() {
        PiwikTracker.trackScreen("BrowseOverviewPlans");
    }

    public static void logAnalysisPlan() {
        PiwikTracker.trackScreen("AnalysisPlan");
    }

    public static void logBmiCalculator() {
        PiwikTracker.trackScreen("BMICalculator");
    }

    public static void logBackupScreen() {
        PiwikTracker.trackScreen("BackupScreen");
    }

    public static void logBodyMeasurementList() {
        PiwikTracker.trackScreen("BodyMeasurementList");
    }

    public static void logBodyAnalysisOverview() {
        PiwikTracker.trackScreen("BodyAnalysisOverview");
    }

    public static void logDynamicStartpage() {
        PiwikTracker.trackScreen("DynamicStartpage");
    }

    public static void logCreatePlan() {
        PiwikTracker.trackScreen("CreatePlan");
    }

    public static void logCreatePlanWorkoutEdit() {
        PiwikTracker.trackScreen("CreatePlanWorkoutEdit");
    }

    public static void logDocumentationExerciseList() {
        PiwikTracker.trackScreen("DocumentationExerciseList");
    }

    public static void logDocumentationExerciseListFinished() {
        PiwikTracker.trackScreen("DocumentationExerciseListFinished");
    }

    public static void logDocumentationOverview() {
        PiwikTracker.trackScreen("DocumentationOverview");
    }

    public static void logDocumentationPlanEnded() {
        PiwikTracker.trackScreen("DocumentationPlanEnded");
    }

    public static void logDocumentationPlanInfo() {
        PiwikTracker.trackScreen("DocumentationPlanInfo");
    }

    public static void logExpertDetails() {
        PiwikTracker.trackScreen("ExpertDetails");
    }

    public static void logExpertList() {
        PiwikTracker.trackScreen("ExpertList");
    }

    public static void logFeedback() {
        PiwikTracker.trackScreen("Feedback");
    }

    public static void logFitnessLevelSelection() {
        PiwikTracker.trackScreen("FitnessLevelSelection");
    }

    public static void logFocusSelection() {
        PiwikTracker.trackScreen("FocusSelection");
    }

    public static void logFrequencySelection() {
        PiwikTracker.trackScreen("FrequencySelection");
    }

    public static void logGenderSelection() {
        PiwikTracker.trackScreen("GenderSelection");
    }

    public static void logGoalSelection() {
        PiwikTracker.trackScreen("GoalSelection");
    }

    public static void logHelpOverview() {
        PiwikTracker.trackScreen("HelpOverview");
    }

    public static void logLegalInfoAgb() {
        // The screen name uses the upper-case form AGB, while the method name does not.
        PiwikTracker.trackScreen("LegalInfoAGB");
    }

    public static void logLegalInfoImprint() {
        PiwikTracker.trackScreen("LegalInfoImprint");
    }

    public static void logLegalInfoLicense() {
        PiwikTracker.trackScreen("LegalInfoLicense");
    }

    public static void logLegalInfoPrivacy() {
        PiwikTracker.trackScreen("LegalInfoPrivacy");
    }

    public static void logRegisterOverview() {
        PiwikTracker.trackScreen("RegisterOverview");
    }

    public static void logLoginWithEmailScreen() {
        PiwikTracker.trackScreen("LoginWithEmailScreen");
    }

    public static void logMissingAcceptanceScreen() {
        PiwikTracker.trackScreen("MissingAcceptanceScreen");
    }

    public static void logMixedListScreen() {
        PiwikTracker.trackScreen("MixedListScreen");
    }

    public static void logWebViewJournal() {
        // This name, like "Onboarding Screen" and "Splash Screen", contains a space and is sent as
        // is, so any report keyed on it must match it exactly.
        PiwikTracker.trackScreen("WebView Journal");
    }

    public static void logOnboardingScreen() {
        PiwikTracker.trackScreen("Onboarding Screen");
    }

    public static void logArchivedPlansList() {
        PiwikTracker.trackScreen("ArchivedPlansList");
    }

    public static void logPlanDetail() {
        PiwikTracker.trackScreen("PlanDetail");
    }

    public static void logPlanEditAddExercise() {
        PiwikTracker.trackScreen("PlanEditAddExercise");
    }

    public static void logPlanEditExchangeExercise() {
        PiwikTracker.trackScreen("PlanEditExchangeExercise");
    }

    public static void logPlanEditSelectExercise() {
        PiwikTracker.trackScreen("PlanEditSelectExercise");
    }

    public static void logPlanEditSelectMuscleGroup() {
        PiwikTracker.trackScreen("PlanEditSelectMuscleGroup");
    }

    public static void logPlanEditSelectTrainingGroup() {
        PiwikTracker.trackScreen("PlanEditSelectTrainingGroup");
    }

    public static void logPlanEditWithWeightMenu() {
        PiwikTracker.trackScreen("PlanEditWithWeightMenu");
    }

    public static void logPlanExerciseDetail() {
        PiwikTracker.trackScreen("PlanExerciseDetail");
    }

    public static void logPlanExerciseList() {
        PiwikTracker.trackScreen("PlanExerciseList");
    }

    public static void logPlanList() {
        PiwikTracker.trackScreen("PlanList");
    }

    public static void logPlanListFilter() {
        PiwikTracker.trackScreen("PlanListFilter");
    }

    public static void logPurchase() {
        PiwikTracker.trackScreen("Purchase");
    }

    public static void logFacebookRegistrationAgreeTermsPrivacyScreen() {
        PiwikTracker.trackScreen("FacebookRegistrationAgreeTermsPrivacyScreen");
    }

    public static void logRegistrationWithEmailScreen() {
        PiwikTracker.trackScreen("RegistrationWithEmailScreen");
    }

    public static void logRightsOverview() {
        PiwikTracker.trackScreen("RightsOverview");
    }

    public static void logSearchResult() {
        PiwikTracker.trackScreen("SearchResult");
    }

    public static void logSettingsOther() {
        PiwikTracker.trackScreen("SettingsOther");
    }

    public static void logSplashScreen() {
        PiwikTracker.trackScreen("Splash Screen");
    }

}
