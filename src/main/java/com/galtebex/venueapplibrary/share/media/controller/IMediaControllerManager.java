package com.galtebex.venueapplibrary.share.media.controller;

import com.galtebex.venueapplibrary.common.MediaShareListener;

/**
 * Media sharing with the other screens of the cabin.
 */
public interface IMediaControllerManager {
    boolean isMediaShareAllowed();

    void addMediaShareListener(MediaShareListener listener);

    void removeMediaShareListener(MediaShareListener listener);

    void shareMedia(ShareRequest request);
}
