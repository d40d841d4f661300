/*
 * Writes device facts to the log through Timber at info level: build identity, Android version and
 * display metrics. printDeviceInfo reads the display metrics from the context's resources on every
 * call, so the values match the configuration at that moment.
 */
package com.galtebex.venueapplibrary.core.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import timber.log.Timber;

/**
 * Facts about the device, for the log.
 */
public class DeviceInfo {
    private final Context mContext;

    public DeviceInfo(Context context) {
        mContext = context;
    }

    public void printDeviceInfo() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        Timber.i("Device: %s %s (%s), product %s, Android %s (API %d)", Build.MANUFACTURER, Build.MODEL,
                Build.DEVICE, Build.PRODUCT, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        // Width and height follow the current orientation; density is the scale factor and
        // densityDpi the dots per inch.
        Timber.i("Display: %dx%d px, density %.2f (%d dpi)", dm.widthPixels, dm.heightPixels, dm.density,
                dm.densityDpi);
    }
}
