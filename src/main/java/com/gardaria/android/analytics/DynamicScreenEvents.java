/*
 * Sends screen-view style events for expert, plan and exercise detail pages, all under the
 * category "DynamicScreenView" through sendScreenEvent. The action names the screen, and the event
 * name carries the item, such as "@ExpertName: " followed by the expert's name.
 */
package com.gardaria.android.analytics;

import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.TrainingPlan;

public class DynamicScreenEvents {

	public static void expertDetails(Expert expert) {
		sendScreenEvent("@Screen: ExpertDetails", "@ExpertName: "
				+ expert.getName());
	}

	public static void planDetail(TrainingPlan plan) {
		String expertname = "";
		// A plan without an expert still sends the event, with an empty name after "@ExpertName:
		// ".
		if (plan.getExpert() != null) {
			expertname = plan.getExpert().getName();
		}
		sendScreenEvent("@Screen: PlanDetail", "@PlanName: " + plan.getTitle()
				+ " @ExpertName: " + expertname);
	}

	public static void exerciseExecutionDetails(String exercise) {
		sendScreenEvent("@Screen: ExerciseExecutionDetails", "@Exercise: "
				+ exercise);
	}

	// -----------------------------------------------------------------------------------------
	// Private Things
	// -----------------------------------------------------------------------------------------

	private static void sendScreenEvent(String label, String screen) {
        // The first argument becomes the action and the second becomes the event name, whatever
        // the parameter names say.
        PiwikTracker.trackEvent("DynamicScreenView", label, screen);
	}

}
