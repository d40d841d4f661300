package com.galtebex.asxi.airshowlib.util.sax;

import com.galtebex.asxi.airshowlib.ui.states.POIData;

import java.util.ArrayList;
import java.util.List;

/**
 * The timezone_globe_placenames section of custom.xml: the georef ids of the time zone cities.
 */
public class CustomTimezoneGlobePOIs {
    List<POIData> timezoneCityList = new ArrayList<POIData>();

    public void addTimezoneCity(int geoRefId) {
        // Only the georef id is known here; coordinates are left at zero
        timezoneCityList.add(new POIData(geoRefId, 0.0F, 0.0F));
    }

    public List<POIData> getTimezoneCityList() {
        return timezoneCityList;
    }
}
