package com.galtebex.venueapplibrary.common;

/**
 * Told when the server changes whether media may be shared; read the new value from the
 * media controller manager.
 */
public interface MediaShareListener {
    void isMediaShareAvailable();
}
