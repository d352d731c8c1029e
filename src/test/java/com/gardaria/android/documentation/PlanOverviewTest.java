/*
 * Opens the start page from the side menu and then the training plan entry. It checks that the
 * overview shows the active plan "Toned body" with its six weeks, each holding the plan's two
 * workouts, and that the stored current plan has the same title.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlanOverviewTest {

    @Test
    public void sideMenuEntryOneShowsTheActivePlanWithItsWeeksAndWorkouts() throws Exception {
        MainActivity a = Workout.startWithActivePlan();
        // The plan entry is opened from another screen, the start page, not from the screen shown
        // at launch.
        AppLauncher.openMenuEntry(a, R.string.title_start_page);
        AppLauncher.openMenuEntry(a, R.string.title_training_plan);
        Workout.tick(500);

        assertEquals("DocumentationOverviewFragment", Workout.screen(a));
        List<String> texts = AppLauncher.texts(a.getWindow().getDecorView());
        assertTrue(texts.contains("Toned body"));
        // 6 recommended weeks, each with the plan's two workouts
        assertTrue(texts.contains("TRAINING WEEK 6"));
        // Six weeks with one LOWER BODY and one CORE workout each give 6 of each label.
        assertEquals(6, texts.stream().filter("LOWER BODY"::equals).count());
        assertEquals(6, texts.stream().filter("CORE"::equals).count());
        assertEquals("Toned body", new TrainingPlanRepository().getCurrentPlan().getTitle());
    }
}
