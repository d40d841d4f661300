package com.galtebex.venueapplibrary.bluetooth.localization;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.bluetooth.localization.api.ISeatSelectionManager;
import com.galtebex.venueapplibrary.bluetooth.localization.api.LocalizationServiceReadyListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Seat localization by the seat the passenger picks (the venue home page stores it). The service
 * needs no beacon scan, so it is ready at once; the device is localized once a seat is stored.
 */
public class SeatSelectionManager implements ISeatSelectionManager {
    private static final String PREFS = "venue_seat";
    private static final String KEY_SEAT = "seat";
    private final List<LocalizationServiceReadyListener> mListeners = new CopyOnWriteArrayList<>();

    private SharedPreferences prefs() {
        return VenueAppLibrary.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isServiceReady() {
        return true;
    }

    @Override
    public boolean isAlreadyLocalized() {
        return prefs().contains(KEY_SEAT);
    }

    @Override
    public void addLocationReadyStateChangedListener(LocalizationServiceReadyListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeLocationReadyStateChangedListener(LocalizationServiceReadyListener listener) {
        mListeners.remove(listener);
    }

    public void setSeat(String seat) {
        prefs().edit().putString(KEY_SEAT, seat).apply();
    }
}
