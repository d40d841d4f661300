/*
 * Stand-in for the store's APK expansion-file downloader library
 * (com.google.android.vending.expansion.downloader), which no registry serves: written from the
 * app's calls only. Carries the client's requests to the download service as Messages.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    private static final String TAG = "DownloaderService";
    private static final int MSG_PAUSE = 1;
    private static final int MSG_CONTINUE = 2;
    private static final int MSG_SET_FLAGS = 3;
    private static final int MSG_CLIENT_UPDATED = 4;

    /** The client's end: the service reached through its messenger. */
    public static IDownloaderService CreateProxy(final Messenger messenger) {
        // This proxy forwards only four requests, while the library's IDownloaderService also has
        // requestAbortDownload and requestDownloadStatus, which neither this stub's interface nor
        // its proxy offers.
        return new IDownloaderService() {
            public void requestPauseDownload() {
                send(Message.obtain(null, MSG_PAUSE));
            }

            public void requestContinueDownload() {
                send(Message.obtain(null, MSG_CONTINUE));
            }

            public void setDownloadFlags(int flags) {
                send(Message.obtain(null, MSG_SET_FLAGS, flags, 0));
            }

            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
                msg.replyTo = clientMessenger;
                send(msg);
            }

            private void send(Message msg) {
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    Log.e(TAG, "service gone: " + e);
                }
            }
        };
    }

    /** The service's end: requests reach the service on the main thread. */
    static Messenger createMessenger(final IDownloaderService service) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PAUSE:
                        service.requestPauseDownload();
                        break;
                    case MSG_CONTINUE:
                        service.requestContinueDownload();
                        break;
                    case MSG_SET_FLAGS:
                        service.setDownloadFlags(msg.arg1);
                        break;
                    case MSG_CLIENT_UPDATED:
                        service.onClientUpdated(msg.replyTo);
                        break;
                }
            }
        });
    }
}
