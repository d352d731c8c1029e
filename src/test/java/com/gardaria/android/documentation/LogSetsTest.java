/*
 * Opens the squat, the second of the workout's four exercises, and logs the values of its first
 * set. Repetitions are typed on the numpad, and the weight is set by touching the swipe input at a
 * computed spot. The test then checks the stored set and that the screen has moved on to exercise
 * 2 of 4.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LogSetsTest {

    @Test
    public void setsAreLoggedWithTheNumpadAndTheSwipeInputAndStored() throws Exception {
        MainActivity a = Workout.startWithActivePlan();
        View root = a.getWindow().getDecorView();
        AppLauncher.clickText(root, "LOWER BODY");
        assertTrue(AppLauncher.texts(root).containsAll(java.util.List.of("TREADMILL RUN", "SQUAT", "LUNGE", "PLANK")));
        Workout.openExercise(a, "SQUAT");
        Workout.nextPage(a); // timer page
        Workout.nextPage(a); // values of the first set
        // The squat has three sets, and the first is shown.
        assertTrue(AppLauncher.texts(root).contains("SET 1/3"));

        // repetitions: tap the field, switch the swipe input to the numpad, type 1 4, OK
        Workout.typeWithNumpad(root, "ui_test__inputelement_REPETITION_setpos_0", R.id.inputview_numpad_1l, R.id.inputview_numpad_2l);

        // weight: tap the field, wait past the swipe input's touch guard, touch 2 in the tens column, OK
        Workout.touch(Workout.byDescription(root, "ui_test__inputelement_WEIGHT_setpos_0"), 10, 10);
        Thread.sleep(600);
        View columns = (View) root.findViewById(R.id.inputview__row1).getParent();
        // x = width / 4 × 1.5 falls in the second of four columns; e.g. width 400 gives 150,
        // inside 100–200 (integer division truncates before × 1.5); y is 25 % of the height.
        Workout.touch(columns, columns.getWidth() / 4 * 1.5f, columns.getHeight() / 10f * 2.5f);
        root.findViewById(R.id.inputview_button_ok).performClick();
        Workout.tick(800);

        // The stored first squat set holds the typed 14 and the 2 in the tens column as 20 kg.
        ExerciseSet set = Workout.storedSet("Squat", 0);
        assertEquals(14, set.getRepetitions().intValue());
        assertEquals(20f, set.getWeight(), 0.001f);
        // OK on the last field moves on to the next exercise, 2 of the 4 listed above.
        assertTrue(AppLauncher.texts(root).contains("EXERCISE 2/4"));
    }
}
