package com.galtebex.asxi.airshowlib.fd;

/**
 * Unit systems for flight data values. Communication module values are stored NAUTICAL (knots,
 * nautical miles); DataConverter converts between them.
 */
public enum UnitType {
    ENGLISH,
    METRIC,
    NAUTICAL
}
