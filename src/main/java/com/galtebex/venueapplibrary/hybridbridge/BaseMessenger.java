package com.galtebex.venueapplibrary.hybridbridge;

import com.galtebex.venueapplibrary.connectionmanager.VenueClient;

/**
 * The object a web app reaches as "VenueBridge". The transitions below are the events the
 * library sends to the page.
 */
public class BaseMessenger {
    public static final String ORIENTATION_CHANGE = "orientationChange";
    public static final String APP_TRANSITION_ON_NOTCH_POSITION_CHANGE = "notchPositionChange";
    public static final String APP_TRANSITION_ON_ENTER = "appEnter";
    public static final String APP_TRANSITION_ON_EXIT = "appExit";

    private final VenueClient mClient;

    public BaseMessenger(VenueClient client) {
        mClient = client;
    }
}
