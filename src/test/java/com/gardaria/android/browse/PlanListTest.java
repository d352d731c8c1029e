/*
 * Drives the "Find a plan" flow end to end against the server started by AppLauncher. Each filter
 * screen is answered by clicking its visible text in order, and the test then waits until the
 * matching plan is shown before checking the fragment and the list's header.
 */
package com.gardaria.android.browse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.browse.plan.PlanListFragment;
import com.gardaria.android.core.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "Find a plan" through the filter screens gender, goal, focus, fitness level and frequency to the plan list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlanListTest {

    @Test
    public void filterScreensLeadToTheMatchingPlans() throws Exception {
        // Started before the launch so the first screen's requests can be answered.
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launchFresh();
        View root = a.getWindow().getDecorView();
        AppLauncher.clickText(root, "Find a plan");
        // The order matters: each click answers the screen the previous one opened, so a wrong
        // order makes clickText look for text that is not shown yet.
        for (String choice : new String[]{"Plans for women", "Fitness", "General fitness", "Level 1", "1 to 2 times a week"}) {
            AppLauncher.clickText(root, choice);
        }
        // Waiting for the plan title first means the fragment check below runs only once the
        // list's data is on screen.
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "Full body for beginners") != null);
        assertTrue(a.getCurrentFragment() instanceof PlanListFragment);
        // the server's only published plan for women (or all) with that goal, focus, level and frequency
        assertNotNull(AppLauncher.findText(root, "Fitness | 1 Plan"));
    }
}
