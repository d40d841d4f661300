package com.galtebex.venueapplibrary.common;

import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;

/**
 * Connection events of the cabin-server link; called on the bus thread.
 */
public interface ConnectionChangeListener {
    void onConnected(ServerInfo serverInfo);

    void onConnectFailed(int code);

    void onDisconnect(int code);
}
