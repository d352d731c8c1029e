/*
 * Answers connectivity questions through the system ConnectivityManager, taken either from the
 * current activity or from a given context. Every check returns false rather than throwing when
 * the manager or the network info is unavailable.
 */
package com.gardaria.android.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardaria.android.context.AppContextHolder;

public class NetworkUtil {

    /**
     * Returns null when no activity is current, and each caller treats that as not connected.
     */
    private static ConnectivityManager getConnectivityManager() {
        ConnectivityManager connectivityManager = null;
        Activity activity = AppContextHolder.getActivity();
        if (activity != null) {
            connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = getConnectivityManager();

        NetworkInfo wifi = null;
        if (connectivityManager != null) {
            wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        // Only Wi-Fi counts here, and only when it is fully connected, not still connecting.
        return wifi != null && wifi.isConnected();
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager conMan = getConnectivityManager();
        return isActiveNetworkConnected(conMan);
    }

    /**
     * Uses the passed context, so it works even when no activity is current.
     */
    public static boolean isContextNetworkConnected(final Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isActiveNetworkConnected(conMan);
    }

    private static boolean isActiveNetworkConnected(final ConnectivityManager conMan) {
        NetworkInfo netInfo = null;
        if (conMan != null) {
            netInfo = conMan.getActiveNetworkInfo();
        }

        // Unlike isWifiConnected, a network that is still connecting also counts as connected.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
