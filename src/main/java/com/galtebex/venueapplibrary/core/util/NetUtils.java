/*
 * Checks whether a URL answers a HEAD request with a 2xx status, blocking the caller for up to the
 * connect and read timeouts. Any failure is logged and reported as false, including a malformed
 * URL or a non-HTTP URL that fails the cast.
 */
package com.galtebex.venueapplibrary.core.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

/**
 * Network helpers. Blocking: call off the main thread.
 */
public final class NetUtils {
    private static final int TIMEOUT_MS = 3000;

    private NetUtils() {
    }

    /** True when a HEAD request for the URL answers 2xx. */
    public static boolean httpUrlExists(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // Codes 200 through 299 give true, so 204 counts while 404 or 500 give false.
            return code >= 200 && code < 300;
        } catch (IOException | RuntimeException e) {
            Timber.w("httpUrlExists(%s): %s", url, e);
            return false;
        } finally {
            if (conn != null) {
                // Runs in finally, so the connection is released on every path, including after a
                // caught exception.
                conn.disconnect();
            }
        }
    }
}
