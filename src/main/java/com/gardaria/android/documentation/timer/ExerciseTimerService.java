/*
 * Foreground service that keeps the exercise timer ticking and mirrors it in a notification. On
 * creation it takes a partial wake lock, schedules a task every 40 ms and posts the first
 * notification with the current title. Each tick runs on the service's handler, posts a
 * TimerTickEvent and then updates the notification from ExerciseTimerController's state. lastText
 * and lastProgress remember what was last shown, so the notification is rebuilt only when its
 * content changes, not on every tick. Destroying the service cancels the timer and the task and
 * releases the wake lock.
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
import com.gardaria.android.util.DateUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ExerciseTimerService extends Service {

    private static final String TAG = ExerciseTimerService.class.getSimpleName();
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    /**
     * Bound to the thread that created the service; the Timer thread hands each tick to it.
     */
    private Handler handler = new Handler();
    private Timer timer = null;
    private PowerManager.WakeLock wakeLock;
    private ExerciseTimerTask timerTask;
    private String lastText;
    private int lastProgress = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        if (AppContextHolder.getActivity() == null) {
            TrackingLogger.logMessage(Log.WARN, TAG, "Activity not set properly");
            AppContextHolder.setContext(this);
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "loox:wakelooktag:exercisetimer");
        wakeLock.acquire();

        if (timer != null) {
            timer.cancel();
        } else {
            timer = new Timer();
        }

        if (timerTask != null) {
            timerTask.cancel();
        } else {
            timerTask = new ExerciseTimerTask();
        }

        // 40 ms is 25 ticks per second, much finer than the whole seconds the notification shows,
        // which is why updates are filtered below.
        timer.scheduleAtFixedRate(timerTask, 0, 40L);

        String channelId = getString(R.string.app_name);

        notificationBuilder = new NotificationCompat.Builder(this, channelId);

        // Seeded with the starting title, so in duration mode the first tick does not resend
        // unchanged text.
        lastText = ExerciseTimerController.getInstance().getState().getTitle();

        notificationBuilder.setSmallIcon(R.drawable.loox_notification_icon);
        notificationBuilder.setContentText(lastText);
        notificationBuilder.setContentTitle(getString(R.string.push_notification_title));
        notificationBuilder.setColor(getResources().getColor(R.color.loox_blue));
        notificationBuilder.setPriority(2);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);

        Intent resultIntent = new Intent(this, NotificationActivity.class);

        // Cancels any earlier pending intent for this request before creating the new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationBuilder.setContentIntent(resultPendingIntent);

        notificationManager = NotificationManagerCompat.from(this);

        // Every later notify call reuses id 3, so each one replaces this notification.
        startForeground(3, notificationBuilder.build());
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
        Stopwatch stopwatchState = ExerciseTimerController.getInstance().getState();
        if (stopwatchState.isRunning()) {

            boolean toUpdate = false;
            // With a duration, a progress bar out of that many seconds is shown, e.g. 12 of 45;
            // title and progress are compared separately, and either change sets toUpdate.
            if (stopwatchState.getDuration() > 0) { // With timer
                if (lastText == null || !lastText.equals(stopwatchState.getTitle())) {
                    toUpdate = true;
                    lastText = stopwatchState.getTitle();
                    notificationBuilder.setContentText(stopwatchState.getTitle());
                }
                if (lastProgress != stopwatchState.getElapsedSeconds()) {
                    toUpdate = true;
                    lastProgress = stopwatchState.getElapsedSeconds();
                    notificationBuilder.setProgress(stopwatchState.getDuration(), lastProgress, false);
                }
            } else { // Without timer
                // Without a duration it counts up: the title and the formatted elapsed seconds on
                // two lines, in big-text style so both lines show when expanded.
                String text = DateUtil.formatSeconds(stopwatchState.getElapsedSeconds());
                text = stopwatchState.getTitle() + "\n" + text;
                if (lastText == null || !lastText.equals(text)) {
                    toUpdate = true;
                    lastText = text;
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(text);
                    notificationBuilder.setStyle(style);
                    notificationBuilder.setContentText(text);
                }
            }

            // Skipping notify when nothing changed keeps the 25-per-second tick from reposting the
            // same notification.
            if (toUpdate)
                notificationManager.notify(3, notificationBuilder.build());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class ExerciseTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.post(() -> {
                EventBus.post(new TimerTickEvent());
                updateNotification();
            });
        }

    }

}
