package com.galtebex.venueapplibrary.share.media.message;

/**
 * Key of a media item: its type, id and index in the playlist.
 */
public class MediaKey {
    private final MediaType mediaType;
    private final String mediaId;
    private int mediaMetadataIndex;

    public MediaKey(MediaType mediaType, String mediaId) {
        this.mediaType = mediaType;
        this.mediaId = mediaId;
    }

    public void setMediaMetadataIndex(int mediaMetadataIndex) {
        this.mediaMetadataIndex = mediaMetadataIndex;
    }
}
