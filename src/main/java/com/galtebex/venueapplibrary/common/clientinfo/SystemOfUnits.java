/*
 * Measurement system, metric or imperial, that ClientInfo carries from the server.
 */
package com.galtebex.venueapplibrary.common.clientinfo;

public enum SystemOfUnits {
    METRIC,
    IMPERIAL
}
