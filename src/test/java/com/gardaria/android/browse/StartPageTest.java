/*
 * Robolectric tests that start the local server through AppLauncher, open the start page from the
 * side menu and check what it shows: the module titles, the featured slider's page count and first
 * plan, and that the module list keeps its bottom decoration after a full rebind. Each test starts
 * the server and a fresh MainActivity itself, so the tests share only the fixed screen
 * configuration.
 */
package com.gardaria.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start page (side menu entry 0) with the server's featured slider and modules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPageTest {

    @Test
    public void startPageShowsTheServersModulesAndSlider() throws Exception {
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launchFresh();
        AppLauncher.openMenuEntry(a, R.string.title_start_page);
        View root = a.getWindow().getDecorView();
        // The slider text is the sign that the server's start-page data has arrived, so the module
        // checks that follow do not run against an empty page.
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "Tip of the week") != null);
        for (String module : new String[]{"New plans", "Plans by goal", "Our experts", "New experts"}) {
            assertNotNull(module, AppLauncher.findText(root, module));
        }
        // three plans, an expert and a link, the newest plan first
        assertEquals(5, ((ViewPager) root.findViewById(R.id.browse_overview_pager)).getAdapter().getCount());
        assertNotNull(AppLauncher.findText(root.findViewById(R.id.browse_overview_pager), "Cardio fat burner"));
    }

    @Test
    public void modulesKeepTheirBottomSpacingWhenTheListIsLaidOutAgain() throws Exception {
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launchFresh();
        AppLauncher.openMenuEntry(a, R.string.title_start_page);
        View root = a.getWindow().getDecorView();
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "New plans") != null);
        RecyclerView modules = root.findViewById(R.id.browse_overview_tile_container);
        // Rebinding every tile makes the layout pass recompute each child's item decorations from
        // scratch.
        modules.getAdapter().notifyDataSetChanged();
        // Runs the pending layout so that getChildAt returns a child that has been laid out again.
        AppLauncher.idle();
        View first = modules.getChildAt(0);
        assertEquals(32, modules.getLayoutManager().getBottomDecorationHeight(first));
    }
}
