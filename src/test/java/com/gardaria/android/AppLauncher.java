/*
 * Drives the app through its UI in Robolectric tests. startServer brings up the stub server once
 * per JVM, launch and launchFresh build MainActivity and run the main looper, and the find and
 * click helpers walk the view tree by shown text. The state is static, so each launch records its
 * controller for the next fresh launch to end.
 */
package com.gardaria.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.paging.DataSource;

import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServerProcess;

/**
 * Starts the app as a person would: the server stand-in once per test JVM, then MainActivity.
 */
public final class AppLauncher {

    private static StubServerProcess server;
    private static FileLock portLock;
    /**
     * The last launched activity controller, kept so that launchFresh can end it before the next
     * launch.
     */
    private static ActivityController<MainActivity> launched;

    private AppLauncher() {
    }

    /** Starts the server stand-in unless this JVM already has it. */
    public static synchronized void startServer() throws Exception {
        // System properties are shared by the whole JVM, so this check also holds where this
        // class's static field is a separate copy.
        if (server == null && !"true".equals(System.getProperty("stubs.server.running"))) {
            // Test runs on one machine share the server's port: wait until an earlier run's JVM has ended.
            portLock = portLock != null ? portLock : FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "gardaria-stub-server.lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
            // lock() above blocks until no other process holds the file lock; the lock stays in
            // portLock and is not released here, so it lasts until this JVM exits.
            server = StubServerProcess.start();
            System.setProperty("stubs.server.running", "true");
        }
    }

    public static MainActivity launch() {
        // setup() runs the activity through create, start, resume and becoming visible; idle()
        // then runs what those steps posted to the main looper.
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launched.get();
        idle();
        return activity;
    }

    /**
     * Launches the app on a device without its database (plans, login, settings): Robolectric keeps static
     * fields from test to test, so the DatabaseManager of an earlier test is dropped first.
     */
    public static MainActivity launchFresh() throws Exception {
        // The earlier test's app ends as well: its screens leave the (static) event bus, and the
        // in-memory cache of loaded plans and experts (paging/DataSource) is emptied.
        if (launched != null) {
            try {
                launched.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen of the earlier test that fails to close is left as it is
            }
            launched = null;
        }
        // Fails with NoSuchFieldException if DataSource has no static field named cache; the map
        // is cleared in place, not replaced.
        Field dataSourceCache = DataSource.class.getDeclaredField("cache");
        dataSourceCache.setAccessible(true);
        ((Map<?, ?>) dataSourceCache.get(null)).clear();
        freshDatabase();
        return launch();
    }

    /** Drops the DatabaseManager of an earlier test and deletes its database; the app then makes a new one. */
    public static void freshDatabase() throws Exception {
        // The helper is closed and the object cache cleared before the field is nulled, since
        // afterwards the old instance can no longer be reached through it.
        DatabaseManager.getDefaultInstance().getHelper().close();
        DatabaseManager.getDefaultInstance().getObjectCache().clearAll();
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Deleting the file and re-running the application's onCreate lets the app set up its
        // database from scratch.
        RuntimeEnvironment.getApplication().deleteDatabase(DatabaseHelper.DATABASE_NAME);
        RuntimeEnvironment.getApplication().onCreate();
    }

    public static void idle() {
        // Runs the tasks that are due now on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20-second limit is wall-clock time, not the looper's clock.
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** Like waitFor, but the app's clock runs on, so delayed messages (postDelayed, sendMessageDelayed) come due too. */
    public static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Each poll moves the clock 100 ms; example: a message posted with a 1000 ms delay
            // runs on the tenth poll.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Opens the side menu and clicks the entry with this label, as a person would. */
    public static void openMenuEntry(MainActivity activity, int labelRes) {
        activity.openMainMenu();
        // Idling first lets the menu's views be added before they are searched.
        idle();
        clickText(activity.getWindow().getDecorView(), activity.getString(labelRes));
    }

    /**
     * Clicks the first shown view whose text equals the given one, or, where that view has no click
     * listener, its nearest parent that has one.
     */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\": " + texts(root));
        }
        // If no ancestor has a listener, the walk stops at the top View of the tree and the click
        // there runs no listener.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Clicks the row of a list (an AdapterView) that shows this text, as a tap on that row does. */
    public static void clickListItem(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\": " + texts(root));
        }
        // Walks up to the row, the direct child of the list; text that sits outside any
        // AdapterView ends in an exception at the top of the tree.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        // The row's adapter position and id are what a real tap hands to the list's item click
        // listener.
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The first shown view whose text equals the given one, ignoring case, or null. */
    public static View findText(View view, String text) {
        // INVISIBLE and GONE both end the search in this subtree, so text under a hidden parent is
        // never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the view's text is trimmed: a view showing " Plans " matches "plans", but a search
        // for "plans " does not.
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched in index order, depth first, so the first match in layout
            // order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the views that are shown, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out, so the list holds only readable labels for the failure
            // messages.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
