/*
 * Keeps the class name of the activity that is in front: it is set when an activity resumes and
 * cleared when that same activity pauses. The other lifecycle callbacks do nothing.
 */
package com.galtebex.venueapplibrary.appmanager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities; knows which one is in front.
 */
public class AppLifeCycleMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Volatile, so readers on other threads see the latest name written by the main-thread
     * callbacks.
     */
    private volatile String mActiveActivity = "";

    /** Class name of the resumed activity, "" when none is. */
    public String getActiveActivity() {
        return mActiveActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActiveActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The name is cleared only for the activity it records, so a pause from another activity
        // that comes after a newer resume keeps the newer name.
        if (mActiveActivity.equals(activity.getClass().getName())) {
            mActiveActivity = "";
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
