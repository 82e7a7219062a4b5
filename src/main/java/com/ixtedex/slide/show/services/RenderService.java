/*
 * startService asks the system to start this class in the foreground. Each onStartCommand then
 * creates the notification channel, posts an ongoing, indeterminate-progress notification with
 * startForeground, and only after that passes on to the parent. The parent starts the render
 * thread on the first command only.
 */
package com.ixtedex.slide.show.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixtedex.slide.show.R;

/**
 * The render of RenderServiceOld as a foreground service, with its notification, from Android O.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class RenderService extends RenderServiceOld {

    private static final String CHANNEL_ID = "render";

    public static void startService(Context context) {
        ContextCompat.startForegroundService(context, getIntent(context));
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, RenderService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same values does nothing, so repeated
        // start commands are harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.render_channel), NotificationManager.IMPORTANCE_LOW));
        // A service started with startForegroundService must call startForeground soon after, so
        // this runs before the render begins. Id 1 means each call replaces the same notification.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.render_notification))
                .setProgress(0, 0, true)
                .setOngoing(true)
                .build());
        return super.onStartCommand(intent, flags, startId);
    }
}
