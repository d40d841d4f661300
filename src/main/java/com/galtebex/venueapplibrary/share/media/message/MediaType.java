/*
 * Media types used by share requests, media keys and metadata.
 */
package com.galtebex.venueapplibrary.share.media.message;

public enum MediaType {
    UNKNOWN,
    AIRSHOW
}
