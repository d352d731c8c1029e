/*
 * Contract a host implements so the purchase screen can reach the PaymentController and query
 * premium, loading and evaluation state without knowing the host's type.
 */
package com.gardaria.android.payment.billing;

/**
 * What the purchase screen asks its host about the user's purchase state.
 */
public interface PaymentProvider {

    PaymentController getBilling();

    /**
     * True while an active subscription or a store purchase says the user has paid.
     */
    boolean isPremium();

    /**
     * True until the store connection has answered.
     */
    boolean isLoading();

    /**
     * True when the user may still start the free evaluation.
     */
    boolean canEvaluate();
}
