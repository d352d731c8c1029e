/*
 * One test walks from the start page's experts module to the list of all experts and on to one
 * expert's details. Each step waits for a known text before clicking, because every page loads
 * from the local server asynchronously. The fragment class and the plan-count line confirm the
 * list, and the expert's plan title confirms the details.
 */
package com.gardaria.android.browse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.browse.expert.ExpertListFragment;
import com.gardaria.android.core.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The experts of a goal from the start page's experts module, and an expert's details with the expert's plans. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExpertsTest {

    @Test
    public void expertListAndDetails() throws Exception {
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launchFresh();
        View root = a.getWindow().getDecorView();
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "Our experts") != null);
        AppLauncher.clickText(root, "Our experts");
        // "See all" is clicked only once the module has shown its experts.
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "Marco Keller") != null);
        AppLauncher.clickText(root, "See all");
        // The full list loads on its own, so the test waits again for the expert's name.
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "Marco Keller") != null);
        assertTrue(a.getCurrentFragment() instanceof ExpertListFragment);
        // A list row counts the expert's plans per goal.
        assertNotNull(AppLauncher.findText(root, "1 plan for muscle building"));

        AppLauncher.clickListItem(root, "Marco Keller");
        // The details are ready once the expert's plan title appears.
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "Muscle building 3-split") != null);
        assertTrue(a.getCurrentFragment() instanceof ExpertDetailsFragment);
        assertNotNull(AppLauncher.findText(root, "Marco Keller"));
    }
}
