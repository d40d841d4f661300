package com.galtebex.asxi.airshowlib.ui.states;

import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

import java.util.Locale;

/**
 * Holds one point of interest as an ID and coordinates. toDataString and fromString use the same
 * "geoID;lat;lon" text, so values round-trip through settings strings.
 */
public class POIData
{
    private int _geoID;
    private float _lat;
    private float _lon;


    /**
     * Initializes a new instance of the POIData class.
     *
     * @param geoID
     * the ID of the location
     * @param lat
     * the location's latitude
     * @param lon
     * the location's longitude
     */
    public POIData(int geoID, float lat, float lon)
    {
        this._geoID = geoID;
        this._lat = lat;
        this._lon = lon;
    }


    /**
     * Converts a string representation of POI data to the POIData object format. String format:
     * {geoID};{lat};{lon} All parts are required, but it can be invoked as "{geoID}" as a shorthand;
     * it will assume location coordinates of 0,0.
     *
     * @param poiData
     * string-formatted POI data as a string
     */
    public static POIData fromString(String poiData)
    {
        // A geoID of -1 is passed as the fallback when the ID text does not parse. The coordinates
        // fall back to 0.
        int geoID = -1;
        float lat = 0;
        float lon = 0;

        // String.split drops trailing empty parts, so "5;;" gives one part and reads as geoID 5 at
        // 0,0. Two or four or more parts return null.
        String[] poiStringParts = poiData.split(";");
        if (poiStringParts.length == 1)
        {
            geoID = StringUtilities.ParseInteger(poiStringParts[0], geoID);
        } else if (poiStringParts.length == 3)
        {
            geoID = StringUtilities.ParseInteger(poiStringParts[0], geoID);
            lat = StringUtilities.ParseFloat(poiStringParts[1], lat);
            lon = StringUtilities.ParseFloat(poiStringParts[2], lon);
        } else
        {
            Log.e("Airshow", "POIData.fromString - failed to parse POIData");
            return null;
        }

        return new POIData(geoID, lat, lon);
    }


    /**
     * Output as string for use in settings data string. Format
     * geoID;lat;lon
     */
    public String toDataString()
    {
        // Locale.US keeps '.' as the decimal mark, so the output parses back whatever the device
        // locale is. For example, 42, 1.5, -2.25 gives "42;1.5000000000;-2.2500000000".
        return String.format(Locale.US, "%d;%.10f;%.10f", _geoID, _lat, _lon);
    }


    public int getGeoID()
    {
        return this._geoID;
    }


    public void setGeoID(int value)
    {
        this._geoID = value;
    }


    public float getLat()
    {
        return this._lat;
    }


    public void setLat(float value)
    {
        this._lat = value;
    }


    public float getLon()
    {
        return this._lon;
    }


    public void setLon(float value)
    {
        this._lon = value;
    }
}
