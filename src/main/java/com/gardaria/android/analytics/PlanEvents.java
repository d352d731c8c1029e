/*
 * Builds the label strings for plan activation and plan overwrite events and sends them to Piwik
 * under category Plans. Each label is a run of "@Key: value" parts appended in a fixed order. A
 * plan with an archive date is identified by a device hash, any other plan by its descriptive
 * attributes. logPlanOverwrite sends its own event and then calls logPlanActivation for the
 * replacing plan, so one overwrite yields two events.
 */
package com.gardaria.android.analytics;

import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.BodyFocus;

import java.util.List;

public class PlanEvents {

    /**
     * - Kategorie:  „Plans”
     * - Action:       „Activation“
     * - Name:         .. @ExpertName: <ExpertName> @Gender: <male|female> @Goal: <Trainingsziel> @Focus: <Trainingsschwerpunkt> @Level: <Fitnessniveau>
     */
    public static void logPlanActivation(TrainingPlan plan) {

        String name = "@PlanName: " + plan.getTitle();

        // A user-created plan is userCreated whatever its archive date; otherwise an archive date
        // above zero marks an archived expert plan.
        String planSource;
        if (plan.isCreatedByUser()) {
            planSource = " @PlanSource: userCreated";
        } else {
            if (plan.getArchivedDate() > 0) {
                planSource = " @PlanSource: archivedExpert";
            } else {
                planSource = " @PlanSource: expert";
            }
        }
        name = name + planSource;

        name += " @Days: " + plan.getTrainingDays().size();

        name += " @Duration: " + plan.getRecommendedDuration();

        // An API id of zero or less is sent as an empty value so the key stays in the label, e.g.
        // " @PlanID: ".
        if (plan.getApiId() > 0) {
            name += " @PlanID: " + plan.getApiId();
        }
        else {
            name += " @PlanID: ";
        }

        // Archived plans carry only the hash. Unarchived plans get an empty hash and instead the
        // expert, gender, goal, focus, level and type parts.
        if (plan.getArchivedDate() > 0) {
            name += " @PlanHash: " + DeviceTracking.createDeviceHash(plan);
        } else {
            name += " @PlanHash: ";

            List<BodyFocus> trainingFocuses = plan.getTrainingFocuses();

            String focusString = "";
            // Joins focus titles with "|" and no trailing separator: Arms and Legs give
            // "Arms|Legs", an empty list gives "".
            for (int i = 0; i < trainingFocuses.size(); i++) {
                focusString += trainingFocuses.get(i).getTitle();

                if (i < trainingFocuses.size() - 1) {
                    focusString += "|";
                }
            }

            String expertName = "";
            // With no expert the name is sent empty instead of throwing.
            if (plan.getExpert() != null) {
                expertName = plan.getExpert().getName();
            }

            // Goal, fitness level and plan type are dereferenced without checks, so an unarchived
            // plan must have all three set.
            name += " @ExpertName: " + expertName +
                    " @Gender: " + plan.getGenderString() +
                    " @Goal: " + plan.getGoal().getTitle() +
                    " @Focus: " + focusString +
                    " @Level: " + plan.getFitnessLevel().getTitle() +
                    " @Type: " + plan.getPlanType().getTitle();
        }

        PiwikTracker.trackEvent("Plans", "Activation", name);
    }

    /**
     * - Kategorie:        “Plans”
     * - Action:             „Overwrite“
     * - Name:               @PlanID_old: <ID> @PlanHash: <Hash> @Week <X>/<Dauer> @PlanID_old: <ID> @PlanHash: <Hash>
     */
    public static void logPlanOverwrite(TrainingPlan oldPlan, TrainingPlan replacingPlan) {

        // Every part is appended with a leading space, so the label starts with one.
        String eventString = "";

        if (oldPlan.getApiId() > 0) {
            eventString += " @PlanID_old: " + oldPlan.getApiId();
        } else {
            eventString += " @PlanID_old: ";
        }

        if (oldPlan.getArchivedDate() > 0) {
            eventString += " @PlanHash: " + DeviceTracking.createDeviceHash(oldPlan);
        } else {
            eventString += " @PlanHash: ";
        }

        TrainingPlanRepository planRepository = new TrainingPlanRepository();
        // Shows the current week over the recommended duration, e.g. " @Week 3/8"; this key has no
        // colon.
        eventString += " @Week " + planRepository.getCurrentWeek(oldPlan) + "/" + oldPlan.getRecommendedDuration();

        if (replacingPlan.getApiId() > 0) {
            eventString += " @PlanID_old: " + replacingPlan.getApiId();
        } else {
            eventString += " @PlanID_old: ";
        }

        if (replacingPlan.getArchivedDate() > 0) {
            eventString += " @PlanHash: " + DeviceTracking.createDeviceHash(replacingPlan);
        } else {
            eventString += " @PlanHash: ";
        }

        PiwikTracker.trackEvent("Plans", "Overwrite", eventString);

        // also log activation of the new plan
        logPlanActivation(replacingPlan);
    }
}
