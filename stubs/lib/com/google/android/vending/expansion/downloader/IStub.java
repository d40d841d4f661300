/*
 * Stand-in for the store's APK expansion-file downloader library
 * (com.google.android.vending.expansion.downloader), which no registry serves: written from the
 * app's calls only. The receiving end of a marshalled interface.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    /** Starts receiving the service's reports. */
    void connect(Context c);

    /** Stops receiving the service's reports. */
    void disconnect(Context c);
}
