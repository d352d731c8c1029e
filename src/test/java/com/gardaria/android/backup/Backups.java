/*
 * Shared steps for the backup tests, in three groups. launchPaid sets up a freshly registered,
 * logged-in account with an active subscription. The screen helpers click through Settings and
 * wait on dialogs, and the server helpers call the backup API directly with OkHttp. launchPaid
 * stores the account's email in a static field that serverLogin reuses, so launchPaid must run
 * first in each test. Every server helper logs in anew and sends that token, so the test's view of
 * the server never depends on the app's own session.
 */
package com.gardaria.android.backup;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.documentation.model.UserComment;
import com.gardaria.android.documentation.model.dao.UserCommentBusiness;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.payment.subscription.SubscriptionRepository;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.shadows.ShadowDialog;

/** The steps this package's tests share: a paid, logged-in account, the backup screen, the server's view. */
final class Backups {

    /**
     * The backup collection route; appending "/" and a backup's id gives its detail, and adding
     * "/upload" or "/activate" gives the other routes.
     */
    static final String BACKUPS = "https://u-api.app.example/api/app/backups";
    private static final String ACCOUNTS = "https://u-api.example/api/app/";
    /** Made once the server stand-in runs: a client takes the trust store as it is at its making. */
    private static OkHttpClient http;
    /**
     * Set by launchPaid; serverLogin, and so every server helper, depends on it.
     */
    private static String email;

    private Backups() {
    }

    /**
     * Starts the app, registers an account on the server stand-in, logs in as a person does and gives
     * the account a paid state (an active subscription row): the backup buttons sit behind the
     * purchase gate. The comments (backed-up data) start empty.
     */
    static MainActivity launchPaid() throws Exception {
        // The server starts first, then local state is reset before launch (logged out, no
        // subscriptions, no comments), so an earlier test leaves nothing behind.
        AppLauncher.startServer();
        new UserRepository().logout();
        new SubscriptionRepository().updateSubscriptions(new ArrayList<>());
        new UserCommentBusiness().clearComments();
        MainActivity a = AppLauncher.launch();
        // nanoTime makes each address unique, so registration never collides with an account made
        // by an earlier test.
        email = "backup" + System.nanoTime() + "@example.org";
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", "Secret12");
        body.addProperty("agb_accepted", 1);
        body.addProperty("agb_accepted_app_version", "20181008");
        // The registration response is only closed, not checked; the login steps below are what
        // depend on it having worked.
        call("POST", ACCOUNTS + "register", json(body.toString()), null).close();

        AppLauncher.openMenuEntry(a, R.string.title_settings);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_profile));
        // The profile entry asks for login in a dialog, and that dialog's button carries the same
        // text that is used to find the dialog.
        AppLauncher.clickText(dialog(a.getString(R.string.dialog_button_goto_login)).getWindow().getDecorView(),
                a.getString(R.string.dialog_button_goto_login));
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.login));
        View form = a.getCurrentView();
        ((EditText) form.findViewById(R.id.login_input_email)).setText(email);
        ((EditText) form.findViewById(R.id.login_input_password)).setText("Secret12");
        form.findViewById(R.id.login_button_login).performClick();
        // Login counts as complete when the app is back on the browse overview and reports being
        // logged in.
        AppLauncher.waitFor(() -> a.getCurrentFragmentName().endsWith("BrowseOverviewFragment") && a.isLoggedIn());

        Subscription subscription = new Subscription();
        subscription.setProductId("plus");
        subscription.setStatus("active");
        // Expiry is 30 days ahead: 30 × 86,400,000 ms = 2,592,000,000 ms, which the long literals
        // keep from overflowing int (maximum 2,147,483,647).
        subscription.setExpirationDate(System.currentTimeMillis() + 30L * 86_400_000L);
        new SubscriptionRepository().create(subscription);
        return a;
    }

    /** Side menu → Settings → Backup; waits until the screen has the server's answer. */
    static void openBackup(MainActivity a) throws Exception {
        AppLauncher.openMenuEntry(a, R.string.title_settings);
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_backup));
        // The info text stays empty until the screen has the server's answer.
        AppLauncher.waitFor(() -> text(a, R.id.backup_last_info).length() > 0);
    }

    /** Taps "create backup" and waits for the success dialog and the screen showing the new backup. */
    static void createBackup(MainActivity a) throws Exception {
        a.findViewById(R.id.backup_button_create).performClick();
        waitForDialog(a.getString(R.string.api_success_dialog_startbackup_title));
        // The restore button only becomes visible once the screen knows of a backup.
        AppLauncher.waitFor(() -> a.findViewById(R.id.backup_button_restore).isShown());
    }

    static String text(MainActivity a, int id) {
        // Works for any view that is a TextView, which includes buttons.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void comment(String text) {
        UserComment comment = new UserComment();
        comment.setExerciseFootprint("squat");
        comment.setText(text);
        // Each call adds one comment: the failure test saves twice and then reads back both texts
        // in order.
        new UserCommentBusiness().saveComments(new ArrayList<>(Collections.singletonList(comment)));
    }

    static List<String> comments() {
        List<String> texts = new ArrayList<>();
        for (UserComment comment : new UserCommentBusiness().getComments()) {
            texts.add(comment.getText());
        }
        return texts;
    }

    /** The latest shown dialog that still shows this text, or null (a loading dialog may have come after it). */
    static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest so the latest matching dialog wins; dismissed dialogs are
        // skipped through isShowing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && AppLauncher.findText(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    static Dialog waitForDialog(String text) throws Exception {
        // The lookup is repeated after the wait, so the dialog returned is the one showing when
        // the wait ended.
        AppLauncher.waitFor(() -> dialog(text) != null);
        return dialog(text);
    }

    /** Logs in on the server itself, as another device would (that session becomes the latest); its token. */
    static String serverLogin() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", "Secret12");
        // The session token comes from the Authorization response header, not from the body.
        try (Response response = call("POST", ACCOUNTS + "login", json(body.toString()), null)) {
            return response.header("Authorization");
        }
    }

    /** Ends the account's latest session on the server: requests that carry no token are refused from now on. */
    static void endServerSession() throws Exception {
        // Logs in a new session and ends it again in the same step.
        call("GET", ACCOUNTS + "logout", null, serverLogin()).close();
    }

    /** The JSON answer to a GET of the backup server, made in a new server session of the account. */
    static JsonObject serverGet(String url) throws Exception {
        try (Response response = call("GET", url, null, serverLogin())) {
            // The body is read once as a string and parsed as an object; try-with-resources closes
            // the response even if parsing throws.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The server's backups of the account, newest first. */
    static List<JsonObject> serverBackups() throws Exception {
        List<JsonObject> list = new ArrayList<>();
        // The backups sit in the answer's "data" array.
        for (JsonElement backup : serverGet(BACKUPS).getAsJsonArray("data")) {
            list.add(backup.getAsJsonObject());
        }
        return list;
    }

    /**
     * A backup another device of the account made: its JSON names one image, whose file is uploaded
     * when given; then it is activated. Its id.
     */
    static int otherDeviceBackup(String image, byte[] file) throws Exception {
        String token = serverLogin();
        int id;
        // The JSON is built by string joining, so an image name containing a quote would break it;
        // the new id is read from data.id.
        try (Response response = call("POST", BACKUPS, json("{\"user_images\": [{\"name\": \"" + image + "\"}]}"), token)) {
            id = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
        }
        // With a null file nothing is uploaded, leaving a backup that names an image without its
        // file.
        if (file != null) {
            call("POST", BACKUPS + "/" + id + "/upload", new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("filename", image)
                    .addFormDataPart("file", image, RequestBody.create(MediaType.parse("image/jpg"), file)).build(), token).close();
        }
        // Activation always comes last, whether or not a file was uploaded.
        call("POST", BACKUPS + "/" + id + "/activate", json("{}"), token).close();
        return id;
    }

    private static RequestBody json(String json) {
        return RequestBody.create(MediaType.parse("application/json"), json);
    }

    private static Response call(String method, String url, RequestBody body, String token) throws Exception {
        // A null body is allowed for GET, which is how serverGet and endServerSession call this.
        Request.Builder request = new Request.Builder().url(url).method(method, body);
        if (token != null) {
            request.header("Authorization", token);
        }
        // Built on the first call, which launchPaid makes only after startServer has run.
        http = http != null ? http : new OkHttpClient();
        return http.newCall(request.build()).execute();
    }
}
