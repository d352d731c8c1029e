/*
 * Tests the premium screen and a premium-only feature for a user who is logged in but has no
 * premium. Setup registers a new account on the server and logs in through the UI. The tests then
 * use the purchase list, PurchaseManager and the backup screen, and check the result both in the
 * app and on the server. Billing here has no store behind it, so every purchase attempt stays
 * unpaid.
 */
package com.gardaria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.payment.model.Product;
import com.gardaria.android.payment.subscription.PurchaseManager;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The premium screen (side menu entry 15): products, a purchase attempt, the trial; premium-only features stay closed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PremiumTest {

    private MainActivity a;
    private String email;

    @Before
    public void start() throws Exception {
        a = Accounts.launchLoggedOut();
        email = Accounts.newEmail();
        Accounts.register(email, "Secret12", true);
        // Each test logs in through the UI with an account registered on the server just before.
        Accounts.logInToStart(a, email, "Secret12");
    }

    @Test
    public void purchaseScreenOffersTheTrialWhichTheServerGrants() throws Exception {
        AppLauncher.openMenuEntry(a, R.string.title_purchase_overview);
        // The screen counts as loaded once the trial row's title appears.
        AppLauncher.waitFor(() -> AppLauncher.findText(a.getCurrentView(), a.getString(R.string.purchase_subscriptions_evaluation_title)) != null);
        // billing has no store here: it lists no subscription, the screen says so
        assertEquals(a.getString(R.string.purchase_subscriptions_not_supported), ShadowToast.getTextOfLatestToast());

        // a purchase attempt, as the monthly row's click makes it: billing answers unpaid
        new PurchaseManager(a.getBilling()).handleProductClick(new Product("com.gardaria.android.iap.subscription.monthly", "", "", ""));
        AppLauncher.idle();
        assertTrue(a.getBilling().getPurchases().isEmpty());
        assertFalse(a.isPremium());

        ListView list = a.getCurrentView().findViewById(R.id.purchase_list_view);
        // The row is found by its title text, so the test does not depend on where the trial sits
        // in the list.
        int row = list.getPositionForView(AppLauncher.findText(list, a.getString(R.string.purchase_subscriptions_evaluation_title)));
        list.performItemClick(list.getChildAt(row), row, row);
        Accounts.waitForDialog(a.getString(R.string.dialog_end_evaluation_ok));
        String token = Accounts.serverLogin(email, "Secret12");
        JsonArray subscriptions = Accounts.serverGet("subscriptions", token).getAsJsonArray("subscriptions");
        // The trial is read back on the server with a token from a separate server login, which
        // proves the app asked for it there.
        assertEquals("active", subscriptions.get(0).getAsJsonObject().get("status").getAsString());
        // the server's list carries no valid checksum, so the trial does not unlock premium here
        assertFalse(a.isPremium());
    }

    @Test
    public void backupStaysClosedWithoutPremium() throws Exception {
        AppLauncher.openMenuEntry(a, R.string.title_settings);
        // The premium badge shows next to the backup entry while the user has no premium.
        assertTrue(a.getCurrentView().findViewById(R.id.settings_backup__premium).isShown());
        AppLauncher.clickText(a.getCurrentView(), a.getString(R.string.settings_backup));
        AppLauncher.waitFor(() -> a.getCurrentView().findViewById(R.id.backup_button_create).isShown());
        a.getCurrentView().findViewById(R.id.backup_button_create).performClick();

        // the upsell leads to the purchase screen
        Accounts.waitForDialog(a.getString(R.string.dialog_title_backup_premium).toUpperCase());
        AppLauncher.clickText(Accounts.dialogView(), a.getString(R.string.dialog_button_change_now));
        AppLauncher.idle();
        assertTrue(a.getCurrentFragmentName().endsWith("PurchaseFragment"));
    }
}
