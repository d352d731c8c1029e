/*
 * Tests of starting a plan from its details screen. startPlan launches a fresh app against the
 * local server, searches from the side menu, opens the plan and presses the footer button. It
 * leaves the activity and its decor view in fields for the assertions. A free plan must become the
 * stored current plan and open the documentation overview, and its exercise images must survive a
 * cache clear. A premium plan must stop at the upsell dialog without becoming current.
 */
package com.gardaria.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.documentation.fragment.DocumentationOverviewFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Starting a plan from its details (PlanDetailsFragment, PlanManager, PlanActivator); billing answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivationTest {

    /**
     * Set by startPlan; each test reads these fields after startPlan returns.
     */
    private MainActivity a;
    private View root;

    /** Searches from the side menu, opens the plan and presses its start button once the plan is loaded. */
    private void startPlan(String search, String title) throws Exception {
        AppLauncher.startServer();
        a = AppLauncher.launchFresh();
        root = a.getWindow().getDecorView();
        a.openMainMenu();
        // Lets the menu finish opening before the search field is filled.
        AppLauncher.idle();
        ((EditText) root.findViewById(R.id.menu_input_search)).setText(search);
        root.findViewById(R.id.menu_button_search).performClick();
        AppLauncher.waitFor(() -> AppLauncher.findText(root, title) != null);
        AppLauncher.clickListItem(root, title);
        // The footer button stays disabled until the plan has loaded.
        AppLauncher.waitFor(() -> root.findViewById(R.id.general_blue_footer_button).isEnabled());
        root.findViewById(R.id.general_blue_footer_button).performClick();
    }

    @Test
    public void startedPlanIsStoredAndShownAsTheCurrentPlan() throws Exception {
        startPlan("beginners", "Full body for beginners");
        // ExtendTrainingPlanTask answers 250 ms late, so the looper's clock runs along.
        AppLauncher.waitWithClock(() -> a.getCurrentFragment() instanceof DocumentationOverviewFragment);
        assertEquals("Full body for beginners", new TrainingPlanRepository().getCurrentPlan().getTitle());
        assertNotNull(AppLauncher.findText(root, "Full body for beginners"));
        assertNotNull(AppLauncher.findText(root, "Day B"));
    }

    @Test
    public void startedPlansExercisesKeepTheirImagesWhenReadAfresh() throws Exception {
        startPlan("beginners", "Full body for beginners");
        AppLauncher.waitWithClock(() -> a.getCurrentFragment() instanceof DocumentationOverviewFragment);
        // With the cache cleared, the next reads come from the database alone.
        DatabaseManager.getDefaultInstance().getObjectCache().clearAll(); // as after a restart
        Exercise first = new TrainingPlanRepository().getCurrentPlan().getAllCopiedExercises().get(0);
        assertNotNull(first.getDetailImage());
        assertNotNull(first.getPreviewImage());
    }

    @Test
    public void premiumPlanStaysBehindThePremiumCheck() throws Exception {
        startPlan("3-split", "Muscle building 3-split");
        // Runs the click's queued work before checking which dialog is showing.
        AppLauncher.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumUpsellDialog);
        // The premium plan was not stored as the current plan.
        assertNull(new TrainingPlanRepository().getCurrentPlan());
    }
}
