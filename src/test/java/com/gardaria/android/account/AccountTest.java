/*
 * Drives the account screens of MainActivity through clicks on real views: registration, login, a
 * login that the server refuses, and logout. Each test starts logged out. Facts on the server are
 * checked with the HTTP helpers in Accounts, so a test sees both what the app shows and what the
 * server stored. A new address per test keeps accounts from clashing between tests in one JVM.
 */
package com.gardaria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.settings2.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Register, log in (refused with a wrong password), log out: from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = Accounts.launchLoggedOut();
    }

    @Test
    public void registerChecksTheFormThenCreatesTheAccount() throws Exception {
        String email = Accounts.newEmail();
        Accounts.openLoginOverview(a);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.register));
        View form = a.getCurrentView();

        // the gender wheel opens over the form and closes with a tap beside it; the form stays
        View wheel = form.findViewById(R.id.wheelselect_gender_selection__picker);
        form.findViewById(R.id.register_input_gender).performClick();
        // The wheel shows and hides over time, so its visibility is polled instead of asserted at
        // once.
        AppLauncher.waitWithClock(wheel::isShown);
        form.findViewById(R.id.register__wheelselect_clickarea).performClick();
        AppLauncher.waitWithClock(() -> !wheel.isShown());
        assertTrue(form.findViewById(R.id.register_button_register).isShown());

        // empty fields: the form marks them and says so, nothing is sent
        form.findViewById(R.id.register_button_register).performClick();
        // The error text appears in the main layout, not in the form, so the texts are read from
        // there.
        assertTrue(AppLauncher.texts(a.getMainLayout()).contains(a.getString(R.string.errorinfo_invalid_registration)));

        // valid fields, but the terms not accepted
        Accounts.type(form, R.id.register_input_firstname, "Ann");
        Accounts.type(form, R.id.register_input_lastname, "Lee");
        Accounts.type(form, R.id.register_input_email, email);
        Accounts.type(form, R.id.register_input_password, "Secret12");
        form.findViewById(R.id.register_button_register).performClick();
        assertTrue(AppLauncher.texts(Accounts.dialogView()).contains(a.getString(R.string.dialog_agb_title)));
        Accounts.dialog().dismiss();
        // A refused server login proves the app sent nothing while the terms were unaccepted.
        assertNull(Accounts.serverLogin(email, "Secret12"));

        form.findViewById(R.id.register_checkoption_agb).performClick();
        form.findViewById(R.id.register_button_register).performClick();
        // The dialog shows this text in upper case, so the wait looks for the upper-cased string.
        Accounts.waitForDialog(a.getString(R.string.to_login).toUpperCase());
        assertNotNull(Accounts.serverLogin(email, "Secret12"));

        // the mail dialog leads to the login with the address filled in
        AppLauncher.clickText(Accounts.dialogView(), a.getString(R.string.to_login));
        // The address typed at registration arrives in the login form.
        assertEquals(email, ((TextView) a.getCurrentView().findViewById(R.id.login_input_email)).getText().toString());

        // the same address a second time: the server refuses, the app says so
        Accounts.openLoginOverview(a);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.register));
        form = a.getCurrentView();
        Accounts.type(form, R.id.register_input_firstname, "Ann");
        Accounts.type(form, R.id.register_input_lastname, "Lee");
        Accounts.type(form, R.id.register_input_email, email);
        Accounts.type(form, R.id.register_input_password, "Secret12");
        form.findViewById(R.id.register_checkoption_agb).performClick();
        form.findViewById(R.id.register_button_register).performClick();
        // This waits for the server's refusal dialog; the account from the first registration is
        // unchanged.
        Accounts.waitForDialog(a.getString(R.string.api_error_user_register_dialog_title));
    }

    @Test
    public void loginIsRefusedWithAWrongPasswordAndWorksWithTheRightOne() throws Exception {
        String email = Accounts.newEmail();
        Accounts.register(email, "Secret12", true);
        Accounts.openLoginOverview(a);

        // The failed login leaves the login form open with the address already filled in, so the
        // next step only retypes the password.
        Accounts.logIn(a, email, "Wrong123");
        Accounts.waitForDialog(a.getString(R.string.api_error_dialog_user_login_bad_credentials_title));
        assertFalse(a.isLoggedIn());
        Accounts.dialog().dismiss();

        Accounts.type(a.getCurrentView(), R.id.login_input_password, "Secret12");
        a.getCurrentView().findViewById(R.id.login_button_login).performClick();
        AppLauncher.waitFor(() -> a.getCurrentFragmentName().endsWith("BrowseOverviewFragment"));
        assertTrue(a.isLoggedIn());
        assertEquals("Ann", new UserRepository().getCurrentUser().getFirstname());
    }

    @Test
    public void aLoginTheServerNoLongerAcceptsIsReportedAndEnded() throws Exception {
        // This token is unknown to the server, and the old timestamp forces a renewal before the
        // next call, which the server refuses.
        User user = new UserRepository().getCurrentUser();
        user.setToken("Bearer ended");
        new UserRepository().save(user);
        SettingsPrefs.setString("authorization_token_timestamp", "2020-01-01T00:00:00+0000");

        // the backup screen asks the server, whose token refresh refuses the login
        AppLauncher.openMenuEntry(a, R.string.title_settings);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_backup));
        Accounts.waitForDialog(a.getString(R.string.api_error_dialog_invalid_login_title));
        AppLauncher.clickText(Accounts.dialogView(), a.getString(R.string.api_error_dialog_invalid_login_button));
        // Confirming the dialog logs the user out locally.
        assertFalse(new UserRepository().isUserLoggedIn());
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        String email = Accounts.newEmail();
        Accounts.register(email, "Secret12", true);
        Accounts.logInToStart(a, email, "Secret12");
        String token = new UserRepository().getCurrentUser().getToken();
        // The token is checked on the server first, so the final null shows that logout revoked it
        // there.
        assertNotNull(Accounts.serverGet("users/current", token));

        AppLauncher.openMenuEntry(a, R.string.title_settings);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_profile));
        AppLauncher.waitFor(() -> a.getCurrentFragmentName().endsWith("ProfileSettingsFragment"));
        a.getCurrentView().findViewById(R.id.settings_profile_button_logout).performClick();
        AppLauncher.clickText(Accounts.dialogView(), a.getString(R.string.logout));

        AppLauncher.waitFor(() -> a.getCurrentFragmentName().endsWith("LoginOverviewFragment"));
        assertFalse(a.isLoggedIn());
        // The old token is rejected, so logout ended the server session as well as the local one.
        assertNull(Accounts.serverGet("users/current", token));
    }
}
