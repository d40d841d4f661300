package com.galtebex.venueapplibrary.core.util.log;

import android.util.Log;

import com.galtebex.venueapplibrary.VenueAppLibrary;

import timber.log.Timber;

/**
 * Release logging: writes to the Android log from the library's log level up.
 */
public class ReleaseLogTree extends Timber.Tree {
    private static final String TAG = "VAL";

    @Override
    protected boolean isLoggable(String tag, int priority) {
        VenueAppLibrary app = VenueAppLibrary.getApp();
        return priority >= (app == null ? Log.INFO : app.getLogLevel());
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag == null ? TAG : tag, message);
    }
}
