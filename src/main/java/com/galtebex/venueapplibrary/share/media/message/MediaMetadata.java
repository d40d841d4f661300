/*
 * Holds one media type, fixed at construction, and a playlist array that stays null until
 * setPlaylist assigns it.
 */
package com.galtebex.venueapplibrary.share.media.message;

/**
 * Media of one type and its playlist.
 */
public class MediaMetadata {
    private final MediaType mediaType;
    private PlaylistMetadata[] playlist;

    public MediaMetadata(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setPlaylist(PlaylistMetadata[] playlist) {
        this.playlist = playlist;
    }
}
