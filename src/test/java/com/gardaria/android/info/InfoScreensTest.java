/*
 * Walks the side-menu info screens, onboarding, news feed preloading and tracker consent in the
 * launched app, using AppLauncher to open menu entries and read on-screen texts. Tests that need
 * server data start the server before launching, and tests that need a logged-out user use
 * launchFresh. register creates a user and blocks until the service reports success. openLogin
 * goes through settings and the consent dialog to the login screen. get builds a minimal GET
 * request, so that the feed's WebViewClient can be asked for a page directly.
 */
package com.gardaria.android.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.analytics.KochavaTracker;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.OnboardingActivity;
import com.gardaria.android.feed.model.PreloadNewsfeedTask;
import com.gardaria.android.feed.model.loader.NewsfeedLoader;
import com.gardaria.android.net.http.ClientCache;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.payment.PurchaseFragment;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.userprofile.LoginFragment;
import com.gardaria.android.userprofile.api.RegistrationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The info screens of the side menu, the onboarding, the news feed and the trackers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoScreensTest {

    @Test
    public void faqShowsCategoriesAndAnswers() {
        MainActivity a = AppLauncher.launch();
        AppLauncher.openMenuEntry(a, R.string.title_faq_overview);
        List<String> texts = AppLauncher.texts(a.getMainLayout());
        // The list of texts is the failure message, so a failed check shows everything that was on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("TRAINING PLANS", "WORKOUTS", "GARDARIA PLUS")));

        // Opening a category swaps the list: its questions appear and the other category headings
        // disappear.
        AppLauncher.clickText(a.getMainLayout(), "Workouts");
        texts = AppLauncher.texts(a.getMainLayout());
        assertTrue(texts.toString(), texts.contains("HOW DO I LOG A SET?"));
        assertFalse(texts.contains("TRAINING PLANS"));
    }

    @Test
    public void featureGalleryLeadsToPremium() throws Exception {
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launch();
        AppLauncher.openMenuEntry(a, R.string.features_title);
        assertTrue(AppLauncher.texts(a.getMainLayout()).contains("YOUR TRAINING PLAN"));

        AppLauncher.clickText(a.getMainLayout(), "Gardaria Plus");
        ViewPager gallery = a.getCurrentView().findViewById(R.id.gallery_pager);
        // The gallery opened from the feature entry holds six pages; its upgrade button must lead
        // to the purchase screen.
        assertEquals(6, gallery.getAdapter().getCount());
        AppLauncher.clickText(a.getMainLayout(), a.getString(R.string.dialog_button_upgrade));
        // The current fragment's name is the failure message.
        assertTrue(a.getCurrentFragmentName(), a.getCurrentFragment() instanceof PurchaseFragment);
    }

    @Test
    public void legalPagesShowTheirDocuments() {
        MainActivity a = AppLauncher.launch();
        int[] pages = {R.string.title_imprint, R.string.title_privacy, R.string.title_terms, R.string.title_license};
        String[] headings = {"<h1>Imprint</h1>", "<h1>Privacy policy</h1>", "<h1>Terms of use</h1>", "<h1>Licences</h1>"};
        // Pages and headings are paired by index. The legal overview is reopened before each page,
        // because the round before left a document open.
        for (int i = 0; i < pages.length; i++) {
            AppLauncher.openMenuEntry(a, R.string.title_rights_overview);
            AppLauncher.clickText(a.getMainLayout(), a.getString(pages[i]));
            WebView page = a.getCurrentView().findViewById(R.id.legal_text_web_view);
            // The check reads the HTML handed to loadDataWithBaseURL, not rendered text.
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(headings[i]));
        }
        // the licence page also names the app's version and package
        assertTrue(AppLauncher.texts(a.getMainLayout()).contains("6.2.1(621)-L-01 - com.gardaria.android"));
    }

    @Test
    public void onboardingAtFirstStartThenMainScreen() {
        MainActivity a = AppLauncher.launch();
        // The first launch starts the onboarding; its intent is taken from the shadow and the
        // activity is built from it by hand.
        Intent onboarding = shadowOf(a).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());

        OnboardingActivity o = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        ViewPager pager = o.findViewById(R.id.gallery_pager);
        // The pager jumps to the last page without smooth scrolling.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        for (int i = 0; i < 2; i++) { // swiping on past the last page
            pager.beginFakeDrag();
            // Each fake drag moves 200 px towards a next page and is followed by idle, so that the
            // pager can react before the next drag.
            pager.fakeDragBy(-200);
            pager.endFakeDrag();
            AppLauncher.idle();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
        assertTrue(o.isFinishing());
        // A second launch starts no other activity, because the onboarding has been seen.
        assertNull(shadowOf(AppLauncher.launch()).getNextStartedActivity()); // shown once
    }

    @Test
    public void newsfeedIsPreloadedAfterLoginAndShown() throws Exception {
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launchFresh(); // logged out
        ConnectivityManager network = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network reports a connected Wi-Fi before the login, whose preload the test then
        // waits for.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String mail = register(a);

        openLogin(a);
        ((EditText) a.findViewById(R.id.login_input_email)).setText(mail);
        ((EditText) a.findViewById(R.id.login_input_password)).setText("Secret12");
        a.findViewById(R.id.login_button_login).performClick();
        // The preload counts as done once its last-preloaded date key holds a positive value.
        AppLauncher.waitFor(() -> SettingsPrefs.getLong(PreloadNewsfeedTask.PERSISTENT_DATA_KEY_LAST_PRELOADED_JOURNAL_DATE) > 0);
        List<String> cached = new ArrayList<>();
        // Collects the URLs in the news feed HTTP client's cache; the feed page, an article and
        // its image must all be there.
        ClientCache.getNewsfeedClient().cache().urls().forEachRemaining(cached::add);
        assertTrue(cached.toString(), cached.containsAll(List.of(NewsfeedLoader.NEWSFEED_URL,
                NewsfeedLoader.NEWSFEED_URL + "news/five-tips-for-beginners/",
                NewsfeedLoader.NEWSFEED_URL + "wp-content/uploads/five-tips-for-beginners.png")));

        AppLauncher.openMenuEntry(a, R.string.title_newsfeed);
        WebView feed = (WebView) a.getCurrentView();
        assertEquals(NewsfeedLoader.NEWSFEED_URL, shadowOf(feed).getLastLoadedUrl());
        // With no active network left, the page must now come from the cache that the preload
        // filled.
        shadowOf(network).setActiveNetworkInfo(null); // offline, the page comes from the preload
        // The "\\A" delimiter matches only at the start of the input, so next() returns the whole
        // response body as one string.
        String page = new Scanner(shadowOf(feed).getWebViewClient().shouldInterceptRequest(feed, get(NewsfeedLoader.NEWSFEED_URL))
                .getData(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("Five tips for beginners"));
    }

    @Test
    public void trackersRecordAfterConsentAndSendNothing() throws Exception {
        MainActivity a = AppLauncher.launchFresh(); // logged out
        // The log is cleared so that only entries written during this walk are matched.
        ShadowLog.clear();
        openLogin(a); // the consent dialog comes on the way
        assertTrue(a.getCurrentFragment() instanceof LoginFragment);
        assertTrue(KochavaTracker.isConfigured());
        assertNotNull(KochavaTracker.getDeviceId());
        // A tracker entry starting with "recorded (not sent" for the login screen shows that the
        // event was recorded after consent but not sent.
        assertTrue(ShadowLog.getLogsForTag("UsageTracker").stream()
                .anyMatch(log -> log.msg.startsWith("recorded (not sent") && log.msg.contains("action_name=LoginWithEmailScreen")));
    }

    /** Registers a new user through the app's registration service; returns the mail address. */
    private static String register(MainActivity a) throws InterruptedException {
        User user = new User();
        // nanoTime makes the address unique on each run, so repeated registrations do not collide.
        user.setMail("reader" + System.nanoTime() + "@mail.example");
        user.setFirstname("Nia");
        user.setLastname("Reader");
        user.setGenderAsEnum(TargetGender.FEMALE);
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads; only onSuccess sets it, so a failed registration leaves waitFor waiting.
        boolean[] done = {false};
        new RegistrationService(a).register(user, "Secret12", new ResponseCallback<User>() {
            public void onSuccess(User model) {
                done[0] = true;
            }

            public void onError(String msg) {
            }

            public void onErrorCode(String msg, int code) {
            }

            public void onComplete() {
            }
        });
        AppLauncher.waitFor(() -> done[0]);
        return user.getMail();
    }

    /** Settings, profile, "go to login", the consent dialog closed (which consents), "log in". */
    private static void openLogin(MainActivity a) {
        AppLauncher.openMenuEntry(a, R.string.title_settings);
        AppLauncher.clickText(a.getMainLayout(), a.getString(R.string.settings_profile));
        // While logged out, the profile entry opens a dialog; its "go to login" button leads on,
        // and the consent dialog that follows is closed by its close icon.
        AppLauncher.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.dialog_button_goto_login));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog__close_icon).performClick();
        AppLauncher.idle();
        AppLauncher.clickText(a.getMainLayout(), a.getString(R.string.login));
    }

    private static WebResourceRequest get(String url) {
        // Answers only what the interceptor is asked for here: the URL, a main-frame GET without
        // redirect, gesture or headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
