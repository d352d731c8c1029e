/*
 * Opens a squat's values page and taps the note area. It types a comment in the comment input and
 * confirms. It then checks that the comment shows on the input screen and is stored for the
 * squat's exercise, read back through UserCommentBusiness.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.documentation.model.dao.UserCommentBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentTest {

    @Test
    public void aNoteOnAnExerciseIsKeptWithIt() throws Exception {
        MainActivity a = Workout.startWithActivePlan();
        View root = a.getWindow().getDecorView();
        AppLauncher.clickText(root, "LOWER BODY");
        Workout.openExercise(a, "SQUAT");
        Workout.nextPage(a);
        Workout.nextPage(a);

        ViewGroup note = Workout.currentPage(a).findViewById(R.id.docu_input_exerciseinput__user_comment_container);
        // The note container's first child is the tap target that opens the comment input.
        note.getChildAt(0).performClick();
        Workout.tick(500);
        assertEquals("UserCommentInputFragment", Workout.screen(a));
        ((EditText) root.findViewById(R.id.docu_usercomment_input__text)).setText("Knees over toes");
        root.findViewById(R.id.global_titlebar__filter_confirm).performClick();
        // Confirming saves the note and goes back; the 800 ms tick lets the screen change finish
        // before it is checked.
        Workout.tick(800);

        assertEquals("DocumentationInputFragment", Workout.screen(a));
        assertTrue(AppLauncher.texts(root).contains("Knees over toes"));
        // The exercise of the stored first squat set is the object the comment must be attached
        // to.
        com.gardaria.android.core.model.Exercise squat = Workout.storedSet("Squat", 0).getExercise();
        assertEquals("Knees over toes", new UserCommentBusiness().getCommentForExercise(squat).getText());
    }
}
