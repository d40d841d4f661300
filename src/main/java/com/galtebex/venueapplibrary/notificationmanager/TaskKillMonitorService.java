package com.galtebex.venueapplibrary.notificationmanager;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Objects;

/**
 * Service to handle task kill messages.
 */
public class TaskKillMonitorService extends Service {

    /**
     * Used to bind to this service.
     */
    public class TaskKillBinder extends Binder {
        public final Service service;

        TaskKillBinder(Service service) {
            this.service = service;
        }
    }

    /**
     * Gives same-process clients direct access to this service instance.
     */
    private final IBinder taskKillBinder = new TaskKillBinder(this);

    public TaskKillMonitorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return taskKillBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when the app's task is removed from recents; cancelAll clears every notification
        // this app posted.
        super.onTaskRemoved(rootIntent);

        // The task was removed, so cancel all notifications.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Throws if the system service is unavailable.
        Objects.requireNonNull(notificationManager).cancelAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android recreates the service after killing it, calling this again with a null intent.
        return START_STICKY; //service will continue to run in case app will be killed

    }
}
