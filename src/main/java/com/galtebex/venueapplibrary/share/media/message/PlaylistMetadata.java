/*
 * Playlist entry with an id fixed at construction and a title that is null until set.
 */
package com.galtebex.venueapplibrary.share.media.message;

/**
 * One playlist entry.
 */
public class PlaylistMetadata {
    private final String id;
    private String title;

    public PlaylistMetadata(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
