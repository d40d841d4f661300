package com.galtebex.asxi.airshowlib.fd;

/**
 * A POD class to contain information about an airport.  See getter methods for more information.
 */
public class AirportInfo {

    /**
     * These fields are set only by the package-private constructors and there are no setters. The
     * no-argument constructor leaves pos null, so isValid returns false, and sets geoRefId to -1.
     */
    private GeoPosition pos;    //!< position of airport
    private int geoRefId;       //!< geo database reference id
    private String iata;        //!< typically 3 letter name, i.e. SMF
    private String icao;        //!< typically 4 letter name, i.e. KSMF

    /**
     * Constructor
     */
    AirportInfo() { pos = null; iata = null; icao = null; geoRefId = -1; }

    /**
     * Constructor
     * @param pos Airport position
     * @param geoRefId Geo database reference id
     * @param iata 3 letter airport name
     * @param icao 4 letter airport name
     */
    AirportInfo(GeoPosition pos, int geoRefId, String iata, String icao) {
        // Values are stored as given. FlightData may pass codes that are "" or null, and INVALDATA
        // as geoRefId.
        this.pos = pos;
        this.geoRefId = geoRefId;
        this.iata = iata;
        this.icao = icao;
    }

    /**
     * Is this airport data valid?
     * @return True is valid, false otherwise
     */
    public boolean isValid() { return pos != null && pos.isValid(); }

    /**
     * Get the position of the airport.
     * @return A GeoPosition object containing the latitude and longitude.
     *         May return null if there is no position.
     */
    public GeoPosition getPosition() { return pos; }

    /**
     * Get the geo database reference id.
     * @return Geo reference id.
     *         Returns FlightData.INVALDATA or -1 if there is no geo reference id.
     */
    public int getGeoRefId() { return geoRefId; }

    /**
     * Get the airport name, 3 letter iata ID.
     * You may get a value of Null indicating there is no ID.
     * @return Iata id, i.e. SMF
     */
    public String getIATA() { return iata; }

    /**
     * Get the airport name, 4 letter icao ID.
     * You may get a value of Null indicating there is no ID.
     * @return Icao id, i.e. KSMF
     */
    public String getICAO() { return icao; }
}
