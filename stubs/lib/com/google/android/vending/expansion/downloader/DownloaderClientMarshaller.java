/*
 * Stand-in for the store's APK expansion-file downloader library
 * (com.google.android.vending.expansion.downloader), which no registry serves: written from the
 * app's calls only. Starts the store's download service when the expansion file is missing, and
 * carries the service's reports to the client as Messages.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderClientMarshaller {
    private static final String TAG = "DownloaderClient";
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    /** The service was started; it checks the licence before anything is downloaded. */
    public static final int LVL_CHECK_REQUIRED = 1;

    private static final int MSG_STATE_CHANGED = 10;
    private static final int MSG_PROGRESS = 11;
    private static final int MSG_SERVICE_CONNECTED = 12;

    /**
     * Returns NO_DOWNLOAD_REQUIRED when the main expansion file of the installed version is in the
     * OBB folder; otherwise starts serviceClass. The notification intent is for the service's
     * notification, which the store stand-in does not post.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        if (Helpers.doesFileExist(context, Helpers.getExpansionAPKFileName(context, true, versionCode))) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    /**
     * The client's end: once connected, the service's reports reach the client on the main thread.
     * The stub waits for the service as a bound client would.
     */
    public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_STATE_CHANGED:
                        client.onDownloadStateChanged(msg.arg1);
                        break;
                    case MSG_PROGRESS:
                        Bundle b = msg.getData();
                        client.onDownloadProgress(new DownloadProgressInfo(b.getLong("total"), b.getLong("progress"),
                                b.getLong("remaining"), b.getFloat("speed")));
                        break;
                    case MSG_SERVICE_CONNECTED:
                        client.onServiceConnected(msg.replyTo);
                        break;
                }
            }
        });
        return new IStub() {
            public Messenger getMessenger() {
                return messenger;
            }

            public void connect(Context c) {
                DownloaderService.setClient(messenger);
            }

            public void disconnect(Context c) {
                DownloaderService.clearClient(messenger);
            }
        };
    }

    /** The service's end: a client reached through its stub's messenger. */
    public static IDownloaderClient CreateProxy(final Messenger messenger) {
        return new IDownloaderClient() {
            public void onServiceConnected(Messenger m) {
                Message msg = Message.obtain(null, MSG_SERVICE_CONNECTED);
                msg.replyTo = m;
                send(msg);
            }

            public void onDownloadStateChanged(int newState) {
                send(Message.obtain(null, MSG_STATE_CHANGED, newState, 0));
            }

            public void onDownloadProgress(DownloadProgressInfo progress) {
                Message msg = Message.obtain(null, MSG_PROGRESS);
                Bundle b = new Bundle();
                b.putLong("total", progress.mOverallTotal);
                b.putLong("progress", progress.mOverallProgress);
                b.putLong("remaining", progress.mTimeRemaining);
                b.putFloat("speed", progress.mCurrentSpeed);
                msg.setData(b);
                send(msg);
            }

            private void send(Message msg) {
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    Log.e(TAG, "client gone: " + e);
                }
            }
        };
    }
}
