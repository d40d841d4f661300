/*
 * Holds the latest app status and now-playing data, and on publishAll sends both in one message
 * over the bus given at construction.
 */
package com.galtebex.venueapplibrary.share.media.receiver;

import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueapplibrary.share.media.message.NowPlayingAppStatus;
import com.galtebex.venueapplibrary.share.media.message.NowPlayingMediaData;

import com.google.gson.JsonObject;

/**
 * The app's now-playing state, published to the cabin server.
 */
public class MediaReceiver {
    private final VenueMessageBus mBus;
    private NowPlayingAppStatus mAppStatus;
    private NowPlayingMediaData mData;

    public MediaReceiver(VenueMessageBus bus) {
        mBus = bus;
    }

    public void setNowPlayingAppStatus(NowPlayingAppStatus appStatus) {
        mAppStatus = appStatus;
    }

    public void setNowPlayingData(NowPlayingMediaData data) {
        mData = data;
    }

    /**
     * Sends both parts on every call, serialized with the bus's Gson; a part not yet set goes out
     * as JSON null.
     */
    public void publishAll() {
        JsonObject body = new JsonObject();
        body.add("appStatus", mBus.getGson().toJsonTree(mAppStatus));
        body.add("data", mBus.getGson().toJsonTree(mData));
        mBus.send("nowPlaying", "nowPlaying", body);
    }
}
