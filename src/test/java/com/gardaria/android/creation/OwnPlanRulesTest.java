/*
 * Checks two own-plan rules below the screens. CreatePlanBusiness keeps workout changes as pending
 * transactions and counts a plan's visible workouts with them applied, delete transactions
 * included. The "overwrite and save" button of OverwriteCustomPlanDialog, on an account with no
 * subscription written and an own plan stored, shows PremiumUpsellDialog and makes no plan
 * current.
 */
package com.gardaria.android.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.transactions.AbstractPlanTransactionBuilder;
import com.gardaria.android.core.model.transactions.WorkoutTransactionBuilder;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.creation.model.CreatePlanBusiness;
import com.gardaria.android.dialog.OverwriteCustomPlanDialog;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.f.event.PlanPairEvent;
import com.gardaria.android.f.event.PlanUpdatedEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OwnPlanRulesTest {

    @Test
    public void createPlanBusinessCountsPendingWorkoutsAndBuildsTheirPhases() throws Exception {
        // Launched only to set up the app's state; the activity itself is not used.
        AppLauncher.launchFresh();
        CreatePlanBusiness business = new CreatePlanBusiness();
        TrainingPlan plan = business.createTrainingPlan();
        business.createNewWorkoutAndTransaction(plan);
        // a lone first workout is no change yet
        assertFalse(business.hasTransactions());
        // The second workout creates a transaction, and the visible count then covers both
        // workouts.
        business.createNewWorkoutAndTransaction(plan);
        assertTrue(business.hasTransactions());
        assertEquals(2, business.getVisibleWorkoutsAfterTransactions(plan));

        // Index 1 of the not-deleted workouts is the second one. Its three phases have positions 0
        // to 2, and only TRAINING is used for analysis.
        TrainingDay second = business.getNotDeletedWorkouts(plan.getTrainingDays(), business.getTransactions()).get(1);
        assertEquals("WORKOUT 2", second.getTitle());
        List<String> phases = new ArrayList<>();
        for (TrainingContainer container : second.getTrainingContainer()) {
            phases.add(container.getPosition() + " " + container.getTitle() + " " + container.isUsedForAnalysis());
        }
        assertEquals(List.of("0 WARM-UP false", "1 TRAINING true", "2 COOL-DOWN false"), phases);

        // A DELETE transaction targets the second workout by plan and workout id. Adding it drops
        // the visible count from 2 to 1, although the plan itself is never stored.
        WorkoutTransactionBuilder delete = new WorkoutTransactionBuilder(AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.DELETE);
        delete.setTargetPlanId(plan.getId());
        delete.setTargetWorkoutId(second.getId());
        business.createOrUpdateTransaction(delete.build());
        assertEquals(1, business.getVisibleWorkoutsAfterTransactions(plan));
    }

    @Test
    public void overwriteAndSaveNeedsPremiumOnceAnOwnPlanIsStored() throws Exception {
        MainActivity a = AppLauncher.launchFresh();
        OwnPlans.create(a, "Plan A", 1);
        TrainingPlan stored = new TrainingPlanRepository().getAllPlans().get(0);
        // The dialog is built directly, with the stored plan in both events, so the test needs no
        // started plan.
        new OverwriteCustomPlanDialog(a, new PlanUpdatedEvent(stored), new PlanPairEvent(stored, stored)).show();
        AppLauncher.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                a.getString(R.string.dialog_button_overwrite_and_save_plan));
        // The upsell dialog is now the latest one, and no plan has become current.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumUpsellDialog);
        assertNull(new TrainingPlanRepository().getCurrentPlan());
    }
}
