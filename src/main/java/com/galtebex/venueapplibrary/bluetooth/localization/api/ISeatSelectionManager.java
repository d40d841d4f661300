/*
 * Callers ask whether the localization service is ready and whether a seat is known, and register
 * listeners for changes in readiness.
 */
package com.galtebex.venueapplibrary.bluetooth.localization.api;

/**
 * Seat localization of a passenger's device.
 */
public interface ISeatSelectionManager {
    boolean isServiceReady();

    boolean isAlreadyLocalized();

    void addLocationReadyStateChangedListener(LocalizationServiceReadyListener listener);

    void removeLocationReadyStateChangedListener(LocalizationServiceReadyListener listener);
}
