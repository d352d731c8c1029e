/*
 * Static helpers for Android display metrics, framework dimension resources, the input method and
 * connectivity services, and version strings. Most use the application context from
 * LooxApplication. hideKeyboard and getContentHeight go through the current activity from
 * AppContextHolder instead.
 */
package com.gardaria.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;

/**
 * Suppresses the NewApi lint check for the whole class.
 */
@SuppressLint("NewApi")
public class DeviceUtil {

    /**
     * Returns "-1" after logging and reporting the exception if the package lookup fails for any
     * reason.
     */
    public static String getAppVersionName(Context context) {
        String versionName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, "DeviceUtil", "Error while extracting the current app version. Context is " + context);
            TrackingLogger.reportException(e);
            versionName = "-1";
        }
        return versionName;
    }


    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts pixels to dp with a truncating cast. For example, 1080 px at density 2.625
        // gives 411.
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static float pxToDp(float pxValue) {
        DisplayMetrics metrics = LooxApplication.getAppContext().getResources().getDisplayMetrics();
        // Uses the physical horizontal dpi divided by 160 rather than the logical density. With an
        // xdpi of 320 the factor is 2, so 100 px gives 50.
        return pxValue / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int getScreenHeightPx() {
        return LooxApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDpValue() {
        DisplayMetrics metrics = LooxApplication.getAppContext().getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        return (int) (dpWidth);
    }

    public static int getScreenWidthPx() {
        return LooxApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getNavigationBarHeight() {
        int result = 0;
        Resources rs = LooxApplication.getAppContext().getResources();
        // getIdentifier returns 0 when the platform has no dimen with this name, and then the
        // height stays 0.
        int resId = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resId > 0) {
            result = rs.getDimensionPixelSize(resId);
        }

        return result;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        Resources rs = LooxApplication.getAppContext().getResources();
        int resId = rs.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = rs.getDimensionPixelSize(resId);
        }

        return result;
    }

    /**
     * Any exception is swallowed, such as a missing activity or no focused view, and the call then
     * does nothing.
     */
    public static void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) LooxApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(AppContextHolder.getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    public static boolean isNetworkConnected() {
        //check for network availability
        ConnectivityManager cm = (ConnectivityManager) LooxApplication.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Returns true only for an active Wi-Fi or mobile network. No active network, or any other
        // network type, gives false.
        if (activeNetwork != null) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                return true;

            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                return true;

            } else {

                return false;

            }
        }
        return false;
    }


    public static float dpToPixelsFloat(float dipVal) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipVal,
                LooxApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public static int getContentHeight() {
        // Returns the height of the activity's content view, which is 0 before that view has been
        // laid out.
        View view = AppContextHolder.getActivity().getWindow().findViewById(android.R.id.content);
        return view.getHeight();
    }

    /**
     * Compares two versions which need to have the format a.b.c, e.g. 1.4.1
     *
     * @param currentVersion,
     *         the current version
     * @param latestVersion,
     *         the latest version
     * @return 1 if latest is greater than current, 0 if equal, -1 if latest
     *         is smaller than current
     */
    public static int compareVersions(String currentVersion, String latestVersion) {

        // Identical strings return 0 without parsing.
        if (currentVersion.equals(latestVersion)) {
            return 0;
        }

        String[] current = currentVersion.split("\\.");
        String[] latest = latestVersion.split("\\.");

        try {
            // major check
            if (Integer.parseInt(latest[0]) > Integer.parseInt(current[0])) {
                return 1;
            } else if (Integer.parseInt(latest[0]) < Integer.parseInt(current[0])) {
                return -1;
            }
            // minor check
            else if (Integer.parseInt(latest[1]) > Integer.parseInt(current[1])) {
                return 1;
            } else if (Integer.parseInt(latest[1]) < Integer.parseInt(current[1])) {
                return -1;
            }
            // patch check
            else if (Integer.parseInt(latest[2]) > Integer.parseInt(current[2])) {
                return 1;
            } else if (Integer.parseInt(latest[2]) < Integer.parseInt(current[2])) {
                return -1;
            } else
                // all equal
                return 0;
        } catch (NumberFormatException e) {
            // in case format wasn't a.b.c
            return 0;
        }

    }

    public static int pxToDpRounded(int pxValue) {
        DisplayMetrics metrics = LooxApplication.getAppContext().getResources().getDisplayMetrics();
        // Uses the same xdpi-based factor as pxToDp but rounds to the nearest integer. For
        // example, 75 px at a factor of 2 gives 37.5, which rounds to 38.
        float dpi = metrics.xdpi;
        int DENSITY_DEFAULT_VALUE = DisplayMetrics.DENSITY_DEFAULT;
        float dp = pxValue / (dpi / DENSITY_DEFAULT_VALUE);
        return Math.round(dp);
    }

    public static int getDisplayWidthPx() {
        return getScreenWidthPx() ;
    }

    public static Integer dpToPixelsBoxed(int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                LooxApplication.getAppContext().getResources().getDisplayMetrics());

        // Truncates the pixel value toward zero before boxing it.
        return (int) px;
    }

    public static int dpToPixels(float dipVal) {
        // The cast truncates, so 1.5 dp at density 2.625 gives 3.9375, which becomes 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipVal,
                LooxApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public static void showKeyboard(View view) {
        Context context = LooxApplication.getAppContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable, the request is skipped.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static int getContentAreaHeight() {
        // Returns the full screen height minus the status bar and navigation bar heights. Each bar
        // counts as 0 when its dimen is not found.
        return getScreenHeightPx() - getStatusBarHeight() - getNavigationBarHeight();
    }
}
