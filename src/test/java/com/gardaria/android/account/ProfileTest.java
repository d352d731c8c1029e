/*
 * Covers the profile settings and the terms-acceptance screen after login, checking that each
 * change is stored locally and on the server. Each test starts logged out and registers its own
 * account. After the app's changes, the tests log in on the server directly and read the user data
 * there. Whether the terms are asked for depends only on the version passed at registration.
 */
package com.gardaria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Profile settings (profile and password, stored on the server) and the missing acceptance of the terms. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileTest {

    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = Accounts.launchLoggedOut();
    }

    @Test
    public void profileAndPasswordChangesAreStoredOnTheServer() throws Exception {
        String email = Accounts.newEmail();
        Accounts.register(email, "Secret12", true);
        Accounts.logInToStart(a, email, "Secret12");
        AppLauncher.openMenuEntry(a, R.string.title_settings);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_profile));
        AppLauncher.waitFor(() -> a.getCurrentFragmentName().endsWith("ProfileSettingsFragment"));
        View form = a.getCurrentView();
        // The form is filled from the logged-in user's data, so the last name shows in it.
        assertTrue(AppLauncher.texts(form).contains("Lee"));

        Accounts.type(form, R.id.settings_profile_input_firstname, "Anna");
        form.findViewById(R.id.settings_profile_button_save_userdata).performClick();
        Accounts.waitForDialog(a.getString(R.string.dialog_confirm_userdata_change).toUpperCase());
        Accounts.dialog().dismiss();
        // After the confirmation the local user already holds the new first name.
        assertEquals("Anna", new UserRepository().getCurrentUser().getFirstname());

        // the new passwords differ: refused by the form
        Accounts.type(form, R.id.settings_profile_input_old_password, "Secret12");
        Accounts.type(form, R.id.settings_profile_input_new_password, "Secret34");
        Accounts.type(form, R.id.settings_profile_input_new_password_repeat, "Secret35");
        form.findViewById(R.id.settings_profile_button_save_password).performClick();
        assertTrue(AppLauncher.texts(a.getMainLayout()).contains(a.getString(R.string.errorinfo_invalid_password_change)));
        // The form alone refuses the mismatch: an error text shows and no dialog opens.
        assertNull(Accounts.dialog());

        // The old and new fields keep their text, so only the repeat is corrected.
        Accounts.type(form, R.id.settings_profile_input_new_password_repeat, "Secret34");
        form.findViewById(R.id.settings_profile_button_save_password).performClick();
        Accounts.waitForDialog(a.getString(R.string.dialog_confirm_password_change).toUpperCase());

        // The old password is refused and the new one accepted, so the change reached the server.
        assertNull(Accounts.serverLogin(email, "Secret12"));
        String token = Accounts.serverLogin(email, "Secret34");
        assertEquals("Anna", Accounts.serverGet("users/current", token).get("first_name").getAsString());
    }

    @Test
    public void termsNotYetAcceptedAreAskedForAfterTheLogin() throws Exception {
        String email = Accounts.newEmail();
        // With no terms version at registration, the app asks for the terms after login.
        Accounts.register(email, "Secret12", false);
        Accounts.openLoginOverview(a);
        Accounts.logIn(a, email, "Secret12");
        AppLauncher.waitFor(() -> a.getCurrentFragmentName().endsWith("MissingAcceptanceFragment"));
        View screen = a.getCurrentView();

        screen.findViewById(R.id.accept_missing_acceptance_button).performClick();
        assertTrue(AppLauncher.texts(Accounts.dialogView()).contains(a.getString(R.string.dialog_agb_title)));
        // Without the check box ticked, the button only shows the terms dialog.
        Accounts.dialog().dismiss();

        screen.findViewById(R.id.accept_checkoption_terms_and_privacy).performClick();
        screen.findViewById(R.id.accept_missing_acceptance_button).performClick();
        AppLauncher.waitFor(() -> a.getCurrentFragmentName().endsWith("BrowseOverviewFragment"));
        assertTrue(new UserRepository().getCurrentUser().hasAgbAccepted());
        String token = Accounts.serverLogin(email, "Secret12");
        // The acceptance is stored on the server as a terms version on the user.
        assertNotNull(Accounts.serverGet("users/current", token).get("agb_accepted_app_version"));
    }
}
