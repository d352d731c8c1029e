/*
 * Tests when the prompt to rate the app appears: once through the app, after saving a first own
 * plan, and once through RatingPrompter.shouldPrompt directly. In the direct test, recorded
 * events, the settings keys for ask later, declined, last crash and already answered, and the
 * network state each allow or block the prompt. Before each test the RatingPreferences singleton
 * field is cleared by reflection, so events that one test recorded in memory do not reach the
 * next.
 */
package com.gardaria.android.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.creation.fragment.ArchiveListFragment;
import com.gardaria.android.rating.BehaviorEvent;
import com.gardaria.android.rating.BehaviorType;
import com.gardaria.android.rating.RatingPreferences;
import com.gardaria.android.rating.RatingPrompter;
import com.gardaria.android.settings2.SettingsPrefs;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The prompt to rate the app, and its rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RatingTest {

    /**
     * One day is 86,400,000 ms, which fits an int; the L makes the constant a long for the date
     * sums below.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** A new app process: the behaviour events live in memory only. */
    @Before
    public void newProcess() throws Exception {
        Field instance = RatingPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static field is set to null, as a new process would leave it.
        instance.set(null, null);
    }

    /** The rating prompts on screen. */
    private static List<Dialog> prompts() {
        // Keeps only the shown dialogs that are still showing and contain the prompt's question.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && AppLauncher.texts(d.getWindow().getDecorView()).contains("Do you like the app?"))
                .collect(Collectors.toList());
    }

    @Test
    public void promptAfterSavingAnOwnPlanThenLater() throws Exception {
        MainActivity a = AppLauncher.launchFresh(); // no plans yet: the first own plan is free
        AppLauncher.openMenuEntry(a, R.string.plan_edit_title_plan_archive);
        assertTrue(prompts().isEmpty());

        a.findViewById(R.id.edit_plan_archive_plan_list__plan_create_button).performClick();
        AppLauncher.idle();
        // Saving the new plan goes back to the archive, and that save brings up exactly one
        // prompt.
        a.findViewById(R.id.global_titlebar__filter_confirm).performClick(); // save, back to the archive
        AppLauncher.waitFor(() -> a.getCurrentFragment() instanceof ArchiveListFragment);
        assertEquals(1, prompts().size());

        AppLauncher.clickText(prompts().get(0).getWindow().getDecorView(), a.getString(R.string.dialog_button_rate_app_later));
        assertTrue(prompts().isEmpty());
        AppLauncher.openMenuEntry(a, R.string.plan_edit_title_plan_archive);
        // After "later", reopening the archive brings no new prompt.
        assertTrue(prompts().isEmpty()); // not again before a day has passed
    }

    @Test
    public void rules() {
        Context context = RuntimeEnvironment.getApplication();
        RatingPrompter prompter = new RatingPrompter();
        RatingPreferences preferences = RatingPreferences.getInstance();
        List<BehaviorEvent> finished = List.of(new BehaviorEvent(BehaviorType.WORKOUT_FINISHED));
        // With no recorded events, a finished workout alone does not prompt; once a plan edit and
        // a finished workout are recorded, it does.
        assertFalse(prompter.shouldPrompt(context, finished)); // not done yet
        preferences.addEvent(new BehaviorEvent(BehaviorType.PLAN_EDIT));
        preferences.addEvent(new BehaviorEvent(BehaviorType.WORKOUT_FINISHED));
        assertTrue(prompter.shouldPrompt(context, finished));

        preferences.setAskLater();
        assertFalse(prompter.shouldPrompt(context, finished));
        // Moving the ask-later time two days into the past lifts its block.
        SettingsPrefs.setLong("rating/ask_later", System.currentTimeMillis() - 2 * DAY);
        assertTrue(prompter.shouldPrompt(context, finished));

        preferences.setDontShowAgain(context);
        assertFalse(prompter.shouldPrompt(context, finished));
        // A decline stored under a different version no longer blocks the prompt.
        SettingsPrefs.setString("rating/dont_show_again", "6.1.0"); // declined in an older version
        assertTrue(prompter.shouldPrompt(context, finished));

        // A crash one day ago blocks the prompt; a crash three days ago does not.
        SettingsPrefs.setLong("rating/last_crash", System.currentTimeMillis() - DAY);
        assertFalse(prompter.shouldPrompt(context, finished));
        SettingsPrefs.setLong("rating/last_crash", System.currentTimeMillis() - 3 * DAY);
        assertTrue(prompter.shouldPrompt(context, finished));

        preferences.setAlreadyAnswered(context);
        assertFalse(prompter.shouldPrompt(context, finished));
        // With the answer stored under an older version and no active network, the result is still
        // no prompt.
        SettingsPrefs.setString("rating/already_answered", "6.1.0");
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        assertFalse(prompter.shouldPrompt(context, finished));
    }
}
