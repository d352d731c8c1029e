/*
 * Decides whether the user has paid by combining two sources: purchases the billing client
 * reports, and subscriptions the server returns after checking those purchases. startConnection
 * must run first; its callback ends loading and reads subscription purchases. setPurchases keeps
 * those purchases and hands them to PurchaseManager for server verification, and server answers
 * are stored through updateSubscriptions only when their checksum passes. Every change ends in
 * notifyChanged, whose PurchaseSheet event makes listeners re-read state through hasPremium,
 * canEvaluate, canUpgradePurchase and the other getters.
 */
package com.gardaria.android.payment.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.dao2.SubscriptionDao;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.payment.evaluation.StartEvaluationDialog;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.payment.model.SubscriptionsAndChecksum;
import com.gardaria.android.payment.sheet.PurchaseSheet;
import com.gardaria.android.payment.subscription.PurchaseManager;
import com.gardaria.android.payment.subscription.SubscriptionApiClient;
import com.gardaria.android.payment.subscription.SubscriptionRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's purchase state: the store purchases from the billing client and the subscriptions the
 * server confirmed (kept in the subscription table). Without a store connection there are no
 * purchases, so the state comes from the stored subscriptions alone: unpaid unless one is active.
 * Changes are announced on the event bus with a PurchaseSheet event.
 */
public class PaymentController implements PurchasesUpdatedListener {

    private static final String TAG = "PaymentController";
    /**
     * Product id of the free evaluation; a stored subscription with this id marks the evaluation
     * as granted, past or present.
     */
    private static final String EVALUATION_PRODUCT = "com.gardaria.fitness_planer.iap.evaluation";

    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * The last purchase list from the store, replaced as a whole by setPurchases; it is empty
     * until the first successful query.
     */
    private final List<Purchase> purchases = new ArrayList<>();

    /**
     * False until the store connection has answered, either way.
     */
    private boolean setupFinished;
    /**
     * Set only after a successful setup; it stays false when setup fails.
     */
    private boolean subscriptionSupported;
    /**
     * Starts as the login state at construction; afterwards only setMembership changes it.
     */
    private boolean member;

    public PaymentController(Activity activity) {
        this.activity = activity;
        // This object is the purchases listener, so results of launchBillingFlow arrive in
        // onPurchasesUpdated. Pending purchases are allowed, so a purchase may stay PENDING, which
        // hasStorePurchase does not count.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        this.member = new UserRepository().isUserLoggedIn();
    }

    /**
     * Connects to the store and then reads the purchases it knows.
     */
    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Set before the result is checked, so isLoading turns false on failure as well as
                // on success.
                setupFinished = true;
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    subscriptionSupported = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                            .getResponseCode() == BillingClient.BillingResponseCode.OK;
                    // queryPurchases posts the change event itself once the store answers, so none
                    // is posted here.
                    queryPurchases();
                } else {
                    TrackingLogger.logMessage(Log.WARN, TAG, "Billing setup failed: " + result.getResponseCode());
                    notifyChanged();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect also ends loading; purchases already held are kept and no reconnect
                // is attempted here.
                setupFinished = true;
                notifyChanged();
            }
        });
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                // On a failed query the earlier purchases stay, but the event is posted either
                // way.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setPurchases(list);
                }
                notifyChanged();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // Merges into a copy of the current list, skipping purchases equal to one already
            // held, so a repeated report adds no duplicate; the whole merged list is then verified
            // again.
            List<Purchase> all = new ArrayList<>(purchases);
            for (Purchase purchase : list) {
                if (!all.contains(purchase)) {
                    all.add(purchase);
                }
            }
            setPurchases(all);
        } else {
            // A cancelled or failed purchase changes nothing, but the event below is still posted.
            TrackingLogger.logMessage(Log.INFO, TAG, "Purchase not completed: " + result.getResponseCode());
        }
        notifyChanged();
    }

    /**
     * Keeps the purchases and sends their receipts to the server, which answers with the
     * subscriptions they give.
     */
    private void setPurchases(List<Purchase> list) {
        // Example: a query returning an empty list clears the purchases and sends nothing to the
        // server.
        purchases.clear();
        if (list != null) {
            purchases.addAll(list);
        }
        if (!purchases.isEmpty()) {
            // A copy is handed over, so a later clear() of the field does not alter the list under
            // verification.
            new PurchaseManager(this).verifyPurchases(new ArrayList<>(purchases));
        }
    }

    private void notifyChanged() {
        EventBus.post(new PurchaseSheet());
    }

    public Context getContext() {
        return activity;
    }

    public List<Purchase> getPurchases() {
        // A read-only view of the field: it reflects later changes, but callers cannot alter it.
        return Collections.unmodifiableList(purchases);
    }

    /**
     * The stored subscriptions, expired ones included.
     */
    public List<Subscription> getSubscriptions() {
        List<Subscription> subscriptions = SubscriptionDao.getInstance().findAll();
        // Callers always get a list, even when the table read returns null.
        return subscriptions != null ? subscriptions : new ArrayList<Subscription>();
    }

    public boolean isLoading() {
        // True from construction until the first setup or disconnect callback; nothing sets it
        // back.
        return !setupFinished;
    }

    public boolean isSubscriptionSupported() {
        return subscriptionSupported;
    }

    /**
     * True while a stored subscription is active or the store reports a completed purchase.
     */
    public boolean hasPremium() {
        // Only the PURCHASED state counts among store purchases. Example: an active evaluation
        // subscription gives true with no store purchase at all.
        return new SubscriptionRepository().findActiveSubscription() != null || hasStorePurchase();
    }

    /**
     * True when the premium comes from the evaluation only, so a subscription can still be bought.
     */
    public boolean canUpgradePurchase() {
        Subscription active = new SubscriptionRepository().findActiveSubscription();
        // Example: an active evaluation subscription and no PURCHASED store purchase gives true;
        // once a store purchase completes, it turns false even while the evaluation lasts.
        return active != null && EVALUATION_PRODUCT.equals(active.getProductId()) && !hasStorePurchase();
    }

    private boolean hasStorePurchase() {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The evaluation is offered once: to a logged-in user without premium who never had it.
     */
    public boolean canEvaluate() {
        // Reads the login state from UserRepository each time instead of using the member field.
        if (!new UserRepository().isUserLoggedIn() || hasPremium()) {
            return false;
        }
        for (Subscription subscription : getSubscriptions()) {
            // Any evaluation entry, even an expired one, blocks a second evaluation, because
            // getSubscriptions includes expired entries.
            if (EVALUATION_PRODUCT.equals(subscription.getProductId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the server's subscription list in place of the old one, but only when its checksum
     * holds; a list that fails the check is dropped.
     */
    public void updateSubscriptions(SubscriptionsAndChecksum subscriptionsAndChecksum) {
        if (subscriptionsAndChecksum == null || subscriptionsAndChecksum.getSubscriptions() == null
                || !subscriptionsAndChecksum.isValid()) {
            // A null result, a null list and a failed checksum all end here: the stored
            // subscriptions stay and no event is posted.
            TrackingLogger.logMessage(Log.WARN, TAG, "Subscriptions rejected: checksum does not match");
            return;
        }
        // Replaces the stored list before notifying, so listeners already see the new
        // subscriptions.
        new SubscriptionRepository().updateSubscriptions(subscriptionsAndChecksum.getSubscriptions());
        notifyChanged();
    }

    /**
     * Same as updateSubscriptions: the server always sends the whole list.
     */
    public void addSubscriptions(SubscriptionsAndChecksum subscriptionsAndChecksum) {
        updateSubscriptions(subscriptionsAndChecksum);
    }

    /**
     * Same as updateSubscriptions.
     */
    public void setSubscriptions(SubscriptionsAndChecksum subscriptionsAndChecksum) {
        updateSubscriptions(subscriptionsAndChecksum);
    }

    /**
     * Whether the user has an account with the app (set after a login).
     */
    public boolean isMember() {
        return member;
    }

    public void setMembership(boolean member) {
        // Listeners are told even when the value did not change.
        this.member = member;
        notifyChanged();
    }

    public void querySkuDetails(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Looks the product up in the store and opens the store's purchase flow for it.
     */
    public void launchPurchase(final String sku, String skuType) {
        querySkuDetails(skuType, Collections.singletonList(sku), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // A failed lookup or unknown product only logs; no event is posted and no flow
                // opens.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                    TrackingLogger.logMessage(Log.WARN, TAG, "Product not available: " + sku);
                    return;
                }
                // Only the first detail is used, which is the single sku asked for.
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build();
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    public void consumePurchase(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String token) {
                // After a successful consume the purchases are read again, which replaces the list
                // and posts an event; a failed consume is not reported.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }
        });
    }

    /**
     * Asks the server for the evaluation; a granted one arrives as the new subscription list. Unless
     * silent, the evaluation dialog follows (the trial product's click passes false).
     */
    public void startEvaluation(final boolean silent) {
        // Every callback below hides the loading dialog again.
        LoadingDialogManager.showLoading(activity);
        new SubscriptionApiClient(activity).validateEvaluation(new ResponseCallback<SubscriptionsAndChecksum>() {
            @Override
            public void onSuccess(SubscriptionsAndChecksum result) {
                LoadingDialogManager.hideLoading();
                // A result that fails the checksum is dropped inside updateSubscriptions.
                updateSubscriptions(result);
                if (!silent) {
                    new StartEvaluationDialog(activity).show();
                }
            }

            @Override
            public void onError(String message) {
                LoadingDialogManager.hideLoading();
                TrackingLogger.logMessage(Log.ERROR, TAG, "Evaluation failed: " + message);
            }

            @Override
            public void onErrorCode(String message, int code) {
                LoadingDialogManager.hideLoading();
                TrackingLogger.logMessage(Log.ERROR, TAG, "Evaluation failed: " + message + "; " + code);
            }

            @Override
            public void onComplete() {
                LoadingDialogManager.hideLoading();
            }
        });
    }
}
