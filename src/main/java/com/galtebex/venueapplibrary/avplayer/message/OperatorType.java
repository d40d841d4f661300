package com.galtebex.venueapplibrary.avplayer.message;

/**
 * Player operations; named as they appear in the server's requests.
 */
public enum OperatorType {
    play,
    stop,
    pause,
    resume
}
