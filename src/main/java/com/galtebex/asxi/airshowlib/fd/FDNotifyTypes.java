package com.galtebex.asxi.airshowlib.fd;

/**
 * Notifications will be sent to registered subscribers when these events occur.
 */
public enum FDNotifyTypes {
	//! Also used as a null enum value.
    Unknown(0),

    /**
     * The lookup in both directions uses the explicit code, not ordinal(). Codes must stay unique
     * or fromInteger returns the first match.
     */
    Periodic(1),        //!< Periodic flight data update

	Dept(2),			//!< The departure airport has changed
	Dest(3),			//!< The destination airport has changed

	FltState(4),		//!< The flight state has changed

	WayPts(5),			//!< The waypoint route has changed

	FltNum(6),			//!< The flight number has changed

	DestTemp(7),        //!< The destination temperature has changed

	DestWx(8),          //!< The destination weather has changed

	AcarsPhaseId(9),	//!< The Acars Phase Id has changed
	
	EOF(10),			//!< Reserved identifier for End of Flight

	ProfileMode(11),	//!< The profile mode has changed

	FltDataUnavailable(12), //!< New copy from the Aircraft of the block of data was not successful.

	PastPointAdded(13),	//!< A past point has been added
		
	/**
	 * All and Max are aggregate values, not single events.
	 */
	All(14),            //!< equivalent of all above

    /**
     * Max equals the number of codes before it, 0 through 14.
     */
    Max(15);	//!< The number of enum values

	private final int _index;

    FDNotifyTypes(int index) {
		_index = index;
	}

	/**
	 * Get the integer value of this type's enum value.
	 * @return The integer value of this type's enum value
	 */
    public int getValue() { return _index; }

	/**
	 * Get an enum type given an integer value.
	 * @param index The integer value of the enum type desired
	 * @return An enum value of this object's type, or Unknown if there was no match
	 */
	public static FDNotifyTypes fromInteger(int index) {
		// This is a linear scan. Any code with no match, including negatives, yields Unknown.
		for (FDNotifyTypes type : FDNotifyTypes.values())
			if (type.getValue() == index)
				return type;

		return Unknown;
	}
}
