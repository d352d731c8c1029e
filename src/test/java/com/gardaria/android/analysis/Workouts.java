/*
 * Builds the training history the analysis tests need through the app's own classes rather than
 * raw database writes. twoWeeksOfSquats loads plan 101 from the local test server and activates it
 * with the clock shifted a week back. It waits for the documentation overview and logs week 1's
 * squats, then logs week 2's on the real clock. givePremium stores an active subscription. Callers
 * run twoWeeksOfSquats before opening analysis screens, and givePremium before screens that need
 * premium.
 */
package com.gardaria.android.analysis;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.activation.PlanManager;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.TrainingUnit;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.documentation.fragment.DocumentationOverviewFragment;
import com.gardaria.android.loaders.RemoteTrainingPlanLoader;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.payment.subscription.SubscriptionRepository;
import com.gardaria.android.util.DateUtil;

import java.time.Duration;


/**
 * Workouts entered as the app enters them: the catalogue's "Full body for beginners" (101) activated as
 * browse activates a plan, started last week, and squat sets logged as the workout screen logs them.
 */
public final class Workouts {

    private Workouts() {
    }

    /** Activates plan 101 a week ago, logs week 1's squats (3 x 10 at 20 kg) then, today, week 2's (3 x 10 at 25 kg). */
    public static void twoWeeksOfSquats(MainActivity a) throws Exception {
        AppLauncher.startServer();
        RemoteTrainingPlanLoader loader = new RemoteTrainingPlanLoader(0);
        loader.setDepth(6);
        // A one-element array lets the callback hand back the plan, since a lambda can only
        // capture effectively final locals; waitFor polls until it is set.
        TrainingPlan[] loaded = new TrainingPlan[1];
        loader.fetchPage(101).done(plan -> loaded[0] = (TrainingPlan) plan);
        AppLauncher.waitFor(() -> loaded[0] != null);
        // the app's own clock override (its developer menu shifts days the same way)
        DateUtil.setFixedTime(DateUtil.offsetTime(-7, 0, 0));
        // The finally block restores the real clock even when activation or logging fails, so
        // later steps and tests aren't left a week back.
        try {
            PlanManager.getInstance().switchPlan(loaded[0]);
            // the plan's weeks are announced after a short delay: let the clock run while waiting
            AppLauncher.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return a.getCurrentFragment() instanceof DocumentationOverviewFragment;
            });
            logSquats(1, 20f);
        } finally {
            DateUtil.clearFixedTime();
        }
        // Logged after the clock is cleared, so week 2's squats carry today's date.
        logSquats(2, 25f);
    }

    /** As the workout screen's set listener: the value is set, the set saved, the exercise and day stamped. */
    private static void logSquats(int week, float kg) {
        TrainingPlan plan = new TrainingPlanRepository().getCurrentPlan();
        // Takes the first day of the given week; only exercises titled exactly "Squat" are
        // changed.
        TrainingDay day = new TrainingPlanRepository().getWeekDays(plan, week).get(0);
        for (Exercise exercise : day.getAllExercises()) {
            if ("Squat".equals(exercise.getTitle())) {
                for (ExerciseSet set : exercise.getSets()) {
                    set.setRepetitions(10);
                    // Each value is followed by resetSetProperty for its unit, repetitions first,
                    // then weight.
                    new ExerciseSetBusiness().resetSetProperty(set, TrainingUnit.REPETITION);
                    set.setWeight(kg);
                    new ExerciseSetBusiness().resetSetProperty(set, TrainingUnit.WEIGHT);
                }
                new ExerciseManager().ensureStartDate(exercise);
            }
        }
        // The day's start and last-edit stamps are saved after all its sets are filled.
        day.setStartDateAndSave();
        day.setLastEditDateAndSave();
    }

    /** A paid state, stored as the app stores a subscription the server confirmed. */
    static void givePremium() {
        Subscription paid = new Subscription(System.currentTimeMillis());
        paid.setProductId("com.gardaria.fitness_planer.iap.plus");
        paid.setStatus("active");
        // The expiry lies 30 days after now, so the subscription stays active for the whole of any
        // test.
        paid.setExpirationDate(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        new SubscriptionRepository().save(paid);
    }
}
