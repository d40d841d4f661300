package com.galtebex.venueapplibrary.share.media.controller;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.MediaShareListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps whether the server allows sharing and sends share requests over the message bus.
 */
public class MediaControllerManager implements IMediaControllerManager {
    private final Set<MediaShareListener> mListeners = new CopyOnWriteArraySet<>();
    private volatile boolean mShareAllowed;

    @Override
    public boolean isMediaShareAllowed() {
        return mShareAllowed;
    }

    @Override
    public void addMediaShareListener(MediaShareListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeMediaShareListener(MediaShareListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void shareMedia(ShareRequest request) {
        VenueContext.getInstance().getVenueMessageBus().send("share", "request", request);
    }

    /** Called by the bus when the server says whether sharing is allowed. */
    public void setMediaShareAllowed(boolean allowed) {
        mShareAllowed = allowed;
        for (MediaShareListener listener : mListeners) {
            listener.isMediaShareAvailable();
        }
    }
}
