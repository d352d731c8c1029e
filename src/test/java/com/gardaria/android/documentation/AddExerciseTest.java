/*
 * Drives the app under Robolectric on a fixed 360×640 dp screen. It opens the "Lower body" workout
 * in edit mode with premium granted and adds a cardio exercise, Treadmill run, to the warm-up,
 * with additional weight and one set. Back on the list, the warm-up shows two treadmill rows. The
 * change is not yet applied to the plan: it waits as a single pending edit transaction.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.documentation.model.dao.PlanTransactionBusiness;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddExerciseTest {

    @Test
    public void anExerciseIsAddedByTrainingGroupWithAdditionalWeightAndItsValues() throws Exception {
        MainActivity a = Workout.startWithActivePlan();
        View root = a.getWindow().getDecorView();
        Workout.grantPremium();
        Workout.editWorkout(a, "LOWER BODY");

        // The first + icon on the edit screen belongs to the warm-up, so the new exercise goes
        // there.
        Workout.shown(root, R.id.plans_training_day_row_view__plusicon).performClick(); // the warm-up's +
        Workout.tick(300);
        AppLauncher.clickText(root, "Cardio");
        AppLauncher.clickListItem(root, "Treadmill run");
        AppLauncher.clickText(root, a.getString(R.string.additional_weight_yes));
        assertEquals("ExerciseEditValuesFragment", Workout.screen(a));
        // Keys 1l then 2l type 14 repetitions, and 2c types a weight of 5, which the set row
        // checked below shows as "14 REPS | 5.0 KG".
        Workout.typeWithNumpad(root, "ui_test__inputelement_REPETITION", R.id.inputview_numpad_1l, R.id.inputview_numpad_2l);
        Workout.typeWithNumpad(root, "ui_test__inputelement_WEIGHT", R.id.inputview_numpad_2c);
        root.findViewById(R.id.edit_plan_edit_exercise__add_set_button).performClick();
        assertTrue(AppLauncher.texts(root).toString(), AppLauncher.texts(root).contains("14 REPS | 5.0 KG | 00:00:00"));
        root.findViewById(R.id.global_titlebar__filter_confirm).performClick();
        Workout.tick(500);

        // The warm-up heading is followed by two rows: the treadmill run the workout already had
        // (01) and the one just added (02), each with one set.
        assertEquals("DocumentationExerciseListFragment", Workout.screen(a));
        List<String> texts = AppLauncher.texts(root);
        assertEquals(texts.toString(), List.of("01", "TREADMILL RUN", "1 Set", "02", "TREADMILL RUN", "1 Set"),
                texts.subList(texts.indexOf("WARM-UP") + 1, texts.indexOf("WARM-UP") + 7));
        // Exactly one transaction waits, the addition.
        List<EditPlanTransaction> pending = new PlanTransactionBusiness().getTransactions();
        assertEquals(1, pending.size());
    }
}
