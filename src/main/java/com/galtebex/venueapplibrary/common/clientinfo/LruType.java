package com.galtebex.venueapplibrary.common.clientinfo;

/**
 * Kind of unit the app runs on: a passenger's own device or a cabin unit.
 */
public enum LruType {
    PED,
    DEU,
    SIU,
    MSU
}
