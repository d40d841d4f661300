package com.galtebex.venueapplibrary.connectionmanager;

/**
 * Clients of the library: connection-manager clients (id, name) and web apps shown as
 * overlays (web view name, launch path on the content server).
 */
public enum VenueClient {
    FLIGHT_INFO_MANAGER(514, "FlightInfoManager", null),
    FLIGHT_INFO(0, "FlightInfo", "/flightinfo/index.html"),
    VENUE_HOME(0, "VenueHome", "/venuehome/index.html");

    private final long mClientId;
    private final String mClientName;
    private final String mLaunchPath;

    VenueClient(long clientId, String clientName, String launchPath) {
        mClientId = clientId;
        mClientName = clientName;
        mLaunchPath = launchPath;
    }

    public long getClientId() {
        return mClientId;
    }

    public String getClientName() {
        return mClientName;
    }

    public String getWebViewName() {
        return name();
    }

    public String getLaunchPath() {
        return mLaunchPath;
    }
}
