/*
 * Mutable now-playing snapshot whose three parts are set separately and start null; only the media
 * metadata can be read back.
 */
package com.galtebex.venueapplibrary.share.media.message;

/**
 * What the app is playing: player state, active item and media.
 */
public class NowPlayingMediaData {
    private MediaPlayerState mediaPlayerState;
    private MediaKey activeMediaKey;
    private MediaMetadata mediaMetadata;

    public void setMediaPlayerState(MediaPlayerState mediaPlayerState) {
        this.mediaPlayerState = mediaPlayerState;
    }

    public void setActiveMediaKey(MediaKey activeMediaKey) {
        this.activeMediaKey = activeMediaKey;
    }

    /**
     * Returns the stored reference, so callers see the same object this holds.
     */
    public MediaMetadata getMediaMetadata() {
        return mediaMetadata;
    }

    public void setMediaMetadata(MediaMetadata mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
    }
}
