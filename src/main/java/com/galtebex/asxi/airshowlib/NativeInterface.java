/*
 * Bridges Java to a native map, flight-data and rendering engine. A static initializer loads the
 * shared libraries when the class is first initialized, so native methods can be called right
 * after that. Native declarations cover configuration, place and info-item lookups, flight
 * simulation, GL setup and rendering, and gesture input. The non-native static methods take in
 * ints, arrays and state objects and pass them to Java notifiers and singletons, wrap them in
 * AirshowMessages posted through MainApp, or post them to the main looper with a Handler. The
 * nested constant classes hold the int codes that cross this boundary.
 */
package com.galtebex.asxi.airshowlib;

import android.os.Handler;
import android.os.Looper;

import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage.MessageType;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifier;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterPageInfo;
import com.galtebex.asxi.airshowlib.ui.gestures.TapContextNotifier;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.ui.ticker.AdItem;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.POIRegionItem;
import com.galtebex.asxi.airshowlib.util.PoiTextGenerator;
import com.galtebex.asxi.airshowlib.util.Statistics;
import com.galtebex.asxi.airshowlib.util.StringUtilities;

public class NativeInterface
{   static final String TAG = "Airshow";

    /**
     * Runs once, when the class is initialized, before any native method here can be bound. The
     * libraries are loaded one by one in the order listed. If any load throws
     * UnsatisfiedLinkError, class initialization fails, and every later use of NativeInterface
     * then fails with NoClassDefFoundError.
     */
    static
    {   System.loadLibrary("xml2");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("sigcpp");
        System.loadLibrary("sqlite3");
        System.loadLibrary("commoncpp");
        System.loadLibrary("jsoncpp");
        System.loadLibrary("exif-rc");
        System.loadLibrary("SysIFaces");
        System.loadLibrary("FDIFaces");
        System.loadLibrary("TemController");
        System.loadLibrary("Utilities");
        System.loadLibrary("png-rc");
        // Exactly one JPEG library is loaded, chosen by HardwareCapabilities.isMPU(): jpeg when it
        // returns true, turbojpeg otherwise.
        if((HardwareCapabilities.isMPU())) 
        {	Log.d(TAG, "NativeInterface is MPU, load jpeg");
            System.loadLibrary("jpeg");
        }
        else
        {	Log.d(TAG, "NativeInterface is not MPU, load turbojpeg");
            System.loadLibrary("turbojpeg");
        }
        System.loadLibrary("curl");
        System.loadLibrary("3DLib");
    }

    /**
     * Integer display-unit codes. Being compile-time constants, they are inlined wherever they are
     * read, so changing a value means rebuilding the code that uses it.
     */
    public class Units
    {   public static final int 
            ENGLISH = 0,
            METRIC  = 1,
            VARI    = 2,
            NAUTICAL= 3;           
    }

    /**
     * Integer clock-format codes. VARI here has the same value, 2, as Units.VARI, so an int alone
     * does not tell which class a value came from.
     */
    public class ClockUnits
    {   public static final int 
            CU_24   = 0,
            CU_12   = 1,
            VARI    = 2;           
    }
        
    public static native LanguageInfo   setConfig(String lang, int clockUnits, int displayUnits);
    public static native LanguageInfo   createLanguageInfo(String lang, int clockUnits, int displayUnits);
    public static native LanguageInfo   getLanguageInfo(String lang);
    public static native LanguageInfo   getLanguageInfoById(int languageID);
    public static native String         getLanguageSetIds();
    
    public static native void setSystemConfig(int width, int height, String fdInterfaceName, String fdIp, int fdPort, String resolution,
                                              int hardwareType, int autoplayType, int cfgVer, int clientId, int autoplaySync, int is2D);
    
    public static native int[] getOverheadLanguages();

    public static native void initContentRequestor(String localFilesFolder, String localCacheFolder, String serverIp, int platformBits, String expansionFilename, boolean authorized);
    public static native void getContentRequestorStats();
    public static native void resetContentRequestorStats();
    public static native AdItem getNextTickerAdItem();
    
    public static native void setUrlImageData(String[] imageUrls, boolean addIds);
    public static native String getDiscoveryInfo();
    public static native void runTicker();
    public static native int[] getTickerItems(int index);
    public static native boolean getIsICSServer();
    public static native int getTimePhaseAtGeoRef(int idGeoRef);
    public static native String georefGetICAO(int idGeoRef);
    public static native  String[] getInfoItemsState(int[] infoItems);
    public static native  String getInfoItemState(int idItem);
    public static native  String[] getInfoItemsAlt(int[] infoItems);
    public static native  String getInfoItemAlt(int idItem);
    public static native String[] getInfoItemsDef(int[] infoItems);
    public static native  String getInfoItemDef(int idItem);
    public static native  String getInfoSpelling(int idItem);
    public static native  String getInfoSpellingLan(int idItem, String language);
    public static native  String[] getInfoItemsStateLan(int[] infoItems, String language);
    public static native  String getInfoItemStateLan(int idItem, String language);
    public static native  String[] getInfoItemsAltLan(int[] infoItems, String language);
    public static native  String getInfoItemAltLan(int idItem, String language); 
    public static native String[] getInfoItemsDefLan(int[] infoItems, String language);
    public static native  String getInfoItemDefLan(int idItem, String language);
    public static native byte[]getWaypointPacketData();
    public static native byte[]getFlightDataBlock();
    public static native String getFlightInformationPageString();
    
    public static native int[]  getAltitudes(int units);

    public static native String getResource(String path, boolean read);

    public static native String georefGetName(int idGeoRef);
    public static native String georefGetCurrentTime(int idGeoRef, 
                                                     boolean parens);
    public static native String georefGetCurrentDate(int idGeoRef);
    public static native String georefGetElevation(int idGeoRef, 
                                                   boolean metric);
    public static native String georefGetDistanceTo(int idGeoRef, 
                                                    boolean includeDistanceKw);
    public static native String georefGetPopulation(int idGeoRef);
    public static native float[] georefGetLatLon(int idGeoRef);
    public static native int[] geoPosToTEMPixel(float latitude, float longitude, int arcsecsPerPixel);
    public static native String getAirplaneFolderName();
    public static native int getFlightSimProfile();
    public static native void setFlightSimProfile(int profile);
    public static native int getFlightSimState();
    public static native int getFlightSimSpeed();
    public static native void setFlightSimSpeed(int speed);
    public static native int getTimezoneOffset(float latitude, float longitude);
    
    public static native void enablePitch(boolean enable);
    public static native void enableRoll(boolean enable);
    public static native void deviceReportsOrientationAndHeading(boolean enable);
    
    public static native POIRegionItem[] getWorldClockRegions();
    public static native POICityItem[] getWorldClockCities(int worldClockRegion);
    
    public static native boolean init(int historyDepth, float height);
    public static native boolean setupGL();
    /**
     * The caller allocates the arrays and the native side fills them in. The id array comes first
     * here but third in ccTextTextureIds, so the argument order must be checked when calling
     * either method.
     */
    public static native void mainTextTextureIds(int[] out_id, int[] out_x, int[] out_y, long[] out_address);
    public static native void ccTextTextureIds(int[] out_x, int[] out_y, int[] out_id, long[] out_address);
    public static native void textExtents(int[] in_id, int[] out_x);
    public static native void teardownGL();
    public static native  boolean CCSetupGL();
    public static native void CCRender();
    public static native void render();
    public static native boolean on1FingerDoubleTap(float panX, float panY);
    public static native boolean on2FingerDoubleTap(float x, float y, float touch1X, float touch1Y, float touch2X, float touch2Y);
    public static native boolean onScale(float x, float y, float scaleFactor, float scaleVelocity, int state, float touch1X, float touch1Y, float touch2X, float touch2Y);
    public static native boolean onRotate(float rotationRadians, float rotationVelocity, float centerX, float centerY, int state, float touch1X, float touch1Y, float touch2X, float touch2Y);

    public static native boolean onTilt(float x, float y, float velocityY, int state, float touch1X, float touch1Y, float touch2X, float touch2Y);
    public static native boolean onMove(float velocityX, float velocityY, float x, float y, int state);
    public static native boolean onSingleTap(float tapX, float tapY);
    public static native boolean onPressHoldBegin(float tapX, float tapY);
    public static native boolean onPressHoldEnd(float tapX, float tapY);
    public static native void touchesBegan(float x, float y);
    public static native void touchesEnded();
    /**
     * Two native overloads exist. This one takes only the pause flag, and the next one also takes
     * keepStateOnResume.
     */
    public static native void pause(boolean pause);
    public static native void pause(boolean pause, boolean keepStateOnResume);
    public static native void resizeOpenGLScene(int x, int y);
    public static native void buttonPressed(int buttonID, boolean keyDown);
    public static native void resetTimezoneGlobe();
    public static native void resetTimezoneGlobeTimer();
    public static native void resetCCAircraftView();
    public static native void deactivateStreetMapsButton();
    
    public static native boolean isSOM();
        
    public static native void setMainViewport(int x, int y, int width, int height);
    public static native boolean setCommandCenterDisplayScene(int scene);
    public static native void setAircraftViewport(int x, int y, int width, int height);
    public static native void setUITabNavHandler(int handlerType, int x, int y, int width, int height);
    
    public static native void tapNotifyResponse(int tapType, int poiInfo);

    public static native void pauseFlightSim(boolean pause);
    public static native void stopFlightSim();
    public static native void startAutoplay();
    public static native void setAutoplayLanguage(int index);
    public static native void setCustomWelcomeLogoImageData(String[] data);
    
    // Notifies the app about changes in the cabin remote type
    public static void cabinRemoteDiscoveryNotify(int discoveredCabinRemoteType) {
    	   // The native int is used as an ordinal of CabinRemoteType. For example, 0 selects the
    	   // first declared constant. Reordering the enum therefore changes the mapping, and a
    	   // value below 0 or at least values().length throws ArrayIndexOutOfBoundsException.
    	   MainInitializer.setCabinRemoteType(AirshowEnum.CabinRemoteType.values()[discoveredCabinRemoteType]);
     }
    
    public static native void setLogLevel(String logLevel);
    
    public static native void runNetworkTest(float latitude, 
                                             float longitude,
                                             float resolution);
    
    /**
     * Forwards straight to TapContextNotifier on the calling thread. Unlike the state-change
     * methods below, it does not post to the main looper.
     */
    public static void tapNotify(int x, int y, int tapType, int [] poiInfo)
    {
       TapContextNotifier.tapContextReceived(x, y, tapType, poiInfo);
    }
    
    /**
     * Passes the bit mask through unchanged and on the calling thread. FlightDataNotifier decodes
     * it.
     */
    public static void flightDataNotify(int flightDataBits)
    {
        FlightDataNotifier.flightDataReceived(flightDataBits);
    }

    /**
     * Packs both counts into a CommandCenterPageInfo and posts it as a CommandCenterPageUpdate
     * message, so the receiver of that message does the update and this method returns at once.
     */
    public static void setCommandCenterScene(int pageCount, int currentPage)
    {
    	CommandCenterPageInfo ccpi = new CommandCenterPageInfo(pageCount, currentPage);
    	MainApp.postAirshowMessage(new AirshowMessage(MessageType.CommandCenterPageUpdate, ccpi));
    }
    
    public static boolean getSceneEnabled(int scene)
    {
        // Maps the scene int to a Scenes enum, then to an AM_VIEWS entry, and uses that entry's
        // getValue() as the index into VIEWS_ENABLED. Only ItemState.Enabled yields true. An index
        // outside the array throws rather than returning false.
        return ConstantsManager.VIEWS_ENABLED[ConstantsManager.AM_VIEWS.fromScene(StateChangeListener.Scenes.fromInteger(scene)).getValue()] == ConstantsManager.ItemState.Enabled;
    }
    
    /**
     * Results go into the caller's out_extents array. PoiTextGenerator fills one entry per text,
     * or whatever layout it defines, and getTextExtents2 does the same with float extents.
     */
    public static void getTextExtents(String[] in_text, int[] out_extents) {
    	PoiTextGenerator.getInstance().getTextExtents(in_text, out_extents);
    }
    
    public static void getTextExtents2(String[] in_text, float[] out_extents) {
    	PoiTextGenerator.getInstance().getTextExtents2(in_text, out_extents);
    }
    
    /**
     * This overload passes only texts and extents. The next one adds per-text fonts, size limits
     * and draw options, and both write into the caller's out_pixelData.
     */
    public static void getTextTextures(String[] in_text, int[] extents, long[] out_pixelData)
    {
    	PoiTextGenerator.getInstance().generateMainBitmaps(in_text, extents, out_pixelData);
    }
    
    public static void getTextTextures(String[] in_text, String[] fontNames, int[] minExtents, int[] maxExtents, int[] maxSizes, int[] drawOptions, long[] out_pixelData)
    {
    	PoiTextGenerator.getInstance().generateMainBitmaps(in_text, fontNames, minExtents, maxExtents, maxSizes, drawOptions, out_pixelData);
    }
    
    public static void getCCTextTextures(String[] in_text, String[] fontNames, int[] minExtents, int[]maxExtents,  int[] maxSizes, int[] drawOptions, long[] out_pixelData)
    {  
    	// Logs at warning level on every call, so frequent calls fill the log.
    	Log.w(TAG, "calling getCCTextTextures");
    	PoiTextGenerator.getInstance().generateCCBitmaps(in_text, fontNames, minExtents, maxExtents, maxSizes, drawOptions, out_pixelData);
    }
    
    public static void setContentRequestorStats(int enqueued, int completed, int failed, int cacheHits, int cacheBytes, int downloadBytes, int retries, String[] urls, String[] response, int activeQueue, int maxActiveQueue)
    {
    	// Copies every counter, along with the url and response arrays, to the Statistics
    	// singleton in the same parameter order. Adding a field means changing both signatures
    	// together.
    	Statistics.getInstance().setContentRequestorStats(enqueued, completed, failed, cacheHits, cacheBytes, downloadBytes, retries, urls, response, activeQueue, maxActiveQueue);
    }
    public static String FormatLongWithCommas(long number)
    {
    	return StringUtilities.formatLongWithCommas(number);
    }
    
    public static void OnTickerStateChanged(final TickerState myState)
    {
    	Log.v(TAG, "NativeInterface.OnTickerStateChanged() ");
    	// A Handler bound to the main looper is created on each call. MainApp.onTickerStateChanged
    	// therefore runs later on the UI thread, whatever thread called this method, and this
    	// method returns before that happens.
    	Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable()
		{
			public void run()
			{
				MainApp.onTickerStateChanged(myState);
			}
		});
    	
    	
    }

    /**
     * The native entry points through which Java-side application or ticker state changes are
     * passed on to the engine.
     */
    public native static void OnJavaStateChanged(ApplicationState myState, int myChanges);
    public native static void OnUITickerStateChanged( int scene, int changes);

    /**
     * Profile codes for setFlightSimProfile and getFlightSimProfile. SIM_OFF is 0, and the route
     * profiles are 1 to 3.
     */
    public class FlightSimProfile
    {
        public final static int
        SIM_OFF           = 0,
        SIM_LA_NY         = 1,
        SIM_LONDON_DUBAI  = 2,
        SIM_SYDNEY_HK     = 3;
    }
    
    public class FlightSimState
    {
        public final static int
        SIM_STOPPED       = 0,
        SIM_PAUSED        = 1,
        SIM_RUNNING       = 2;
    }

    /**
     * Speed codes equal the multiplier itself. For example, SIM_3X is 3.
     */
    public class FlightSimSpeed
    {
        public final static int
        SIM_1X            = 1,
        SIM_2X            = 2,
        SIM_3X            = 3,
        SIM_4X            = 4;
    }

    /**
     * navCommandMin and navCommandMax equal the first and last command codes. A value v is
     * therefore one of the ten commands exactly when 0 <= v <= 9.
     */
    public class NavCommands
    {
        public final static int
            navZoomIn         = 0;
            public final static int navZoomOut        = 1;
            public final static int navTiltUp         = 2;
            public final static int navTiltDown       = 3;
            public final static int navRotateRight    = 4;
            public final static int navRotateLeft     = 5;
            public final static int navPanUp          = 6;
            public final static int navPanDown        = 7;
            public final static int navPanRight       = 8;
            public final static int navPanLeft        = 9;
            public final static int navCommandMin     = 0;
            public final static int navCommandMax     = 9;
    }

    public static void OnNativeStateChanged(final ApplicationState myState, final int myChanges)
    {
    	// Logs the layer and UI-element values, then the ordinals of the current scene, previous
    	// scene and view mode. If any of those getters returns null, .ordinal() throws
    	// NullPointerException before anything is posted.
    	Log.v(TAG, "ApplicationState %d %d %d %d %d", myState.getActiveLayers(), myState.getActiveUIElements(),
    			myState.getCurrentScene().ordinal(), myState.getPreviousScene().ordinal(), myState.getViewMode().ordinal());
    	// myState and myChanges are final so the anonymous Runnable can capture them.
    	// StateEngine.onNativeStateChanged then runs on the main thread after this method returns.
    	Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable()
		{
			public void run()
			{
				StateEngine.onNativeStateChanged(myState, myChanges);
			}
		});
    }
    
    
    public static void showUserDialog(int id, String aTitle, String aMessage)
    {
    	UserDialogNotifier.userDialogRequestReceived(id, aTitle, aMessage);
    }
    
    /**
     * Each sensor accessor looks up MainApp.getSensorEventListener() again on every call and
     * returns that listener's current arrays or value.
     */
    public static float[] getDeviceSensorHeading() {return MainApp.getSensorEventListener().getHeading();}
    public static float[] getDeviceSensorGravity() {return MainApp.getSensorEventListener().getGravity();}
    public static float[] getDeviceSensorRotationMatrix() {return MainApp.getSensorEventListener ().getRotationMatrix();}
    public static float getDeviceSensorHeadingAdjustment() {return MainApp.getSensorEventListener().getHeadingAdjustment();}
    
    /**
     * Starting and stopping are delegated to the same listener that the accessors above read from.
     */
    public static void startListeningForSensorEvents() {MainApp.getSensorEventListener().start();}
    public static void stopListeningForSensorEvents() {MainApp.getSensorEventListener().stop();}

    /**
     * True only when the hardware is not an MPU and MainInitializer reports standalone mode.
     */
    public static boolean isAirshowMobile() {return (!HardwareCapabilities.isMPU() && MainInitializer.IsStandalone());}
    public static boolean isMenuHidden() {return MainInitializer.IsMenuHidden();}

	public static boolean streetMapsEnabled()
	{
		// Both conditions are required: the custom-config flag must be set, and a street-maps
		// layout must exist.
		return MainInitializer.getCustomConfig().getStreetMapsEnabled() && MainInitializer.getStreetMapsLayout() != null;
	}
	
	public static boolean streetMapsServerAvailable()
	{
		// With no layout this returns false. Otherwise the layout's own answer is returned, and
		// the layout getter is called a second time to get it.
		if(MainInitializer.getStreetMapsLayout() != null)
		{
			return MainInitializer.getStreetMapsLayout().streetMapsServerAvailable();
		}
		else
			return false;
	}
	
	public static boolean canZoomToStreetMapsLevel(double latitude, double longitude)
	{
		// The result depends only on the custom-config flag. The coordinates passed in do not
		// affect it.
		return MainInitializer.getCustomConfig().getStreetMapsEnabled();
	}
	
	public static void roamCameraForStreetMapsCrossFade(double latitude, double longitude)
	{
		// The centered progress bar is shown first, then the latitude and longitude are posted as
		// a two-element Double array in that order. The receiver must read index 0 as latitude and
		// index 1 as longitude.
		MainApp.getMainApp().displayCenteredProgressBar();
		Double [] coords = new Double[2];
		coords[0] = latitude;
		coords[1] = longitude;
		MainApp.postAirshowMessage(new AirshowMessage(MessageType.RoamCameraForStreetMapsCrossFade, coords));
	}
	
	public static void enterStreetMapsMode(double maxLatitude, double minLatitude, double maxLongitude, double minLongitude)
	{
		// The bounds are posted in a fixed index order: 0 maximum latitude, 1 minimum latitude, 2
		// maximum longitude, 3 minimum longitude. For example, a box from 10 to 20 north and 30 to
		// 40 east becomes {20, 10, 40, 30}.
		Double [] coords = new Double[4];
		coords[0] = maxLatitude;
		coords[1] = minLatitude;
		coords[2] = maxLongitude;
		coords[3] = minLongitude;
		MainApp.postAirshowMessage(new AirshowMessage(MessageType.EnterStreetMapsMode, coords));
	}
	
	public static void enableTimezoneRecenterButton(boolean enable)
	{
		// The boolean is autoboxed to Boolean as the message payload.
		MainApp.postAirshowMessage(new AirshowMessage(MessageType.EnableTimezoneRecenterButton, enable));
	}
	
	public static void deltaGogoActivePanoramaButton (int newColor)
	{
		// The color int is autoboxed to Integer as the message payload.
		MainApp.postAirshowMessage(new AirshowMessage(MessageType.DeltaGogoActivePanoramaButton, newColor));
	}
	
	public native static void activatePanoramaHud();
	public native static void activatePanoramaWindowSeat();
	
	/**
	 * Both take the user-action code and pass it to the native side.
	 */
	public static native void apDone(int userAction);
	public static native void apSkip(int userAction); 
}
