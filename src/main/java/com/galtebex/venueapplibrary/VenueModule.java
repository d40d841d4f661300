package com.galtebex.venueapplibrary;

/**
 * Library modules whose readiness VenueContext reports to its observers.
 */
public enum VenueModule {
    GCB
}
