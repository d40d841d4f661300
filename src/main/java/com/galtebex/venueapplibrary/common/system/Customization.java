package com.galtebex.venueapplibrary.common.system;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Customization parameters the cabin server sends, by parameter id.
 */
public class Customization {
    private static final Customization sInstance = new Customization();
    private final Map<String, String> mParameters = new ConcurrentHashMap<>();

    public static Customization getInstance() {
        return sInstance;
    }

    public String getParameter(String id) {
        return mParameters.get(id);
    }

    /** Replaces the parameters with those from the server. */
    public void update(Map<String, String> parameters) {
        mParameters.clear();
        mParameters.putAll(parameters);
    }
}
