/*
 * Holds a latitude and longitude in degrees, built from degrees or from integer arc-seconds. It
 * counts as valid only when neither value is zero and latitude is below 91 and longitude below
 * 181.
 */
package com.galtebex.asxi.airshowlib.fd;

public class GeoPosition { 
    private float lat;
    private float lon;

    public static final float LL_PER_DEG = 3600.0f;

    GeoPosition() { lat = lon = 0.0f; }

    GeoPosition(float latDeg, float lonDeg) {
	lat = latDeg;
	lon = lonDeg;
    }

    /**
     * Arc-seconds become degrees by dividing by LL_PER_DEG, so 7200 arc-seconds gives 2.0 degrees.
     */
    GeoPosition(int latArcsec, int lonArcsec) {
        lat = ((float) (latArcsec)) / LL_PER_DEG;
        lon = ((float) (lonArcsec)) / LL_PER_DEG;
    }

    public boolean isValid() { 
	return (((lat != 0.0f) && (lon != 0.0f)) &&
		((lat < 91.0f) && (lon < 181.0f)));
    }

    public float latitude() {
	return lat;
    }

    public float longitude() {
	return lon;
    }
}
