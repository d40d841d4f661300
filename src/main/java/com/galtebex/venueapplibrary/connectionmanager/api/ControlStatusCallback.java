package com.galtebex.venueapplibrary.connectionmanager.api;

/**
 * Receives the statuses of a subscribed device.
 */
public interface ControlStatusCallback {
    void statusUpdate(ControlStatus controlStatus);

    void error(ControlStatus controlStatus);
}
