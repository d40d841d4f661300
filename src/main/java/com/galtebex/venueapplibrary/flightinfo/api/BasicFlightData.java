/*
 * Mutable holder of basic flight data, filled through setters.
 */
package com.galtebex.venueapplibrary.flightinfo.api;

/**
 * Basic flight data: time to destination, destination airport, flight-path progress.
 */
public class BasicFlightData {
    /**
     * The -1 here and in flightPathPercent marks a value not yet set; the airport code starts
     * empty rather than null.
     */
    private long ttd = -1;
    private String destAirportCode = "";
    private int flightPathPercent = -1;

    public void setTtd(long ttd) {
        this.ttd = ttd;
    }

    public void setDestAirportCode(String destAirportCode) {
        this.destAirportCode = destAirportCode;
    }

    public void setFlightPathPercent(int flightPathPercent) {
        this.flightPathPercent = flightPathPercent;
    }
}
