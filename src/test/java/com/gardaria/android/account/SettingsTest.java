/*
 * Drives the settings screens of a logged-out app through the side menu, tapping them as a user
 * would, then checks the stored setting or the screen it leads to. Each test starts from a fresh
 * launch in start, opens a menu entry and clicks texts through the shared helper. It then asserts
 * on the fragment name, the stored value, or Robolectric's logs, toasts and clipboard. Settings
 * are read back through a new AppSettingBusiness, so the checks see what the click persisted
 * rather than view state.
 */
package com.gardaria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.input.swipe.SwipeInputController;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.numpad.ValueType;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Settings (side menu entry 6) with its documentation and other settings, rights overview (14), feedback (5). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    /**
     * The activity under test; start replaces it before every test, so no screen state carries
     * over between tests.
     */
    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = Accounts.launchLoggedOut();
    }

    @Test
    public void documentationSettingChoosesTheNumberPad() {
        AppLauncher.openMenuEntry(a, R.string.title_settings);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_docu));
        assertTrue(a.getCurrentFragmentName().endsWith("DocumentationSettingsFragment"));
        // the first "number pad" is the repetitions' one
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_option_numpad));
        // The default passed here is SWIPEPAD, so the assertion passes only if the click stored
        // NUMPAD rather than the lookup falling back to the default.
        assertEquals(AppSettingOptionEnum.NUMPAD,
                new AppSettingBusiness().getSetting(AppSettingEnum.InputRepetition, AppSettingOptionEnum.SWIPEPAD));

        // logging repetitions now opens the number pad
        new SwipeInputController(ValueType.REPETITION, "10", text -> { }, false).show();
        // The pad's "1" key exists only once the number pad view is attached to the window, so
        // finding it shows the stored choice took effect.
        assertNotNull(a.getMainLayout().getRootView().findViewById(R.id.inputview_numpad_1l));
    }

    @Test
    public void otherSettingTurnsUsageTrackingOffAndOn() {
        AppLauncher.openMenuEntry(a, R.string.title_settings);
        // Off is set first and on second, so tracking ends up on. Each pass re-enters the
        // other-settings screen because the back press at its end returned to the settings list.
        for (boolean on : new boolean[]{false, true}) {
            AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_other));
            assertTrue(a.getCurrentFragmentName().endsWith("OtherSettingsFragment"));
            // the first "on" and "off" are usage tracking's
            AppLauncher.clickText(a.getCurrentView(), a.getString(on ? R.string.settings_option_on : R.string.settings_option_off));
            assertEquals(on ? AppSettingOptionEnum.ON : AppSettingOptionEnum.OFF,
                    new AppSettingBusiness().getSetting(AppSettingEnum.Analytics, AppSettingOptionEnum.NOT_SET));

            // back on the settings screen, its visit is recorded only with tracking on
            ShadowLog.clear();
            a.onBackPressed();
            AppLauncher.idle();
            assertEquals(on, !ShadowLog.getLogsForTag("UsageTracker").isEmpty());
        }
    }

    @Test
    public void rightsOverviewOpensTheLegalPages() {
        AppLauncher.openMenuEntry(a, R.string.title_rights_overview);
        assertNotNull(AppLauncher.findText(a.getCurrentView(), a.getString(R.string.title_license)));
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.title_imprint));
        assertTrue(a.getCurrentFragmentName().endsWith("LegalPagesFragment"));
    }

    @Test
    public void feedbackOffersTheMailAddress() {
        a.openMainMenu();
        AppLauncher.idle();
        // The main menu is drawn over the window rather than inside the current view, so the text
        // search starts at the decor view.
        AppLauncher.clickText(a.getWindow().getDecorView(), a.getString(R.string.give_feedback));
        assertTrue(a.getCurrentFragmentName().endsWith("FeedbackFragment"));
        AppLauncher.clickText(a.getCurrentView(), "feedback@app.example");
        // no mail app here: the app says so and copies the address
        assertEquals(a.getString(R.string.feedback_email_no_email_client), ShadowToast.getTextOfLatestToast());
        // The clipboard is read back from the system service to confirm that the address the toast
        // speaks of was really copied.
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("feedback@app.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
