package com.gardaria.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.dialog.DialogManager;
import com.gardaria.android.settings.SettingsFragment;
import com.gardaria.android.settings2.SettingsPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the shell's jobs rest on: the order in which back is handled, and when DialogManager
 * asks the server for messages and shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShellRulesTest {

    /**
     * Preference keys holding the time stamps of the last daily and the last periodic message
     * request; the tests write them to move those requests into or out of range.
     */
    private static final String DAILY = "message_request_once_a_day_time";
    private static final String PERIODIC = "message_request_periodically_time";

    @Before
    public void startServer() throws Exception {
        AppLauncher.startServer();
    }

    @After
    public void removeMessages() throws Exception {
        ShellTest.removeServedMessages();
    }

    @Test
    public void backClosesMenuBeforeAskingBackHandler() throws Exception {
        MainActivity a = AppLauncher.launch();
        ShellTest.opens(a, R.string.title_settings, SettingsFragment.class);
        // A one-element array so the lambda can count; ++asked[0] > 0 is always true, so the
        // handler claims every press it is asked about.
        int[] asked = {0};
        a.setBackHandler(() -> ++asked[0] > 0);
        a.openMainMenu();
        AppLauncher.idle();

        // First press: the menu is open, so back only closes it and the handler is not asked
        // (asked stays 0).
        a.onBackPressed();
        AppLauncher.idle();
        assertFalse(ShellTest.menuShown(a));
        assertEquals(0, asked[0]);
        // Second press: with the menu closed the handler is asked, claims the press, and the
        // screen stays on SettingsFragment.
        a.onBackPressed();
        AppLauncher.idle();
        assertEquals(1, asked[0]);
        assertTrue(a.getCurrentFragment() instanceof SettingsFragment);
    }

    @Test
    public void messagesAreAskedForEveryFifteenMinutes() throws Exception {
        MainActivity a = AppLauncher.launch(); // the start's check is the daily one
        // Launch has already stamped the daily request, so the checks below are governed by the
        // periodic stamp.
        assertFalse(SettingsPrefs.getString(DAILY).isEmpty());
        ShellTest.serveMessages(9101, "Asked again");

        String tenMinutesAgo = minutesAgo(10);
        // Ten minutes is too recent: checkMessages makes no request and leaves the stamp exactly
        // as written.
        SettingsPrefs.setString(PERIODIC, tenMinutesAgo);
        DialogManager.getInstance().checkMessages(a);
        assertEquals(tenMinutesAgo, SettingsPrefs.getString(PERIODIC));

        String sixteenMinutesAgo = minutesAgo(16);
        SettingsPrefs.setString(PERIODIC, sixteenMinutesAgo);
        DialogManager.getInstance().checkMessages(a);
        // Sixteen minutes is old enough: a request is made, the stamp is replaced with the current
        // time, and message 9101 then shows.
        assertNotEquals(sixteenMinutesAgo, SettingsPrefs.getString(PERIODIC));
        ShellTest.waitForMessage("Asked again");
    }

    @Test
    public void infoMessageShowsOnceUntilItChanges() throws Exception {
        ShellTest.serveMessages(9201, "First text");
        MainActivity a = AppLauncher.launch();
        close(a, ShellTest.waitForMessage("First text"));

        // Id 9201 is already in the app's store with the same text, so only 9202 is new.
        ShellTest.serveMessages(9201, "First text", 9202, "Second text");
        checkNow(a);
        close(a, ShellTest.waitForMessage("Second text")); // the first one is passed over

        // The same id with new text counts as a new message, so it shows again.
        ShellTest.serveMessages(9201, "Changed text");
        checkNow(a);
        ShellTest.waitForMessage("Changed text");
    }

    private static void checkNow(MainActivity a) {
        // The tests rely on an empty daily stamp making the next checkMessages ask the server at
        // once, without waiting for a day or fifteen minutes.
        SettingsPrefs.setString(DAILY, "");
        DialogManager.getInstance().checkMessages(a);
    }

    private static void close(MainActivity a, Dialog message) {
        // The message must be closed before the next one is awaited, because waitForMessage only
        // looks at the latest dialog.
        AppLauncher.clickText(message.getWindow().getDecorView(), a.getString(R.string.dialog_button_next));
        assertFalse(message.isShowing());
    }

    /** A time stamp in the app's format (DateUtil.currentIsoTimestamp) of the given minutes ago. */
    private static String minutesAgo(int minutes) {
        // SSSS prints the milliseconds padded to four digits after a literal plus sign, so 7 ms
        // gives "+0007".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'SSSS");
        // Fixed to UTC so the stamp does not depend on the test machine's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The multiplication is done in long: 10 minutes gives 600000 ms before now.
        return format.format(new Date(System.currentTimeMillis() - minutes * 60_000L));
    }
}
