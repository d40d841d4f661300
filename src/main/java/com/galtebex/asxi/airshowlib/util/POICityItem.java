/*
 * Serializable holder for a city point of interest: geo reference and region ids, city and country
 * names, and latitude and longitude. toString joins city and country with the current language's
 * localized comma, or shows only the city when the geo reference id is negative or the country is
 * missing.
 */
package com.galtebex.asxi.airshowlib.util;

import com.galtebex.asxi.airshowlib.MainApp;

import java.io.Serializable;

public class POICityItem  implements Serializable {

    /**
     * A fixed value keeps the serialized form compatible while the field layout stays the same.
     */
    private static final long serialVersionUID = -7979136406840705238L;
    private int nGeoRefId;
    private int nRegionId;
    private String sCityName;
    private String sCountryName;
    private float fLon, fLat;

    public POICityItem() {
        // -1 marks no geo reference, so toString prints only the city name.
        nGeoRefId = -1;
        nRegionId = -1;
        sCityName = "";
        sCountryName = "";
        fLon = 0f;
        fLat = 0f;
    }

    /**
     * Coordinates stay at the Java default of 0.
     */
    public POICityItem(int geoRefId, int regionId, String city, String country) {
        setGeoRefInfo(geoRefId, regionId, city, country);
    }

    public POICityItem(int geoRefId, int regionId, float lat, float lon, String city, String country) {
        setGeoRefInfo(geoRefId, regionId, city, country);
        fLat = lat;
        fLon = lon;
    }

    public void setGeoRefInfo(int geoRefId, int regionId, String cityName, String countryName) {
        nGeoRefId = geoRefId;
        nRegionId = regionId;
        sCityName = cityName;
        sCountryName = countryName;
    }

    public int getGeoRefId() { return nGeoRefId; }

    public int getRegionId() { return nRegionId; }

    public String getCityName() { return sCityName; }

    public String getCountryName() { return sCountryName; }

    public float getLatitude() { return fLat; }

    public void setLatitude(float lat) { fLat = lat; }

    public float getLongtitude() { return fLon; }

    public void setLongtitude(float lon) { fLon = lon; }
    @Override
    public String toString() {
        // For example, "Paris" and "France" with comma "," give "Paris, France"; a null or empty
        // country, or a negative id, gives just the city.
        if ((nGeoRefId >= 0) && (sCountryName != null) && (!sCountryName.isEmpty())) {
            return sCityName + LanguageUtilities.getLocalizedComma(MainApp.getAppContext()) + " " + sCountryName;
        } else {
            return sCityName;
        }
    }
}
