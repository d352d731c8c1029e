/*
 * One test walks through a plan's screens. It searches from the side menu, opens the plan details,
 * a training day and an exercise's details, then backs out twice to the plan. From there it opens
 * the plan's expert and taps the first gallery image. Robolectric only records the started
 * activity, so the test builds FullscreenGalleryActivity itself from the captured intent.
 * findPager searches a view tree depth-first for the first ViewPager inside the gallery
 * containers.
 */
package com.gardaria.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.browse.plan.ExerciseDetailsFragment;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.browse.plan.TrainingDayFragment;
import com.gardaria.android.core.view.FullscreenGalleryActivity;
import com.gardaria.android.core.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Plan details, a training day, an exercise's details and the full-screen gallery of the plan's expert. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlanDetailsTest {

    @Test
    public void planOpensItsDaysExercisesAndGallery() throws Exception {
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launchFresh();
        View root = a.getWindow().getDecorView();
        a.openMainMenu();
        AppLauncher.idle();
        ((EditText) root.findViewById(R.id.menu_input_search)).setText("beginners");
        root.findViewById(R.id.menu_button_search).performClick();
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "Full body for beginners") != null);
        AppLauncher.clickListItem(root, "Full body for beginners");
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "Day B") != null);
        assertTrue(a.getCurrentFragment() instanceof PlanDetailsFragment);
        // The plan's duration line is on the details screen.
        assertNotNull(AppLauncher.findText(root, "45 min"));

        AppLauncher.clickText(root, "Day A");
        // The day opens without a wait, so the fragment is current right after the click.
        assertTrue(a.getCurrentFragment() instanceof TrainingDayFragment);
        assertNotNull(AppLauncher.findText(root, "Hamstring stretch"));

        AppLauncher.clickText(root, "Squat");
        assertTrue(a.getCurrentFragment() instanceof ExerciseDetailsFragment);
        assertNotNull(AppLauncher.findText(root, "Keep the movement slow and controlled."));

        // Two backs return from the exercise, through the training day, to the plan details; idle
        // lets those changes finish before the expert container is clicked.
        a.onBackPressed();
        a.onBackPressed();
        AppLauncher.idle();
        root.findViewById(R.id.plans_details_view__expert_detail_container).performClick();
        AppLauncher.waitFor(() -> a.getCurrentFragment() instanceof ExpertDetailsFragment
                && AppLauncher.findText(root, "Anna Berger") != null);

        // Clicking the first child of the expert's gallery pager starts the full-screen gallery.
        findPager(root.findViewById(R.id.expert_details_view__gallery)).getChildAt(0).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // setup takes the activity through create, start and resume, so its pager and adapter
        // exist.
        FullscreenGalleryActivity gallery = Robolectric.buildActivity(FullscreenGalleryActivity.class, started).setup().get();
        // The full-screen pager holds both of the expert's gallery images.
        assertEquals(2, findPager(gallery.findViewById(R.id.gallery_fullscreen_view)).getAdapter().getCount());
    }

    private static ViewPager findPager(View view) {
        // Searches depth-first and returns the first match in child order, or null when the tree
        // has none.
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
