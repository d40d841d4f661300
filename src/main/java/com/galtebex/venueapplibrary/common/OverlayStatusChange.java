package com.galtebex.venueapplibrary.common;

/**
 * Overlay visibility; the event code is the mask of the visible overlays, 0 when none is shown.
 */
public interface OverlayStatusChange {

    enum VALOverlayValues {
        VENUE_HOME(1),
        FLIGHT_INFO(2);

        public final int overlayMask;

        VALOverlayValues(int overlayMask) {
            this.overlayMask = overlayMask;
        }
    }

    void onOverlayStatusChangeEvent(int eventCode);
}
