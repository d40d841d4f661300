package com.galtebex.venueapplibrary.callmap;

/**
 * The call-map overlay (the cabin's attendant-call map). Media requests are refused while it is
 * visible; it is hidden until shown.
 */
public class CallMapManager {
    private static final CallMapManager sInstance = new CallMapManager();
    private boolean mVisible;

    public static CallMapManager getInstance() {
        return sInstance;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
