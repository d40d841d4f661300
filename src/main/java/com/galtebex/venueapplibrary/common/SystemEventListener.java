package com.galtebex.venueapplibrary.common;

import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;

/**
 * Settings and system messages pushed by the cabin server.
 */
public interface SystemEventListener {
    void onSettingsChanged(String clientId, String clientName, ClientInfo clientInfo);

    void onSystemMessage(String msgId, String value);
}
