package com.galtebex.venueapplibrary.share.media.message;

/**
 * State of the app as a receiver of shared media.
 */
public enum MediaReceiverState {
    CLOSED,
    READY
}
