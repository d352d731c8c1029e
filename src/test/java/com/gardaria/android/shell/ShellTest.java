package com.gardaria.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.activation.PlanManager;
import com.gardaria.android.analysis.body.view.WidgetFragment;
import com.gardaria.android.browse.BrowseOverviewFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ApiDialogMessageDao;
import com.gardaria.android.core.model.dao.ExerciseRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.creation.fragment.ArchiveListFragment;
import com.gardaria.android.dialog.ExitAppDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.dialog.UpdateDialog;
import com.gardaria.android.documentation.fragment.DocumentationOverviewFragment;
import com.gardaria.android.faq.FaqFragment;
import com.gardaria.android.features.FeaturesListFragment;
import com.gardaria.android.feed.NewsfeedFragment;
import com.gardaria.android.feedback.FeedbackFragment;
import com.gardaria.android.loaders.RemoteTrainingPlanLoader;
import com.gardaria.android.payment.PurchaseFragment;
import com.gardaria.android.rights.RightsOverviewFragment;
import com.gardaria.android.settings.SettingsFragment;
import com.gardaria.android.util.AppUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/**
 * The app shell's jobs, through MainActivity: the start, the side menu, back and the exit dialog,
 * the server's messages and the loading and info messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShellTest {

    @Before
    public void startServer() throws Exception {
        AppLauncher.startServer();
    }

    @After
    public void removeMessages() throws Exception {
        removeServedMessages();
    }

    @Test
    public void appStartsOnStartScreen() throws Exception {
        MainActivity a = AppLauncher.launchFresh();

        // The application Robolectric created must be the one LooxApplication keeps, and the
        // launched activity the one AppContextHolder hands out.
        assertSame(RuntimeEnvironment.getApplication(), LooxApplication.getInstance());
        assertSame(a, AppContextHolder.getActivity());
        // A fresh launch must have created the database file and filled it with exercises.
        assertTrue(a.getDatabasePath(DatabaseHelper.DATABASE_NAME).exists());
        assertFalse(new ExerciseRepository().getAllExercises().isEmpty());
        assertTrue(a.getCurrentFragment() instanceof BrowseOverviewFragment);
        assertNotNull(AppLauncher.findText(a.getCurrentView(), a.getString(R.string.title_find_plan)));
    }

    @Test
    public void sideMenuOpensEachScreen() throws Exception {
        MainActivity a = AppLauncher.launchFresh(); // no active plan yet
        View menuButton = a.findViewById(R.id.global_titlebar_view_menubutton);
        // The same button toggles the menu: this click opens it and the click below closes it.
        menuButton.performClick();
        AppLauncher.idle();
        assertTrue(menuShown(a));
        assertHidden(a, R.string.title_training_plan); // both plan entries wait for an active plan
        assertHidden(a, R.string.title_analysis_training);
        menuButton.performClick();
        AppLauncher.idle();
        assertFalse(menuShown(a));

        // Each opens call starts from the screen the previous one left, so the chain ends on the
        // start page ready for activatePlan.
        opens(a, R.string.title_newsfeed, NewsfeedFragment.class);
        opens(a, R.string.title_analysis_body, WidgetFragment.class);
        opens(a, R.string.plan_edit_title_plan_archive, ArchiveListFragment.class);
        opens(a, R.string.title_settings, SettingsFragment.class);
        opens(a, R.string.title_purchase_overview, PurchaseFragment.class);
        opens(a, R.string.title_rights_overview, RightsOverviewFragment.class);
        opens(a, R.string.title_faq_overview, FaqFragment.class);
        opens(a, R.string.give_feedback, FeedbackFragment.class);
        opens(a, R.string.features_title, FeaturesListFragment.class);
        opens(a, R.string.title_start_page, BrowseOverviewFragment.class);

        activatePlan(a, 101);
        opens(a, R.string.title_start_page, BrowseOverviewFragment.class);
        opens(a, R.string.title_training_plan, DocumentationOverviewFragment.class);
        AppLauncher.openMenuEntry(a, R.string.title_analysis_training); // unpaid: the upsell instead
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumUpsellDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The upsell only covers the current screen; the fragment does not change.
        assertTrue(a.getCurrentFragment() instanceof DocumentationOverviewFragment);
    }

    @Test
    public void backGoesBackToExitDialog() throws Exception {
        MainActivity a = AppLauncher.launch();
        opens(a, R.string.title_settings, SettingsFragment.class);
        opens(a, R.string.title_faq_overview, FaqFragment.class);
        int[] asked = {0};
        a.setBackHandler(() -> {
            // as the screens do: takes the first press, then steps aside
            if (++asked[0] == 1) {
                return true;
            }
            a.setBackHandler(null);
            return false;
        });

        // First press: the handler claims it, so FAQ stays.
        assertAfterBack(a, FaqFragment.class);
        assertEquals(1, asked[0]);
        // Second press: the handler unregisters itself and returns false, so the activity pops
        // back to Settings.
        assertAfterBack(a, SettingsFragment.class);
        assertEquals(2, asked[0]);
        // Third press: the handler is gone (asked stays 2) and the back stack pops to the start
        // screen.
        assertAfterBack(a, BrowseOverviewFragment.class);
        // Arriving on the start screen by back does not yet ask about exiting.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitAppDialog);
        // Back on the start screen opens the exit dialog instead of leaving the screen.
        assertAfterBack(a, BrowseOverviewFragment.class);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitAppDialog);
        // The exit button finishes the activity.
        AppLauncher.clickText(exit.getWindow().getDecorView(), a.getString(R.string.dialog_button_exit_app));
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverMessageShowsAsDialog() throws Exception {
        // Served before launch so the check made at start finds it.
        serveMessages(9001, "No plans can be loaded from 22:00 to 23:00.");
        MainActivity a = AppLauncher.launch();
        Dialog message = waitForMessage("No plans can be loaded from 22:00 to 23:00.");
        AppLauncher.clickText(message.getWindow().getDecorView(), a.getString(R.string.dialog_button_next));
        assertFalse(message.isShowing());
    }

    @Test
    public void loadingAndInfoMessagesShow() {
        MainActivity a = AppLauncher.launch();
        LoadingDialogManager.showLoadingOnMain();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());

        // Showing the loading message must dismiss the progress dialog shown just before, as the
        // next assertion checks.
        a.showLoadingMessage(R.string.errorinfo_invalid_password_change);
        AppLauncher.idle();
        assertFalse(loading.isShowing());
        View banner = AppLauncher.findText(a.getWindow().getDecorView(), a.getString(R.string.errorinfo_invalid_password_change));
        assertNotNull(banner);
        AppLauncher.clickText(banner, a.getString(R.string.errorinfo_invalid_password_change)); // a tap hides it
        assertFalse(banner.isShown());
    }

    /** Puts info messages (id, text pairs) on the server stand-in's /status, for the app's version. */
    static void serveMessages(Object... idsAndTexts) throws Exception {
        // Arguments must alternate Integer id and String text, so (9201, "First text", 9202,
        // "Second text") gives an array of two objects. An odd count throws
        // ArrayIndexOutOfBoundsException at i + 1, and a wrong type throws ClassCastException.
        JsonArray messages = new JsonArray();
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            JsonObject message = new JsonObject();
            message.addProperty("id", (Integer) idsAndTexts[i]);
            message.addProperty("client_version", AppUtil.getAppVersionName());
            message.addProperty("type", "info");
            message.addProperty("title", "Notice");
            message.addProperty("body", (String) idsAndTexts[i + 1]);
            message.addProperty("buttontext", "");
            message.addProperty("link", "");
            messages.add(message);
        }
        // Each call replaces the whole file, so messages served earlier are gone unless listed
        // again.
        Files.write(StubServer.MESSAGES_FILE, messages.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Takes the messages off the server and out of the app's store, which outlives the test. */
    static void removeServedMessages() throws Exception {
        // deleteIfExists, so a test that served nothing still cleans up without failing.
        Files.deleteIfExists(StubServer.MESSAGES_FILE);
        new ApiDialogMessageDao().clearMessages();
    }

    /** The message dialog showing the text, once it shows. */
    static Dialog waitForMessage(String text) throws Exception {
        // All three must hold for the latest dialog: it is an UpdateDialog, it is showing, and it
        // contains the text. A matching dialog that has since been covered by another is not
        // found.
        AppLauncher.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing()
                && AppLauncher.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        // Read again after the wait; it is the dialog that met the condition as long as nothing
        // new was shown in between.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the menu entry, then waits until the screen is of the expected class, the menu has
     * closed and no progress dialog shows. A timeout is turned into a failure that states all
     * three.
     */
    static void opens(MainActivity a, int label, Class<? extends Fragment> screen) throws Exception {
        AppLauncher.openMenuEntry(a, label);
        try {
            AppLauncher.waitFor(() -> screen.isInstance(a.getCurrentFragment()) && !menuShown(a) && !loadingShown());
        } catch (AssertionError e) {
            fail(a.getString(label) + " shows " + a.getCurrentFragmentName() + ", menu open: " + menuShown(a) + ", loading: " + loadingShown());
        }
    }

    /**
     * Scans every dialog shown so far, not only the latest, because another dialog may have been
     * shown over a progress dialog that is still open.
     */
    private static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * idle runs the posted work so the fragment switch has happened before the check; the current
     * fragment's name becomes the failure message.
     */
    private static void assertAfterBack(MainActivity a, Class<? extends Fragment> screen) {
        a.onBackPressed();
        AppLauncher.idle();
        assertTrue(a.getCurrentFragmentName(), screen.isInstance(a.getCurrentFragment()));
    }

    private static void assertHidden(MainActivity a, int label) {
        // findText returns null when the label's text is in no view of the window.
        assertNull(AppLauncher.findText(a.getWindow().getDecorView(), a.getString(label)));
    }

    static boolean menuShown(MainActivity a) {
        // isShown is true only when the container and all its ancestors are visible.
        return a.findViewById(R.id.sidemenu_button_container).isShown();
    }

    private static void activatePlan(MainActivity a, int id) throws Exception {
        RemoteTrainingPlanLoader loader = new RemoteTrainingPlanLoader(0);
        loader.setDepth(6);
        TrainingPlan[] plan = new TrainingPlan[1];
        // The done callback stores the loaded plan in the array, and the wait below ends once it
        // is set.
        loader.fetchPage(id).done(p -> plan[0] = (TrainingPlan) p);
        AppLauncher.waitFor(() -> plan[0] != null);
        PlanManager.getInstance().switchPlan(plan[0]);
        // Switching the plan leads to the documentation overview; the wait also requires that no
        // loading dialog remains.
        AppLauncher.waitWithClock(() -> a.getCurrentFragment() instanceof DocumentationOverviewFragment && !loadingShown());
    }
}
