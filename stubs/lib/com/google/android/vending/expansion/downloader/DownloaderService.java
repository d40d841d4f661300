/*
 * Stand-in for the store's APK expansion-file downloader library
 * (com.google.android.vending.expansion.downloader), which no registry serves: written from the
 * app's calls only. The store's download service, answering as the store does for an app that has
 * not been paid for: its licence check fails, it reports STATE_FAILED_UNLICENSED to the client
 * and downloads nothing.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

public abstract class DownloaderService extends Service implements IDownloaderService {
    private static final String TAG = "DownloaderService";

    /**
     * The client stub waiting for the service, and the service running now: they meet in this
     * process as a client and its bound service would.
     */
    private static Messenger sClient;
    private static DownloaderService sRunning;

    private Messenger mMessenger;
    private IDownloaderClient mClient;
    private int mState = IDownloaderClient.STATE_IDLE;

    /** The app's licence key, which the store's licence answer is checked with. */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /** The receiver the service's retry alarms go to. */
    public abstract String getAlarmReceiverClassName();

    static void setClient(Messenger client) {
        sClient = client;
        if (sRunning != null) {
            sRunning.connectClient();
        }
    }

    static void clearClient(Messenger client) {
        if (sClient == client) {
            sClient = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMessenger = DownloaderServiceMarshaller.createMessenger(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sRunning = this;
        licenceCheck();
        connectClient();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (sRunning == this) {
            sRunning = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * The store knows no purchase of this app, so its answer is "not licensed": no download
     * location is given and nothing can be fetched.
     */
    private void licenceCheck() {
        Log.w(TAG, "licence check for " + getPackageName() + ": not licensed");
        mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
    }

    private void connectClient() {
        if (sClient != null) {
            DownloaderClientMarshaller.CreateProxy(sClient).onServiceConnected(mMessenger);
        }
    }

    public void onClientUpdated(Messenger clientMessenger) {
        mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        reportState();
    }

    /** Nothing is downloading; the client is told the state again. */
    public void requestPauseDownload() {
        reportState();
    }

    /** Continuing asks the store again, which answers as before. */
    public void requestContinueDownload() {
        licenceCheck();
        reportState();
    }

    /** The flags would allow a cellular download; there is no download to allow. */
    public void setDownloadFlags(int flags) {
    }

    private void reportState() {
        if (mClient != null) {
            mClient.onDownloadStateChanged(mState);
        }
    }
}
