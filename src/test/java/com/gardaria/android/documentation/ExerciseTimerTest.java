/*
 * Opens the treadmill run, one set of 60 s, and starts its exercise timer. It checks that
 * ExerciseTimerService runs it as a foreground service with a notification and vibrates once the
 * set's duration has passed. It then leaves the timer page, which stores the elapsed time as the
 * set's duration and stops the service. The service is built from its recorded Intent, as
 * Robolectric only records the start.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.documentation.timer.ExerciseTimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExerciseTimerTest {

    @Test
    public void exerciseTimerRunsInItsServiceWithNotificationAndAlertsAtTheSetDuration() throws Exception {
        MainActivity a = Workout.startWithActivePlan();
        View root = a.getWindow().getDecorView();
        Application app = RuntimeEnvironment.getApplication();
        AppLauncher.clickText(root, "LOWER BODY");
        Workout.openExercise(a, "TREADMILL RUN"); // one set of 60 s
        Workout.nextPage(a);

        root.findViewById(R.id.docu_input_exercisetimer__timer).performClick();
        // The first recorded start must be the timer service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ExerciseTimerService.class.getName(), started.getComponent().getClassName());
        ServiceController<ExerciseTimerService> service = Robolectric.buildService(ExerciseTimerService.class, started).create();
        try {
            // create() only runs onCreate, so the foreground notification must be posted there.
            assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
            // 61 s is one second past the set's 60 s, enough to trigger the alert.
            Workout.tick(61_000);
            Thread.sleep(300); // the service's timer thread ticks meanwhile
            AppLauncher.idle();

            // 00:01:01 on the digits, the notification's bar past its 60 s, the phone vibrated
            assertTrue(String.join("", AppLauncher.texts(root)).contains("00:01:01"));
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 3 is the timer's; its maximum is the set's 60 s, and its progress of
            // 61 runs past it.
            Notification notification = shadowOf(manager).getNotification(3);
            assertEquals(60, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            assertEquals(61, notification.extras.getInt(Notification.EXTRA_PROGRESS));
            assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

            // leaving the timer page stops it and keeps the time as the set's duration
            Workout.nextPage(a);
            // The 61 s from the clock become the stored duration of the first treadmill set.
            assertEquals(61, Workout.storedSet("Treadmill run", 0).getDuration().intValue());
            assertEquals(ExerciseTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        } finally {
            service.destroy();
        }
    }
}
