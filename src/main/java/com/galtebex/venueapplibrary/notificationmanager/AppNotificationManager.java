/*
 * Lazily created singleton that shows image notifications. Each call starts
 * TaskKillMonitorService, downloads the image on a new background thread and posts under a fixed
 * id, so a newer notification replaces the one before it. If the download fails, the notification
 * still appears with only the title.
 */
package com.galtebex.venueapplibrary.notificationmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.galtebex.venueapplibrary.VenueAppLibrary;

import java.io.InputStream;
import java.net.URL;

import timber.log.Timber;

/**
 * Notifications of the library. Starts TaskKillMonitorService so that they are cleared when the
 * app's task is removed.
 */
public class AppNotificationManager {
    private static final String CHANNEL_ID = "venue_media";
    private static final int IMAGE_NOTIFICATION_ID = 536;
    private static AppNotificationManager sInstance;

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized AppNotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppNotificationManager();
        }
        return sInstance;
    }

    /** Shows the image at the URI in a notification that goes away after the timeout. */
    public void showImageNotification(final String uri, final int timeoutSeconds) {
        final Context ctx = VenueAppLibrary.getApp();
        ctx.startService(new Intent(ctx, TaskKillMonitorService.class));
        // the image is fetched over the network, so off the caller's thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap image = null;
                try (InputStream in = new URL(uri).openStream()) {
                    image = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Timber.w("showImageNotification: cannot load %s: %s", uri, e);
                }
                NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= 26) {
                    // Channels are required from API 26; creating the same id again on each call
                    // does not add a second channel.
                    nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Cabin media",
                            NotificationManager.IMPORTANCE_DEFAULT));
                    // setTimeoutAfter exists only from API 26, so on older devices the
                    // notification stays until it is cleared. For example, 30 seconds becomes
                    // 30000 ms, computed in long to avoid int overflow.
                    builder = new Notification.Builder(ctx, CHANNEL_ID).setTimeoutAfter(timeoutSeconds * 1000L);
                } else {
                    builder = new Notification.Builder(ctx);
                }
                // The title is the part after the last slash, so a URI ending in /img/seat.png
                // gives seat.png. With no slash, lastIndexOf gives -1 and the whole URI is used.
                builder.setSmallIcon(ctx.getApplicationInfo().icon).setContentTitle(uri.substring(uri.lastIndexOf('/') + 1));
                // A failed download, or data decodeStream cannot decode, leaves image null, so
                // only the icon and title are shown.
                if (image != null) {
                    builder.setLargeIcon(image).setStyle(new Notification.BigPictureStyle().bigPicture(image));
                }
                nm.notify(IMAGE_NOTIFICATION_ID, builder.build());
            }
        }, "ImageNotification").start();
    }
}
