/*
 * Shared steps for the account tests. Some reach the server directly over OkHttp to register, log
 * in and read data, like another device would. Others drive MainActivity from the settings menu to
 * the login overview and the login, or wait for the latest showing dialog through Robolectric's
 * ShadowDialog. The HTTP helpers run synchronously on the test thread and return null on any
 * unsuccessful status, so tests can assert a refusal.
 */
package com.gardaria.android.account;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.payment.subscription.SubscriptionRepository;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.shadows.ShadowDialog;

/** The account steps the tests of this package share: accounts on the server stand-in, the way to the login. */
final class Accounts {

    /**
     * The base that every server path below is appended to.
     */
    static final String API = "https://u-api.example/api/app/";
    /**
     * A single client is reused for all calls.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Accounts() {
    }

    /**
     * Starts the app logged out and unpaid: Robolectric keeps the app's database (a static) from an
     * earlier test of this JVM, so its login and subscriptions are dropped first.
     */
    static MainActivity launchLoggedOut() throws Exception {
        AppLauncher.startServer();
        new UserRepository().logout();
        // An empty list clears every stored subscription, so the premium state does not carry over
        // from an earlier test.
        new SubscriptionRepository().updateSubscriptions(new ArrayList<>());
        return AppLauncher.launch();
    }

    static String newEmail() {
        // nanoTime gives each call a different address, so one JVM never registers the same
        // account twice.
        return "user" + System.nanoTime() + "@example.org";
    }

    /** An account made on the server, as another device would; without a terms version it still has to accept the terms. */
    static void register(String email, String password, boolean termsVersion) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("first_name", "Ann");
        body.addProperty("last_name", "Lee");
        // The terms are always marked accepted; only the version below decides whether the app
        // still asks for them after login.
        body.addProperty("agb_accepted", 1);
        if (termsVersion) {
            body.addProperty("agb_accepted_app_version", "20181008");
        }
        // The response is closed right away because its body is not needed.
        call("POST", "register", body, null).close();
    }

    /** Logs in on the server itself; the session token, or null when refused. */
    static String serverLogin(String email, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        try (Response response = call("POST", "login", body, null)) {
            // The session token is the Authorization header of a successful login.
            return response.isSuccessful() ? response.header("Authorization") : null;
        }
    }

    /** The "data" of GET path with the token, or null when refused. */
    static JsonObject serverGet(String path, String token) throws Exception {
        try (Response response = call("GET", path, null, token)) {
            // The body is read as JSON and its "data" object returned; a refused call returns null
            // without reading it.
            return response.isSuccessful()
                    ? JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data") : null;
        }
    }

    private static Response call(String method, String path, JsonObject body, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(API + path)
                .method(method, body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (token != null) {
            // The token goes in the Authorization header unchanged, as serverLogin returned it.
            request.header("Authorization", token);
        }
        return HTTP.newCall(request.build()).execute();
    }

    /** Settings, profile, the login-required dialog: the login overview. */
    static void openLoginOverview(MainActivity a) {
        AppLauncher.openMenuEntry(a, R.string.title_settings);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_profile));
        // Opening the profile while logged out shows the login-required dialog, and its button
        // leads to the login overview.
        AppLauncher.clickText(dialogView(), a.getString(R.string.dialog_button_goto_login));
    }

    /** From the login overview: types the login data and logs in. */
    static void logIn(MainActivity a, String email, String password) {
        // The login button on the overview replaces the current view with the login form, which is
        // read afterwards.
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.login));
        View form = a.getCurrentView();
        ((EditText) form.findViewById(R.id.login_input_email)).setText(email);
        ((EditText) form.findViewById(R.id.login_input_password)).setText(password);
        form.findViewById(R.id.login_button_login).performClick();
    }

    static void logInToStart(MainActivity a, String email, String password) throws Exception {
        openLoginOverview(a);
        logIn(a, email, password);
        // The start screen alone is not enough; the wait also needs the app to report the user as
        // logged in.
        AppLauncher.waitFor(() -> a.getCurrentFragmentName().endsWith("BrowseOverviewFragment") && a.isLoggedIn());
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The latest dialog that is showing, or null. */
    static Dialog dialog() {
        // The latest dialog may already be dismissed, so it counts only while it shows.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static View dialogView() {
        // Callers must be sure a dialog is showing, since dialog() returns null otherwise.
        return dialog().getWindow().getDecorView();
    }

    /** Waits until a showing dialog shows this text. */
    static List<String> waitForDialog(String text) throws Exception {
        // Both the dialog and its text are read again on each poll, so a dialog that replaces an
        // earlier one is still found.
        AppLauncher.waitFor(() -> dialog() != null && AppLauncher.findText(dialogView(), text) != null);
        return AppLauncher.texts(dialogView());
    }
}
