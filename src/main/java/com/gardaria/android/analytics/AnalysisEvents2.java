package com.gardaria.android.analytics;

import com.gardaria.android.analysis.mode.ValueMode;
import com.gardaria.android.analysis.model.AnalysisTimeRange;

public class AnalysisEvents2 {

    public static void getView() {
        PiwikTracker.trackEvent("Analysis", "DailyWorkoutEdit", "");
    }

    public static void logWorkoutFinish(int workoutCompletionPercentage) {
        // Example label: "@Percent: 80".
        PiwikTracker.trackEvent("Analysis", "DailyWorkoutFinish", "@Percent: " + workoutCompletionPercentage);
    }

    public static void logAnalysisStart(String from) {
        PiwikTracker.trackEvent("Analysis", "Start Analysis", "@From: " + from);
    }

    /**
     *  tracking analysis chart touch events
     *
     * category: Analysis
     * action: [SetType]Chart
     * name: @Touch: ChartShowList
     *
     *  where setType: ExerciseSumAnalysis/ExerciseBestAnalysis/ExerciseRepetitionsAnalysis
     *
     */
    public static void logChartTouch(int touchedChartIndex, ValueMode mode) {
        // A mode with no type name leaves the action as just "Chart".
        PiwikTracker.trackEvent("Analysis",
                ScreenEvents.exerciseTypeName(mode) + "Chart",
                "@Touch: ChartShowList");
    }

    public static void logChartTabSelected(int selectedTabIndex, AnalysisTimeRange range, ValueMode mode) {
        String tab = "All";
        switch (range) {
            case WEEK : tab = "Week"; break;
            case MONTH : tab = "1 Month"; break;
            case THREEMONTHS : tab = "3 Month"; break;
        }

        PiwikTracker.trackEvent("Analysis",
                ScreenEvents.exerciseTypeName(mode) + "Chart",
                "@Tab:" + tab);
    }
}
