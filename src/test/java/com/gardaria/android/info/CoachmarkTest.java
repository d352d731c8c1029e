/*
 * Tests the coachmark overlay once through the running app and once through CoachmarkGate
 * directly. The first test confirms the overlay on the workout's exercise list and checks that it
 * does not come back on the next visit. The second checks that confirming a screen key turns only
 * that key off, and how the static CoachmarkConfig switches override the result. Those static
 * fields are reset in finally blocks so that later tests see their defaults.
 */
package com.gardaria.android.info;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.coachmarks.CoachmarkConfig;
import com.gardaria.android.coachmarks.CoachmarkGate;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.documentation.Workout;
import com.gardaria.android.documentation.fragment.DocumentationExerciseListFragment;
import com.gardaria.android.documentation.fragment.DocumentationOverviewFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The overlays that explain a screen, shown once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoachmarkTest {

    @Test
    public void workoutCoachmarkShownOnce() throws Exception {
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launchFresh(); // without plans of earlier tests
        View root = a.getWindow().getDecorView();
        Workout.activateTonedBody(a);

        // Opening the workout from the plan overview brings up its exercise list, where the
        // overlay appears.
        AppLauncher.clickText(root, "LOWER BODY");
        AppLauncher.waitWithClock(() -> root.findViewById(R.id.coachmark_confirm) != null);
        // a frame: the overlay places its texts while it draws
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Both the hint text and the confirm button text must be on screen after the drawn frame.
        assertTrue(AppLauncher.texts(root).containsAll(List.of("Tap here to edit your plan.", "Got it")));
        AppLauncher.clickText(root, "Got it");
        // The test waits until the overlay is gone, so that the back press acts on the screen and
        // not on the overlay.
        AppLauncher.waitWithClock(() -> root.findViewById(R.id.coachmark_confirm) == null);

        a.onBackPressed();
        AppLauncher.waitWithClock(() -> a.getCurrentFragment() instanceof DocumentationOverviewFragment);
        AppLauncher.clickText(root, "LOWER BODY");
        // Two seconds of idle time would be enough for the overlay to show up again if it were
        // going to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.getCurrentFragment() instanceof DocumentationExerciseListFragment);
        assertNull(root.findViewById(R.id.coachmark_confirm)); // once only
    }

    @Test
    public void gateShowsEachScreensCoachmarksOnce() {
        CoachmarkGate gate = new CoachmarkGate();
        String screen = "coachmarks_screen_shown:com.gardaria.android.coachmarks.a.a.a";
        assertTrue(gate.isEnabledFor(screen));
        // Passing true records the screen as shown, after which isEnabledFor reports false for it.
        gate.setEnabledFor(screen, true); // confirmed: shown
        assertFalse(gate.isEnabledFor(screen));
        // Keys are compared whole: appending ".a" makes a different screen, which stays enabled.
        assertTrue(gate.isEnabledFor(screen + ".a")); // other screens keep theirs

        CoachmarkConfig.debug = true; // "always" is for debug builds only
        try {
            // With debug set, the screen already marked as shown still reports false.
            assertFalse(gate.isEnabledFor(screen));
        } finally {
            CoachmarkConfig.debug = false;
        }
        CoachmarkConfig.enabled = false;
        try {
            // With enabled off, even a screen that was never shown reports false.
            assertFalse(gate.isEnabledFor(screen + ".a"));
        } finally {
            CoachmarkConfig.enabled = true;
        }
    }
}
