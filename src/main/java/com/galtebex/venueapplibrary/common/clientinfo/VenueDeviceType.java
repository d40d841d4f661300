package com.galtebex.venueapplibrary.common.clientinfo;

/**
 * Role the cabin server gives this client.
 */
public enum VenueDeviceType {
    DEU_LAM,
    PED
}
