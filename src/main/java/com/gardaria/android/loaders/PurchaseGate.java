package com.gardaria.android.loaders;

import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.payment.PurchaseFragment;

/**
 * Gates content behind purchasable boundaries. Performs the action when it is unlocked,
 * otherwise the purchase failover or the purchase screen.
 **/
public class PurchaseGate {
    /**
     * Runs the action when free is true or the first check passes. Otherwise it runs
     * purchaseFailover, or shows the purchase screen if there is no failover.
     */
    public static void performOrPurchase(Action action, Action purchaseFailover, boolean free) {
        if (AppContextHolder.getActivity().hasPremium() || free) {
            action.perform();
            return;
        }

        // A null failover falls back to the purchase screen.
        if (purchaseFailover != null) {
            purchaseFailover.perform();
        } else {
            AppContextHolder.getActivity().clearFragment(PurchaseFragment.newInstance(false));
        }

    }

}
