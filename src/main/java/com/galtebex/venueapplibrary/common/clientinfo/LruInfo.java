package com.galtebex.venueapplibrary.common.clientinfo;

import android.os.Build;

import com.galtebex.venueapplibrary.VenueAppLibrary;

import java.util.Locale;

/**
 * Identity of this unit. Cabin units are "venue" models whose product names the unit type
 * ("venuenext_deu", ...); anything else is a passenger's device (PED).
 */
public class LruInfo {
    private static final String PRODUCT_PREFIX = "venuenext_";

    public static boolean isRunningInRealLru() {
        return Build.MODEL.toLowerCase(Locale.US).contains("venue")
                && Build.PRODUCT.toLowerCase(Locale.US).startsWith(PRODUCT_PREFIX);
    }

    public LruType getLruType() {
        if (isRunningInRealLru()) {
            String type = Build.PRODUCT.toUpperCase(Locale.US).substring(PRODUCT_PREFIX.length());
            for (LruType t : LruType.values()) {
                if (type.startsWith(t.name())) {
                    return t;
                }
            }
        }
        return LruType.PED;
    }

    /** The unit's position in the cabin, from the settings (0 when none is set). */
    public int getLruStrapId() {
        return VenueAppLibrary.getSharedPrefManager() == null ? 0
                : VenueAppLibrary.getSharedPrefManager().getLruStrapId();
    }
}
