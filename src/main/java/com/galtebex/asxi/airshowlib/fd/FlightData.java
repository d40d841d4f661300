package com.galtebex.asxi.airshowlib.fd;

import com.galtebex.asxi.airshowlib.NativeInterface;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A periodically updated view of flight data.  Clients can create their own instances of this
 * class to read the data.  Remember to call update() periodically to refresh the values.
 */

public class FlightData {

    /**
     * This is Integer.MAX_VALUE, used as the "no data" sentinel. DataConverter and getDateTime
     * pass it through or test for it.
     */
    public final static int INVALDATA = 0x7fffffff;

    // Current Position
    private int curPosLat;      //! Current Position Latitude
    private int curPosLon;      //! Current Position Longitude

    // Speed values (knots)
    private int groundSpeed;    //! Ground Speed
    private int trueAirSpeed;   //! True Air Speed
    private int windSpeed;      //! Wind Speed
    private int headWind;       //! Head Wind

    // Distance (NMI)
    private int distToDest;     //! Distance to Destination
    private int distFromDepart; //! Distance from Departure Point

    private int altitude;         //! Current Altitude (ft)
    private int outsideAirTemp;   //! Current outside air temperature (celsius)

   private int timeToDest;        //! Unadjusted Time to Destination (seconds)
   private int timeSinceDepart;   //! Unadjusted Time Since Departure (seconds)

    // Angle values
    private int trueHeading;      //! Heading Relative to True North
    private int dirToDest;        //! Bearing Relative to True North to Destination
    private int windAngle;        //! Wind Angle
    private int eta;              //! Estimated Time of Arrival (seconds) 0x7fffffff invalid
    /**
     * Scaled by 1000, so a raw value of 850 means Mach 0.85.
     */
    private int mach;             //! Current Mach Speed. Scale: Unit (double)(1000)
    private int distTraveled;     //! Distance From Departure Traversed (NMI)
    private int time;             //! UTC Time (seconds since midnight)
    /**
     * The day sits in bits 0-7, the 1-based month in bits 8-15 and the year in bits 16-31.
     */
    private int date;             //! UTC Date (Packed as day + (month * 256) + (year * 65536)

    // Aircraft Data
    private int departLat;        //! Departure Position Latitude
    private int departLon;        //! Departure Position Longitude

    private String departIata;    //! Departure airport name - 3 letter IATA code
    private String departIcao;    //! Departure airport name - 4 letter ICAO code
    private int departGeoRefId;   //! Departure Geo database reference
    private int destLat;          //! Destination Position Latitude
    private int destLon;          //! Destination Position Longitude
    private String destIata;      //! Destination airport name
    private String destIcao;      //! Destination airport name
    private int destGeoRefId;     //! Destination Geo Database reference
    private int flightPhaseId;    //! Flight Phase ID
    private int acarsPhaseId;     //! ACARS Phase ID
    private int miqatPhaseId;     //! MIQAT Phase ID
    private String flightNum;     //! Flight Number
    private boolean endOfFlight;  //! 'end of flight' event
    private int modeId;           //! Mode Id
    private int profileModeId;    //! Profile Mode Id
    private int rawalt;           //! Raw Altitude (feet)
    private int vspeed;           //! Vertical Speed (feet)
    private int pitch;            //! Pitch (nose up)
    private int roll;             //! Roll (right wing down)

    private int discretes;        //! WOW status and others

    private boolean valid;        //! Is data valid


    /**
     * Constructor
     */
    public FlightData() {
        // clear() makes a new object start with the sentinels and valid false, instead of zeros.
        clear();
    }


    /**
     * Update flight data to new values.  This method should be called while looping to get the
     * latest flight data.
     */
    public void update() {
        // A null block clears every value, so stale data is not kept once the native side has
        // none.
        byte[] flightDataBlock = NativeInterface.getFlightDataBlock();
        if (flightDataBlock != null)
            parse(flightDataBlock);
        else
            clear();
    }


    /**
     * Is there valid flight data?
     * @return True if data is valid, false otherwise
     */
    public boolean isValid() { return valid; }

    /**
     * Get current position.
     * @return GeoPosition with current lat and lon.
     */
    public GeoPosition getCurrentPosition() {
        // The position is always built. After clear() the latitude and longitude are 0, not
        // INVALDATA, so check isValid.
        return new GeoPosition(curPosLat, curPosLon);
    }

    /**
     * Get the current ground speed (ie. how fast an aircraft is traveling relative to the ground).
     * Note that the ground speed may be different than true air speed because of wind.
     * If there is no tailwind or head wind, ground speed should be same as true air speed.
     * @param type Unit to convert units to
     * @return Ground speed.  May return INVALDATA if no valid data is available
     */
    public int getGroundSpeed(UnitType type) { return DataConverter.convertSpeed (groundSpeed,
            UnitType.NAUTICAL, type); }

    /**
     * Get the true air speed.  This is the speed of the aircraft relative to the air.  True airspeed
     * is generally measured in knots.
     * @param type Unit to convert units
     * @return True AirSpeed.  May return INVALDATA if not available.
     */
    public int getTrueAirSpeed(UnitType type) { return DataConverter.convertSpeed (trueAirSpeed,
            UnitType.NAUTICAL, type); }

    /**
     * Get the wind speed.
     * @param type Unit to convert units
     * @return Wind speed.  May return INVALDATA if not available.
     */
    public int getWindSpeed(UnitType type) { return DataConverter.convertSpeed (windSpeed,
            UnitType.NAUTICAL, type); }

    /**
     * Get the head wind speed (headwind).
     * @param type Unit to convert units
     * @return Head wind speed.  May return INVALDATA if not available.
     */
    public int getHeadWind(UnitType type) { return DataConverter.convertSpeed (headWind,
            UnitType.NAUTICAL, type); }

    /**
     * Get distance to destination (nautical miles).
     * @param type Unit to convert units
     * @return distance.  May return INVALDATA if not available.
     */
    public int getDistanceToDestination(UnitType type) { return DataConverter.convertLongDistance (
            distToDest, UnitType.NAUTICAL, type); }

    /**
     * Get distance from departure (nautical miles).
     * @param type Unit to convert units
     * @return distance.  May return INVALDATA if not available.
     */
    public int getDistanceFromDeparture(UnitType type) {
        return DataConverter.convertLongDistance(distFromDepart, UnitType.NAUTICAL, type); }

    /**
     * Get current altitude in feet.
     * @param type of unit to convert altitude to
     * @return Altitude.  May return INVALDATA if not available.
     */
    public int getAltitude(UnitType type) {
        // Altitude is stored in feet, so ENGLISH is the source unit.
        return DataConverter.convertShortDistance(altitude, UnitType.ENGLISH, type);
    }

    /**
     * Get outside air temperature.
     * @param type Unit to convert units
     * @return Temperature.  May return INVALDATA if not available.
     */
    public double getOutsideAirTemperature(UnitType type) {
        // Temperature is stored in Celsius, which this converter treats as METRIC.
        return DataConverter.convertTemperature(outsideAirTemp, UnitType.METRIC, type);
    }

    /**
     * Get time to destination, unadjusted for time zone
     * @return Time in seconds to destination
     */
    public int getTimeToDestination() { return timeToDest; }

    /**
     * Get time since departure, unadjusted for time zone.
     * @return Time in seconds since departure
     */
    public int getTimeSinceDeparture() { return timeSinceDepart; }

    /**
     * Get the direction in which the aircraft is traveling relative to north.
     * This is different than track angle which is based on ground position.
     * Heading is different than track when wind affects the path of travel.
     * If there is no wind blowing then heading will be same as track angle.
     * @return True heading.  May return INVALDATA if not available.
     */
    public int getTrueHeading() { return trueHeading; }

    /**
     * Get the direction to destination, based on position.
     * @return direction.  May return INVALDATA if not available.
     */
    public int getDirectionToDestination() { return dirToDest; }

    /**
     * Get the angle of wind.
     * @return angle.  May return INVALDATA if not available.
     */
    public int getWindAngle() { return windAngle; }

    /**
     * Get estimated time of arrival, in seconds.
     * @return arrival time.  May return INVALDATA if not available.
     */
    public int getEstimatedTimeOfArrival() { return eta; }

    /**
     * Get the mach speed.  This is the true speed divided by the speed of sound.
     * Note that true speed in this context does not mean same as true air speed.
     * Be careful not to confuse names.
     * A Mach value of 1 means that the aircraft is traveling at the speed of sound.
     * A Mach value of 0.5 means that the aircraft is traveling at 50% the speed of sound.
     * @return mach unit.
     */
    public float getMach() { return (float) mach / 1000.0f; }  // convert to true mach units

    /**
     * Get distance traveled.
     * @param type Unit to convert units
     * @return distance.  May return INVALDATA if not available.
     */
    public int getDistanceTraveled(UnitType type) {
        return DataConverter.convertLongDistance(distTraveled, UnitType.NAUTICAL, type);
    }

    /**
     * Get the date/time of the aircraft.
     * @return Date and time in GMT timezone.  May return null if not available.
     */
    public Calendar getDateTime() {
        Calendar cal = null;

        // Returns null when either the date or the time is the sentinel.
        if (date != FlightData.INVALDATA && time != FlightData.INVALDATA) {
            // Calendar months are 0-based, hence the -1 on the month byte. Time splits as seconds
            // since midnight: 45296 gives 12 h, 34 min, 56 s.
            cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            // year is in the upper 2 bytes, month in the 2nd byte, and day in the 1st byte
            cal.set((date & 0xffff0000) >> 16, ((date & 0x0000ff00) >> 8) - 1,
                     (date & 0x000000ff), time / 3600, (time / 60) % 60, time % 60);
        }
        return cal;
    }

    /**
     * Get departure airport information.
     * @return AirportInfo of airport
     */
    public AirportInfo getDepartureInfo() {
        // Each call builds a new AirportInfo from the fields of the last parse.
        return new AirportInfo(new GeoPosition(departLat, departLon), departGeoRefId,
                                departIata, departIcao);
    }

    /**
     * Get destination airport information.
     * @return AirportInfo of airport
     */
    public AirportInfo getDestinationInfo() {
        return new AirportInfo(new GeoPosition(destLat, destLon), destGeoRefId,
                                destIata, destIcao);
    }

    /**
     * Get the flight phase ID.
     * @return Flight phase ID as a positive integer
     */
    public int getFlightPhaseId() { return flightPhaseId; }

    /**
     * Get the ACARS phase ID.
     * @return ACARS phase ID as a positive integer
     */
    public int getAcarsPhaseId() { return acarsPhaseId; }

    /**
     * Get the MIQAT phase ID.
     * @return MIQAT phase ID as a positive integer
     */
    public int getMiqatPhaseId() { return miqatPhaseId; }

    /**
     * Get the flight number.
     * @return Flight number as an alphanumeric string
     */
    public String getFlightNumber() { return flightNum; }

    /**
     * Is it the end of the flight?
     * @return True if we are at the end of the flight, false otherwise
     */
    public boolean isEndOfFlight() { return endOfFlight; }

    /**
     * Get the mode ID.
     * @return Mode ID as a positive integer
     */
    public int getModeId() { return modeId; }

    /**
     * Get the profile mode ID.
     * @return Profile Mode ID as a positive integer
     */
    public int getProfileModeId() { return profileModeId; }

    /**
     * Get the raw altitude.  This may be slightly different than altitude depending on
     * adjustments made for pressure changes, temperature changes, etc.
     * @param type Unit to convert units
     * @return Raw altitude.  May return INVALDATA if no valid data is available.
     */
    public int getRawAltitude(UnitType type) { return DataConverter.convertShortDistance (rawalt,
            UnitType.ENGLISH, type); }

    /**
     * Get the vertical speed.  This is the rate of climb/decent of the aircraft.
     * @param type Unit to convert units
     * @return Vertical speed.  May return INVALDATA if not available.
     */
    public int getVerticalSpeed(UnitType type) { return DataConverter.convertShortDistance (vspeed,
            UnitType.ENGLISH, type); }

    /**
     * Get the pitch angle of aircraft relative to horizon.
     * @return pitch angle
     */
    public int getPitch() { return pitch; }

    /**
     * Get the roll angle of aircraft relative to horizon.
     * @return roll angle
     */
    public int getRoll() { return roll; }

    /**
     * Get discrete bits matching Arinc words
     * @return Discrete bits
     */
    public int getDiscretes() { return discretes; }

    /**
     * Is the aircraft on ground?
     * @return True if aircraft is on ground (Weight On Wheels), false otherwise
     */
    public boolean isDiscreteWOW() { return getDiscretes() != INVALDATA && (discretes&0x1) != 0; }


    /** 
     * Parse a flight data block.
     * 
     * WARNING: This parsing code must be kept in sync with the order in which the 
     * data is populated in the FlightData c++ struct!
     * 
     * @param flightDataBlock
     */
    private void parse(byte[] flightDataBlock) {

       // DataInput is an interface, so it is backed here by a DataInputStream
       // tied to a ByteArrayInputStream that was setup with the datablock.
       ByteArrayInputStream bais = new ByteArrayInputStream(flightDataBlock);
       // DataInputStream reads big-endian 4-byte ints, so the native writer must use that byte
       // order.
       DataInput dis = new DataInputStream(bais);

       // Read byte stream and map it to the member variables.
       // Note that the ordering for the mapping of data fields here must
       // match the order in which the native code writes them.
       try {
          // The field order below is the wire layout. A block shorter than what is read throws
          // EOFException, an IOException, and the catch then clears every field, including those
          // already read.
          valid          = dis.readInt() != 0;

          // Current position
          curPosLat      = dis.readInt();
          curPosLon      = dis.readInt();

          // Speed
          groundSpeed    = dis.readInt();
          trueAirSpeed   = dis.readInt();
          windSpeed      = dis.readInt();
          headWind       = dis.readInt();

          distToDest     = dis.readInt();
          distFromDepart = dis.readInt();

          altitude         = dis.readInt();
          outsideAirTemp   = dis.readInt();

          timeToDest       = dis.readInt();
          timeSinceDepart  = dis.readInt();

          // Angles
          trueHeading      = dis.readInt();
          dirToDest        = dis.readInt();
          windAngle        = dis.readInt();
          eta              = dis.readInt();
          mach             = dis.readInt();     // Mach Speed Scaled 1000:1
          distTraveled     = dis.readInt();

          // Date + Time
          time             = dis.readInt();
          date             = dis.readInt();

          // Aircraft data
          departLat        = dis.readInt();
          departLon        = dis.readInt();
          // The IATA code takes the low three bytes of one int. The ICAO code below takes all
          // four.
          departIata       = parseStringCode(dis.readInt(), 3);
          departIcao       = parseStringCode(dis.readInt(), 4);
          departGeoRefId   = dis.readInt();

          destLat          = dis.readInt();
          destLon          = dis.readInt();
          destIata         = parseStringCode(dis.readInt(), 3);
          destIcao         = parseStringCode(dis.readInt(), 4);
          destGeoRefId     = dis.readInt();

          flightPhaseId    = dis.readInt();
          acarsPhaseId     = dis.readInt();
          miqatPhaseId     = dis.readInt();

          // The flight number is variable length: an int byte count followed by that many bytes.
          // Every field after it is found by reading this first.
          flightNum        = parseFlightNumber(dis);
          endOfFlight      = dis.readInt() != 0;

          modeId           = dis.readInt();
          profileModeId    = dis.readInt();
          rawalt           = dis.readInt();
          vspeed           = dis.readInt();
          pitch            = dis.readInt();
          roll             = dis.readInt();

          // Skip unused fields
          dis.readInt();
          dis.readInt();
          dis.readInt();
          dis.readInt();
          parseStringCode(dis.readInt(), 4);

          // discretes comes after the four skipped ints and the skipped code int, and only that
          // order keeps it at its offset.
          discretes        = dis.readInt();
          
          // A vertical speed beyond +/-4000 is stored as the sentinel, so -4500 becomes INVALDATA.
          // The sentinel itself also exceeds 4000 and stays INVALDATA.
          if(Math.abs(vspeed) > 4000)
        	  vspeed = INVALDATA;

       }
       catch (IOException ioe) {
          // Something went wrong
          clear();
       }
    }

    /**
     * Parse a flight number string.
     * @param dis Stream to parse flight number out of
     * @return Flight number
     * @throws IOException
     */
    private String parseFlightNumber(DataInput dis) throws IOException {

       // The count is read straight from the block. The following readFully needs that many bytes
       // or throws EOFException.
       int loadedLen  = dis.readInt();
       // The buffer has one extra byte for a terminating zero. new String keeps that zero, so the
       // result has loadedLen + 1 chars decoded in the platform default charset.
       byte[] buffer = new byte[loadedLen + 1];
       dis.readFully(buffer, 0, loadedLen);
       buffer[loadedLen] = 0;
       return new String(buffer);
    }


    /**
     * Parse a string code.  String Codes for 3 & 4 char strings are kept in an int.  The lower 3
     * chars are the codes, the upper char can either be a valid code or part of the string.
     * Non-printable ASCII values are ok in codes.  They may not be able to be displayed, but they
     * can be stored in the array.  We can't use a space as a delimiter, since a space may be one of
     * the character codes.
     * @param strValue String to parse
     * @param length # of characters to copy (no null characters are considered in length)
     * @return Fully populated string
     */
    private String parseStringCode(int strValue, int length) {

       // Only accept strings of three or four characters
       if (strValue != FlightData.INVALDATA && (length >= 3 && length <= 4)) {
          // The first character comes from the lowest byte. For example, bytes 0x41, 0x42, 0x43
          // from low to high give "ABC" followed by a zero char. A sentinel value or a length
          // outside 3-4 gives "".
          byte[] buffer = new byte[length + 1];
          buffer[0] = (byte) (strValue & 0x000000ff);
          buffer[1] = (byte) ((strValue & 0x0000ff00) >> 8);
          buffer[2] = (byte) ((strValue & 0x00ff0000) >> 16);
          if (length == 4)
             buffer[3] = (byte) ((strValue & 0xff000000) >> 24);
          // The trailing zero stays in the returned String, so it is length + 1 chars long.
          buffer[length] = 0;
          return new String(buffer);
       }
       else
          return "";    // empty string
    }


    /**
     * Clear all values.
     */
    private void clear() {
       // clear() leaves the airport codes and the flight number untouched. They keep their last
       // parsed values, or null before any parse.
       valid          = false;

       // Current position
       curPosLat      = 0;
       // Positions reset to 0, not INVALDATA, unlike most numeric fields.
       curPosLon      = 0;

       // Speed
       groundSpeed    = INVALDATA;
       trueAirSpeed   = INVALDATA;
       windSpeed      = INVALDATA;
       headWind       = INVALDATA;

       distToDest     = INVALDATA;
       distFromDepart = INVALDATA;

       altitude         = INVALDATA;
       outsideAirTemp   = INVALDATA;

       timeToDest       = INVALDATA;
       timeSinceDepart  = INVALDATA;

       // Angles
       trueHeading      = INVALDATA;
       dirToDest        = INVALDATA;
       windAngle        = INVALDATA;
       eta              = INVALDATA;
       mach             = INVALDATA; // Mach Speed Scaled 1000:1
       distTraveled     = INVALDATA;

       // Date + Time
       time             = INVALDATA;
       date             = INVALDATA;

       // Aircraft data
       departLat        = 0;
       departLon        = 0;
       departGeoRefId   = INVALDATA;

       destLat          = 0;
       destLon          = 0;
       destGeoRefId     = INVALDATA;

       flightPhaseId    = INVALDATA;
       acarsPhaseId     = INVALDATA;
       miqatPhaseId     = INVALDATA;

       endOfFlight      = false;

       modeId           = INVALDATA;
       profileModeId    = INVALDATA;
       rawalt           = INVALDATA;
       vspeed           = INVALDATA;
       pitch            = INVALDATA;
       roll             = INVALDATA;

       discretes        = INVALDATA;
    }
}
