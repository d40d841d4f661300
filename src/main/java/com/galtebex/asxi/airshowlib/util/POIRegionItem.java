package com.galtebex.asxi.airshowlib.util;

/**
 * One region of the POI / world-clock region lists; the native engine returns an array of these
 * (getWorldClockRegions). A region id of -1 stands for "all regions".
 */
public class POIRegionItem
{
    private int nRegionId;
    private String sName;

    public POIRegionItem(int regionId, String name) {
        nRegionId = regionId;
        sName = name;
    }

    public int getRegionId() { return nRegionId; }

    public String getName() { return sName; }
}
