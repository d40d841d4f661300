package com.galtebex.venueapplibrary.common;

/**
 * Identity of the app as a client of the cabin server, sent when the connection opens.
 */
public class ClientOptions {
    private final int mClientId;
    private final String mClientName;

    public ClientOptions(int clientId, String clientName) {
        mClientId = clientId;
        mClientName = clientName;
    }

    public int getClientId() {
        return mClientId;
    }

    public String getClientName() {
        return mClientName;
    }
}
