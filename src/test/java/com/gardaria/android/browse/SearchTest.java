/*
 * Searches for "Berger" from the side menu's field and checks both result tabs. The plans tab
 * lists two plans, and after switching, the experts tab lists one expert.
 */
package com.gardaria.android.browse;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search from the side menu's search field. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    @Test
    public void menuSearchShowsMatchingPlansAndExperts() throws Exception {
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launchFresh();
        a.openMainMenu();
        // Idling lets the menu finish opening before its search field and button are used.
        AppLauncher.idle();
        View root = a.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.menu_input_search)).setText("Berger");
        root.findViewById(R.id.menu_button_search).performClick();
        // The tab label "2 Plans" signals that results have arrived. Plan titles are then looked
        // up only inside R.id.planlist, so text elsewhere in the window cannot match.
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "2 Plans") != null);
        assertTrue(a.getCurrentFragment() instanceof SearchResultFragment);
        View plans = root.findViewById(R.id.planlist);
        assertNotNull(AppLauncher.findText(plans, "Cardio fat burner"));
        assertNotNull(AppLauncher.findText(plans, "Full body for beginners"));
        // Clicking the "1 Expert" tab label switches to the expert list, which is searched on its
        // own below.
        AppLauncher.clickText(root, "1 Expert");
        assertNotNull(AppLauncher.findText(root.findViewById(R.id.expertList), "Anna Berger"));
    }
}
