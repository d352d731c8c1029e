/*
 * Registers the app's notification channel on Android 8.0 and later; on older versions, which have
 * no channels, nothing happens. The channel id is the app name string and its visible name is the
 * push notification title, with default importance, a light colour, badges and no vibration.
 */
package com.gardaria.android.settings2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.gardaria.android.R;

public class NotificationChannels {
    public static void createNotificationChannel(Context ctx) {
        // NotificationChannel only exists on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = ctx.getString(R.string.app_name);
            CharSequence titel = ctx.getString(R.string.push_notification_title);
            String description = ctx.getString(R.string.push_notification_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Once a channel with this id exists on the device, creating it again does not reapply
            // the light and vibration settings set here.
            NotificationChannel channel = new NotificationChannel(name.toString(), titel.toString(), importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(ctx.getColor(R.color.loox_blue));
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setShowBadge(true);
            // Register the channel with the system
            NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
