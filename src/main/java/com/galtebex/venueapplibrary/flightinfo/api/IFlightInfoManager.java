/*
 * Contract for reading the current basic flight data, subscribing to its changes and looking up a
 * city's name by code in a given locale.
 */
package com.galtebex.venueapplibrary.flightinfo.api;

/**
 * Flight data from the cabin server.
 */
public interface IFlightInfoManager {

    interface FlightInfoListener {
        void onBasicFlightDataChanged(BasicFlightData basicFlightData);
    }

    BasicFlightData getBasicFlightData();

    void addFlightInfoListener(FlightInfoListener listener);

    void removeFlightInfoListener(FlightInfoListener listener);

    String getCityNameFromCode(String locale, String cityCode);
}
