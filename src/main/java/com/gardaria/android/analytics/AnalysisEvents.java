/*
 * Builds event names and labels for the analysis screens and sends each one through
 * PiwikTracker.trackEvent under the "Analysis" category. Time ranges, body measurement types and
 * value modes are mapped to fixed label text, either inline or through ScreenEvents helpers. The
 * edit methods join only the fields that changed into one space-separated label. No state is kept,
 * so the methods can be called in any order.
 */
package com.gardaria.android.analytics;

import com.gardaria.android.analysis.mode.ValueMode;
import com.gardaria.android.analysis.model.AnalysisTimeRange;
import com.gardaria.android.analysis.model.AnalysisType;

public class AnalysisEvents {

	/**
	 * Send an event to analytics when body analysis screen is shown.
	 * 
	 * @param analysisState
	 *            tracking state
	 */
	public static void bodyAnalysisOverview(int analysisState) {
        // States outside 0 to 7 keep this bare prefix, so the event still goes out as "@BMI:" with
        // no suffix.
        String piwikTarget = "@BMI:";

		// The labels treat the state as a bit set: 1 is weight missing, 2 is size missing and 4 is
		// gender missing. For example, 5 = 1 + 4 gives "no missing: weight, gender", and 0 means
		// nothing is missing.
		if (analysisState == 0) {
			piwikTarget = "@BMI:" + "yes";
		} else if (analysisState == 1) {
			piwikTarget = "@BMI:" + "no missing: weight";
		} else if (analysisState == 2) {
			piwikTarget = "@BMI:" + "no missing: size";
		} else if (analysisState == 3) {
			piwikTarget = "@BMI:" + "no missing: weight, size";
		} else if (analysisState == 4) {
			piwikTarget = "@BMI:" + "no missing: gender";
		} else if (analysisState == 5) {
			piwikTarget = "@BMI:" + "no missing: weight, gender";
		} else if (analysisState == 6) {
			piwikTarget = "@BMI:" + "no missing: size, gender";
		} else if (analysisState == 7) {
			piwikTarget = "@BMI:" + "no missing: weight, size, gender";
		}
        PiwikTracker.trackEvent("Analysis", "BodyAnalysisOverview", piwikTarget);
	}

	/**
	 * Send an event to analytics when analysis chart tab changes.
	 * 
	 * @param timeRange
	 *            active tab
	 * @param type
	 */
	public static void analysisChartTab(AnalysisTimeRange timeRange, AnalysisType type) {

		String tab = "";
        String piwikTarget = "";

		// Any range other than MONTH, THREEMONTHS and WEEK falls to "All". A null timeRange throws
		// NullPointerException here, as any enum switch does.
		switch (timeRange) {
		case MONTH:
			tab = "1 Month";
			break;
		case THREEMONTHS:
			tab = "3 Month";
			break;
		case WEEK:
			tab = "Week";
			break;
		default:
			tab = "All";
			break;
		}
        piwikTarget = "@Tab:" + tab;
        // The action wraps ScreenEvents.bodyMeasurementTypeName(type) as "Analysis…Chart", the
        // same action analysisChartTouch uses for the same type, so tab changes and touches group
        // under one chart.
        PiwikTracker.trackEvent("Analysis", "Analysis" + ScreenEvents.bodyMeasurementTypeName(type)
                + "Chart", piwikTarget);
	}

	/**
	 * Send an event to analytics when measurement chart gets touched.
	 * 
	 * @param pageNumber
	 */
	public static void analysisChartTouch(int pageNumber, AnalysisType type) {
        PiwikTracker.trackEvent("Analysis", "Analysis" + ScreenEvents.bodyMeasurementTypeName(type)
                + "Chart", "@Touch: ChartShowList");
	}

	/**
	 * Send an event to analytics when user saved the analysis BMI values.
	 */
	public static void bmiValueChange(boolean sizeChanged, boolean weightChanged,  boolean genderChanged) {

			// Nothing is sent when no field changed.
			if(sizeChanged || weightChanged || genderChanged) {
                String piwikTarget = "";
                String piwikEvent = "AnalysisBmiEdit";
				// Each changed field adds its tag, with a space only between tags. For example,
				// size and gender changed gives "@ValueChange:height @ValueChange:gender".
				if (sizeChanged)
					piwikTarget += "@ValueChange:height";
				
				if (weightChanged) {
					if (piwikTarget.length() > 0) {
						piwikTarget += " ";
					}
					piwikTarget += "@ValueChange:weight";
				}
				if (genderChanged) {
					if (piwikTarget.length() > 0) {
						piwikTarget += " ";
					}
					piwikTarget += "@ValueChange:gender";
				}

                PiwikTracker.trackEvent("Analysis", piwikEvent, piwikTarget);
			}

	}

	/**
	 * Send an event to analytics when user saved one of the analysis new input
	 * view.
	 */
	public static void analysisValueEdit(AnalysisType type, boolean valueChanged,
			boolean timeChanged) {

		// No event is sent unless the value or the time changed; when both changed the label is
		// "@ValueChange:value @ValueChange:time".
		if (valueChanged || timeChanged) {
            String piwikTarget = "";
            String piwikEvent = "";
            String bodyMeasurementType = "Unknown";
			if (valueChanged)
				piwikTarget += "@ValueChange:value";
			if (timeChanged) {
				if (piwikTarget.length() > 0) {
					piwikTarget += " ";
				}
				piwikTarget += "@ValueChange:time";
			}

            // Types with no case here keep "Unknown", which gives the action
            // "AnalysisUnknownEdit".
            switch (type) {
                case BODYWEIGHT:
                    bodyMeasurementType = "Weight";
                    break;
                case SIZEBICEPS:
                    bodyMeasurementType = "Biceps";
                    break;
                case SIZECALF:
                    bodyMeasurementType = "Calf";
                    break;
                case SIZECHEST:
                    bodyMeasurementType = "Chest";
                    break;
                case SIZEFOREARM:
                    bodyMeasurementType = "Forearm";
                    break;
                case SIZEHIPS:
                    bodyMeasurementType = "Hips";
                    break;
                case SIZENECK:
                    bodyMeasurementType = "Neck";
                    break;
                case SIZETHIGH:
                    bodyMeasurementType = "Thigh";
                    break;
                case SIZEWAIST:
                    bodyMeasurementType = "Waist";
                    break;
                default:
                    break;
            }
            piwikEvent += "Analysis" + bodyMeasurementType + "Edit";
            PiwikTracker.trackEvent("Analysis", piwikEvent, piwikTarget);
		}
	}

    public static void getView() {
        PiwikTracker.trackEvent("Analysis", "DailyWorkoutEdit", "");
    }

    public static void logWorkoutFinish(int workoutCompletionPercentage) {
        // A completion of 80 gives the label "@Percent: 80".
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
        // The action comes from ScreenEvents.exerciseTypeName(mode), the same action
        // logChartTabSelected uses, so touches and tab changes of one exercise chart share an
        // action.
        PiwikTracker.trackEvent("Analysis",
                ScreenEvents.exerciseTypeName(mode) + "Chart",
                "@Touch: ChartShowList");
    }

    public static void logChartTabSelected(int selectedTabIndex, AnalysisTimeRange range, ValueMode mode) {
        // Ranges not listed keep "All". The tab strings match analysisChartTab, so body and
        // exercise charts report tabs with the same labels.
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
