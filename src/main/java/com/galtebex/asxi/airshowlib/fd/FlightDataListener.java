package com.galtebex.asxi.airshowlib.fd;

/**
 * Subscribers registered with FlightDataNotifier receive flight data notifications here.
 */
public interface FlightDataListener {
    public void onFlightDataNotify(FDNotifyTypes type, FlightData data);
}
