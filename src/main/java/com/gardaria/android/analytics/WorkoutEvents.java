/*
 * Sends workout documentation events under the Piwik category "Documentation", covering finished
 * plans, started and finished workouts, and follow-up clicks. planFinished checks the stored
 * TrackingSetting so that the plan-finished event goes out once, then marks it as sent and saves
 * it. workoutStarted looks up where the set's exercise container sits within its training day.
 */
package com.gardaria.android.analytics;

import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrackingSetting;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrackingSettingRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;

import java.util.List;

public class WorkoutEvents {

	public static void planFinished(TrainingPlan plan, int percent) {

		TrackingSettingRepository repo = new TrackingSettingRepository();
		TrackingSetting setting = repo.getTrackingSetting();
		// The flag is set and saved after sending, so later calls skip the event while the stored
		// flag stays true.
		if (!setting.isTracked_PlanFinished()) {
            PiwikTracker.trackEvent("Documentation", "Ended", "@PlanName: "
                    + plan.getTitle() + " @Percent: " + percent);
			setting.setTracked_PlanFinished(true);
			repo.saveTrackingSetting();
		}
	}

	public static void clickGotoAnalysis() {
        PiwikTracker.trackEvent("Documentation", "ClickGotoAnalysis", "@Button: below list");
	}

	public static void clickNewPlanSearch(TrainingPlan finishedPlan) {
        PiwikTracker.trackEvent("Documentation", "ButtonClick", "@Action: NewPlanSearch @FinishedPlanName: "
                + finishedPlan.getTitle());
	}

	public static void workoutStarted(ExerciseSet set) {
		// Any exception during the lookup ends the method without sending the event.
		try {
			TrainingDayManager dayManager = new TrainingDayManager();
			List<ExerciseContainer> containers = dayManager
					.getExerciseContainers(set.getExercise()
							.getTrainingDay());
			// indexOf returns -1 when the container is not in the list, which reports "@Position:
			// 0". Otherwise the position is 1-based, so index 2 gives 3.
			int index = containers.indexOf(set.getExercise()
					.getExerciseContainer());
            PiwikTracker.trackEvent("Documentation", "StartedWorkout", "@Position: "
                    + (index + 1));
		}
		catch (Exception e) {
		}
	}

	public static void clickFinishWorkout() {
        PiwikTracker.trackSimpleEvent("Documentation", "ClickFinishWorkout");
	}
}
