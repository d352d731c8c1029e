/*
 * Foreground service that drives the break timer while the rest countdown runs. On creation it
 * holds a partial wake lock, schedules a task every second and posts a notification with a
 * progress bar. Each tick is handed to the main handler, which publishes a BreakTimerTickEvent for
 * BreakTimerManager and then redraws the progress from the manager's copied state. Destroying the
 * service cancels the timer and the task and releases the wake lock.
 */
package com.gardaria.android.documentation.timer;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.view.NotificationActivity;
import com.gardaria.android.f.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class BreakTimerService extends Service {

    private static final String TAG = BreakTimerService.class.getSimpleName();
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    /**
     * Created with the service, so posted work runs on the thread that created the service, not on
     * the Timer's background thread.
     */
    private Handler handler = new Handler();
    private Timer timer = null;
    private PowerManager.WakeLock wakeLock;
    private BreakTimerTask timerTask;

    @Override
    public void onCreate() {
        super.onCreate();

        if (AppContextHolder.getActivity() == null) {
            TrackingLogger.logMessage(Log.WARN, TAG, "Activity not set properly");
            // Falls back to the service as the held context when no activity is recorded.
            AppContextHolder.setContext(this);
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "loox:wakelooktag:breaktimer");
        // Held with no timeout until onDestroy releases it, keeping the CPU awake so ticks
        // continue with the screen off.
        wakeLock.acquire();

        if (timer != null) {
            timer.cancel();
        } else {
            timer = new Timer();
        }

        if (timerTask != null) {
            timerTask.cancel();
        } else {
            timerTask = new BreakTimerTask();
        }

        // Runs first at once and then every 1000 ms; at fixed rate, late runs are caught up
        // instead of drifting.
        timer.scheduleAtFixedRate(timerTask, 0, 1000L);

        String channelId = getString(R.string.app_name);

        notificationBuilder = new NotificationCompat.Builder(this, channelId);

        notificationBuilder.setSmallIcon(R.drawable.loox_notification_icon);
        notificationBuilder.setContentTitle(getString(R.string.push_notification_title));
        notificationBuilder.setContentText(BreakTimerManager.getInstance().getState().getExerciseTitle());
        notificationBuilder.setColor(getResources().getColor(R.color.loox_blue));
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setProgress(100, 0, false);

        Intent resultIntent = new Intent(this, NotificationActivity.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(resultPendingIntent);

        notificationManager = NotificationManagerCompat.from(this);

        // Called during creation, as a startForegroundService start requires; id 5 is also the id
        // BreakTimerManager cancels.
        startForeground(5, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
        if (timerTask != null)
            timerTask.cancel();
        wakeLock.release();
    }

    private void updateNotification() {
        BreakTimerState state = BreakTimerManager.getInstance().getState();
        if (BreakTimerManager.getInstance().getState().isRunning()) {
            // Percent of the rest period used, with integer division: 30 of 60 seconds gives 50.
            int progress = state.getElapsedSeconds() * 100 / state.getRestPeriod();
            notificationBuilder.setProgress(100, progress, false);
            notificationManager.notify(5, notificationBuilder.build());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class BreakTimerTask extends TimerTask {

        @Override
        public void run() {
            // Hands the tick to the handler so subscribers and the notification update never run
            // on the Timer thread.
            handler.post(() -> {
                EventBus.post(new BreakTimerTickEvent());
                updateNotification();
            });
        }
    }
}
