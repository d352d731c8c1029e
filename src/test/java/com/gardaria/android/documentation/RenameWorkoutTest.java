/*
 * Robolectric test that renames the "LOWER BODY" workout in its edit mode and saves it once
 * through the save dialog. It then checks that the week-1 workout stored under the new name holds
 * the same exercise titles as before the edit. The object cache is cleared before the titles are
 * read back, so the check reads the stored rows.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.element.CustomClearableEditTextContainer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RenameWorkoutTest {

    @Test
    public void aRenamedWorkoutIsStoredWithItsExercisesThroughTheSaveDialog() throws Exception {
        MainActivity a = Workout.startWithActivePlan();
        View root = a.getWindow().getDecorView();
        Workout.grantPremium();
        Workout.editWorkout(a, "LOWER BODY");
        // The titles are captured under the old name before any edit and serve as the expected
        // list.
        List<String> exercises = Workout.storedExerciseTitles(1, "Lower body");

        CustomClearableEditTextContainer name =
                root.findViewById(R.id.edit_plan_added_exercise_list_container__workout_name_input);
        // The new name is set directly on the input's text view, not typed.
        name.getTextView().setText("Legs");
        root.findViewById(R.id.global_titlebar__filter_confirm).performClick(); // done editing
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Chooses the dialog button that saves the change only once.
        AppLauncher.clickText(dialog.getWindow().getDecorView(), a.getString(R.string.dialog_button_once));
        // The wait ends only when the latest dialog is a ProgressDialog that has closed; a dialog
        // of another type, or one still showing, keeps the test waiting.
        AppLauncher.waitWithClock(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing()); // the changes are saved
        DatabaseManager.getDefaultInstance().getObjectCache().clearAll(); // as after a restart

        // Any exercise lost or reordered by the rename makes the lists differ.
        assertEquals(exercises, Workout.storedExerciseTitles(1, "Legs"));
    }
}
