/*
 * Drives the subscription purchase screen on top of PaymentController. It fills a
 * ProductListAdapter from the billing library's SKU details and adds a locally built evaluation
 * entry. It turns product clicks into an evaluation start or a billing flow, and it uploads
 * purchase receipts to the server. Receipt upload goes through
 * SubscriptionApiClient.validatePurchase. After an accepted receipt it calls fetchSubscriptions,
 * whose result is pushed back with paymentController.updateSubscriptions. A static testMode flag
 * adds test SKUs to the queries and runs a second dispatch over test product ids on click.
 */
package com.gardaria.android.payment.subscription;

import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.payment.adapter.ProductListAdapter;
import com.gardaria.android.payment.billing.PaymentController;
import com.gardaria.android.payment.model.Product;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.payment.model.SubscriptionsAndChecksum;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

public class PurchaseManager {

    private static final String logTag = "o";
    /**
     * Static, so every instance shares it, and this class only reads it. When true,
     * loadSubscriptionProducts also queries test SKUs and handleProductClick runs its test switch.
     */
    private static boolean testMode = false;
    private PaymentController paymentController;

    public PurchaseManager(PaymentController paymentController) {
        this.paymentController = paymentController;
    }

    /**
     * Text for the active-subscription row. Entries with status "expired" are skipped, and the
     * rest are filtered and compared through expires.isAfterNow() and expires.isAfter(). If an entry is kept, its
     * date is shown as dd.MM.yyyy; if none is kept, including for an empty list, the unlimited
     * text is returned.
     */
    public String getActiveDescription() {
        AbstractInstant expiringDate = null;
        for (Subscription subscription : paymentController.getSubscriptions()) {
            if ("expired".equals(subscription.getStatus())) {
                continue;
            }
            DateTime expires = new DateTime(subscription.getExpirationDate());
            // Example: one non-expired entry expires in 10 days and another in 30 days. The first
            // sets expiringDate, and the second replaces it because it is later, so the 30-day
            // date is shown. An entry whose date has already passed is never picked.
            if (expires.isAfterNow() && (expiringDate == null || expires.isAfter(expiringDate))) {
                expiringDate = expires;
            }
        }
        if (expiringDate != null) {
            return TranslationUtil.getString(R.string.purchase_subscriptions_your_active_description_until, expiringDate.toString(org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy")));
        } else {
            return TranslationUtil.getString(R.string.purchase_subscriptions_your_active_description_unlimited);
        }
    }

    /**
     * Results arrive asynchronously through the listener below. In test mode two queries share
     * that listener, so the adapter may be filled in two separate batches, each followed by its
     * own notifyDataSetChanged.
     */
    public void loadSubscriptionProducts(ProductListAdapter adapter) {


        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                // A failed query only logs a warning. The adapter is left unchanged and the user
                // sees no message.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    TrackingLogger.logMessage(Log.WARN, logTag, "Error code: " + responseCode);
                } else if (skuDetailsList != null && skuDetailsList.size() > 0) {

                    for (SkuDetails skuDetails : skuDetailsList) {
                        TrackingLogger.logMessage(Log.DEBUG, logTag, "Adding sku: " + skuDetails);
                        Product product = new Product(skuDetails);
                        adapter.add(product);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // When subscriptions are unsupported, only a short toast appears. The in-app test query
        // further down still runs if testMode is set.
        if (paymentController.isSubscriptionSupported()) {
            List<String> skuList = new ArrayList<String>();
            skuList.add("com.gardaria.android.iap.subscription.monthly");
            skuList.add("com.gardaria.android.iap.subscription.yearly");
            if (testMode) {
                skuList.add("com.gardaria.android.iap.subscription.unchsesdhxcnsqa");
            }
            // These ids are matched again in handleProductClick, so a change to one list must be
            // made in both places.
            paymentController.querySkuDetails(BillingClient.SkuType.SUBS, skuList, skuDetailsResponseListener);
        } else {
            Toast.makeText(paymentController.getContext(), TranslationUtil.getString(R.string.purchase_subscriptions_not_supported), Toast.LENGTH_SHORT).show();
        }

        if (testMode) {
            List<String> skuList = new ArrayList<String>();
            skuList.add("android.test.purchased");
            skuList.add("android.test.canceled");
            skuList.add("android.test.item_unavailable");
            skuList.add("com.gardaria.android.iap.test.dev");
            paymentController.querySkuDetails(BillingClient.SkuType.INAPP, skuList, skuDetailsResponseListener);
        }
    }

    /**
     * The evaluation entry does not come from the store. Its title, description and price are
     * translated strings. Its id is the one handleProductClick routes to startEvaluation(false).
     */
    public void addEvaluationProduct(ProductListAdapter adapter) {
        Product product = new Product("com.gardaria.fitness_planer.iap.evaluation", TranslationUtil.getString(R.string.purchase_subscriptions_evaluation_title), TranslationUtil.getString(R.string.purchase_subscriptions_evaluation_description), TranslationUtil.getString(R.string.purchase_subscriptions_evaluation_price));
        adapter.add(product);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends each purchase receipt at most once per day. The time of the last successful send is
     * stored under the key purchase.getPurchaseToken(). Only a success writes it, so failed or offline attempts
     * are retried on the next call.
     */
    public void verifyPurchases(List<Purchase> purchases) {

        // Captured once before the loop, so every receipt in this batch is compared against, and
        // stored with, the same timestamp.
        long now = System.currentTimeMillis();
        long oneDayMillis = TimeUnit.DAYS.toMillis(1);

        for (final Purchase purchase : purchases) {
            //get the saved time of this purchase from prefs
            long lastTimeForSameToken = SettingsPrefs.getLong(purchase.getPurchaseToken());
            // Example: one day is 86,400,000 ms. A receipt last sent at time t and checked at t +
            // 86,400,000 is skipped, because the test is strictly less-than. It is sent again on a
            // check at t + 86,400,001 or later.
            if (lastTimeForSameToken + oneDayMillis < now) {
                //send receipt to the server
                new SubscriptionApiClient(paymentController.getContext()).validatePurchase(purchase, new ResponseCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Stores the loop's start time, not the time of the reply, so the next
                        // allowed send is one day after this call began.
                        SettingsPrefs.setLong(purchase.getPurchaseToken(), now);
                        TrackingLogger.logMessage(Log.DEBUG, logTag, "Purchase successfully send " + purchase.getPurchaseToken());
                        // After a receipt is accepted, the subscription list is refetched and
                        // handed to the controller. Errors from this fetch reach only the empty
                        // callbacks below and are dropped.
                        new SubscriptionApiClient(paymentController.getContext()).fetchSubscriptions(new ResponseCallback<SubscriptionsAndChecksum>() {
                            @Override
                            public void onSuccess(SubscriptionsAndChecksum subscriptionsAndChecksum) {
                                paymentController.updateSubscriptions(subscriptionsAndChecksum);
                                TrackingLogger.logMessage(Log.DEBUG, logTag, "Purchase successfully reciept " + subscriptionsAndChecksum.getSubscriptions().toString());

                            }

                            @Override
                            public void onError(String s) {

                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onErrorCode(String s, int i) {

                            }
                        });
                    }

                    @Override
                    public void onError(String s) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    // Only this callback logs. onError and onComplete are empty, so an offline
                    // attempt, which validatePurchase answers with onComplete alone, passes
                    // silently and leaves the stored time unchanged.
                    @Override
                    public void onErrorCode(String s, int i) {
                        TrackingLogger.logMessage(Log.ERROR, logTag, "Verify purchase failed: " + s + "; " + i);
                    }
                });
            }
        }
    }

    /**
     * Returns purchase.isAutoRenewing() for the first purchase whose skus contain sku. Returns false when no
     * purchase matches or the list is empty.
     */
    private boolean isSkuPurchased(List<Purchase> purchases, String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(sku)) {
                return purchase.isAutoRenewing();
            }
        }
        return false;
    }

    /**
     * Routes a click by product id. The evaluation id starts an evaluation, and the subscription
     * ids launch the billing flow. In test mode a second, separate switch then runs on the same
     * id, so a real id that the first switch handled ends in its default toast.
     */
    public void handleProductClick(Product product) {
        switch (product.getProductId()) {
            case "com.gardaria.fitness_planer.iap.evaluation":
                paymentController.startEvaluation(false);
                break;
            case "com.gardaria.android.iap.subscription.unchsesdhxcnsqa":
                paymentController.launchPurchase("com.gardaria.android.iap.subscription.unchsesdhxcnsqa", BillingClient.SkuType.SUBS);
                TrackingLogger.logMessage(Log.INFO, logTag, "Subscription monthly initiated.");
                break;
            case "com.gardaria.android.iap.subscription.monthly":
                // Monthly is blocked only while a yearly purchase is still auto-renewing; a yearly
                // purchase that no longer renews does not block it. The return also skips the
                // test-mode switch below.
                if (isSkuPurchased(paymentController.getPurchases(), "com.gardaria.android.iap.subscription.yearly")) {
                    Toast.makeText(paymentController.getContext(), TranslationUtil.getString(R.string.purchase_subscriptions_you_have_already_an_abo), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    paymentController.launchPurchase("com.gardaria.android.iap.subscription.monthly", BillingClient.SkuType.SUBS);
                    TrackingLogger.logMessage(Log.INFO, logTag, "Subscription monthly initiated.");
                }
                break;
            case "com.gardaria.android.iap.subscription.yearly":
                // Mirror of the monthly check: an auto-renewing monthly purchase blocks the yearly
                // one.
                if (isSkuPurchased(paymentController.getPurchases(), "com.gardaria.android.iap.subscription.monthly")) {
                    Toast.makeText(paymentController.getContext(), TranslationUtil.getString(R.string.purchase_subscriptions_you_have_already_an_abo), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    paymentController.launchPurchase("com.gardaria.android.iap.subscription.yearly", BillingClient.SkuType.SUBS);
                    TrackingLogger.logMessage(Log.INFO, logTag, "Subscription yearly initiated.");
                }
                break;
            case "com.gardaria.android.active_abo":
        }

        if (testMode) {
            switch (product.getProductId()) {
                case "android.test.purchased":
                    paymentController.launchPurchase("android.test.purchased", BillingClient.SkuType.INAPP);
                    Toast.makeText(paymentController.getContext(), "Test purchase initiated", Toast.LENGTH_SHORT).show();
                    break;
                case "android.test.canceled":
                    paymentController.launchPurchase("android.test.canceled", BillingClient.SkuType.INAPP);
                    Toast.makeText(paymentController.getContext(), "Test canceled initiated", Toast.LENGTH_SHORT).show();
                    break;
                case "com.gardaria.android.iap.test.dev":
                    paymentController.launchPurchase("com.gardaria.android.iap.test.dev", BillingClient.SkuType.INAPP);
                    Toast.makeText(paymentController.getContext(), "'Test Entwickler' initiated", Toast.LENGTH_SHORT).show();
                    break;
                case "android.test.item_unavailable":
                    paymentController.launchPurchase("android.test.item_unavailable", BillingClient.SkuType.INAPP);
                    Toast.makeText(paymentController.getContext(), "Test item_unavailable initiated", Toast.LENGTH_SHORT).show();
                    break;
                case "android.test.consume.purchased":
                    // The consume cases pass the clicked product's own purchase token rather than
                    // a fixed id.
                    paymentController.consumePurchase(product.getPurchaseToken());
                    Toast.makeText(paymentController.getContext(), "Test purchase consumed", Toast.LENGTH_SHORT).show();
                    break;
                case "android.test.consume.dev":
                    paymentController.consumePurchase(product.getPurchaseToken());
                    Toast.makeText(paymentController.getContext(), "'Test Entwickler' consumed", Toast.LENGTH_SHORT).show();
                    break;
                case "android.test.cancel.monthly":
                case "android.test.cancel.yearly":
                    Toast.makeText(paymentController.getContext(), "Not canceled yet", Toast.LENGTH_SHORT).show();
                    break;
                case "com.gardaria.android.active_abo":
                    break;
                case "com.gardaria.fitness_planer.iap.evaluation":
                    break;
                default:
                    // Any id not listed here, including the real monthly and yearly ids, shows
                    // this debug toast after the first switch has already acted.
                    Toast.makeText(paymentController.getContext(), "No action: " + product.getProductId(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
