/*
 * Sends the three subscription requests to the backend: the evaluation check, the subscription
 * list and the purchase receipt. Each public method returns at once. When offline it only calls
 * listener.onComplete. Otherwise executeWithToken runs a lambda that builds the request and
 * enqueues it with RefreshTokenCallback.create. That call pairs a response handler with a failure
 * supplier from this package. Those helpers keep a reference to this client so they can read the
 * body, parse server errors and use its context. The evaluation handler also uses it to chain into
 * fetchSubscriptions.
 */
package com.gardaria.android.payment.subscription;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.gardaria.android.net.http.BaseApiClient;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.payment.model.SubscriptionsAndChecksum;
import com.gardaria.android.util.AppUtil;

import com.google.gson.JsonObject;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.Request;

public class SubscriptionApiClient extends BaseApiClient {

    /**
     * Shared as the log tag by the handler and failure classes in this package.
     */
    static final String logTag = "v";

    public SubscriptionApiClient(Context context) {
        super(context);
    }

    /**
     * Validate if client is allowed to use the evaluation product
     * <p>
     * POST '/app/subscriptions/validate/evaluation'
     */
    public void validateEvaluation(final ResponseCallback<SubscriptionsAndChecksum> listener) {
        // When offline, the listener gets neither onSuccess nor onErrorCode, so a caller that
        // reacts only to those two sees nothing.
        if (!isOnline()) {
            listener.onComplete();
            return;
        }

        executeWithToken(listener, () -> {
            // The POST carries an empty body with no content type.
            Request request = post("https://u-api.example/api", "/app/subscriptions/validate/evaluation", RequestBody.create(null, ""));

            RefreshTokenCallback.FailureSupplier failureAction = new EvaluationStartFailureAction(this, listener);

            RefreshTokenCallback.ResponseHandler responseHandler = new EvaluationStartResponseHandler(this, listener);

            // enqueue makes the call asynchronous. The handler or the supplier decides which
            // listener method its returned Action calls.
            getHttpClient().newCall(request).enqueue(RefreshTokenCallback.create(responseHandler, failureAction));
        });
    }

    /**
     * Fetch current subscriptions
     */
    public void fetchSubscriptions(ResponseCallback<SubscriptionsAndChecksum> listener) {
        if (!isOnline()) {
            listener.onComplete();
            return;
        }

        executeWithToken(listener, () -> {
            // On success the listener receives the SubscriptionsAndChecksum built by
            // GetSubscriptionResponseHandler.
            Request request = get("https://u-api.example/api", "/app/subscriptions");

            RefreshTokenCallback.FailureSupplier failureSupplier = new GetSubscriptionFailureAction(this, listener);

            RefreshTokenCallback.ResponseHandler responseHandler = new GetSubscriptionResponseHandler(this, listener);

            getHttpClient().newCall(request).enqueue(RefreshTokenCallback.create(responseHandler, failureSupplier));
        });
    }

    /**
     * Sends the purchase receipt to the server
     */
    public void validatePurchase(Purchase purchase, ResponseCallback<Void> listener) {
        if (!isOnline()) {
            listener.onComplete();
            return;
        }

        executeWithToken(listener, () -> {
            // The payload carries store "GOOGLE", the app version code and the purchase JSON as the
            // receipt.
            JsonObject json = new JsonObject();
            json.addProperty("store", "GOOGLE");
            json.addProperty("appVersion", AppUtil.getAppVersionCode());
            // getOriginalJson is added as a plain string property, so the receipt travels as an
            // escaped JSON string inside this object.
            json.addProperty("receipt", purchase.getOriginalJson());
            Request request = post("https://u-api.example/api", "/app/subscriptions/validate/payment", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()));

            RefreshTokenCallback.FailureSupplier failureAction = new ValidatePaymentFailureAction(this, listener);

            // ValidatePaymentResponseHandler calls onSuccess(null) only when data.isValid is true.
            // PurchaseManager.verifyPurchases stores its send time only on that success.
            RefreshTokenCallback.ResponseHandler responseHandler = new ValidatePaymentResponseHandler(this, listener);

            getHttpClient().newCall(request).enqueue(RefreshTokenCallback.create(responseHandler, failureAction));
        });
    }


}
