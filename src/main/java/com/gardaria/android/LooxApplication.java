/*
 * onCreate stores the instance in a static field, then brings up the database, crash logging, the
 * two trackers, the image loader and the notification channels, in that order. Every static helper
 * reaches the app through that field, so none of them may run before onCreate. The restart helpers
 * all end in a MainActivity started with NEW_TASK and CLEAR_TASK. startMain uses the given
 * activity when there is one and falls back to restart otherwise. logout and handleInvalidToken
 * build on these: confirming the invalid-login dialog clears the user and then restarts.
 */
package com.gardaria.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.gardaria.android.analytics.KochavaTracker;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.dialog.InvalidLoginDialog;
import com.gardaria.android.net.http.ImageLoaderCache;
import com.gardaria.android.settings2.NotificationChannels;

/**
 * The application. At start it opens the database (creating or upgrading it), then sets up crash
 * reporting and the usage trackers, which read their consent from the stored settings, and the
 * shared image loader. Its static accessors hand out the application context to code without one.
 */
public class LooxApplication extends Application {

    /**
     * Null until onCreate runs; getAppContext, restart and the fallback in startMain dereference
     * it, so they throw NullPointerException if called before then.
     */
    private static LooxApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any setup call, so code that runs during setup can already use the static
        // accessors.
        instance = this;

        // The settings the trackers read live in the database, so it comes first.
        DatabaseManager.getInstance(this);

        TrackingLogger.getInstance().init(this);
        PiwikTracker.initialize(this);
        KochavaTracker.initialize(this);

        // The returned loader is not kept; the call is made here so the shared loader is prepared
        // at startup.
        ImageLoaderCache.getImageLoader();
        NotificationChannels.createNotificationChannel(this);
    }

    public static LooxApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Same as getAppContext.
     */
    public static Context getContext() {
        return getAppContext();
    }

    /**
     * Starts the app anew on its start screen, in a fresh task; the running activities end.
     */
    public static void restart() {
        Intent intent = new Intent(instance, MainActivity.class);
        // NEW_TASK is required because the application, not an activity, starts this intent;
        // CLEAR_TASK ends the activities of the existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        instance.startActivity(intent);
        MainActivity activity = AppContextHolder.getActivity();
        // Null when no MainActivity is held; then only the new task is started.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Restarts the app from the given activity, which ends.
     */
    public static void restartWithActivity(Activity activity) {
        startMain(activity);
    }

    /**
     * Opens the main screen anew from the given activity, which ends.
     */
    public static void navigateToMain(Activity activity) {
        startMain(activity);
    }

    /**
     * Logs the user out on this device and restarts the app.
     */
    public static void logout(Activity activity) {
        new UserRepository().logout();
        // The logout runs first, so the restarted app comes up without the user.
        restartWithActivity(activity);
    }

    /**
     * Tells the user that the login is no longer valid; confirming logs out.
     */
    public static void handleInvalidToken(final Activity activity) {
        new InvalidLoginDialog(activity, () -> logout(activity)).show();
    }

    private static void startMain(Activity activity) {
        // Without an activity, restart starts the screen from the application instead.
        if (activity == null) {
            restart();
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // The caller is finished only after the new screen has been started.
        activity.finish();
    }
}
