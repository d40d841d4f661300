package com.galtebex.venueapplibrary.common;

/**
 * Touches on the global control bar.
 */
public interface GCBTouchEvents {
    void onGcbTouchEvent();

    void onGcbReleaseEvent();
}
