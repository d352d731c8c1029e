/*
 * Builds an own plan entirely through the screens: it names the plan, adds a second workout and
 * puts one chest exercise with a set into the first workout. The plan is then saved and read back
 * through TrainingPlanRepository, and finally started from the archive to show a stored plan can
 * become the active one. Each step uses the view the one before left on screen, so the clicks must
 * stay in this order.
 */
package com.gardaria.android.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.creation.fragment.ArchiveListFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreatePlanTest {

    @Test
    public void ownPlanWithWorkoutsAndAnExerciseByMuscleIsStoredAndCanBeActivated() throws Exception {
        MainActivity a = AppLauncher.launchFresh();
        View root = OwnPlans.root(a);
        AppLauncher.openMenuEntry(a, R.string.plan_edit_title_plan_archive);
        AppLauncher.clickText(root, a.getString(R.string.plan_edit_create_new_plan));
        // firstEdit assumes the plan's title field is the first EditText in the editor's view
        // tree.
        OwnPlans.firstEdit(a.getCurrentFragment().getView()).setText("Leg day");
        // One click adds a second workout to the one a new plan starts with, and it is shown as
        // WORKOUT 2.
        a.findViewById(R.id.edit_plan_training_day_add_container__button).performClick();
        AppLauncher.idle();
        assertTrue(AppLauncher.texts(root).contains("WORKOUT 2"));

        // workout 1 → its exercise list → "+" on the training part → weight training → chest
        AppLauncher.clickText(root, "WORKOUT 1");
        // The first visible ListView of the workout screen holds its phases. The "+" on the
        // TRAINING row opens the exercise groups.
        OwnPlans.row((ListView) OwnPlans.find(a.getCurrentFragment().getView(), ListView.class), "TRAINING")
                .findViewById(R.id.plans_training_day_row_view__plusicon).performClick();
        AppLauncher.idle();
        AppLauncher.clickText(root, a.getString(R.string.traininggroup_weight_training));
        AppLauncher.clickText(root, a.getString(R.string.focusname_chest));
        ListView exercises = (ListView) OwnPlans.find(a.getCurrentFragment().getView(), ListView.class);
        View benchPress = OwnPlans.row(exercises, "BENCH PRESS");
        // The position passed is the row's index among the list's children, which matches the
        // adapter position only while the list is scrolled to its top.
        exercises.performItemClick(benchPress, exercises.indexOfChild(benchPress), 0);
        AppLauncher.idle();
        a.findViewById(R.id.edit_plan_edit_exercise__add_set_button).performClick();
        // Each confirm closes one screen: the exercise after its set is added, then the workout,
        // then the plan, which is saved before the archive returns.
        OwnPlans.confirm(a);
        assertTrue(AppLauncher.texts(root).contains("BENCH PRESS"));
        OwnPlans.confirm(a);
        assertTrue(AppLauncher.texts(root).contains("1 Exercise"));
        OwnPlans.confirm(a);
        AppLauncher.waitFor(() -> a.getCurrentFragment() instanceof ArchiveListFragment);
        assertTrue(AppLauncher.texts(root).contains("LEG DAY"));

        // A fresh repository reads the stored plan. The exercise title is stored in normal case,
        // although the screen showed it upper-cased.
        List<TrainingPlan> stored = new TrainingPlanRepository().getAllPlans();
        assertEquals(1, stored.size());
        assertEquals("Leg day", stored.get(0).getTitle());
        assertEquals(2, stored.get(0).getTrainingDays().size());
        List<String> titles = new ArrayList<>();
        // Collects "workout: exercise" pairs over all workouts, so an exercise stored under the
        // wrong workout, or twice, would change the list.
        for (TrainingDay day : stored.get(0).getTrainingDays()) {
            for (Exercise exercise : day.getAllExercises()) {
                titles.add(day.getTitle() + ": " + exercise.getTitle());
            }
        }
        assertEquals(List.of("WORKOUT 1: Bench press"), titles);

        // Null means no overwrite dialog, since nothing was active before.
        assertNull(OwnPlans.start(a, "LEG DAY"));
        OwnPlans.awaitActive(a, "Leg day");
    }
}
