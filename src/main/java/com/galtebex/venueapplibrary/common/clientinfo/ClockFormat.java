/*
 * Clock style, 24-hour or 12-hour, that ClientInfo carries from the server.
 */
package com.galtebex.venueapplibrary.common.clientinfo;

public enum ClockFormat {
    TWENTY_FOUR_HOUR,
    TWELVE_HOUR
}
