/*
 * Opens a squat's values page, where a 60 s break starts. It checks that BreakTimerService counts
 * the break down: the screen shows the remaining time, notification 5 carries the progress, and at
 * the end the timer stops and the service is stopped. Robolectric's shadow application only
 * records started services, so the test finds the recorded Intent and builds the service from it
 * itself. Time moves through Workout.tick on the app clock, plus a real sleep so the service's own
 * ticking thread can run.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.documentation.timer.BreakTimerManager;
import com.gardaria.android.documentation.timer.BreakTimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BreakTimerTest {

    @Test
    public void breakTimerCountsDownInItsServiceWithNotificationAndEnds() throws Exception {
        MainActivity a = Workout.startWithActivePlan();
        View root = a.getWindow().getDecorView();
        Application app = RuntimeEnvironment.getApplication();
        AppLauncher.clickText(root, "LOWER BODY");
        Workout.openExercise(a, "SQUAT"); // 60 s rest between sets
        Workout.nextPage(a);
        // Animations off, as with the device setting: under Robolectric a running 60 s animation
        // (the break's progress bar) would move the app's clock on to its end at the next frame.
        ValueAnimator.setDurationScale(0);
        Workout.nextPage(a); // the values page starts the break

        Intent started = null;
        // Drains every recorded start and keeps the last one aimed at BreakTimerService, since
        // other services may be started on the way; if none matches, started stays null.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started = i.getComponent().getClassName().equals(BreakTimerService.class.getName()) ? i : started;
        }
        // create() runs the service's onCreate; destroying it in finally stops it even when an
        // assertion fails.
        ServiceController<BreakTimerService> service = Robolectric.buildService(BreakTimerService.class, started).create();
        try {
            assertTrue(AppLauncher.texts(root).toString(), AppLauncher.texts(root).contains("BREAK 00:01:00"));
            Workout.tick(30_000);
            Thread.sleep(1200); // the service ticks once a second
            AppLauncher.idle();
            assertTrue(AppLauncher.texts(root).toString(), AppLauncher.texts(root).contains("BREAK 00:00:30"));
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // 30 s into the 60 s break, notification 5 reports progress 50, half the bar.
            assertEquals(50, shadowOf(manager).getNotification(5).extras.getInt(Notification.EXTRA_PROGRESS));

            // 30 s plus 31 s is 61 s, past the 60 s end of the break.
            Workout.tick(31_000);
            Thread.sleep(1200);
            AppLauncher.idle();
            assertFalse(BreakTimerManager.getInstance().isTimerRunning());
            // Stop records are read one by one until the break service's own stop appears; if it
            // never does, the next read gives null and the test fails there.
            Intent stopped = shadowOf(app).getNextStoppedService();
            while (!stopped.getComponent().getClassName().equals(BreakTimerService.class.getName())) {
                stopped = shadowOf(app).getNextStoppedService();
            }
        } finally {
            service.destroy();
        }
    }
}
