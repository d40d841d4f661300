package com.galtebex.venueapplibrary.core.util;

import android.Manifest;

/**
 * Runtime permissions the library needs: location for seat localization, storage for media.
 */
public enum Permission {
    ALL(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String[] mPermissions;

    Permission(String... permissions) {
        mPermissions = permissions;
    }

    public String[] getPermissions() {
        return mPermissions;
    }
}
