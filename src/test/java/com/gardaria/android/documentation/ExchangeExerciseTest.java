/*
 * Robolectric test that activates the plan through Workout's helpers, stores a subscription and
 * enters the edit mode of the "LOWER BODY" workout, then swaps its squat for the lunge
 * alternative. It checks the swap first on screen. It then chooses the save-for-all option in
 * SaveWorkoutDialog and checks the stored exercise titles of two different weeks.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.dialog.SaveWorkoutDialog;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExchangeExerciseTest {

    @Test
    public void anExchangedExerciseIsSavedForAllWorkoutsThroughTheSaveDialog() throws Exception {
        MainActivity a = Workout.startWithActivePlan();
        View root = a.getWindow().getDecorView();
        // The subscription is stored before the edit button is pressed.
        Workout.grantPremium();
        Workout.editWorkout(a, "LOWER BODY");

        Workout.openExercise(a, "SQUAT"); // in the edit mode a tap opens the row's actions
        AppLauncher.clickText(root, "Change exercise");
        assertEquals("AlternativeExerciseSelectionFragment", Workout.screen(a));
        AppLauncher.clickListItem(root, "Lunge"); // the squat's alternative in the stored exercises
        // Answers the additional-weight question with no, then adds a set to the new exercise and
        // confirms it in the title bar.
        AppLauncher.clickText(root, a.getString(R.string.additional_weight_no));
        root.findViewById(R.id.edit_plan_edit_exercise__add_set_button).performClick();
        root.findViewById(R.id.global_titlebar__filter_confirm).performClick();
        // Gives the list half a second of clock to update before its texts are read.
        Workout.tick(500);
        List<String> texts = AppLauncher.texts(root);
        // If the check fails, the message lists every text found on screen.
        assertTrue(texts.toString(), Collections.frequency(texts, "LUNGE") == 2 && !texts.contains("SQUAT"));

        root.findViewById(R.id.global_titlebar__filter_confirm).performClick(); // done editing
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SaveWorkoutDialog);
        AppLauncher.clickText(dialog.getWindow().getDecorView(), a.getString(R.string.dialog_button_forall));
        // The wait advances the clock until week 2 no longer stores a squat, which shows that the
        // save has run.
        AppLauncher.waitWithClock(() -> !titlesOfWeek(2).contains("Squat"));

        // Finding the lunge in both week 2 and week 6 shows that the change reached weeks beyond
        // the one that was edited.
        assertEquals(2, Collections.frequency(titlesOfWeek(2), "Lunge"));
        assertEquals(2, Collections.frequency(titlesOfWeek(6), "Lunge"));
    }

    /** The exercise titles of the plan's "Lower body" workout in the given week, as stored. */
    private static List<String> titlesOfWeek(int week) {
        return Workout.storedExerciseTitles(week, "Lower body");
    }
}
