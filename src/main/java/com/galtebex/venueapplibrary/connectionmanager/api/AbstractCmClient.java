package com.galtebex.venueapplibrary.connectionmanager.api;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;

import timber.log.Timber;

/**
 * A connection-manager client: registered with the message bus, it hears of the connection
 * and subscribes to device controls.
 */
public abstract class AbstractCmClient {
    private final long mId;
    private final String mName;

    public AbstractCmClient(long id, String name) {
        mId = id;
        mName = name;
    }

    public void registerAsCmClient() {
        Timber.i("CM client %s (%d) registered", mName, mId);
        VenueContext.getInstance().getVenueMessageBus().addCmClient(this);
    }

    /** Subscribes to a device instance; its statuses go to the callback. */
    public void subscribe(String devId, String devInst, ControlStatusCallback callback) {
        VenueContext.getInstance().getVenueMessageBus().subscribe(devId, devInst, callback);
    }

    public abstract void onConnectionStatusChange(boolean connected);

    public abstract void onConnectionClientInfoChange(ClientInfo clientInfo);

    public abstract void onConnectionFailed();
}
