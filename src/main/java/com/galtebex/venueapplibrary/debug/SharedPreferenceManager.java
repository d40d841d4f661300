package com.galtebex.venueapplibrary.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;

/**
 * Debug settings of the library, kept in the "venue_debug" preferences: the cabin server's
 * address and CM port and this unit's strap id. A value not stored there comes from the
 * system property of the same key (prefixed "venue."), else from its default: this machine.
 */
public class SharedPreferenceManager {
    private static final String PREFS = "venue_debug";
    public static final String KEY_SERVER_HOST = "server.host";
    public static final String KEY_SERVER_PORT = "server.port";
    public static final String KEY_LRU_STRAP_ID = "lru.strap";

    private final SharedPreferences mPrefs;

    public SharedPreferenceManager() {
        mPrefs = VenueAppLibrary.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String get(String key, String dflt) {
        return mPrefs.getString(key, System.getProperty("venue." + key, dflt));
    }

    public String getServerHost() {
        return get(KEY_SERVER_HOST, "127.0.0.1");
    }

    public int getServerPort() {
        return Integer.parseInt(get(KEY_SERVER_PORT, Integer.toString(ServerInfo.ServerPort.CM.getValue())));
    }

    public int getLruStrapId() {
        return Integer.parseInt(get(KEY_LRU_STRAP_ID, "0"));
    }
}
