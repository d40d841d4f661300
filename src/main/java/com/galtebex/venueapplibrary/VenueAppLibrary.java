/*
 * Acts as the app's Application subclass and the library's shared entry point. The constructor
 * registers the lifecycle monitor. onCreate then stores the static instance and package name,
 * starts release logging, logs library, app and device details, creates the Wi-Fi receiver and
 * shared-preference manager, and seeds VenueContext with the current orientation. The static
 * getters return null before onCreate runs. Wi-Fi tracking starts only through
 * registerWiFiStateChange and is torn down in onTerminate, while orientation changes are pushed to
 * VenueContext and GlobalControl.
 */
package com.galtebex.venueapplibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galtebex.venueapplibrary.GlobalControl.GlobalControl;
import com.galtebex.venueapplibrary.appmanager.AppLifeCycleMonitor;
import com.galtebex.venueapplibrary.connectionmanager.WiFiReceiver;
import com.galtebex.venueapplibrary.core.util.DeviceInfo;
import com.galtebex.venueapplibrary.core.util.log.ReleaseLogTree;
import com.galtebex.venueapplibrary.debug.SharedPreferenceManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Main class of the Venue App Library.
 * <p>
 * {@link #onCreate()} takes care of setup & initialization for
 * logging, VenueContext, etc.
 * <p>
 * This class is responsible for handling WiFi state changes.
 */
public class VenueAppLibrary extends Application {

    /**
     * Request code sent with the storage permission request; the activity's permission-result
     * callback receives this value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 112;
    private static VenueAppLibrary sApp;
    private static String sAppPackageName;

    /**
     * Set once when the class loads, giving the zero point for getEventTag.
     */
    private static long t0InNs = System.nanoTime();
    private static String sValVersionInfo;
    private static SharedPreferenceManager mSharedPrefManager;
    private static JSONObject jObject;
    /**
     * Static, so a level set through any instance is shared by all callers; it starts at Log.INFO.
     */
    private static int logLevel = Log.INFO;
    private final AppLifeCycleMonitor mAppLifeCycleMonitor = new AppLifeCycleMonitor();
    private DeviceInfo mDeviceInfo;
    private WiFiReceiver mWiFiReceiver;


    public VenueAppLibrary() {
        // Registered in the constructor, before onCreate, so the monitor already receives
        // callbacks for the first activity created.
        registerActivityLifecycleCallbacks(mAppLifeCycleMonitor);
    }

    /**
     * Initializes the Venue App Library.
     * <p>
     * Sets up logging.
     * Stores the app's package name.
     * Initializes the VenueContext.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The static fields are filled first, so getInstance and getAppPackageName work for code
        // run later in this method and afterwards.
        sApp = this;
        sAppPackageName = getApplicationContext().getPackageName();
        Timber.plant(new ReleaseLogTree());
        Timber.i("***** Venue App Library Started. ******");
        Timber.i("VAL App ID: %s", "com.galtebex.venueapplibrary");
        Timber.i("VAL Version Name: %s", "2.1.0");
        Timber.i("VAL Version Code: %s", 493);
        sValVersionInfo = "2.1.0:493";
        Timber.i("App Package Name: %s", sAppPackageName);
        try {
            // Flags 0 request only basic package info. If the lookup fails, the error is logged
            // and startup continues.
            PackageInfo pInfo = getPackageManager().getPackageInfo(sAppPackageName, 0);
            Timber.i("App Version Name: %s", pInfo.versionName);
            Timber.i("App Version Code: %s", pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "getPackageInfo failed");
        }
        mDeviceInfo = new DeviceInfo(this);
        mDeviceInfo.printDeviceInfo();

        // The receiver is created here but does not listen until registerWiFiStateChange is
        // called. The Wi-Fi methods below rely on this field, so they must run after onCreate.
        mWiFiReceiver = new WiFiReceiver();
        mSharedPrefManager = new SharedPreferenceManager();

        VenueContext vc = VenueContext.getInstance();
        vc.setCurrentOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onTerminate() {
        Timber.d("onTerminate() called");
        unregisterWiFiStateChange();
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Timber.d("onConfigurationChanged() called");
        super.onConfigurationChanged(newConfig);
        //Notify all views of the new orientation.
        VenueContext.getInstance().sendOrientationUpdate(newConfig.orientation);
        // Views are notified of the new value before VenueContext stores it as the current
        // orientation, and GlobalControl is then told to update.
        VenueContext vc = VenueContext.getInstance();
        vc.setCurrentOrientation(newConfig.orientation);
        GlobalControl.getInstance().updateOrientation();
    }

    /**
     * register Wi-Fi event triggers.
     */
    public void registerWiFiStateChange() {
        // API 21 and later use the receiver's network callbacks plus the Wi-Fi state broadcast.
        // Older versions rely on the connectivity and Wi-Fi network state broadcasts instead.
        if (Build.VERSION.SDK_INT >= 21) {
            mWiFiReceiver.handleNetworkCallbacks(getApplicationContext());
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            registerReceiver(mWiFiReceiver, filter);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            registerReceiver(mWiFiReceiver, filter);
        }
    }

    /**
     * unregister Wi-Fi event triggers.
     */
    private void unregisterWiFiStateChange() {
        // Covers the case where onCreate never created the receiver.
        if (mWiFiReceiver != null) {
            unregisterReceiver(mWiFiReceiver);
        }
    }

    /**
     * fetch version code
     *
     * @return version code
     */
    public final int getVersionCode() {
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(sAppPackageName, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "VenueAppLibrary : getVersionCode : Error in NameNotFoundException");
        }
        // Returns 0 when the package lookup fails.
        return 0;
    }

    /**
     * add your desired listener to any Network states and its changes.
     */
    public void addWifiStatusListener(WiFiReceiver.WiFiStatusListener mListener) {
        mWiFiReceiver.addWifiStatusListener(mListener);
    }

    /**
     * remove the desired listener to any Network states and its changes.
     */
    public void removeWifiStatusListener(WiFiReceiver.WiFiStatusListener mListener) {
        mWiFiReceiver.removeWifiStatusListener(mListener);
    }

    /**
     * update network information
     */
    public void refreshNetworkDetails() {
        mWiFiReceiver.fetchNetworkName(getApplicationContext());
    }

    /**
     * Gets the singleton for this class.
     *
     * @return v VenueAppLibrary
     */
    public static VenueAppLibrary getInstance() {
        return sApp;
    }

    /**
     * Gets this applications.
     *
     * @return v VenueAppLibrary
     */
    public static VenueAppLibrary getApp() {
        return sApp;
    }

    /**
     * Gets Application's Package Name
     *
     * @return the package name
     */
    public static String getAppPackageName() {
        return sAppPackageName;
    }

    public static String getValVersionInfo() {
        return sValVersionInfo;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }

    /**
     * get the device data
     */
    public final DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public void checkExternalReadWritePermission(Activity activity) {
        // Prompt user for Write Permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            Timber.i("Permission to record denied");
            // The request is sent only when the permission is missing and the system reports that
            // no rationale is needed. If a rationale should be shown, the method only logs and
            // returns without asking.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE);
            }
        }
    }

    public AppLifeCycleMonitor getAppLifeCycleMonitor() {
        return mAppLifeCycleMonitor;
    }

    public static SharedPreferenceManager getSharedPrefManager() {
        return mSharedPrefManager;
    }

    public void setJSONObj(JSONObject jObject) {
        // Stored statically, so every later getJSONString call reads this object until it is
        // replaced.
        VenueAppLibrary.jObject = jObject;
    }

    public static String getJSONString(String key) {
        return getJSONStringWithDefault(key, "");
    }

    public static String getJSONStringWithDefault(String key, String defaultValue) {
        // Falls back to the default when no JSON object has been set or when getString throws, as
        // for a missing key. For example, an absent key read through getJSONString returns "".
        String value = defaultValue;
        try {
            if (jObject != null) {
                value = jObject.getString(key);
            }
        } catch (JSONException e) {
            Timber.e(e, "JSONException: ");
        }
        return value;
    }

    public static String getEventTag() {
        // Nanoseconds since class load divided by one million gives whole milliseconds, so
        // 1,234,567,890 ns becomes 1234, shown right-aligned in six columns as "EVENT:   1234ms".
        // The English locale keeps the digits ASCII whatever the device locale.
        long t_ms = (System.nanoTime() - t0InNs) / 1000000;
        return String.format(Locale.ENGLISH, "EVENT: %6dms", t_ms);
    }
}
