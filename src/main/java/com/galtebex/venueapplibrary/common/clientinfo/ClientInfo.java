/*
 * Keeps one shared ClientInfo that VenueMessageBus merges server settings into. Gson builds a
 * temporary ClientInfo from the JSON, and update copies its non-empty fields onto the singleton.
 * Config-version listeners are static and hear when configVersion changes; isAppUpdateRequired
 * compares the merged requiredVersionCode with the installed app's version code.
 */
package com.galtebex.venueapplibrary.common.clientinfo;

import com.galtebex.venueapplibrary.VenueAppLibrary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Settings the cabin server gives this client. The fields are those of the server's JSON.
 */
public class ClientInfo {

    public interface ConfigVersionListener {
        void onConfigVersionReady();
    }

    private static final ClientInfo sInstance = new ClientInfo();
    /**
     * Static, so every instance shares this list, including the ones Gson builds.
     */
    private static final List<ConfigVersionListener> sConfigListeners = new CopyOnWriteArrayList<>();

    private String language;
    private ClockFormat clockFormat;
    private SystemOfUnits systemOfUnits;
    private VenueDeviceType venueDeviceType;
    private String configVersion;
    private int requiredVersionCode;

    public static ClientInfo getInstance() {
        return sInstance;
    }

    public String getLanguage() {
        return language;
    }

    public ClockFormat getClockFormat() {
        return clockFormat;
    }

    public SystemOfUnits getSystemOfUnits() {
        return systemOfUnits;
    }

    public VenueDeviceType getVenueDeviceType() {
        return venueDeviceType;
    }

    public void addConfigVersionListener(ConfigVersionListener listener) {
        sConfigListeners.add(listener);
    }

    /** True when the server requires a newer version than the installed one. */
    public boolean isAppUpdateRequired() {
        // Until the server sends a requirement the value is 0, so any positive installed version
        // code passes.
        return requiredVersionCode > VenueAppLibrary.getApp().getVersionCode();
    }

    /**
     * Takes the values the server sent (absent ones keep theirs); a new config version tells the
     * config-version listeners.
     */
    public void update(ClientInfo from) {
        if (from.language != null) language = from.language;
        if (from.clockFormat != null) clockFormat = from.clockFormat;
        if (from.systemOfUnits != null) systemOfUnits = from.systemOfUnits;
        if (from.venueDeviceType != null) venueDeviceType = from.venueDeviceType;
        // 0 counts as absent, so once a requirement is set, the server can change it but not clear
        // it back to 0.
        if (from.requiredVersionCode != 0) requiredVersionCode = from.requiredVersionCode;
        // Listeners run only on a change. Example: null to v1 fires, v1 again does not, v2 fires;
        // a message without configVersion never fires.
        if (from.configVersion != null && !from.configVersion.equals(configVersion)) {
            configVersion = from.configVersion;
            for (ConfigVersionListener listener : sConfigListeners) {
                listener.onConfigVersionReady();
            }
        }
    }

    @Override
    public String toString() {
        return "ClientInfo{language=" + language + ", clockFormat=" + clockFormat
                + ", systemOfUnits=" + systemOfUnits + ", venueDeviceType=" + venueDeviceType
                + ", configVersion=" + configVersion + ", requiredVersionCode=" + requiredVersionCode + "}";
    }
}
