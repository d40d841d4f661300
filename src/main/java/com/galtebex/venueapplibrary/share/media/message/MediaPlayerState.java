/*
 * Player states reported in now-playing data; only idle is defined.
 */
package com.galtebex.venueapplibrary.share.media.message;

public enum MediaPlayerState {
    IDLE
}
