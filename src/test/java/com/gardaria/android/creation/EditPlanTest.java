/*
 * Changes an own plan through the plan editor, opened by the edit button on the plan's details.
 * The first test renames the plan, deletes its second workout and checks the stored plan under its
 * unchanged id. The second renames a workout on its own screen, deletes it back in the editor and
 * checks only that the list no longer shows it.
 */
package com.gardaria.android.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;


import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.creation.fragment.PlanEditorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditPlanTest {

    @Test
    public void ownPlanIsRenamedAndLosesAWorkoutInThePlanEditor() throws Exception {
        MainActivity a = AppLauncher.launchFresh();
        OwnPlans.create(a, "Plan A", 2);
        // The id is read before editing so the plan can be found again after its title changes.
        // This relies on the edit keeping the same id.
        int id = new TrainingPlanRepository().getAllPlans().get(0).getId();

        OwnPlans.open(a, "PLAN A");
        a.findViewById(R.id.global_titlebar__analysis_edit_button_container).performClick();
        AppLauncher.idle();
        assertTrue(a.getCurrentFragment() instanceof PlanEditorFragment);
        OwnPlans.firstEdit(a.getCurrentFragment().getView()).setText("Plan A2");
        // Only the row showing WORKOUT 2 has its delete button clicked, so the first workout
        // stays.
        OwnPlans.row(a.findViewById(R.id.archive_edit_plan__workouts), "WORKOUT 2")
                .findViewById(R.id.create_plan_add_training_day_list_row__delete).performClick();
        AppLauncher.idle();
        // Confirm saves the editor's changes and leads back to the plan's details.
        OwnPlans.confirm(a);
        AppLauncher.waitFor(() -> a.getCurrentFragment() instanceof PlanDetailsFragment);
        assertTrue(AppLauncher.texts(OwnPlans.root(a)).contains("PLAN A2"));

        TrainingPlanRepository plans = new TrainingPlanRepository();
        plans.clear(); // read what is stored, not the cached plan
        TrainingPlan stored = plans.getById(id);
        assertEquals("Plan A2", stored.getTitle());
        assertEquals(1, stored.getTrainingDays().size());
        // Still one plan, so the editor updated it in place rather than storing a second one.
        assertEquals(1, plans.getAllPlans().size());
    }

    @Test
    public void aWorkoutRenamedAndThenDeletedLeavesThePlanEditorList() throws Exception {
        MainActivity a = AppLauncher.launchFresh();
        OwnPlans.create(a, "Plan A", 2);

        OwnPlans.open(a, "PLAN A");
        a.findViewById(R.id.global_titlebar__analysis_edit_button_container).performClick();
        AppLauncher.idle();
        // Tapping the row itself, not its delete button, opens the workout's own screen, where its
        // title is the first EditText.
        OwnPlans.row(a.findViewById(R.id.archive_edit_plan__workouts), "WORKOUT 2").performClick();
        AppLauncher.idle();
        OwnPlans.firstEdit(a.getCurrentFragment().getView()).setText("Legs");
        OwnPlans.confirm(a);
        // Waits for the editor to be back, because the row now titled Legs is looked up in its
        // list.
        AppLauncher.waitFor(() -> a.getCurrentFragment() instanceof PlanEditorFragment);
        ViewGroup workouts = a.findViewById(R.id.archive_edit_plan__workouts);
        OwnPlans.row(workouts, "Legs").findViewById(R.id.create_plan_add_training_day_list_row__delete).performClick();
        AppLauncher.idle();
        // If Legs is still listed, the failure message prints the list's texts.
        assertFalse(AppLauncher.texts(workouts).toString(), AppLauncher.texts(workouts).contains("Legs"));
    }
}
