package com.galtebex.venueapplibrary.bluetooth.localization;

import com.galtebex.venueapplibrary.bluetooth.localization.api.ISeatSelectionManager;
import com.galtebex.venueapplibrary.bluetooth.localization.api.LocalizationServiceReadyListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Seat localization. This device has no beacon scan to wait for, so the service is ready at
 * once, and no seat is known: the device is not localized.
 */
public class SeatSelectionManager implements ISeatSelectionManager {
    private final List<LocalizationServiceReadyListener> mListeners = new CopyOnWriteArrayList<>();

    @Override
    public boolean isServiceReady() {
        return true;
    }

    @Override
    public boolean isAlreadyLocalized() {
        return false;
    }

    @Override
    public void addLocationReadyStateChangedListener(LocalizationServiceReadyListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeLocationReadyStateChangedListener(LocalizationServiceReadyListener listener) {
        mListeners.remove(listener);
    }
}
