/*
 * Checks the account rules beneath the screens: input checks, token renewal, how stored
 * subscriptions turn into premium, trial and upgrade, and the premium gate. Each test starts
 * logged out and unpaid through Accounts.launchLoggedOut. It then writes state directly into the
 * user repository, the settings prefs and the subscription table. The verdicts come from
 * RegistrationService, PaymentController, SubscriptionRepository, SubscriptionApiClient and
 * PurchaseGate. What the server did with a token is read back over HTTP through Accounts.
 */
package com.gardaria.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.payment.billing.PaymentController;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.payment.model.SubscriptionsAndChecksum;
import com.gardaria.android.payment.subscription.SubscriptionApiClient;
import com.gardaria.android.payment.subscription.SubscriptionRepository;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.userprofile.api.RegistrationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the account jobs rest on: registration checks, token refresh, subscription state, the premium gate. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The trial and monthly product ids; the billing rules below tell the two kinds apart by these
     * ids.
     */
    private static final String EVALUATION = "com.gardaria.fitness_planer.iap.evaluation";
    private static final String MONTHLY = "com.gardaria.android.iap.subscription.monthly";

    private MainActivity a;

    @Before
    public void start() throws Exception {
        a = Accounts.launchLoggedOut();
    }

    @Test
    public void registrationChecksEmailAndPassword() {
        RegistrationService checks = new RegistrationService(a);
        assertTrue(checks.isValidEmail("Ann.Lee@Example.org"));
        assertFalse(checks.isValidEmail("ann@example"));
        assertFalse(checks.isValidEmail("ann example.org"));
        assertTrue(checks.isValidPassword("Abc123"));
        // Each refused password breaks one rule: no upper-case letter, no lower-case letter, no
        // digit, and at last too short, since four characters fail where six pass.
        assertFalse(checks.isValidPassword("abc123"));
        assertFalse(checks.isValidPassword("ABC123"));
        assertFalse(checks.isValidPassword("Abcdef"));
        assertFalse(checks.isValidPassword("Ab12"));
    }

    @Test
    public void aStaleTokenIsRenewedBeforeTheCallAndARefusedOneEndsTheLogin() throws Exception {
        String email = Accounts.newEmail();
        Accounts.register(email, "Secret12", true);
        String token = Accounts.serverLogin(email, "Secret12");
        // An old timestamp marks the token as stale, so SubscriptionApiClient has to renew it
        // before it asks for the subscriptions.
        setToken(token, "2020-01-01T00:00:00+0000");

        List<Object> result = fetchSubscriptions();
        assertTrue(result.get(0) instanceof SubscriptionsAndChecksum);
        String renewed = new UserRepository().getCurrentUser().getToken();
        assertNotEquals(token, renewed);
        assertNotNull(Accounts.serverGet("users/current", renewed));
        // The renewed token works on the server and the old one no longer does, so a renewal
        // invalidates the token it replaces.
        assertNull(Accounts.serverGet("users/current", token));

        // a fresh token is used as it is
        fetchSubscriptions();
        assertEquals(renewed, new UserRepository().getCurrentUser().getToken());

        // a token the server no longer knows: the call fails and the app starts anew
        setToken(token, "2020-01-01T00:00:00+0000");
        assertEquals(ApiError.AUTH_TOKEN_INVALID.code, fetchSubscriptions().get(0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void subscriptionStateDecidesPremiumTrialAndUpgrade() {
        // A token with no new timestamp makes the user count as logged in for billing; the last
        // step clears it to show that the trial needs a login.
        setToken("Bearer local", null);
        PaymentController billing = a.getBilling();
        assertFalse(billing.hasPremium());
        assertTrue(billing.canEvaluate());

        store(subscription(EVALUATION, 3, "active"));
        assertTrue(billing.hasPremium());
        assertTrue(billing.canUpgradePurchase());
        assertFalse(billing.canEvaluate());
        // The trial ends in 3 days minus an hour (71 hours), which is not soon, and in 1 day minus
        // an hour (23 hours), which is, so the threshold lies between the two.
        assertFalse(new SubscriptionRepository().isExpiringSoon(subscription(EVALUATION, 3, "active")));
        assertTrue(new SubscriptionRepository().isExpiringSoon(subscription(EVALUATION, 1, "active")));

        store(subscription(MONTHLY, 20, "active"));
        assertTrue(billing.hasPremium());
        // A paid monthly subscription leaves nothing to upgrade to, while the trial above could be
        // upgraded.
        assertFalse(billing.canUpgradePurchase());

        // ended by date or by status: no premium, and the used trial is not offered again
        store(subscription(MONTHLY, -1, "active"), subscription(EVALUATION, 5, "expired"));
        assertFalse(billing.hasPremium());
        assertFalse(billing.canEvaluate());

        // a list from the server whose checksum does not hold is not stored
        SubscriptionsAndChecksum unconfirmed = new SubscriptionsAndChecksum(System.currentTimeMillis());
        unconfirmed.setSubscriptions(new ArrayList<>(Arrays.asList(subscription(MONTHLY, 30, "active"))));
        unconfirmed.setChecksum("0");
        billing.updateSubscriptions(unconfirmed);
        // The stored list is still the ended one from above, so premium staying off shows that the
        // 30-day monthly was not taken over.
        assertFalse(billing.hasPremium());

        setToken(null, null);
        store();
        assertFalse(billing.canEvaluate());
    }

    @Test
    public void premiumFeaturesStayClosedWithoutPremium() {
        // Slot 0 records the premium action and slot 1 the purchase action.
        boolean[] ran = new boolean[2];
        // With a purchase action given and no premium, that action runs in place of the gated one.
        PurchaseGate.performOrPurchase(() -> ran[0] = true, () -> ran[1] = true, false);
        assertFalse(ran[0]);
        assertTrue(ran[1]);

        // Without a purchase action the gate opens the purchase screen instead; idle() lets the
        // fragment transaction run before it is checked.
        PurchaseGate.performOrPurchase(() -> ran[0] = true, null, false);
        AppLauncher.idle();
        assertFalse(ran[0]);
        assertTrue(a.getCurrentFragmentName().endsWith("PurchaseFragment"));

        // A true third argument runs the action whatever the premium state.
        PurchaseGate.performOrPurchase(() -> ran[0] = true, null, true);
        assertTrue(ran[0]);

        ran[0] = false;
        store(subscription(MONTHLY, 20, "active"));
        PurchaseGate.performOrPurchase(() -> ran[0] = true, null, false);
        assertTrue(ran[0]);
    }

    /**
     * Puts the token on the current user; the timestamp is written only when non-null, so null
     * keeps whatever timestamp the prefs already hold.
     */
    private static void setToken(String token, String timestamp) {
        UserRepository users = new UserRepository();
        User user = users.getCurrentUser();
        user.setMail("ann@example.org");
        user.setToken(token);
        users.save(user);
        if (timestamp != null) {
            SettingsPrefs.setString("authorization_token_timestamp", timestamp);
        }
    }

    private static Subscription subscription(String product, int days, String status) {
        Subscription subscription = new Subscription(System.currentTimeMillis());
        subscription.setProductId(product);
        // Expiry is now plus the days minus one hour: 3 gives 71 hours ahead, and -1 gives 25
        // hours past.
        subscription.setExpirationDate(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days) - TimeUnit.HOURS.toMillis(1));
        subscription.setStatus(status);
        return subscription;
    }

    /** The test's own paid (or unpaid) state, through the app's subscription table. */
    private static void store(Subscription... subscriptions) {
        // The tests depend on each call replacing the whole stored list, which is how
        // launchLoggedOut clears it with an empty one.
        new SubscriptionRepository().updateSubscriptions(Arrays.asList(subscriptions));
    }

    /** Fetches the subscriptions as the purchase screen does: the result, or the error code. */
    private List<Object> fetchSubscriptions() throws Exception {
        // Each callback adds one entry, and onComplete adds a marker string, so the first entry
        // tells which callback fired first.
        List<Object> result = new ArrayList<>();
        new SubscriptionApiClient(a).fetchSubscriptions(new ResponseCallback<SubscriptionsAndChecksum>() {
            @Override
            public void onSuccess(SubscriptionsAndChecksum subscriptions) {
                result.add(subscriptions);
            }

            @Override
            public void onError(String message) {
                result.add(message);
            }

            @Override
            public void onErrorCode(String message, int code) {
                result.add(code);
            }

            @Override
            public void onComplete() {
                result.add("offline");
            }
        });
        // The wait stops at the first entry, so only get(0) is reliable; later callbacks may add
        // more entries after the return.
        AppLauncher.waitFor(() -> !result.isEmpty());
        return result;
    }
}
