/*
 * Tests links in the app's scheme in two ways. Full launches with VIEW intents must reach the plan
 * and expert screens. DeepLinkHandler is also called directly, to check which intents count as
 * links, how a link becomes an API URL, and which actions create which fragment. Every launched
 * activity is kept so that close can take it through pause, stop and destroy after the test.
 */
package com.gardaria.android.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.analysis.body.view.WidgetFragment;
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.creation.fragment.PlanEditorFragment;
import com.gardaria.android.deeplink.DeepLinkAction;
import com.gardaria.android.deeplink.DeepLinkHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Links in the app's scheme that open the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest {

    /**
     * Holds every controller the test created, since one test may open several activities, so that
     * close reaches them all.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    private MainActivity open(String link) {
        // setup takes the activity through create, start and resume with the link's intent; idle
        // then lets the work it started run.
        opened.add(Robolectric.buildActivity(MainActivity.class, view(link)).setup());
        AppLauncher.idle();
        // Returns the activity of the controller just added, which is the last in the list.
        return opened.get(opened.size() - 1).get();
    }

    /** The app ends with the test: its screens leave the (static) event bus. */
    @After
    public void close() {
        // Each activity is paused, stopped and destroyed in that order, the order its lifecycle
        // requires.
        opened.forEach(app -> app.pause().stop().destroy());
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void linksOpenPlanAndExpert() throws Exception {
        AppLauncher.startServer();
        // The plan link carries a leading "api" segment; the wait and the check then expect the
        // details screen with the plan's title.
        MainActivity a = open("gardaria://app/api/plan/101");
        AppLauncher.waitFor(() -> a.getCurrentFragment() instanceof PlanDetailsFragment);
        assertTrue(AppLauncher.texts(a.getMainLayout()).contains("FULL BODY FOR BEGINNERS"));

        MainActivity b = open("gardaria://app/expert/1");
        // The second link opens a separate activity; its wait needs both the expert screen and the
        // expert's name in that activity's layout.
        AppLauncher.waitFor(() -> b.getCurrentFragment() instanceof ExpertDetailsFragment
                && AppLauncher.texts(b.getMainLayout()).contains("ANNA BERGER"));
    }

    @Test
    public void pathHandling() {
        DeepLinkHandler handler = new DeepLinkHandler(RuntimeEnvironment.getApplication());
        // Only VIEW intents in the app's scheme count: another scheme, or the same URI sent with
        // ACTION_MAIN, is rejected.
        assertTrue(handler.isDeepLink(view("gardaria://app/plan/101")));
        assertFalse(handler.isDeepLink(view("https://app.example/plan/101")));
        assertFalse(handler.isDeepLink(new Intent(Intent.ACTION_MAIN, Uri.parse("gardaria://app/plan/101"))));

        // one leading "api" segment is dropped, the rest goes below the API's dl path
        assertEquals("https://m-api.example/api/dl/plan/101", handler.buildApiUrl(Uri.parse("gardaria://app/api/plan/101")));
        // Only one "api" segment is dropped, so "api/api/plans/..." keeps the second one.
        assertEquals("https://m-api.example/api/dl/api/plans/goal/weight_loss",
                handler.buildApiUrl(Uri.parse("gardaria://app/api/api/plans/goal/weight_loss")));
        // A link without "api" keeps all of its segments below the dl path.
        assertEquals("https://m-api.example/api/dl/experts/weight_loss", handler.buildApiUrl(Uri.parse("gardaria://app/experts/weight_loss")));

        // the areas the server names by their action alone
        assertTrue(DeepLinkHandler.createFragment(DeepLinkAction.ACTION_PLAN_CREATE) instanceof PlanEditorFragment);
        assertTrue(DeepLinkHandler.createFragment(DeepLinkAction.ACTION_BODY_ANALYSIS) instanceof WidgetFragment);
        // An unknown action creates no fragment and gives null.
        assertNull(DeepLinkHandler.createFragment(DeepLinkAction.UNKNOWN));
    }
}
