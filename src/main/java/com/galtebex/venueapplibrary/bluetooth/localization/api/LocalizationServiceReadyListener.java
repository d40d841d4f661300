/*
 * A callback that carries the localization service's new ready state.
 */
package com.galtebex.venueapplibrary.bluetooth.localization.api;

public interface LocalizationServiceReadyListener {
    void onReadyStateChanged(boolean isReady);
}
