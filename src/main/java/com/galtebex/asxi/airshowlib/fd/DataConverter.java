package com.galtebex.asxi.airshowlib.fd;

/**
 * A class to help with converting communication module data values to the desired unit.
 * Communication module values are stored in nautical miles, knots, etc.
 */

public class DataConverter {

    /**
     * Each pair is reciprocal, for example 1 / 1.852 = 0.539956803. M_PER_FT and KM_PER_MILE are
     * exact by definition.
     */
    public final static double FT_PER_M = 3.2808399;
    public final static double M_PER_FT = 0.3048;
    public final static double KM_PER_NMI = 1.852;
    public final static double NMI_PER_KM = 0.539956803;
    public final static double KM_PER_MILE = 1.609344;
    public final static double MILES_PER_KM = 0.621371192;
    public final static double MILES_PER_NMI = 1.150779451;
    public final static double NMI_PER_MILE = 0.868976242;
    
    /**
     * Convert speed to the desired unit type.  In general, speeds are stored in knots.
     * @param speed Speed to convert
     * @param from Unit to convert from
     * @param to Unit to convert to
     * @return Speed converted or in same unit if either from or to is unknown.
     */
    public static int convertSpeed(int speed, UnitType from, UnitType to) {
        // The INVALDATA sentinel is returned unscaled so callers can still compare against it.
        if (speed == FlightData.INVALDATA)
            return speed;

        if (from == to)
            return speed;
        else if (from == UnitType.NAUTICAL) {  // current units from nautical miles
            // The cast truncates toward zero: 250 knots * 1.150779451 = 287.69, which becomes 287
            // mph.
            if (to == UnitType.ENGLISH)
                return (int) (speed * MILES_PER_NMI);
            else if (to == UnitType.METRIC)
                return (int) (speed * KM_PER_NMI);
        }
        else if (from == UnitType.ENGLISH) {  // english units
            if (to == UnitType.NAUTICAL)
                return (int) (speed * NMI_PER_MILE);
            else if (to == UnitType.METRIC)
                return (int) (speed * KM_PER_MILE);
        }
        else if (from == UnitType.METRIC) {  // metric units
            if (to == UnitType.NAUTICAL)
                return (int) (speed * NMI_PER_KM);
            else if (to == UnitType.ENGLISH)
                return (int) (speed * MILES_PER_KM);
        }

        return speed;  // unknown units, returned unchanged
    }


    /**
     * Convert long distance to the desired unit type.  In general, distances are stored in
     * nautical miles.
     * @param distance Long distance to convert
     * @param from Unit to convert from
     * @param to Unit to convert to
     * @return Distance converted or in same unit if either from or to is unknown.
     */
    public static int convertLongDistance(int distance, UnitType from, UnitType to) {
        // The sentinel is passed through unchanged here as well. For example, 100 nmi * 1.852 =
        // 185.2, which becomes 185 km.
        if (distance == FlightData.INVALDATA)
            return distance;

        if (from == to)
            return distance;
        else if (from == UnitType.NAUTICAL) {  // current units from nautical miles
            if (to == UnitType.ENGLISH)
                return (int) (distance * MILES_PER_NMI);
            else if (to == UnitType.METRIC)
                return (int) (distance * KM_PER_NMI);
        }
        else if (from == UnitType.ENGLISH) {  // english units
            if (to == UnitType.NAUTICAL)
                return (int) (distance * NMI_PER_MILE);
            else if (to == UnitType.METRIC)
                return (int) (distance * KM_PER_MILE);
        }
        else if (from == UnitType.METRIC) {  // metric units
            if (to == UnitType.NAUTICAL)
                return (int) (distance * NMI_PER_KM);
            else if (to == UnitType.ENGLISH)
                return (int) (distance * MILES_PER_KM);
        }

        return distance;  // unknown units, returned unchanged
    }

    /**
     * Convert short distances to the desired unit type.
     * @param distance Short distance to convert.
     * @param from Unit to convert from
     * @param to Unit to convert to
     * @return Distance converted or in same unit if either from or to is unknown.
     */
    public static int convertShortDistance(int distance, UnitType from, UnitType to) {
        // Only ENGLISH and METRIC convert here. Any NAUTICAL unit returns the value unchanged. For
        // example, 35000 ft * 0.3048 = 10668 m.
        if (distance == FlightData.INVALDATA)
            return distance;

        if (from == to)
            return distance;
        else if (from == UnitType.ENGLISH) {
            if (to == UnitType.METRIC)
                return (int) (distance * M_PER_FT);
        }
        else if (from == UnitType.METRIC) {
            if (to == UnitType.ENGLISH)
                return (int) (distance * FT_PER_M);
        }

        return distance;  // unknown units, returned unchanged
    }


    /**
     * Convert temperature to the desired unit type.  In general, outside temperatue values
     * are stored in Celcius.
     * @param value Temperature value to convert
     * @param from Unit to convert from
     * @param to Unit to convert to
     * @return temperature converted or in same unit if either from or to is unknown.
     */
    public static double convertTemperature(int value, UnitType from, UnitType to) {
        // The sentinel comes back as the double 2147483647.0, and callers compare against that
        // value.
        if (value == FlightData.INVALDATA)
            return (double) value;

        if (from == to)
            return value;

        if (from == UnitType.ENGLISH) {
            // 0.555556 approximates 5/9, so 212 F gives (212 - 32) * 0.555556 = 100.00008 C.
            if (to == UnitType.METRIC)
                return ((value - 32.0) * 0.555556);
        }
        else if (from == UnitType.METRIC) {
            if (to == UnitType.ENGLISH) {
                // For example, 20 C gives 20 * 1.8 + 32 = 68 F.
                return (value * 1.8 + 32);
            }
        }

        // NAUTICAL has no temperature form, so it falls through unchanged.
        return value;
    }
}
