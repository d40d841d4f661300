/*
 * Hosts the app's full-screen startup: it checks storage and location permissions, makes sure only
 * one instance runs, finds or downloads the expansion OBB file, and hands a MainInitializer built
 * from launch-intent extras to a BackgroundInitializerFragment while a SplashScreenFragment shows.
 * When the fragment's result arrives, onCompletion either shows the floating MainWindow and
 * finishes, or creates MainApp inside this activity. In both cases it then builds an orientation
 * listener that switches MainApp between landscape and portrait layouts. Lifecycle, key and back
 * events are forwarded to MainApp once it exists. Dialog requests from any thread arrive through
 * processMessage and run on the main thread, and much of the state sits in static fields shared
 * with static helpers such as shareButtonRect and listenForOrientationEvents.
 */
package com.galtebex.asxi.airshowlib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.galtebex.asxi.airshowlib.abstracts.AbstractShareButton;
import com.galtebex.asxi.airshowlib.market.AirshowDownloaderService;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.DynamicOnResizeListener;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifier;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifierData;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wei.mark.standout.StandOutWindow;

@SuppressWarnings("unused")
public class MainActivity extends Activity implements BackgroundInitializerFragment.ProgressListener, BackgroundInitializerFragment.OnFragmentInteractionListener, SplashScreenFragment.OnFragmentInteractionListener, AirshowMessageHandler, IDownloaderClient {

    /**
     * The tags let onCreate and checkCompletionStatus find fragments already held by the
     * FragmentManager after the activity is recreated, instead of adding duplicates.
     */
    public static final String TAG_BACKGROUND_INITIALIZER = "bgInitializer";
    public static final String TAG_SPLASH_SCREEN = "splashScreen";

    private final int TIMEOUT_DURATION = 15000;
    private final String TAG = "Airshow";
    private final String SHARED_PREFS = "airshow_prefs";

    /**
     * Set to 1 by updateScreenDiemsions on SIU hardware or on a DEU unit not running on an ICS
     * LAM; shareButtonRect multiplies the control bar height by it to size the button.
     */
    protected static int heightFactor = 2;                                       // Adjusts height to accommodate display
    /**
     * Divided by displayDensity in shareButtonRect, so the pixel offset shrinks on denser screens.
     */
    private static int shareButtonOffset = 40;                              // x, y offset of share button


    /**
     * Full path of the expansion OBB file found by queryExpansionFilename; an empty string means
     * none was found. It is static so getExpansionFilename can serve it without an activity
     * instance.
     */
    private static String mExpansionFilename = "";
    /**
     * Extras of the most recent intent handled by ProcessIntents, or null when that intent carried
     * none; finishCreation and extractIntentData read it.
     */
    public static Bundle IntentExtras;

    public static String getExpansionFilename() {
        return mExpansionFilename;
    }

    // Describes a menu item
    public class MenuItem {
        public int ModeId;
        public String ModeEngSpelling;
        public boolean ShowInTp;
        public String ModeName;

        /**
         * Starts every field at a neutral value: ModeId -1, empty strings and ShowInTp false.
         */
        public MenuItem() {
            ModeId = -1;
            ModeEngSpelling = "";
            ShowInTp = false;
            ModeName = "";
        }
    }

    /**
     * Resolves the start scene from the media_id extra the same way processIntentData does. A
     * numeric value is tried as a scene number, anything else is looked up as a venue media id,
     * and the literal names Command Center and AutoPlay override both. For Command Center it also
     * switches the GL layout to the aircraft view, so calling it has that side effect.
     */
    public StateChangeListener.Scenes getIntentScene() {
        StateChangeListener.Scenes scene = null;
        try {
            // A non-numeric string throws NumberFormatException, which is swallowed so scene stays
            // null and the venue media id lookup below runs.
            scene = StateChangeListener.Scenes.fromInteger(Integer.parseInt(m_intentData.strScene));
        } catch (NumberFormatException fe) {
        }

        // Not a scene number, so look the scene up by its venue media id
        if (scene == null) {
            scene = StateChangeListener.Scenes.fromVenueMediaIdString(m_intentData.strScene);
        }
        // Checked after both lookups so these two names win even if one of them matched; AutoPlay
        // maps to Scenes.None.
        if (m_intentData.strScene.equals("Command Center")) {
            _mainApp.getGlLayout().renderAircraftView(true);
            scene = StateChangeListener.Scenes.CommandCenter;
        } else if (m_intentData.strScene.equals("AutoPlay")) {
            scene = StateChangeListener.Scenes.None;
        }
        return scene;
    }

    /**
     * Real display size in pixels and density, refreshed by updateScreenDiemsions; shareButtonRect
     * reads them statically.
     */
    protected static int screenWidth;
    protected static int screenHeight;
    protected static float displayDensity;           // Adjusts dp measurement according to display
    protected static int gcbHeight;                        // global control bar height


    /**
     * Created only in the non-windowed branch of onCompletion; the lifecycle forwarders check it
     * for null because events can arrive before startup has finished.
     */
    protected static MainApp _mainApp;
    /**
     * Startup configuration: created in onCreate, filled from manifest meta-data and intent
     * extras, then replaced by the initializer fragment's result in onCompletion.
     */
    protected static MainInitializer _initCfg;
    private BackgroundInitializerFragment mBackgroundInitializerFragment;
    private SplashScreenFragment mSplashScreenFragment;

    protected static AbstractShareButton _AbstractShareButton;

    /**
     * Created in onCompletion and reached statically by listenForOrientationEvents, so that method
     * must not run before onCompletion has built it.
     */
    private static OrientationEventListener m_orientationEventListener;
    /**
     * Last orientation bucket applied: -1 for landscape, 1 and 3 for the two portrait directions.
     * Starting at -1 means the first landscape reading changes nothing.
     */
    private static int m_nCurrentDeviceRotation = -1;
    /**
     * Surface rotation constant of the default display, refreshed on every sensor event and used
     * to turn sensor degrees into display-relative degrees.
     */
    private static int m_nDefaultDeviceRotation = -1;
    /**
     * Held in standalone builds so multicast packets reach the app; released in onDestroy.
     */
    private static WifiManager.MulticastLock mcastLock;

    public boolean ScriptEnableLam = false;


    public static AbstractShareButton GetIcsShareButton() {
        return _AbstractShareButton;
    }

    /**
     * Built on the main thread in onCreate, so messages queued from any thread through
     * processMessage are handled on the main thread.
     */
    private static Handler messageHandler;

    /**
     * Reads the real display size, which includes the areas covered by system bars. On SIU
     * hardware, or a DEU unit not on an ICS LAM, it sets heightFactor to 1 so the share button
     * keeps the control bar height instead of doubling it.
     */
    public void updateScreenDiemsions() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        displayDensity = metrics.density;
        if (isTP() || isGTS())
            heightFactor = 1;
    }

    // return the Rectangle that defines the location of the share button

    public static Rectangle shareButtonRect() {
        // Places the button one control bar height in from the right edge and two up from the
        // bottom, both scaled by density, minus the offset. Example: width 1920, height 1080,
        // gcbHeight 60, density 2.0 and heightFactor 2 give x = 1920 - 120 - 20 = 1780, y = 1080 -
        // 240 - 20 = 820, and a size of 120 by 120.
        return new Rectangle(
                (int) (screenWidth - gcbHeight * displayDensity - shareButtonOffset / displayDensity),
                (int) ((screenHeight - gcbHeight * displayDensity * 2) - shareButtonOffset / displayDensity),
                gcbHeight * heightFactor,
                gcbHeight * heightFactor);
    }

    private Context _appContext = null;

    /**
     * Cutout inset on the side where the share button sits, set in onAttachedToWindow; 0 when
     * there is no cutout on that side or the API level has no cutout support.
     */
    public static int safeInsetforShareButon;
    /**
     * Cutout reported when the window was attached; it is non-null only on Android P and later
     * devices that have one, which is what makes hasDisplayCutout true.
     */
    private DisplayCutout _displayCutout = null;

    /**
     * When true, the orientation listener moves the menu to the side that matches the landscape
     * direction.
     */
    public boolean hasDisplayCutout(){
        return _displayCutout != null;
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation, taking the device's natural
     * orientation into account. The first branch covers natural-portrait devices: rotation 0 or
     * 180 with a taller-than-wide display, or 90 or 270 with a wider-than-tall one. Example: a
     * phone turned sideways reports rotation 90 with width > height and yields
     * SCREEN_ORIENTATION_LANDSCAPE, while a natural-landscape tablet at rotation 0 fails both
     * tests and gets LANDSCAPE from the second switch.
     */
    private int getScreenOrientation(){
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.d(TAG, "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.d(TAG, "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Implements the progress listener's completion callback; checkCompletionStatus also calls it
     * directly when the result was ready before a listener was attached. It drops the fragment
     * reference, refreshes the screen size, and then either hands off to the floating window or
     * builds MainApp in this activity, building the orientation listener in both cases.
     */
    @Override
    public void onCompletion(MainInitializer mainInitializer) {
        Log.d(TAG, "airshowlib.MainActivity.onCompletion() TOP");

        // Cleared so onStart stops polling checkCompletionStatus and onStop stops detaching the
        // listener.
        mBackgroundInitializerFragment = null;
        _initCfg = mainInitializer;
        updateScreenDiemsions();

        // Windowed mode: MainWindow gets the configuration, any existing window instance is closed
        // and a fresh one shown with the default id, and this activity finishes because the window
        // does the drawing.
        if (_initCfg.isWindowed()) {
            setInitCfg(_initCfg);

            DisplayMetrics dm = MainInitializer.getDisplayMetrics();
            // The window bounds are derived from MainInitializer's display metrics before the
            // window is shown, so the new window starts with them.
            MainInitializer.setWindowBounds(new Rectangle(dm.widthPixels + 10, dm.heightPixels + 10, dm.widthPixels - 10, dm.heightPixels - 10));

            // Close and restart the sticky window
            StandOutWindow.closeAll(this, MainWindow.class);

            StandOutWindow.show(this, MainWindow.class, StandOutWindow.DEFAULT_ID);
            Log.i(TAG, "STARTUP - MainActivity.onCompletion() calling finish()");
            finish();
        } else {
            Log.i(TAG, "STARTUP - MainActivity.onCompletion() calling setInitCfg()");

            // The bars are hidden before MainApp builds its views.
            hideAndroidBarIfNeeded();

            setInitCfg(_initCfg);
            // MainApp receives this activity and a null saved state; _startupComplete then tells
            // onStop not to kill the process when the app is stopped.
            _mainApp = new MainApp();
            _mainApp.onCreate(this, null);
            _startupComplete = true;
        }
        m_orientationEventListener =
                new OrientationEventListener(MainActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
                    @Override
                    public void onOrientationChanged(int i) {
                        final int orientation = i;
                        // The display rotation is read on each event because the display can
                        // rotate while the sensor keeps reporting device angles.
                        m_nDefaultDeviceRotation = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                        Log.i(TAG, "Default display rotation = %d",m_nDefaultDeviceRotation);
                        // ORIENTATION_UNKNOWN is reported when the device lies close to flat; no
                        // bucket changes then.
                        if(orientation==ORIENTATION_UNKNOWN)
                            return;

                        boolean delayupdate = false;
                        // On cutout devices the menu side follows the landscape direction: reverse
                        // landscape puts it on the left, landscape on the right.
                        if(hasDisplayCutout()) {
                            if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                                StateEngine.setMenuOnRight(false, false);
                            } else if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                StateEngine.setMenuOnRight(true, false);
                            }
                        }
                        // In these scenes the portrait switch is posted 1000 ms later instead of
                        // running at once.
                        if(StateEngine.getCurrentScene() == StateChangeListener.Scenes.InfoPage || StateEngine.getCurrentScene() == StateChangeListener.Scenes.Makkah
                                || StateEngine.getCurrentScene() == StateChangeListener.Scenes.Image || StateEngine.getCurrentScene() == StateChangeListener.Scenes.WorldClocks) {
                            delayupdate = true;
                        }

                        // Converts the sensor angle to a display-relative angle at 90 degrees per
                        // rotation step. Example: sensor 350 with rotation 1 (ROTATION_90) gives
                        // (350 + 90) % 360 = 80, the portrait bucket 60..120, while sensor 10 with
                        // rotation 0 stays 10, the landscape bucket.
                        int nOrientation = (orientation + (90 * m_nDefaultDeviceRotation)) % 360;
                        // Angles between buckets (30..60, 120..150, 210..240, 300..330) match no
                        // branch, so the current layout holds until the device turns clearly into
                        // another bucket. Each branch acts only when the bucket actually changes.
                        if(nOrientation >= 330 || nOrientation < 30 || (nOrientation >= 150 && nOrientation < 210)) {
                            // Events at 0, 180 degrees get considered as landscape
                            if(m_nCurrentDeviceRotation != -1) {
                                // The bucket is recorded before the update, so repeat events in
                                // the same bucket are ignored. Landscape is always shown with
                                // rotation 0.
                                m_nCurrentDeviceRotation = -1;
                                if(delayupdate) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Update the portrait state
                                            _mainApp.displayPortraitScreen(false, 0);
                                        }
                                    }, 1000);
                                }
                                else {
                                    _mainApp.displayPortraitScreen(false, 0);
                                }
                            }
                        }
                        else if(nOrientation >= 60 && nOrientation < 120) {
                            if(m_nCurrentDeviceRotation != 1) {
                                // On an ICS server the ICS GUI is hidden before switching to
                                // portrait.
                                if(NativeInterface.getIsICSServer())
                                    HideIcsGui();
                                m_nCurrentDeviceRotation = 1;
                                if(delayupdate) {
                                    // The delayed runnable reads m_nCurrentDeviceRotation when it
                                    // runs, so a turn to the other portrait direction within that
                                    // second decides which one is shown.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Update the portrait state
                                            _mainApp.displayPortraitScreen(true, m_nCurrentDeviceRotation);
                                        }
                                    }, 1000);
                                }
                                else {
                                    _mainApp.displayPortraitScreen(true, m_nCurrentDeviceRotation);
                                }
                            }
                        }
                        else if(nOrientation >= 240 && nOrientation < 300) {
                            // Same as the 60..120 case, with rotation value 3 for the opposite
                            // portrait direction.
                            if(m_nCurrentDeviceRotation != 3) {
                                if(NativeInterface.getIsICSServer())
                                    HideIcsGui();
                                m_nCurrentDeviceRotation = 3;
                                if(delayupdate) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Update the portrait state
                                            _mainApp.displayPortraitScreen(true, m_nCurrentDeviceRotation);
                                        }
                                    }, 1000);
                                }
                                else {
                                    _mainApp.displayPortraitScreen(true, m_nCurrentDeviceRotation);
                                }
                            }
                        }
                    }
                };
        // SIU hardware never gets sensor-driven layout switching; listenForOrientationEvents also
        // keeps the listener off in windowed mode.
        listenForOrientationEvents(!HardwareCapabilities.isSIU());
        Log.i(TAG, "MainActivity.onCompletion() BOT");
    }

    /**
     * Returns true when the initializer fragment already holds its result: it runs onCompletion at
     * once and removes the splash fragment. Otherwise it registers this activity as the fragment's
     * progress listener and returns false, so the result arrives later through the callback.
     * Precondition: mBackgroundInitializerFragment is non-null, which both callers ensure.
     */
    private boolean checkCompletionStatus() {
        Log.i(TAG, "MainActivity.checkCompletionStatus() TOP");

        if (mBackgroundInitializerFragment.hasResult()) {
            onCompletion(mBackgroundInitializerFragment.getResult());
            FragmentManager fm = getFragmentManager();
            // The splash fragment is looked up again by tag because the field may be null or stale
            // after recreation.
            mSplashScreenFragment = (SplashScreenFragment) fm.findFragmentByTag(TAG_SPLASH_SCREEN);
            if (mSplashScreenFragment != null) {
                fm.beginTransaction()
                        .remove(mSplashScreenFragment)
                        .commit();
            }
        } else {
            mBackgroundInitializerFragment.setProgressListener(this);
            return false;
        }
        return true;
    }

    /**
     * Required by the fragment interaction interfaces; interactions are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Progress values are ignored; only the completion callback moves startup on.
     */
    @Override
    public void onProgressUpdate(int progress) {
    }

    /**
     * Can be called from any thread: the message is wrapped and queued on messageHandler, which
     * runs on the main thread, where dialogs and toasts must be built. Precondition: onCreate has
     * created messageHandler.
     */
    @Override
    public void processMessage(AirshowMessage message) {
        Message msg = new Message();
        msg.obj = message;
        MainActivity.messageHandler.sendMessage(msg);
    }

    /**
     * Dispatches queued AirshowMessages; only the UserDialogNotify type is acted on, and any other
     * type or payload is dropped.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof AirshowMessage) {
                AirshowMessage message = (AirshowMessage) msg.obj;

                switch (message.getType()) {
                    case UserDialogNotify:
                        handleUserDialogNotify(message.getData());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Proxy for the downloader service, set in onServiceConnected; the pause and cellular buttons
     * call it, so they depend on the service having connected first.
     */
    private IDownloaderService mRemoteService;
    /**
     * Client stub created by initializeDownloadUI; onStart connects it and onStop disconnects it,
     * and it stays null when no download is needed, which skips both calls.
     */
    private IStub mDownloaderClientStub;

    /**
     * Called by the downloader library once the stub is connected; registering the stub's
     * messenger with the service is what makes it send state and progress callbacks to this
     * activity.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        Log.i(TAG, "MainActivity.onServiceConnected: TOP");
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;

    private View mDashboard;
    private View mCellMessage;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    private boolean mStatePaused;
    /**
     * Last downloader state shown; it starts at 0 and setState only updates it when the state
     * changes, so repeats don't reset the status text.
     */
    private int mState;

    /**
     * Records the paused state and shows Resume while paused and Pause while running; the pause
     * button's click handler reads mStatePaused to pick its request.
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
                R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }

    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    /**
     * Maps each downloader state to dashboard visibility, the cellular-approval message, the
     * progress bar mode and the pause button label. showDashboard starts true, so states that
     * don't set it, such as paused by request, roaming or storage unavailable, keep the dashboard
     * shown. Completion and an unlicensed result skip every view update and only refresh the
     * expansion filename.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        Log.d(TAG, "!!! MainActivity.onDownloadStateChanged: TOP: newState=" + newState);
        // The status text updates first, so every state, including the early-return ones, shows
        // its message.
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                // STATE_IDLE means the service is listening, so it's
                // safe to start making calls via mRemoteService.
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;

            // Failures hide the dashboard and set the button to its paused label.
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            // The user must allow cellular use, so the approval view with its resume-over-cellular
            // button becomes visible.
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_COMPLETED:
            case IDownloaderClient.STATE_FAILED_UNLICENSED: {
                // Posted to the main looper so the OBB scan runs on the main thread; the dashboard
                // and button keep whatever the previous state set.
                new Handler(_appContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mExpansionFilename = queryExpansionFilename();
                    }
                });
                return;
            }
            // Unknown states show a paused, indeterminate bar.
            default:
                paused = true;
                indeterminate = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Refreshes speed, time left, bar and text from each progress report of the library.
        Log.i(TAG, "MainActivity.onDownloadProgress: TOP");
        mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        progress.mOverallTotal = progress.mOverallTotal;
        // Byte counts are long while ProgressBar takes int, so both are shifted right by 8
        // (divided by 256) first. Example: a 3,000,000,000-byte total becomes 11,718,750, which
        // fits in an int; max and progress are shifted alike so their ratio holds.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage uses the unshifted values: 750,000,000 of 3,000,000,000 gives 750,000,000
        // * 100 / 3,000,000,000 = 25%, with integer division rounding down.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }


    /**
     * Set while a custom configuration download, a dialog or a permission request is under way,
     * and cleared when it ends or the user confirms.
     */
    private boolean _pauseStartup = false;
    private boolean _contentMissing = false;
    /**
     * Set at the end of finishCreation, and only when neither an early finish nor the download UI
     * cut it short.
     */
    private boolean _creationComplete = false;
    /**
     * Becomes true once MainApp exists; until then onStop kills the process on a plain stop.
     */
    private boolean _startupComplete = false;
    /**
     * Permission state from checkPermission and onRequestPermissionsResult: known means an answer
     * exists, granted is that answer, and pending means a request is open so checkPermission won't
     * ask again.
     */
    private boolean _permissionGranted = false;
    private boolean _permissionKnown = false;
    private boolean _permissionPending = false;
    /**
     * The single dialog kept at a time; each new warning, fatal or restart dialog dismisses the
     * previous one first.
     */
    private AlertDialog _alertDialog = null;
    private boolean _paActive = false;



    private KeyMap _keyMap = null;
    /**
     * Read by isGTS, where a DEU unit counts as GTS only while this is false.
     */
    protected boolean m_bRunningOnIcsLam = false;

    /**
     * Shows a user notification on the main thread according to its level: 0 a toast, 1 a warning
     * dialog, 2 a fatal dialog that ends the process, and 3 a restart that relaunches the app.
     * Null data, other payload types and unknown levels are ignored.
     */
    void handleUserDialogNotify(Object data) {

        if (data == null)
            return;

        if (!(data instanceof UserDialogNotifierData))
            return;

        UserDialogNotifierData dialogData = (UserDialogNotifierData) data;

        switch (dialogData.level) {
            case 0:
                // plain notification
                Toast.makeText(_appContext, dialogData.message, Toast.LENGTH_LONG).show();

                // indexOf is case-sensitive, so an Error downloading custom configuration message
                // misses this test (lower-case d) and reaches the second one, which clears the
                // pause.
                if (dialogData.message.indexOf("Downloading custom configuration") >= 0) {
                    _pauseStartup = true;
                } else if (dialogData.message.indexOf("Error downloading custom configuration") >= 0) {
                    _pauseStartup = false;
                }

                break;

            case 1:
                // warning
                _pauseStartup = true;

                //close alert if already open
                if (_alertDialog != null)
                    _alertDialog.dismiss();
                // The dialog can't be cancelled, so only its button clears _pauseStartup.
                _alertDialog = new AlertDialog.Builder(this)
                        .setMessage(dialogData.message)
                        .setPositiveButton(dialogData.buttonText,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        _pauseStartup = false;
                                    }
                                }
                        )
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .create();

                // The window is made non-focusable before show, its system UI flags are copied
                // from the activity, and then the flag is cleared; this lets the dialog appear
                // without taking focus and bringing back the system bars that
                // hideAndroidBarIfNeeded hid.
                _alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                _alertDialog.show();
                _alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                        getWindow().getDecorView().getSystemUiVisibility());
                _alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                break;

            case 2:
                // fatal error, exit the app
                _pauseStartup = true;

                //close alert if already open
                if (_alertDialog != null)
                    _alertDialog.dismiss();

                // A fatal dialog with a single button that finishes the activity and kills the
                // process; there is no way to dismiss it and carry on.
                _alertDialog = new AlertDialog.Builder(this)
                        .setMessage(dialogData.message)
                        .setNegativeButton(dialogData.buttonText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i(TAG, "MainActivity DIALOG_FATAL Calling finish()");
                                        finish();

                                        // Killing the process after finish ends every remaining
                                        // thread and service of the app, not just this activity.
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }
                        )

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .create();
                _alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                _alertDialog.show();

                _alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                        getWindow().getDecorView().getSystemUiVisibility());
                _alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                break;

            case 3:
                // restart the app
                _pauseStartup = true;

                //close alert if already open
                if (_alertDialog != null)
                    _alertDialog.dismiss();

                // On DEU and SIU hardware no dialog is shown and the restart happens by itself
                // after 5000 ms; elsewhere the user confirms it with the button.
                if (!HardwareCapabilities.isDEU() && !HardwareCapabilities.isSIU()) {
                    //let the user trigger the restart
                    _alertDialog = new AlertDialog.Builder(this)
                            .setMessage(dialogData.message)
                            .setNegativeButton(dialogData.buttonText,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Relaunches through an alarm set 100 ms ahead that
                                            // fires the launch intent of the named package; the
                                            // process is then killed so the relaunch starts fresh.
                                            // FLAG_CANCEL_CURRENT replaces any earlier pending
                                            // intent with the same request code.
                                            Intent mStartActivity = getPackageManager().getLaunchIntentForPackage("com.dassault.falconmap");
                                            int mPendingIntentId = 123456;
                                            PendingIntent mPendingIntent = PendingIntent.getActivity(_appContext, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                                            AlarmManager mgr = (AlarmManager) _appContext.getSystemService(Context.ALARM_SERVICE);
                                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                                            Log.i(TAG, "MainActivity DIALOG_RESTART Calling finish()");
                                            finish();
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }
                            )
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .create();
                    _alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    _alertDialog.show();
                    _alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                            getWindow().getDecorView().getSystemUiVisibility());
                    _alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } else {
                    //inform user
                    Toast.makeText(_appContext, dialogData.message, Toast.LENGTH_LONG).show();

                    //have the app reboot itself in 5 sec...
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same relaunch path as the dialog button, run from the delayed
                            // runnable.
                            Intent mStartActivity = getPackageManager().getLaunchIntentForPackage("com.dassault.falconmap");
                            int mPendingIntentId = 123456;
                            PendingIntent mPendingIntent = PendingIntent.getActivity(_appContext, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager) _appContext.getSystemService(Context.ALARM_SERVICE);
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                            Log.i(TAG, "MainActivity DIALOG_RESTART Calling finish()");
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }, 5000);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs once permissions are granted. It stops if another instance is already running, takes a
     * multicast lock for standalone builds, and decides whether the expansion file must be
     * downloaded first.
     */
    private void finishCreation() {
        Log.d(TAG, "MainActivity.finishCreation() TOP");

        boolean forceLaunch = false;
        boolean windowed = false;

        // forceLaunch skips the running-task check; windowed only changes what happens when an
        // instance is found.
        if (IntentExtras != null) {
            forceLaunch = IntentExtras.getBoolean("forceLaunch", false);
            windowed = IntentExtras.getBoolean("windowed", false);
        }
        ActivityManager activityManager = (ActivityManager) _appContext.getSystemService(ACTIVITY_SERVICE);
        // Looks at up to 20 running tasks. A task whose base activity name contains MainActivity
        // and whose top activity belongs to either app package counts as already running.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(20);
        if (!forceLaunch) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.baseActivity.flattenToShortString().contains("MainActivity")) {
                    final String PACKAGE1 = "com.galtebex.asxi.airshow";
                    final String PACKAGE2 = "com.galtebex.tustin.airshow";
                    if (task.topActivity.getPackageName().contains(PACKAGE1) || task.topActivity.getPackageName().contains(PACKAGE2)) {
                        // Check if we are in windowed mode
                        if (!windowed) {
                            Log.d(TAG, "STARTUP - MainActivity.onCreate() Airshow MainActivity already running.  Calling moveTaskToFront(%d)", task.id);
                            // Brings that task forward and finishes this duplicate instead of
                            // starting a second copy; in windowed mode the duplicate just
                            // finishes.
                            activityManager.moveTaskToFront(task.id, 0);
                        } else // Windowed mode
                        {
                            Log.d(TAG, "STARTUP - MainActivity.onCreate() Windowed mode, Activity is already running, aborting");
                        }
                        Log.i(TAG, "MainActivity.finishCreation Calling finish()");
                        finish();
                        return;
                    }
                }
            }
        }

        // A running MainWindow service means the floating window already hosts the app, so this
        // activity closes.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : services) {
            // Check if running service is an instance of the MainWindow service.
            // If so we will not launch the Activity
            if (MainWindow.class.getName().equals(service.service.getClassName())) {
                Log.w(TAG, "STARTUP - MainActivity.onCreate() Airshow MainWindow already running.");
                finish();
                return;
            }
        }

        if (MainInitializer.IsStandalone()) {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mcastLock = wifi.createMulticastLock("multicastLock");
            // The lock is not reference counted, so the single release in onDestroy frees it
            // however often acquire has run.
            mcastLock.setReferenceCounted(false);
            mcastLock.acquire();
        }

        // check if extraction already completed

        boolean extractComplete = false;
        // Sentinel file marking that content extraction finished; it is only honoured on DEU and
        // SIU hardware.
        File sentinelFile = new File(SystemUtilities.getLocalFilesFolder() + File.separator + "extraction_successful");

        if ((HardwareCapabilities.isDEU() || HardwareCapabilities.isSIU()) && sentinelFile.exists()) {
            extractComplete = true;
        }

        mExpansionFilename = queryExpansionFilename();

        // A download starts only for a standalone build with no extracted content, no non-store
        // OBB files and no expansion file found.
        if (!extractComplete && MainInitializer.IsStandalone() && (getNonStoreObbFiles() == null) && mExpansionFilename.isEmpty()) {
            Log.d(TAG, "MainActivity: Expansion file not present");

            try {
                Intent launchIntent = getIntent();
                // The notification intent copies this launch's action and categories, so tapping
                // the download notification reopens this activity the same way it was started.
                Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent
                        .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity from Notification
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                // Request to start the download
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent,
                        AirshowDownloaderService.class);

                // When a download is needed, the download UI replaces the layout and the method
                // returns before _creationComplete is set.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // The DownloaderService has started downloading the files.
                    initializeDownloadUI();
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Error finding package.");
                e.printStackTrace();
            }
            // This is where we obtain the filename of the expansion file
            mExpansionFilename = queryExpansionFilename();
        }

        _creationComplete = true;
    }

    /**
     * Creates the client stub before inflating the download layout; in onCreate this runs before
     * onStart, whose connect call then picks up the stub. The button handlers call mRemoteService,
     * which is only set once the service connects.
     */
    private void initializeDownloadUI() {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, AirshowDownloaderService.class);
        setContentView(R.layout.downloader_ui);
        mPB = (ProgressBar) findViewById(R.id.progressBar);
        mStatusText = (TextView) findViewById(R.id.statusText);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        mWiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);

        mPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles on the locally stored state and flips the label at once, without
                        // waiting for the service's state callback.
                        if (mStatePaused) {
                            mRemoteService.requestContinueDownload();
                        } else {
                            mRemoteService.requestPauseDownload();
                        }
                        setButtonPausedState(!mStatePaused);
                    }
                }
        );

        mWiFiSettingsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system Wi-Fi settings so the user can join a network for the
                        // download.
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }
        );

        Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cellular use is allowed before resuming so the service does not pause
                        // again for the same reason.
                        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                        mRemoteService.requestContinueDownload();
                        mCellMessage.setVisibility(View.GONE);
                    }
                }
        );

    }

    /**
     * Finds the highest-version main OBB file for the app, first in the app's OBB directory and
     * then in the public Downloads folder, moving a Downloads match into the OBB directory. The
     * returned path joins the chosen directory with the name the expansion library builds for that
     * version. When no version is found it deletes and recreates the local files folder and
     * returns an empty string.
     */
    String queryExpansionFilename() {
        String expansionFile_filename = "";

        // Look for the expansion file in the app's OBB directory first
        File obbDir = getObbDir();

        // Matches OBB files such as main.10500.com.dassault.falconmap.obb
        class OBBFilefilter implements FileFilter {
            public boolean accept(File pathname) {
                // The full path is lower-cased, so the suffix match ignores case; names that don't
                // match the version pattern later count as version 0.
                return pathname.toString().toLowerCase().endsWith("com.dassault.falconmap.obb");
            }
        }

        // Scan for all files in the OBB path which are ends with com.dassault.falconmap.obb
        File[] flist = obbDir.listFiles(new OBBFilefilter());
        // Captures the version number. Example: main.12.<package>.obb yields 12, and with main.7
        // and main.12 files both present, 12 wins.
        Pattern pattern = Pattern.compile("main\\.(\\d+)\\.com");

        int expansionFileVersion = 0;

        // Find the highest OBB file version in the folder.
        if (flist != null) {
            for( File file: flist ) {
                Matcher matcher = pattern.matcher(file.getName());
                int matchVersion = 0;
                if( matcher.find() ) {
                    matchVersion = Integer.parseInt(matcher.group(1));
                }
                // Strictly greater, so version 0 files never win and the first file with the top
                // version is the one kept.
                if( matchVersion > expansionFileVersion )
                {
                    expansionFileVersion = matchVersion;
                }
            }
        }

        if( expansionFileVersion == 0 ) {
            // OBB file not found in the OBB directory, so look for it in the Download folder
            // and move it to the OBB directory
            obbDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Find for the .obb file
            flist = obbDir.listFiles(new OBBFilefilter());

            // Find the highest OBB file version in the downloads folder
            File obbFile = null;
            if (flist != null) {
                for( File file: flist ) {
                    Matcher matcher = pattern.matcher(file.getName());
                    int matchVersion = 0;
                    if( matcher.find() ) {
                        matchVersion = Integer.parseInt(matcher.group(1));
                    }
                    if( matchVersion > expansionFileVersion )
                    {
                        expansionFileVersion = matchVersion;
                        obbFile = file;
                    }
                }
            }

            // Let's check that it is a valid file or not.
            if( obbFile != null && obbFile.exists() ) {

                // Move it to the OBB directory
                File obbFileDestination = getApplicationContext().getObbDir();
                File dest_path =  new File(obbFileDestination.getAbsolutePath() + "/" + obbFile.getName());
                // renameTo may fail, for example across storage volumes; obbDir then still points
                // to Downloads, so the returned path names the file there.
                if(obbFile.renameTo(dest_path)) {
                    Log.i(TAG, "OBB File was successfully moved to "+dest_path.getAbsolutePath());
                    obbDir = obbFileDestination;
                }else {
                    Log.e(TAG, "Failed to move OBB file to "+dest_path.getAbsolutePath());
                }
            }
        }

        // Still no version: the local files folder is deleted and recreated empty, and the empty
        // result tells callers there is no expansion file.
        if( expansionFileVersion == 0 ) {
            final File STORAGE_DIR = new File(SystemUtilities.getLocalFilesFolder());
            if (STORAGE_DIR.exists())
                SystemUtilities.deleteRecursively(STORAGE_DIR);
            STORAGE_DIR.mkdirs();
            return expansionFile_filename; // no OBB file version found, so no filename
        }
        // The file name comes from the library helper for a main file of this version, not from
        // the name of the file matched above.
        String expansionFile_filename_us = Helpers.getExpansionAPKFileName(this, true, expansionFileVersion);

        expansionFile_filename = obbDir.toString() + File.separator
                + expansionFile_filename_us;
        Log.i(TAG, "MainActivity.queryExpansionFilename: filename=" + expansionFile_filename);
        return expansionFile_filename;
    }

    /**
     * Returns null here, which finishCreation treats as no OBB files outside the store path; it is
     * protected so a subclass can supply them.
     */
    protected File[] getNonStoreObbFiles() {
        return null;
    }

    /**
     * Window insets are only available once the window is attached, so the cutout is read here.
     * The share button uses the cutout's right inset in reverse landscape and its left inset in
     * landscape, for example 120 for a 120 px left cutout in landscape. With no cutout on P and
     * later, the previous value is kept.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&  getWindow() != null) {
            _displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (_displayCutout != null) {
                int safeInsetLeft = _displayCutout.getSafeInsetLeft();
                int safeInsetRight = _displayCutout.getSafeInsetRight();
                int safeInsetTop = _displayCutout.getSafeInsetTop();
                int safeInsetBottom = _displayCutout.getSafeInsetBottom();
                Log.i(TAG, "share button safeInsets values are = %d  %d %d  %d", safeInsetLeft, safeInsetRight, safeInsetTop, safeInsetBottom);

                if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && safeInsetRight != 0) {
                    safeInsetforShareButon = safeInsetRight;
                } else if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && safeInsetLeft != 0) {
                    safeInsetforShareButon = safeInsetLeft;
                } else {
                    safeInsetforShareButon = 0;
                }
            }
        } else {
            safeInsetforShareButon = 0;
        }
    }

    /**
     * Sets up the window and builds the startup configuration from manifest meta-data and intent
     * extras, then waits for storage and location permissions. With permission known and granted
     * it runs finishCreation, checks the expansion file, and starts or resumes the background
     * initializer alongside the splash screen. Without an answer yet it returns and
     * onRequestPermissionsResult takes over; a denial ends the process.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "**STARTUP - MainActivity.onCreate() TOP");

        checkForAppUpdate();

        // A fresh LayoutParams with only FLAG_FULLSCREEN replaces the window attributes; the
        // cutout mode is then set on the resulting attributes so both apply.
        WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
        attrs.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        _appContext = getApplicationContext();
        // The activity stays in landscape, either direction by sensor; portrait layouts come from
        // MainApp through the orientation listener, not from rotating the activity.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Receiver for the close broadcast, unregistered in onDestroy or when the broadcast
        // arrives.
        registerReceiver(broadcastReceiver, new IntentFilter(CLOSE_COMMAND));
        messageHandler = new MessageHandler();
        // Makes this activity the target for UserDialogNotifier requests, which then arrive
        // through processMessage.
        UserDialogNotifier.setMessageHandler(this);

        _initCfg = new MainInitializer(_appContext);

        ActivityInfo ai;
        try {
            ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // The same standalone meta-data flag sets both standalone and mobile. A missing
            // meta-data bundle throws NullPointerException, which is caught and skips both
            // setters.
            _initCfg.setStandalone(metaData.getBoolean("standalone"));
            _initCfg.setMobile(metaData.getBoolean("standalone"));
            Log.i(TAG, "SplashScreenActivity: Standalone version.");
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.w(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // MPU hardware is always standalone, whatever the manifest says.
        if (HardwareCapabilities.isMPU()) {
            _initCfg.setStandalone(true);
        }

        boolean writableFlagFileExists = SystemUtilities.writeableFlagFileExists();

        SystemUtilities.Init(_appContext, writableFlagFileExists, false);
        MainInitializer.initDisplayMetrics(_appContext);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        Log.d(TAG, "!!!!! MainActivity realMetrics = " + displayMetrics.widthPixels + ", " + displayMetrics.heightPixels);

        // The initial window bounds cover the whole real display; mainViewResizeListener replaces
        // them when the view size changes.
        MainInitializer.setWindowBounds(new Rectangle(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels));
        // Startup processing copies the extras into _initCfg before the initializer fragment
        // receives it.
        ProcessIntents(getIntent(), false);

        // resume storage permission request if there's one pending
        SharedPreferences prefs = getSharedPreferences("airshow_prefs", 0);
        // Restores whether a permission request was already open, so checkPermission does not ask
        // a second time.
        _permissionPending = prefs.getBoolean("storage_permission_pending", false);
        int retries = 50;
        while (retries-- != 0) {
            checkPermission();
            Log.e(TAG, "Airshow MainActivity onCreate() storage permission [k,g] = [%s,%s]",
                    Boolean.toString(_permissionKnown), Boolean.toString(_permissionGranted));
            // A denial means the app can't run without both permissions, so the activity finishes
            // and the process ends.
            if (_permissionKnown) {
                if (_permissionGranted) {
                    finishCreation();
                    // This code initiates the download if the content is not downloaded
                } else {
                    Log.i(TAG, "MainActivity.onCreate() Storage Permission Not Granted - Calling finish()");
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            } else {
                // The answer comes to onRequestPermissionsResult on this (main) thread once onCreate
                // has returned, and the start goes on from there.
                return;
            }

            if (_permissionKnown) {
                // The translucent pixel format is set before the main layout is inflated.
                getWindow().setFormat(PixelFormat.TRANSLUCENT);
                setContentView(R.layout.activity_main);
                hideAndroidBarIfNeeded();

                // Only a connected, non-standalone build has a server address to pass on;
                // standalone passes an empty string.
                String serverIP = MainInitializer.IsStandalone() ? "" : SystemUtilities.getServerIp();

                FragmentManager fm = getFragmentManager();
                File expFile = new File(queryExpansionFilename());
                // On phones and tablets a missing expansion file means an incomplete install
                if ((HardwareCapabilities.isPhone(_appContext) || HardwareCapabilities.isTablet(_appContext)) && !expFile.exists()) {
                    // Level 2 shows the fatal dialog, whose button finishes the activity and kills
                    // the process.
                    UserDialogNotifier.userDialogRequestReceived(2, "The application was not installed completely. Please uninstall and re-install the application from the Play Store", "Exit App");
                } else {

                    // On GTS and TP hardware a new initializer always starts even if a tagged one
                    // exists; other devices reuse the fragment the FragmentManager still holds.
                    if (isGTS() || isTP())
                        mBackgroundInitializerFragment = null;
                    else
                        mBackgroundInitializerFragment = (BackgroundInitializerFragment) fm.findFragmentByTag(TAG_BACKGROUND_INITIALIZER);

                    if (mBackgroundInitializerFragment == null) {

                        // The new initializer gets the config, context, server address, OBB list
                        // and this activity as listener, and starts loading before it is added
                        // under its tag so later lookups find it.
                        mBackgroundInitializerFragment = new BackgroundInitializerFragment();
                        mBackgroundInitializerFragment.init(_initCfg, _appContext, serverIP, getNonStoreObbFiles());
                        mBackgroundInitializerFragment.setProgressListener(this);

                        Log.e(TAG, "!!! MainActivity.onCreate() mBackgroundInitializerFragment == null, calling startLoading()");
                        mBackgroundInitializerFragment.startLoading();
                        fm.beginTransaction()
                                .add(mBackgroundInitializerFragment, TAG_BACKGROUND_INITIALIZER)
                                .commit();
                    } else if (checkCompletionStatus()) {
                        // If onCompletion was called, return to skip the loading of the splash screen fragment
                        return;
                    }
                }
                // The splash screen is added into the content view unless one with its tag already
                // exists.
                mSplashScreenFragment = (SplashScreenFragment) fm.findFragmentByTag(TAG_SPLASH_SCREEN);
                if (mSplashScreenFragment == null) {
                    mSplashScreenFragment = new SplashScreenFragment();
                    mSplashScreenFragment.init(_initCfg, _appContext);
                    fm.beginTransaction()
                            .add(android.R.id.content, mSplashScreenFragment, TAG_SPLASH_SCREEN)
                            .commit();
                }

                return;
            }
        }

        // Reached only when the loop above runs through all its passes without returning; the app
        // then stops.
        finish();

        android.os.Process.killProcess(android.os.Process.myPid());


    }

    /**
     * Compares the version name and code saved in this activity's preferences with the installed
     * package; any difference, including the first run when nothing is saved yet, clears the
     * external cache before the current values are saved.
     */
    private void checkForAppUpdate(){
        try {
            SharedPreferences sharedPrefs = getPreferences(android.content.Context.MODE_PRIVATE);
            String previousVersionName  = sharedPrefs.getString("Version_Name", "");
            int previousVersionCode = sharedPrefs.getInt("Version_Code", 0);
            String currentVersionName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            int currentVersionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if(!previousVersionName.equals(currentVersionName) || previousVersionCode != currentVersionCode){
                deleteCache(getApplicationContext());
            }
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("Version_Name",currentVersionName);
            editor.putInt("Version_Code",currentVersionCode);
            // commit writes synchronously, so the new version is stored before startup goes on.
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Exceptions from the deletion are swallowed, so a failed cache wipe never stops startup.
     */
    public static void deleteCache(Context context) {
        try {
            File cacheDir = context.getExternalCacheDir();
            deleteDir(cacheDir);
        } catch (Exception ignored) {

        }
    }

    /**
     * Deletes depth-first, because a directory can only be deleted once it is empty. It stops and
     * returns false at the first child that fails, leaving the rest in place, and a null or
     * missing path also returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Copies the parsed launch extras into _initCfg and the static MainInitializer settings before
     * initialization begins; a missing language becomes an empty language intent.
     */
    private void processStartupIntent() {
        Log.d("Airshow", String.format(Locale.US, "Airshow has been launched with interactivity = %b and overhead=%b and apsync=%b and lan=%s start scene %s",
                m_intentData.interactiveEnabled, m_intentData.overhead, m_intentData.apsyncenabled, m_intentData.newLanguage, m_intentData.strScene), false);

        _initCfg.setInteractiveEnabled(m_intentData.interactiveEnabled);
        _initCfg.setOverhead(m_intentData.overhead);
        _initCfg.setAutoplaySyncEnabled(m_intentData.apsyncenabled);
        _initCfg.setTickerTopEnabled(m_intentData.topTickerEnabled);
        _initCfg.setWindowed(m_intentData.windowed);
        _initCfg.setPauseOnExit(m_intentData.pauseOnExit);
        _initCfg.set2D(m_intentData.is2d);
        _initCfg.setClientId(m_intentData.clientId);
        _initCfg.setStartScene(m_intentData.strScene);

        if (m_intentData.newLanguage == null) {
            MainInitializer.setLanguageIntent("");
        } else {
            MainInitializer.setLanguageIntent(m_intentData.newLanguage);
        }
        MainInitializer.SetMenuHidden(m_intentData.hideMenu);
    }

    /**
     * For runtime intents that don't come from the launcher: keeps MainApp from restarting when
     * the activity resumes after the intent.
     */
    private void processRuntimeIntent() {
        MainApp.suppressRestartOnResume();
    }

    /**
     * Applies language, clock and units changes from the latest intent and moves to the requested
     * scene. A value of -1 from extractIntentData means not supplied, so the current setting goes
     * to NativeInterface.setConfig instead, and a null language skips the language reload.
     * Precondition: MainApp exists, since the scene and menu are updated through it.
     */
    public void processIntentData() {
        if (m_intentData.newLanguage != null) {
            MainInitializer.setLanguageIntent(m_intentData.newLanguage);
            var languageInfo = NativeInterface.setConfig(
                    m_intentData.newLanguage,
                    (m_intentData.newTime != -1) ? m_intentData.newTime : StateEngine.getClockUnitsSetting(),
                    (m_intentData.newUnits != -1) ? m_intentData.newUnits : StateEngine.getUnitsSetting());
            LanguageUtilities.init(languageInfo);
        }

        // The stored settings are changed only after the native config has been rebuilt with them.
        if (m_intentData.newTime != -1)
            StateEngine.setClockUnitsSetting(m_intentData.newTime, true);
        if (m_intentData.newUnits != -1)
            StateEngine.setUnitsSetting(m_intentData.newUnits, true);
        if (m_intentData.newLanguage != null) {
            StateEngine.setLanguage3LettSetting(m_intentData.newLanguage, true);
        }
        // Scripting is switched on every time intent data is applied.
        StateEngine.setScripting(true, true);

        StateChangeListener.Scenes newScene = null;

        // Scene resolution follows getIntentScene; a null media_id leaves the scene as it is.
        if (m_intentData.strScene != null) {
            try {
                newScene = StateChangeListener.Scenes.fromInteger(Integer.parseInt(m_intentData.strScene));
            } catch (NumberFormatException fe) {
            }

            // Not a scene number, so look the scene up by its venue media id
            if (newScene == null) {
                newScene = StateChangeListener.Scenes.fromVenueMediaIdString(m_intentData.strScene);
            }
            if (m_intentData.strScene.equals("Command Center")) {
                _mainApp.getGlLayout().renderAircraftView(true);
                newScene = StateChangeListener.Scenes.CommandCenter;
            } else if (m_intentData.strScene.equals("AutoPlay")) {
                newScene = StateChangeListener.Scenes.None;
            }
            // Command Center and AutoPlay choose their own view modes: AutoPlay also clears the
            // start scene and picks overhead or in-seat autoplay from MainApp's autoplay type. Any
            // other scene switches to interactive mode.
            if (newScene == StateChangeListener.Scenes.CommandCenter) {
                StateEngine.setPerspective(StateChangeListener.Scenes.CommandCenter, StateChangeListener.ViewModes.CommandCenter);
            } else if (newScene == StateChangeListener.Scenes.None) {
                _initCfg.setStartScene(null);
                StateEngine.setPerspective(StateChangeListener.Scenes.None, (MainApp.getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) ? StateChangeListener.ViewModes.Overhead_Autoplay : StateChangeListener.ViewModes.Inseat_Autoplay);
            } else {
                // If world clocks scene with cities provided then setup world clocks from list.
                if( newScene == StateChangeListener.Scenes.WorldClocks && m_intentData.worldCLockCityList != null ) {
                    _mainApp.reloadWorldClocksWithCities(m_intentData.worldCLockCityList);
                }
                StateEngine.setViewMode(StateChangeListener.ViewModes.Interactive);
                StateEngine.setPerspective(newScene, StateChangeListener.ViewModes.Interactive);
            }
        }

        //Fix the now playing info display for accurate information
        UpdateNowPlaying();
        // The state change is published and the menu refreshed last, after all settings and the
        // scene are in place.
        StateEngine.updateStateChange();
        _mainApp.refreshMenu(true);
    }

    /**
     * Parsed form of the launch extras, filled by extractIntentData and read by the startup and
     * runtime processing. Integer fields use -1 (units, time format) or 0 (client id, flight
     * profile) as their not-given values.
     */
    public class ProcessedIntentData {
        public String newLanguage;
        public int newUnits;
        public int newTime;
        public String strScene;
        public boolean windowed;
        public boolean interactiveEnabled;
        public boolean overhead;
        public boolean apsyncenabled;
        public boolean pauseOnExit;
        public boolean is2d;
        public boolean topTickerEnabled;
        public int clientId;
        public String stringTickerPosition;
        public int intFlight;
        public String hidemenu;
        public String platform;
        public boolean icsPlatform;
        public boolean hideMenu;
        public String displayType;//display_type
        public String worldCLockCityList; // worldClockCities list from intent.
    }

    /**
     * A single instance, overwritten in place by each intent that carries extras.
     */
    private ProcessedIntentData m_intentData = new ProcessedIntentData();

    /**
     * Reads every supported extra into m_intentData and then applies the mode rules. Precondition:
     * IntentExtras is non-null, which ProcessIntents checks.
     */
    private void extractIntentData() {
        m_intentData.windowed = IntentExtras.getBoolean("windowed", false);
        m_intentData.interactiveEnabled = IntentExtras.getBoolean("interactive", true);
        m_intentData.overhead = IntentExtras.getBoolean("overhead", false);
        m_intentData.pauseOnExit = IntentExtras.getBoolean("pause", false);
        m_intentData.apsyncenabled = IntentExtras.getBoolean("apsync", false);
        m_intentData.is2d = IntentExtras.getBoolean("2D", false);
        m_intentData.clientId = IntentExtras.getInt("client_id", 0);
        // The client id lookup keys go straight to _initCfg rather than into m_intentData.
        getClientIdKeys(IntentExtras);
        m_intentData.stringTickerPosition = IntentExtras.getString("ticker_position", null);
        m_intentData.intFlight = IntentExtras.getInt("flt_sim", 0);
        m_intentData.hidemenu = IntentExtras.getString("hide_menu", null);
        m_intentData.platform = IntentExtras.getString("platform", null);
        m_intentData.displayType = IntentExtras.getString("display_type", null);
        m_intentData.strScene = IntentExtras.getString("media_id", null);
        m_intentData.newLanguage = IntentExtras.getString("gui_language", null);
        m_intentData.newUnits = IntentExtras.getInt("units", -1);
        m_intentData.newTime = IntentExtras.getInt("time_format", -1);
        m_intentData.worldCLockCityList = IntentExtras.getString("worldClockCities", null);

        // Mode rules, in order: autoplay sync forces overhead and no interaction, windowed forces
        // overhead, and overhead turns interaction off. Example: windowed true with interactive
        // true ends as overhead true and interactive false.
        if (m_intentData.apsyncenabled) {
            m_intentData.overhead = true;
            m_intentData.interactiveEnabled = false;
        }

        if (m_intentData.windowed) {
            m_intentData.overhead = true;
        }

        if (m_intentData.overhead) {
            m_intentData.interactiveEnabled = false;
        }

        m_intentData.topTickerEnabled = !HardwareCapabilities.isDEU();
        m_intentData.hideMenu = false;
        // Only the text true, in any case, hides the menu; any other value or a missing extra
        // leaves it shown.
        if (m_intentData.hidemenu != null && m_intentData.hidemenu.equalsIgnoreCase("true")) {
            m_intentData.hideMenu = true;
        }
        m_intentData.icsPlatform = false;
        if (m_intentData.platform != null && m_intentData.platform.equalsIgnoreCase("ics")) {
            m_intentData.icsPlatform = true;
        }

        // The top ticker is only shown on an ICS LAM display with ticker_position "top"
        m_intentData.topTickerEnabled = false;
        // Example: platform ics, display_type LAM and ticker_position TOP enable the top ticker;
        // the same display without ticker_position keeps it off but still calls
        // SetRunningOnIcsLam.
        if (m_intentData.icsPlatform && m_intentData.displayType != null && m_intentData.displayType.equalsIgnoreCase("LAM")) {
            SetRunningOnIcsLam(true);
            if (m_intentData.stringTickerPosition != null) {
                if (m_intentData.stringTickerPosition.equalsIgnoreCase("top"))
                    m_intentData.topTickerEnabled = true;
            }
        }

        // 0 means no flight simulation profile; any other value is passed to the native side.
        if (m_intentData.intFlight != 0)
            NativeInterface.setFlightSimProfile(m_intentData.intFlight);

    }

    /**
     * Logs every extra, stores the extras statically and parses them. At startup the result
     * configures _initCfg; later intents only affect MainApp's resume behaviour here. An intent
     * without extras sets IntentExtras to null and leaves m_intentData as it was.
     */
    public void ProcessIntents(Intent intent, Boolean isRuntime) {
        //===== The following is purely for diag dump of the keys and values ===========
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Null keys and values are replaced by text so formatting the log line cannot
                // throw.
                if (key == null) {
                    key = "null";
                }
                if (value == null) {
                    value = "null";
                }
                Log.d(TAG, String.format("ProcessIntents - %s %s (%s)", key, value.toString(), value.getClass().getName()));
            }
        }

        //==============================================================================

        IntentExtras = intent.getExtras();

        if (IntentExtras != null) {
            extractIntentData();
            if (!isRuntime) {
                processStartupIntent();
            } else {
                // A launcher launch is not treated as a runtime change, so it does not suppress
                // the restart on resume.
                if (intent.getCategories() == null || !intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
                    processRuntimeIntent();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so getIntent returns this intent to anything that reads it later.
        setIntent(intent);
        super.onNewIntent(intent);
        ProcessIntents(intent, true);
    }

    /**
     * Enables or disables the shared orientation listener. Precondition: onCompletion has created
     * it and MainApp holds a configuration.
     */
    public static void listenForOrientationEvents( boolean bAdd ) {
        // Never in windowed mode, whichever caller asks
        if(bAdd && !MainApp.getInitCfg().isWindowed()) {
            m_orientationEventListener.enable();
        } else {
            m_orientationEventListener.disable();
        }
    }

    /**
     * Gives MainApp and MainWindow the same configuration object, so both hosting modes read the
     * same settings.
     */
    public static void setInitCfg(MainInitializer initCfg) {
        Log.d("Airshow", "STARTUP - MainActivity.setInitCfg() TOP");

        MainApp.setInitCfg(initCfg);
        MainWindow.setInitCfg(initCfg);
    }

    /**
     * Forwards to MainApp and reapplies the hidden system bars, which may have come back while
     * paused; before MainApp exists only the pause flag is cleared.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "Airshow MainActivity onResume() called");
        super.onResume();

        if (_mainApp != null) {
            _mainApp.onResume();
            hideAndroidBarIfNeeded();
        } else {
            Log.e(TAG, "_mainApp is null");
            MainApp.setPauseFlag(false);
        }
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "Airshow MainActivity onPause() called");
        super.onPause();

        if (_mainApp != null) {
            _mainApp.onPause();
        }

        // The pause flag is set even before MainApp exists, so the state is already known once it
        // is created.
        MainApp.setPauseFlag(true);
    }

    /**
     * Forwards the stop, detaches from the initializer and the downloader, and ends the process if
     * the app is stopped before startup finished, unless it is windowed or mobile.
     */
    @Override
    protected void onStop() {
        Log.e(TAG, "Airshow MainActivity onStop() called");

        if (_mainApp != null) {
            _mainApp.onStop();
        }

        if (mBackgroundInitializerFragment != null) {
            // Detached while stopped; onStart registers again through checkCompletionStatus, or
            // takes a result that arrived meanwhile.
            mBackgroundInitializerFragment.removeProgressListener();
        }
        if (MainInitializer.IsStandalone()) {
            if (mDownloaderClientStub != null) {
                mDownloaderClientStub.disconnect(this);
            }
        }

        // Not while onRequestPermissionsResult recreates it to go on with the start
        if (!_initCfg.isWindowed() && !MainInitializer.IsMobile() && !_startupComplete && !isChangingConfigurations()) {
            Log.i(TAG, "MainActivity.onStop Calling finish()");
            finish();

            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onStop();
    }

    /**
     * Reconnects the downloader stub and, while the initializer is still pending, completes
     * startup with a result that arrived meanwhile or registers again as its listener.
     */
    @Override
    protected void onStart() {
        Log.e(TAG, "airshowlib.MainActivity.onStart() TOP");
        super.onStart();

        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(this);
        }

        if (mBackgroundInitializerFragment != null) {
            checkCompletionStatus();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "Airshow MainActivity onRestart() called");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "Airshow MainActivity onConfigurationChanged() called");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back is handled only by MainApp; before it exists the press is dropped and the activity
     * stays open.
     */
    @Override
    public void onBackPressed() {
        if (_mainApp != null) {
            _mainApp.onBackPressed();
        }
    }

    /**
     * Reports 0 in the landscape state (-1), otherwise 1 or 3 for the portrait directions.
     */
    public int getCurrentDeviceRotation() {
        return m_nCurrentDeviceRotation == -1 ? 0 : m_nCurrentDeviceRotation;
    }

    public void refreshMenu(){
        if (_mainApp != null) {
            _mainApp.refreshMenu();
        }
    }

    /**
     * Sets the stored bucket back to landscape without calling MainApp, so a following landscape
     * reading does nothing while a portrait reading switches again.
     */
    public void resetOrientation(){
        m_nCurrentDeviceRotation=-1;
    }



    // On an ICS server volume keys go to the system, other keys go to the app
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int action = event.getAction();
            int keyCode = event.getKeyCode();

            if( NativeInterface.getIsICSServer() && isVolumeKey(keyCode) ) {
                return super.dispatchKeyEvent(event);
            } else if (action == KeyEvent.ACTION_DOWN) {
                return _mainApp.onKeyDown(keyCode, event);
            } else if (action == KeyEvent.ACTION_UP) {
                return _mainApp.onKeyUp(keyCode, event);
            }
        } catch (Exception e) {
            // If MainApp is not yet created, the resulting exception lands here and the event
            // falls through to the default dispatch.
            Log.e(TAG, "MainActivity: dispatchKeyEvent throws and exception", e);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * MainApp is destroyed first, then the multicast lock is released, and the close receiver is
     * unregistered after super.
     */
    @Override
    public void onDestroy() {
        if (_mainApp != null) {
            _mainApp.onDestroy();
        }
        if (mcastLock != null && mcastLock.isHeld()) {
            mcastLock.release();
        }
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Action of the broadcast that tells the app to close.
     */
    private final static String CLOSE_COMMAND = "com.galtebex.asxi.airshow.CLOSE";

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the splash screen and then kills the process, so no further lifecycle
            // callbacks run.
            if (intent.getAction().equals(CLOSE_COMMAND)) {
                unregisterReceiver(broadcastReceiver);
                FragmentManager fm = getFragmentManager();
                mSplashScreenFragment = (SplashScreenFragment) fm.findFragmentByTag(TAG_SPLASH_SCREEN);
                if (mSplashScreenFragment != null) {
                    fm.beginTransaction()
                            .remove(mSplashScreenFragment)
                            .commit();
                }

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    /**
     * Keeps MainInitializer's window bounds equal to the view size; callbacks reporting the same
     * size are ignored.
     */
    DynamicOnResizeListener mainViewResizeListener = new DynamicOnResizeListener() {
        @Override
        public void OnResize(int id, int width, int height, int oldWidth, int oldHeight) {
            Log.d(TAG, "!!!!! MainActivity.OnResize(" + width + ", " + height + ")");
            if (oldWidth != width || oldHeight != height) {
                MainInitializer.setWindowBounds(new Rectangle(0, 0, width, height));
            }
        }
    };

    /**
     * Hides the status and navigation bars and installs a listener that hides them again whenever
     * they reappear. Non-overhead mode uses sticky immersive mode and restores the full flag set
     * after 1000 ms; overhead mode restores only hide-navigation and fullscreen after 2000 ms.
     * Each call replaces the previous listener.
     */
    private void hideAndroidBarIfNeeded() {
        // the system UI flags used here need KitKat
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;

        // in windowed mode we want to show status and navigation bar
        if (_initCfg.isWindowed())
            return;

        View decorView = getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (_initCfg.isOverhead() == false) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // Copied to a final local so the listener can reapply exactly these flags.
            final int immersiveFlags = flags;

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Sticky immersive mode was dropped; restore it after a delay
                    if ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View decorView = getWindow().getDecorView();
                                decorView.setSystemUiVisibility(immersiveFlags);
                            }
                        }, 1000);
                    }
                }
            });
        } else {
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // The status bar came back; hide the bars again after a delay
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View decorView = getWindow().getDecorView();
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }
                        }, 2000);
                    }
                }
            });
        }

        // The flags are applied after the listener is installed, so any change they cause is
        // already observed.
        decorView.setSystemUiVisibility(flags);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e(TAG, "MainActivity.onWindowFocusChanged() called %b", hasFocus);
    }



    /**
     * Derives the cabin class and LRU type keys for client id lookup: it removes one pair of
     * surrounding quotes, maps the seat electronics names to Seat_Display and lower-cases both.
     * Example: a first list item of Seat_Electronics_Box in quotes becomes seat_display. The keys
     * reach _initCfg in finally, and only when both are non-empty, so values derived before an
     * exception are still passed on.
     */
    private void getClientIdKeys(Bundle intentExtras) {
        Log.e(TAG, "getClientIdKeys (T)");
        String cabinClassName = "";
        String logicalLruType = "";
        try {

            cabinClassName = intentExtras.getString("cabin_class_name", "");

            ArrayList<String> lruTypeList = intentExtras.getStringArrayList("logical_lru_type");
            if (lruTypeList != null && !lruTypeList.isEmpty()) {
                logicalLruType = lruTypeList.get(0);
                // strip surrounding double quotes
                final char Q = '"';
                // Quotes are stripped only when the first and last characters are both quotes; a
                // value made of a single quote makes substring(1, 0) throw, which the catch logs.
                if (logicalLruType.indexOf(Q) == 0 && logicalLruType.lastIndexOf(Q) == logicalLruType.length() - 1) {
                    logicalLruType = logicalLruType.substring(1, logicalLruType.length() - 1);
                }
                if (logicalLruType.equalsIgnoreCase("Seat_Electronics_Box") || logicalLruType.equalsIgnoreCase("Seat_Electronics"))
                    logicalLruType = "Seat_Display";

                // The cabin class is cleaned up only when an LRU type exists; otherwise it is
                // passed on unchanged.
                if (cabinClassName.indexOf(Q) == 0 && cabinClassName.lastIndexOf(Q) == cabinClassName.length() - 1) {
                    cabinClassName = cabinClassName.substring(1, cabinClassName.length() - 1);
                }

                logicalLruType = logicalLruType.toLowerCase();
                cabinClassName = cabinClassName.toLowerCase();
            } else {
                Log.e(TAG, "key logical_lru_type is null or empty");
                logicalLruType = "";
            }

            Log.e(TAG, "getClientIdKeys cabinClass[%s], lru[%s]", cabinClassName, logicalLruType);
        } catch (Exception ex) {
            Log.e(TAG, "getClientIdKeys exception [%s]", ex.getMessage());
        } finally {
            if (!cabinClassName.isEmpty() && !logicalLruType.isEmpty()) {
                _initCfg.setClientIdLookupKeys(cabinClassName, logicalLruType);
            }
        }
        Log.e(TAG, "getClientIdKeys (B)");
    }

    /**
     * Needs both external storage write and fine location. If both are granted the state becomes
     * known and granted; if not and no request is open, it asks for both with request code 1 and
     * marks the request pending; if not while a request is open, nothing changes. Below API 23
     * both count as granted at install.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&

                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                    ) {
                Log.e(TAG, "Permission is granted");
                _permissionGranted = true;
                _permissionKnown = true;
                _permissionPending = false;
            } else if (!_permissionPending) {
                Log.e(TAG, "MainActivity.checkStoragePermission() checking permission");
                _pauseStartup = true;
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                _permissionGranted = false;
                _permissionKnown = false;
                _permissionPending = true;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.e(TAG, "Permission is granted");
            _permissionGranted = true;
            _permissionKnown = true;
            _permissionPending = false;
        }
    }

    /**
     * Counts as granted only if both results are 0 (PERMISSION_GRANTED), in request order:
     * storage, then location. A denial, or a cancelled request with empty results, leaves the
     * flags as they were.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 1 && grantResults[0] == 0 && grantResults[1] == 0) {
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            _permissionGranted = true;
            _permissionKnown = true;
            _permissionPending = false;
        }
        //Record that the request has concluded
        SharedPreferences prefs = getSharedPreferences("airshow_prefs", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("storage_permission_pending", false);
        editor.commit();
        _pauseStartup = false;
        // onCreate returned while its own request (code 1) was open: start again with the answer, or stop
        if (requestCode == 1) {
            if (_permissionGranted) {
                // recreate runs onCreate again, where checkPermission now finds both permissions
                // granted and startup continues.
                recreate();
            } else {
                Log.i(TAG, "MainActivity.onRequestPermissionsResult() Storage Permission Not Granted - Calling finish()");
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Empty here; processIntentData calls it before publishing the state change, and being public
     * it can be overridden.
     */
    public void UpdateNowPlaying() {
    }

    /**
     * GTS means a DEU unit not running on an ICS LAM display.
     */
    protected boolean isGTS() {
        return (HardwareCapabilities.isDEU() && m_bRunningOnIcsLam == false);
    }

    /**
     * TP means SIU hardware.
     */
    private boolean isTP() {
        return HardwareCapabilities.isSIU();
    }

    /**
     * Volume up, down and mute count; on an ICS server these go to the system instead of MainApp.
     */
    private boolean isVolumeKey(int keyCode) {
        return (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE);
    }

    public void ToggleICSGUI() {
    }

    /**
     * Does nothing in this class; extractIntentData calls it for ICS LAM displays, so any override
     * decides what follows, including whether m_bRunningOnIcsLam changes.
     */
    protected void SetRunningOnIcsLam( boolean bVal ) {
    }

    protected void PortraitModeEnabled( boolean bVal ) {
    }

    /**
     * Empty here; the orientation listener calls it on an ICS server before switching to portrait.
     */
    protected void HideIcsGui() {
    }
}
