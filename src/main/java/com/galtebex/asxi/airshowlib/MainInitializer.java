/*
 * Drives application start-up: it reads the display size to pick a resolution profile and scale
 * factors, cleans and copies configuration, shader and cache files, resolves the flight data
 * address and client id, parses the custom configuration, and hands the collected settings to
 * NativeInterface before creating the state engine and layouts. initDisplayMetrics, and optionally
 * setWindowBounds, must run before init, because init, setCommandCenterLite and
 * setResolutionParams all read the static display metrics. Much of the state is static, so the
 * resolution, scales, paths, custom config and mode flags are shared by every instance and read
 * elsewhere through static getters. init catches any Exception, which stops its remaining steps
 * and is kept for getException, while isContentFound and isConfigValid report whether the content
 * and configuration checks passed.
 */
package com.galtebex.asxi.airshowlib;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.pois.POIItemsManager;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.HardwareCapability;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.MulticastAddressInfo;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.asxi.airshowlib.util.sax.CustomXMLConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.Locale;

public class MainInitializer {
    private static final String TAG = "Airshow";
    
    /**
     * Ticker placement needs a window taller than this many pixels; the comparison is strict, so a
     * 500-pixel-high window does not qualify and a 501-pixel one does.
     */
    public static final int MIN_SCREEN_HEIGHT_FOR_TICKER = 500;

	/* Determines which cabin remote functionality the application has. */
	private static AirshowEnum.CabinRemoteType _cabinRemoteButtonType = AirshowEnum.CabinRemoteType.CabinRemoteType_None;	
	/**
	 * Name of the flight data network interface, filled by init from the interface lookup; it
	 * stays empty if that lookup returns null.
	 */
	private String _fdIf = "";	
	
	private boolean _displayExitButton = false;
	private boolean _isIcsSystem = false;
	/**
	 * Inactivity seconds handed to StateEngine.Init; init overwrites it from the configuration and
	 * falls back to this same 30 when the setting is absent.
	 */
	private int _interactiveTimeout = 30;
	/**
	 * History depth for StateEngine.Init and NativeInterface.init; init resets it to 5 when the
	 * configuration has no value.
	 */
	private int _historyDepth = 5;
    private InetSocketAddress _fdAddr;
    /**
     * Holds the Exception that ended init early, or null if init completed or has not run.
     */
    private Exception _exception = null;
    private Context _appContext = null;
    private CssParser _cssParser = null;
    
    private static HardwareCapability _hardwareCaps = null;
    private WorldClocksLayout	_worldClocksLayout;
    private static StreetMapsLayout	_streetMapsLayout = null;
    
	/**
	 * Shared metrics created by initDisplayMetrics; null until then, and their width and height
	 * are overwritten in place whenever window bounds are applied.
	 */
	private static DisplayMetrics _metrics;
	/**
	 * Width x height text of the metrics; it is set only when window bounds are applied, so it
	 * stays null if no bounds were ever given.
	 */
	private static String _metricsString;
	/**
	 * Set only by the fixed-width branches of setResolutionParams; the resolution-map branch
	 * leaves whatever value was there before.
	 */
	private static int _contentHeight = 485;
	/**
	 * The scale factors stay at 1.0 unless setResolutionParams takes its resolution-map branch;
	 * the fixed-width branches never change them.
	 */
	private static float _heightScale = 1.0f;
	private static float _widthScale = 1.0f;
	private static float _masterScale = 1.0f;
	/**
	 * Filled by init from SystemUtilities; every derived path built there (custom content, config
	 * copies, shaders) hangs off this and _filesPath, so both must be set before the cleanup and
	 * copy steps.
	 */
	private static String _cachePath = "";
    private String _filesPath = "";
    private static String _resolutionString;
    
    private static boolean _mobile = false;
    private static boolean _hideMenu = false;
    private static boolean _standalone = false;
    private static String _externalAdLocation = "";
    private static boolean _commandCenterLite = false;
    
    /**
     * The language and log-level intents override the OS language and the stored log level; an
     * empty string means the intent is not set.
     */
    private static String _languageIntent = "";
    private static String _logLevelIntent = "";
    private static String _customConfigPartNumber = "";
    /**
     * Set true by init only when parsing the custom XML yields build info; otherwise
     * _customConfigPartNumber keeps its previous value.
     */
    private static boolean _customConfigPartNumberIsValid = false;
    /**
     * Version code from setCfgVer: 0 for 3.3 (also the starting value), 1 for unlisted versions, 2
     * to 5 for the later versions listed there.
     */
    private static int _cfgVer = 0;
    
    private static CustomXMLConfig _customConfig = null;    
    /**
     * Settings returned by SystemUtilities.readUserSettings in initLanguage; null until
     * initLanguage runs, and StateEngine.Init receives this value.
     */
    private StateChangeListener.UserSettings _initialUserSettings = null;
    private boolean _flightDataAvailable = false;

    private boolean _interactiveEnabled = true;
    private boolean _overhead = false;
    private boolean _is2D = false;
    /**
     * Zero means no client id yet; init then derives one from the two lookup keys, but only if
     * both are non-empty.
     */
    private int _clientId = 0;
    private String _clientIdKeyCabinClass = "";
    private String _clientIdKeyLruType = "";
    private boolean _autoplaySyncEnabled = false;
    private boolean _tickerTopEnabled = false;
    /**
     * Static, so setStartScene on any instance changes the start scene seen by all of them.
     */
    private static String startScene = "";
    /**
     * Bounds stored by setWindowBounds; when present they replace the display size in the metrics.
     */
    private static Rectangle _windowBounds = null;
    private boolean _autoNetworkTest = false;
    /**
     * Both validity flags are written during init and combined in isConfigValid.
     */
    private boolean _asxiConfigValid = false;
    private boolean _customXmlValid = false;
    private boolean _windowed = false;
    private boolean _pauseOnExit = false;
    private boolean _glInitComplete = false;
	/**
	 * Starts true; init clears it when the local folders are unusable or the 3D web content for
	 * the current resolution profile is missing.
	 */
	private boolean _contentFound = true;

	/**
	 * Only stores the context; nothing is set up until initDisplayMetrics and init are called.
	 */
	public MainInitializer(Context context) {
        _appContext = context;        
    }

	/**
	 * True while the version code is 0, which holds both for "3.3" and before setCfgVer has ever
	 * been called.
	 */
	public boolean is_3_3_release() {
		return _cfgVer == 0;
	}
	
	public boolean isGLInitComplete() {
		return _glInitComplete;
	}
	
	public void setGLInitComplete(boolean glInitComplete) {
		_glInitComplete = glInitComplete;		
	}
	
	public static int getCfgVer()
	{
		return _cfgVer;
	}
	
	
	/**
	 * Maps a version string to a code through successive checks, each later match overwriting the
	 * earlier one: "4.2" first becomes 1 and then 3; "4.0.1" and "4.1" become 2; "3.3" gives 0;
	 * any other non-empty string stays at 1. An empty string leaves the code unchanged.
	 */
	public void setCfgVer( String value)
	{
		if( !value.equals(""))
		{
			if( value.equals("3.3"))
				_cfgVer = 0;
			else
				_cfgVer = 1;
			
			if( value.equals("4.0.1") || value.equals("4.1"))
				_cfgVer = 2;
			
			if( value.equals("4.2"))
				_cfgVer = 3;
			
			if( value.equals("4.3"))
				_cfgVer = 4;
			
			if( value.equals("4.4"))
				_cfgVer = 5;
		}
	}

    /**
     * Lays a window size over the display metrics: their width and height are replaced in place,
     * the size string is rebuilt and the resolution profile is recomputed. For bounds of 1280x800
     * the metrics string becomes "1280x800". Because setResolutionParams reads _metrics,
     * initDisplayMetrics must already have run.
     */
    public static void setWindowBounds(Rectangle windowBounds) {
        Log.d(TAG, "!!!!! MainInitializer.setWindowBounds(" + windowBounds.getWidth() + ", " + windowBounds.getHeight() + ")");
        _windowBounds = windowBounds;

        if (_metrics != null) {
            _metrics.widthPixels = windowBounds.getWidth();
            _metrics.heightPixels = windowBounds.getHeight();

            _metricsString = Integer.toString(_metrics.widthPixels) + "x" + Integer.toString(_metrics.heightPixels);
        }

        setResolutionParams();
    }

    public static Rectangle getWindowBounds() {
        return _windowBounds;
    }

	/**
	 * Reads _windowBounds directly, so setWindowBounds must have been called before this.
	 */
	public static boolean deviceLargeEnoughForTicker() {
		return (_windowBounds.getHeight() > MIN_SCREEN_HEIGHT_FOR_TICKER);
	}

    public InetSocketAddress getFlightDataAddress() {
        return _fdAddr;
    }

    public void setFlightDataAddress(InetSocketAddress flightDataAddress) {
        _fdAddr = flightDataAddress;
    }

    public String getFlightDataInferfaceName() {
        return _fdIf;
    }

    public void setFlightDataInferfaceName(String flightDataInterfaceName) {
        _fdIf = flightDataInterfaceName;
    }

    public int getInteractiveTimeout() {
        return _interactiveTimeout;
    }

    public void setInteractiveTimeout(int interactiveTimeout) {
        _interactiveTimeout = interactiveTimeout;
    }

    public boolean getDisplayExitButton() {
        return _displayExitButton;
    }

    public void setDisplayExitButton(boolean value) {
        _displayExitButton = value;
    }

    public AirshowEnum.CabinRemoteType getCabinRemoteType() {
        return _cabinRemoteButtonType;
    }

    public static void setCabinRemoteType(AirshowEnum.CabinRemoteType newCabinRemoteType) {
        _cabinRemoteButtonType = newCabinRemoteType;
    }

    public int getHistoryDepth() {
        return _historyDepth;
    }

    public void setHistoryDepth(int newHistoryDepth) {
        _historyDepth = newHistoryDepth;
    }

    public Exception getException() {
        return _exception;
    }

    public static String getResolutionString() {
        return _resolutionString;
    }

    public static float getHeightScale() {
        return _heightScale;
    }

    public static float getWidthScale() {
        return _widthScale;
    }

    public static float getMasterScale() {
        return _masterScale;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return _metrics;
    }

    public static String getDisplayMetricsString() { return _metricsString; }

    public int getContentHeight() {
        return _contentHeight;
    }

    public boolean isContentFound()
    {
    	return _contentFound;
    }

    public static String getCachePath() {
        return _cachePath;
    }

    public String getFilesPath() {
        return _filesPath;
    }

    public CssParser getCssParser() {
        return _cssParser;
    }

    /** User Settings **/
    public StateChangeListener.UserSettings getUserSettings() {
        return _initialUserSettings;
    }

    /** Air Data Connection **/
    public boolean isFlightDataAvailable() {
        return _flightDataAvailable;
    }

    /** Booleans **/
    public boolean isInteractiveEnabled() {
        return _interactiveEnabled;
    }

    public void setInteractiveEnabled(boolean interactiveEnabled) {
        _interactiveEnabled = interactiveEnabled;
    }

    public boolean is2D() {
        return _is2D;
    }

    public void set2D(boolean is2D) {
        _is2D = is2D;
    }

    public void setClientId(int clientId) {
        _clientId = clientId;
    }

    public void setClientIdLookupKeys(String cabinClass, String lruType) {
        _clientIdKeyCabinClass = cabinClass;
        _clientIdKeyLruType = lruType;
    }

    public int getClientId() {
        return _clientId;
    }

    public boolean isOverhead() {
        return _overhead;
    }

    public void setOverhead(boolean overhead) {
        _overhead = overhead;
    }

    public boolean isAutoplaySyncEnabled() {
        return _autoplaySyncEnabled;
    }

    public void setAutoplaySyncEnabled(boolean autoplaySyncEnabled) {
        _autoplaySyncEnabled = autoplaySyncEnabled;
    }

    public boolean isTickerTopEnabled() { return _tickerTopEnabled; }

    public void setTickerTopEnabled(boolean tickerTopEnabled) {
        _tickerTopEnabled = tickerTopEnabled;
    }

    public void setStartScene(String cmd) { MainInitializer.startScene = cmd;	}

    public String getStartScene() {	return startScene; }

    // Language Intent
    public static void setLanguageIntent(String language3Lett) {
        _languageIntent = language3Lett;
    }

    public static String getLanguageIntent() {
        return _languageIntent;
    }

    /** Log Level Intent **/
    public static void setLogLevelIntent(String logLevel) {
        _logLevelIntent = logLevel;
    }

    public static String getLogLevelIntent() {
        return _logLevelIntent;
    }

    /** Autoplay **/
    public boolean isNetworkTestAutomatic() {
        return _autoNetworkTest;
    }

    /**
     * Overhead takes precedence over the interactive flag: overhead with interactive disabled
     * still yields OverheadAutoplay, non-overhead with interactive disabled yields InSeatAutoplay,
     * and everything else yields InSeatInteractive.
     */
    public AirshowEnum.AutoplayType getAutoplayType() {
        if (_overhead) {
            return AirshowEnum.AutoplayType.OverheadAutoplay;
        }
        else if (!_interactiveEnabled) {
            return AirshowEnum.AutoplayType.InSeatAutoplay;
        }
        return AirshowEnum.AutoplayType.InSeatInteractive;
    }

    /** Part Number **/
    public static String GetCustomConfigPartNumber() { return _customConfigPartNumber; }
    public static boolean IsCustomConfigPartNumberValid() { return _customConfigPartNumberIsValid; }
    
    /**
     * Null until init has run HardwareCapabilities.init and stored its current capability.
     */
    public HardwareCapability getHardwareCapability() { return _hardwareCaps; }
    public WorldClocksLayout getWorldClocksLayout() { return _worldClocksLayout; }
    public static StreetMapsLayout getStreetMapsLayout() { return _streetMapsLayout; }
    
    /**
     * Standalone mode always counts as valid; otherwise both the system config and the custom XML
     * must have parsed without error during init, so before init this returns false.
     */
    public boolean isConfigValid() {
    	if (IsStandalone()) {
    		return true;
    	}
    	
    	if ( !_asxiConfigValid || !_customXmlValid) {
    		return false;
    	}
    	
    	return true;
    }

    public static boolean IsMobile() { return _mobile; }
    public void setMobile(boolean value) { _mobile = value; }

    public static boolean IsMenuHidden() { return _hideMenu; }
    public static void SetMenuHidden(boolean value) { _hideMenu = value; }

    public static boolean IsStandalone() { return _standalone; }
    public void setStandalone(boolean value) { _standalone = value; }
    
    public boolean isWindowed() { return _windowed; }
    public void setWindowed(boolean value) { _windowed = value; }
    
    public boolean isPauseOnExit() {return _pauseOnExit; }
    public void setPauseOnExit(boolean value) { _pauseOnExit = value; }

    public String getExternalAdLocation() { return _externalAdLocation; }
    
    public boolean isCommandCenterLite() { return _commandCenterLite; }
    /**
     * Chooses Lite or Full mode by checks in order, the first match winning: the manufacturer
     * check forces Full, MPU hardware gives Lite, a 1024-pixel-wide display outside standalone
     * mode gives Lite, and otherwise the hardware lines of /proc/cpuinfo are scanned. The width
     * check reads _metrics, so initDisplayMetrics must run first.
     */
    public void setCommandCenterLite() {
        if (Build.MANUFACTURER.contains("Amazon")) {
            SystemUtilities.writeLog(TAG, "Amazon device - Command Center Full mode is set", true);
            _commandCenterLite = false;
        } else if (HardwareCapabilities.isMPU()) {
            SystemUtilities.writeLog(TAG, "Command Center Lite mode is set", true);
            _commandCenterLite = true;
        } else if ((_metrics.widthPixels == 1024) && (!IsStandalone())) {
            SystemUtilities.writeLog(TAG, "Command Center Lite mode is set", true);
            _commandCenterLite = true;
        } else {
            Process process = null;
            BufferedReader reader = null;
            try {
                // Reads the CPU information through an external process; a matching output line
                // sets Lite and returns early, and the finally block still closes the reader and
                // streams and destroys the process.
                process = Runtime.getRuntime().exec("cat /proc/cpuinfo | grep Hardware");

                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    if (line.toLowerCase(Locale.US).contains("omap")) {
                        SystemUtilities.writeLog(TAG, "Command Center Lite mode is set", true);
                        _commandCenterLite = true;
                        reader.close();
                        return;
                    }
                }
            } catch (IOException ioe) {
                // A read failure is only logged and falls through to Full mode below.
                Log.e(TAG, "Exception reading cpuinfo: " + ioe.getMessage());
            } finally {
                SystemUtilities.close(reader);
                if (process != null) {
                    SystemUtilities.close(process.getErrorStream());
                    SystemUtilities.close(process.getOutputStream());
                    process.destroy();
                }
            }

            // Reached when no line matched or reading failed.
            SystemUtilities.writeLog(TAG, "Command Center Full mode is set", true);
            _commandCenterLite = false;
        }
    }

    public static CustomXMLConfig getCustomConfig() {
    	return _customConfig;
    }

    /**
     * Derives the profile string, scales and content height from the current metrics. When the
     * resolution map file exists and the device is MPU, standalone or at least API 19,
     * SystemUtilities maps the pixel size to a profile and each scale is actual size divided by
     * profile size; otherwise exact widths pick a fixed profile and content height.
     */
    private static void setResolutionParams()
    {
		Log.d(TAG + ":Display", "Is4KDEU: %s", String.valueOf(HardwareCapabilities.Is4KDEU()));
		String resourcePath = SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.ResolutionMap);
		File resourceFile = new File(resourcePath);

		if (resourceFile.exists() && (HardwareCapabilities.isMPU() || IsStandalone() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT))) {
			_resolutionString = SystemUtilities.getResolutionString(_metrics.widthPixels, _metrics.heightPixels);
			String[] split = _resolutionString.split("x");
			// Example: if the map returns "1280x720" for a 1920x1200 display, widthScale is 1.5
			// and heightScale about 1.667, so masterScale takes the larger, 1.667. The profile
			// must have the form WxH, or the split indexing throws.
			_widthScale = _metrics.widthPixels / Float.parseFloat(split[0]);
			_heightScale = _metrics.heightPixels / Float.parseFloat(split[1]);

			if (_widthScale > _heightScale) {
				_masterScale = _widthScale;
			}
			else {
				_masterScale = _heightScale;
			}	
		}
		else if (_metrics.widthPixels == 1024) {
            _resolutionString = "1024x600";
            _contentHeight = 485;
		}
		else if (_metrics.widthPixels == 1280) {
            _resolutionString = "1280x800";
            _contentHeight = 685;

            // MPU hardware at width 1280 keeps content height 685 but switches to the shorter
            // profile name.
            if (HardwareCapabilities.isMPU()) {
            	_resolutionString = "1280x725";
            }
		}
		else if (_metrics.widthPixels ==  1366 || _metrics.widthPixels == 1368) {
            _resolutionString = "1366x768";
            _contentHeight = 617;
		}
		else if (_metrics.widthPixels == 1440) {
            _resolutionString = "1440x904";
            _contentHeight = 617;
		}
        else if (_metrics.widthPixels > 1190 && _metrics.widthPixels < 1200) {
            _resolutionString = "1280x720";
            _contentHeight = 720;
        }

        else if (_metrics.widthPixels == 1920) {
            _resolutionString = "1920x1080";
            _contentHeight = 892;
        }
        else {
			// Use the default height of 485 if the resolution does not match a known case.
            _resolutionString = _metrics.widthPixels + "x" + _metrics.heightPixels;
            _contentHeight = 485;
        }
    }

    /**
     * Builds the stylesheet path from the resolution profile and the two-letter language, so
     * profile 1280x800 with "en" gives /asxic/1280x800/style/main3dApp_en.css, and asks
     * NativeInterface to resolve it. If that comes back null the language-neutral main3dApp.css is
     * tried; if both fail, _cssParser keeps its previous value and only an error is logged.
     */
    private void loadCssParser() {
        String cssLang = LanguageUtilities.getLanguageTwoLett();
        String cssFileName = String.format(Locale.US, "/asxic/%s/style/main3dApp_%s.css",getResolutionString(), cssLang);
        String cssPath = NativeInterface.getResource(cssFileName, true);

        // We can fallback to the default css if the file is missing
        if (cssPath == null) {
            Log.w(TAG, "Could not load language-specific myflight.css stylesheet. Trying generic stylesheet.");

            cssFileName = String.format(Locale.US, "/asxic/%s/style/main3dApp.css", getResolutionString());
            cssPath = NativeInterface.getResource(cssFileName, true);

            if (cssPath == null) {
                Log.e(TAG, "Could not load main3dApp.css stylesheet.");
            } else {
                _cssParser = Utilities.parseCSSFile(_appContext, cssPath, cssLang, true);
            }
        } else {
            _cssParser = Utilities.parseCSSFile(_appContext, cssPath, cssLang, true);
        }
    }

    /**
     * Creates the shared metrics from the default display, computes the profile from the raw
     * display size, and only then lays any stored window bounds over the metrics. The profile
     * therefore reflects the full display until setWindowBounds is called, which recomputes it.
     */
    public static void initDisplayMetrics(Context context) {
        _metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(_metrics);

        setResolutionParams();

        if (_windowBounds != null) {
            _metrics.widthPixels = _windowBounds.getWidth();
            _metrics.heightPixels = _windowBounds.getHeight();

            _metricsString = Integer.toString(_metrics.widthPixels) + "x" + Integer.toString(_metrics.heightPixels);
        }
    }

    /**
     * Runs the whole start-up sequence inside one try block: any Exception stops the remaining
     * steps, is kept in _exception and logged, and the closing log line still runs. Later steps
     * read what earlier ones set: paths before cleanup, config version and client id before the
     * native system config, user settings before the state engine.
     */
    public void init(String configName) {

        try {
            Log.d(TAG, "STARTUP - MainInitializer.init() TOP");

            // Needs _metrics from initDisplayMetrics for its width check.
            setCommandCenterLite();

            SystemUtilities.writeLog(TAG, "Getting Flight Data IP Address and Port...", true);

            // These paths must be set before any cleanup or copy step that builds file names from
            // them.
            _filesPath = SystemUtilities.getLocalFilesFolder();
            _cachePath = SystemUtilities.getLocalCacheFolder();
            
            /* Check if custom.xml is empty or malformed.
             * If so, delete custom content. */
            File customXmlFile = new File(_cachePath + "/custom/asxi/config/custom.xml");
            // An empty or unparsable custom.xml removes the whole custom folder, so later config
            // parsing never reads a broken custom set.
            if(customXmlFile.exists())
            {
            	if(customXmlFile.length() == 0)
            	{
            		/* File is empty. Delete all custom content. */
            		Log.e(TAG, "Clearing custom content due to invalid custom.xml file (0 size)");
            		File customDir = new File(_cachePath 
    						+ "/custom/"); 
    				SystemUtilities.deleteRecursively(customDir);
            	}
            	else
            	{
            		/* Check if XML is malformed */
            		if(SystemUtilities.getXmlDocument(customXmlFile.getPath()) == null)
            		{
                		/* XML is malformed. Delete all custom content. */
                		Log.e(TAG, "Clearing custom content due to malformed custom.xml file");
                		File customDir = new File(_cachePath 
        						+ "/custom/"); 
        				SystemUtilities.deleteRecursively(customDir);
            		}
            	}
            }
            
            // Delete custom content if version.txt is 0 size
            customXmlFile = new File(_cachePath + "/custom/version.txt");
            // Runs after the custom.xml check; if that already removed the folder, version.txt no
            // longer exists and this step is skipped.
            if(customXmlFile.exists())
            {
            	if(customXmlFile.length() == 0)
            	{
            		/* File is empty. Delete all custom content. */
            		Log.e(TAG, "Clearing custom content due to invalid version.txt (0 size)");
            		File customDir = new File(_cachePath 
    						+ "/custom/"); 
    				SystemUtilities.deleteRecursively(customDir);
            	}
            }
            
            // Recomputes the profile from the current metrics before the web content check below
            // and the stylesheet lookup in initLanguage depend on it.
            setResolutionParams();

            /* Delete the customer_content folder each time the app is opened
             * in order to reset content. */
            File customerContentFolder = new File(_cachePath 
            			+ "/asxi/customer_content"); 
			// customer_content is removed on every start so it is rebuilt fresh; the track-line
			// file below is reset the same way, and its deletion is logged only when it succeeded.
			SystemUtilities.deleteRecursively(customerContentFolder);
			
			/* Delete asxitrackline.dat file to reset */
			customerContentFolder = new File(_cachePath 
        			+ "/asxitrackline.dat");
			if (customerContentFolder.delete()) {
				SystemUtilities.writeLog(TAG, "Deleted file " + _cachePath + "/asxitrackline.dat", true);
			}
			
			/* MPU reads the flight data interface locally, otherwise it comes from the server */
			MulticastAddressInfo mai = null;
			
			// Either lookup may return null; then the address and interface name are left as they
			// were.
			if (HardwareCapabilities.isMPU()) {
				mai = SystemUtilities.getFlightDataInterface();   
			}
			else {
				mai = SystemUtilities.getFlightDataInterfaceFromServer(configName);
        }
        
            // Read straight after the lookup, so it reflects the config error state
            // SystemUtilities holds at that moment.
            _asxiConfigValid = (SystemUtilities.getASXiConfigError() == SystemUtilities.SystemError.None);

            if (mai != null) {
                setFlightDataAddress(mai.addr);
                setFlightDataInferfaceName(mai.interfaceName);
            }
            
            // A client id set before init wins; the key lookup runs only while the id is still 0
            // and both keys are non-empty.
            if((_clientId == 0) && (!_clientIdKeyCabinClass.isEmpty()) && (!_clientIdKeyLruType.isEmpty())) {
                _clientId = SystemUtilities.getClientIdFromKeys(_clientIdKeyCabinClass, _clientIdKeyLruType);
            }
            
            Log.d(TAG, "MainInitializer.init() CLIENT ID [%d]", _clientId);

            File filesPathFile = new File(_filesPath);
			File cachePathFile = new File(_cachePath);

            SystemUtilities.writeLog(TAG, "cachePath = " + cachePathFile.getAbsolutePath(), true);
            SystemUtilities.writeLog(TAG, "filesPath = " + filesPathFile.getAbsolutePath(), true);
            SystemUtilities.writeLog(TAG, "cachePath exists = " + cachePathFile.exists(), true);
            SystemUtilities.writeLog(TAG, "filePath exists = " + filesPathFile.exists(), true);
            SystemUtilities.writeLog(TAG, "cachePath canWrite = " + cachePathFile.canWrite(), true);
            SystemUtilities.writeLog(TAG, "filePath canWrite = " + filesPathFile.canWrite(), true);
            SystemUtilities.writeLog(TAG, "manufacturer = " + Build.MANUFACTURER, true);

            // Check that the local paths are usable
            int filesPathLength = filesPathFile.getAbsolutePath().length();
            int cachePathLength = cachePathFile.getAbsolutePath().length();

			// Paths shorter than five characters, missing folders or a read-only cache mark
			// content as not found; init still continues, and callers see the result through
			// isContentFound.
			if ((filesPathLength < 5) || (cachePathLength < 5) || (!filesPathFile.exists()) || (!cachePathFile.exists()) || (!cachePathFile.canWrite())) {
				SystemUtilities.writeLog(TAG, "Local file paths not set properly. Exiting.", true);
				_contentFound = false;
			}
			
			_autoNetworkTest = false;

            // A log-level intent overrides the stored level; otherwise the stored level is read
            // first and then passed to the native layer.
            if (getLogLevelIntent().isEmpty()) {
                Log.readLogLevel();
                NativeInterface.setLogLevel(Log.getLogLevelString());
            }
            else {
                NativeInterface.setLogLevel(getLogLevelIntent());
            }          
            
            SystemUtilities.writeLog(TAG, "filesPath = " + _filesPath, true);
            SystemUtilities.writeLog(TAG, "cachePath = " + _cachePath, true);
            
            // Copy system3d.xml file into cache directory
            copySystemXml();
          
            //Check if we need to copy shaders in to application cache directory
            copyShaders();

            // Only MPU hardware copies asxiconfig.xml from the files area into the cache.
            if (HardwareCapabilities.isMPU())
            {
            	copyASXiConfig();
            }
            
            // The 3D web content folder is chosen by the resolution profile, so a profile with no
            // content folder clears _contentFound.
            String webResourcesPath = _filesPath + "/asxi/web/content/3d/" + MainInitializer.getResolutionString();

            if (!(new File(webResourcesPath).exists())) {
            	_contentFound = false;
            }
            
	            // If the object model comes back null, the later getConfigVersion call throws and
	            // the outer catch records it, ending init.
	            _customConfig = SystemUtilities.buildConfigObjectModel(configName);
	            _customXmlValid = (SystemUtilities.getCustomXmlError() == SystemUtilities.SystemError.None);
	            if (_customConfig != null) {
	                SystemUtilities.writeLog(TAG, _customConfig.toString(), true);
	            }
	            
	            // Determine hardware capabilities
	            HardwareCapabilities.init(configName, getDisplayMetrics().widthPixels);
	            // Read after HardwareCapabilities.init, which takes the config name and the
	            // display width.
	            _hardwareCaps = HardwareCapabilities.getCurrentCapability();

                String serverIp = "";
                if (!IsStandalone()) {
                    serverIp = SystemUtilities.getServerIp();
                }

                String realIfName = getFlightDataInferfaceName();

                InetSocketAddress fdA = getFlightDataAddress();
                String realFdIp = "";
                int realFdGp = 0;

                // Without a flight data address a fixed default address and port are used, and
                // these are the values the native layer receives.
                if (fdA != null) {
                    realFdIp = fdA.getAddress().getHostAddress();

                    realFdGp = fdA.getPort();
                }
                else { // Use defaults if not set
                    realFdIp = "224.0.0.1";
                    realFdGp = 50066;
                }

                SystemUtilities.writeLog(TAG, "STARTUP - MainInitializer.init() asxiconfig.xml parsed", true);

                SystemUtilities.writeLog(TAG, String.format(Locale.US,
                        "Server IP = %s, FD IP = %s, FD Port = %d",
                        serverIp, realFdIp, realFdGp),true);

                SystemUtilities.ASXiFile xmlFile = SystemUtilities.ASXiFile.Custom;
                // A custom.xml in the files area replaces the cache one as the source for the
                // timeout, history depth and maintenance mode settings.
                if (customOverrideExists()) {
                    xmlFile = SystemUtilities.ASXiFile.CustomOverride;
                }

                _customConfigPartNumberIsValid = false;
                SystemUtilities.BuildInfo bi = SystemUtilities.parseCustomXmlFile(SystemUtilities.getASXiFilePath(SystemUtilities.ASXiFile.Custom));

                if (bi != null) {
                    _customConfigPartNumberIsValid = true;
                    _customConfigPartNumber = bi.getPartNumber();
                    SystemUtilities.writeLog(TAG, String.format(Locale.US, "STARTUP - MainInitializer.init() cfgpn [%s]",
                            _customConfigPartNumber),true);
                }
                
                // Init config version, defaulting to 3.3
                String cver = getCustomConfig().getConfigVersion();
                // An empty version string is treated as 3.3, which setCfgVer maps to 0.
                if (cver.equals("")) {
                    cver = "3.3";
                }
                setCfgVer(cver);

                SystemUtilities.writeLog(TAG, String.format(Locale.US, "STARTUP - MainInitializer.init() cfgver [%s] [%d]",
                		cver, getCfgVer()),true);

                // Must follow setCfgVer, the client id lookup and the overhead and interactive
                // flags, since all of them feed this call; boolean flags are passed as 1 or 0.
                NativeInterface.setSystemConfig(getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels, realIfName, realFdIp, realFdGp, getResolutionString(), _hardwareCaps.getType().getValue(), getAutoplayType().getValue(), getCfgVer(), getClientId(), isAutoplaySyncEnabled() ? 1 : 0, is2D() ? 1 : 0);

	            _displayExitButton = _customConfig.getExitButton();
	
	            boolean interactiveTimeoutSet = false;
	            String interactiveTimeoutString = "";
                interactiveTimeoutString = SystemUtilities.parseASXiXmlFile(xmlFile, "//asxi/maps/interaction_timeout_sec");
	            // A value such as "45" sets 45 seconds and an empty result restores 30; a
	            // non-numeric value makes parseInt throw, which ends init through the outer catch.
	            if (!interactiveTimeoutString.equals("")) {
	                setInteractiveTimeout(Integer.parseInt(interactiveTimeoutString));
	                interactiveTimeoutSet = true;
	            }
	
	            if (!interactiveTimeoutSet) {
	                setInteractiveTimeout(30);
	            }
	
	            boolean historyDepthSet = false;
	            String historyDepthString = "";
	            // Same pattern as the timeout: an empty result restores 5, and a non-number ends
	            // init.
	            historyDepthString = SystemUtilities.parseASXiXmlFile(xmlFile, "//asxi/maps/history_depth");
	            if (!historyDepthString.equals("")) {
	                setHistoryDepth(Integer.parseInt(historyDepthString));
	                historyDepthSet = true;
	            }
	
	            if (!historyDepthSet) {
	                setHistoryDepth(5);
	            }
	
	            // Must run before StateEngine.Init, which receives the user settings that
	            // initLanguage reads.
	            initLanguage();
	
	            String maintenanceModeString = SystemUtilities.parseASXiXmlFile(xmlFile, "//asxi/webmain/maintenance_mode/@enabled");
	            boolean maintenenceMode = false;
	            if (!maintenanceModeString.equals("")) {
	                // Case-insensitive, so "TRUE" or "true" enables maintenance mode; any other
	                // value, or none, leaves it off.
	                maintenenceMode = (maintenanceModeString.toLowerCase().equals("true")) ? true : false;
	            }
	
	            // Init the Point of Interest Manager
	            POIItemsManager.init(_cachePath);
	
	            // Create state engine
	            int historyDepth = getHistoryDepth();
	            StateEngine.Init(getInteractiveTimeout(), getUserSettings(),  historyDepth, getAutoplayType(), maintenenceMode);
	
	            // The GL scene is sized from the metrics before NativeInterface.init, whose result
	            // becomes isFlightDataAvailable.
	            NativeInterface.resizeOpenGLScene(MainInitializer.getDisplayMetrics().widthPixels, MainInitializer.getDisplayMetrics().heightPixels);
	            _flightDataAvailable = NativeInterface.init(historyDepth, HardwareCapabilities.isOMAP() ? -1.0f : 0.0f);
	            
	            
	            _worldClocksLayout = new WorldClocksLayout(_appContext);
	            
	            // A street maps layout that fails to initialise is dropped, so getStreetMapsLayout
	            // returns null whenever street maps are disabled or failed.
	            if (_customConfig.getStreetMapsEnabled()) {
	            	_streetMapsLayout = new StreetMapsLayout(_appContext);
	            	if (!_streetMapsLayout.initSucceeded())
	            		_streetMapsLayout = null;
	            }
	            
	            // Get the path to where the ad content is on disk
	            _externalAdLocation = SystemUtilities.parseASXiXmlFile(SystemUtilities.ASXiFile.AdConfig, "//asxi/ticker_ads/@root_folder");
        }
        catch (Exception ex) {
            _exception = ex;
            SystemUtilities.writeLog(TAG, "Failure initializing application: " + ex.getMessage(), true);
        }

        SystemUtilities.writeLog(TAG, "STARTUP - MainInitializer.init() BOT", true);
    }
    
    /**
     * Copies shaders into the cache, preferring the fixed device folder and falling back to the
     * files area. The target is created first; if it still does not exist after the copy, the
     * method waits 2 seconds, recreates it and copies once more. A missing source is only logged.
     */
    private void copyShaders() {
        File shaderFolder = new File("/ASXiAndroid/shaders_rel4");
        File targetShaderFolder = new File(_cachePath + "/asxi/web/content/3d/shaders_rel4");

        // Create the shaders directory
        targetShaderFolder.mkdirs();

        if (!shaderFolder.exists()) {
            shaderFolder = new File(_filesPath + "/asxi/web/content/3d/shaders_rel4");
        }

        if (shaderFolder.exists()) {
            SystemUtilities.writeLog(TAG, String.format(Locale.US, "Copying folder %s to %s",
                                                                   shaderFolder.getAbsoluteFile(),
                                                                   targetShaderFolder.getAbsoluteFile()), true);
            SystemUtilities.copyDirectory(shaderFolder, targetShaderFolder);
        } else {
            SystemUtilities.writeLog(TAG, "Missing local shaders_rel4 folder", true);
        }

        if (!targetShaderFolder.exists()) {
            try {
                Thread.sleep(2000);
            } catch (Exception ex) { }

            targetShaderFolder.mkdirs();

            if (shaderFolder.exists()) {
                SystemUtilities.writeLog(TAG, String.format(Locale.US, "2nd Attempt: Copying folder %s to %s",
                                                                       shaderFolder.getAbsoluteFile(),
                                                                       targetShaderFolder.getAbsoluteFile()), true);
                SystemUtilities.copyDirectory(shaderFolder, targetShaderFolder);
            } else {
                SystemUtilities.writeLog(TAG, "2nd Attempt: Missing local shaders_rel4 folder", true);
            }
        }
    }

	/**
	 * Copies asxiconfig.xml from the files area into the cache config folder; a missing source is
	 * only logged and nothing is copied.
	 */
	private void copyASXiConfig() {
        File asxiConfigFile = new File(_filesPath + "/asxi/config/asxiconfig.xml");
        File cacheConfigFile = new File(_cachePath + "/asxi/config/asxiconfig.xml");

        if (asxiConfigFile.exists()) {
            SystemUtilities.writeLog(TAG, String.format(Locale.US, "Copying file %s to %s",
                                                                   asxiConfigFile.getAbsoluteFile(),
                                                                   cacheConfigFile.getAbsoluteFile()), true);
            SystemUtilities.copy(asxiConfigFile, cacheConfigFile);
        }
        else {
            SystemUtilities.writeLog(TAG, "Missing local asxiconfig.xml file", true);
        }
    }
    
    /**
     * Picks the first existing source among four candidates: system3d.xml, then system.xml in the
     * fixed device folder, then the same two names in the files area. Whichever is chosen is
     * copied as system3d.xml. If the cache copy is still missing afterwards, it waits 2 seconds,
     * recreates the folder and retries once.
     */
    private void copySystemXml() {
    	File systemXml = new File("/ASXiAndroid/system3d.xml");
    	File systemXmlCacheDirectory = new File(_cachePath + "/asxi/config/system3d.xml");
    	File systemDir = new File(_cachePath + "/asxi/config");

		// Create the config directory
		systemDir.mkdirs();
		
		if (!systemXml.exists()) {
    		systemXml = new File("/ASXiAndroid/system.xml");
    	}
    	
    	if (!systemXml.exists()) {
    		systemXml = new File(_filesPath + "/asxi/config/system3d.xml");
    	}
    	
    	if (!systemXml.exists()) {
    		systemXml = new File(_filesPath + "/asxi/config/system.xml");
    	}
    	
    	if(systemXml.exists())
		{
    		SystemUtilities.writeLog(TAG, String.format(Locale.US, "Copying file %s to %s",
                                                                   systemXml.getAbsoluteFile(),
                                                                   systemXmlCacheDirectory.getAbsoluteFile()), true);
    		SystemUtilities.copy(systemXml, systemXmlCacheDirectory);
		}
    	else
    	{
    		SystemUtilities.writeLog(TAG, "Missing local system3d.xml file", true);
    	}

        if (!systemXmlCacheDirectory.exists()) {
            try {
                Thread.sleep(2000);
            } catch (Exception ex) { }

            systemDir.mkdirs();

            if(systemXml.exists()) {
                SystemUtilities.writeLog(TAG, String.format(Locale.US, "2nd Attempt: Copying file %s to %s",
                                                                       systemXml.getAbsoluteFile(),
                                                                       systemXmlCacheDirectory.getAbsoluteFile()), true);
                SystemUtilities.copy(systemXml, systemXmlCacheDirectory);
            } else {
                SystemUtilities.writeLog(TAG, "2nd Attempt: Missing local system3d.xml file", true);
            }
        }
    }
    
    /**
     * Its result decides which XML file init reads for timeout, history depth and maintenance
     * mode.
     */
    private boolean customOverrideExists() {
        File customOverrideFile = new File(_filesPath + "/asxi/config/custom.xml");
        return customOverrideFile.exists();
    }
    
   /**
    * On MPU hardware the language comes from an environment file; if that yields an empty string,
    * or on other hardware, the default locale's three-letter code is used and adjusted by country.
    * Portuguese with country PT yields "ept", Spanish with country US yields "lsp", and any locale
    * whose country is CN yields "zhk" whatever its language.
    */
   public static String getOSLanguage() {
        String languageThreeLett = "";
        
    	if (HardwareCapabilities.isMPU()) {
            languageThreeLett = SystemUtilities.getLanguageFromFile("/var/etc/asxi.env");
            Log.d(TAG, "getLanguageFromFile returned lang3Lett %s", languageThreeLett);
    	}

        if (languageThreeLett.isEmpty()) {
            // get the iso 3 letter language code
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                languageThreeLett = LocaleList.getDefault().get(0).getISO3Language();
            else
                languageThreeLett = Locale.getDefault().getISO3Language(); // returns 3 letter language (ie "eng" instead of "en")

            // Chinese
            String country = Locale.getDefault().getCountry();
            // The country always comes from Locale.getDefault, even when the language came from
            // the LocaleList on API 24 and later.
            if (country.equalsIgnoreCase("cn"))
                languageThreeLett = "zhk";

            if (languageThreeLett.equalsIgnoreCase("por") && country.equalsIgnoreCase("pt")) {
                languageThreeLett = "ept";
            }

            if (languageThreeLett.equalsIgnoreCase("spa") && country.equalsIgnoreCase("us")) {
                languageThreeLett = "lsp";
            }

            Log.v(TAG, "lang3Lett = " + languageThreeLett);
        }

        return languageThreeLett;
    }

	/**
	 * A non-empty language intent is used as is; otherwise getOSLanguage supplies the code. Either
	 * code is only a request: readUserSettings returns the settings, and the language passed on to
	 * the native layer is the one in those settings. It ends by loading the stylesheet for the
	 * current resolution profile, so the profile must already be known.
	 */
	public void initLanguage()
	{
		String lang3Lett = _languageIntent;

		// The language intent is used if set, otherwise the OS language code
		if (!"".equals(lang3Lett)) {
            SystemUtilities.writeLog(TAG, String.format(Locale.US,
	                                                            "The language intent is set to %s",
	                                                            lang3Lett),
	                                                            true);
		}
		else {
			lang3Lett = getOSLanguage();
		}

        // Replaces _initialUserSettings; the 2D and interactive flags must be set before init for
        // their values to reach the settings.
        _initialUserSettings = SystemUtilities.readUserSettings(lang3Lett, _is2D, _interactiveEnabled);

		if (!"".equals(_languageIntent)) {
            SystemUtilities.writeLog(TAG, String.format(Locale.US,
	                                                            "The language intent is set to %s",
	                                                            _languageIntent),
	                                                            true);
		}
		else {
	        SystemUtilities.writeLog(TAG, String.format(Locale.US,
	                                                        "The OS reports the locale as %s_%s",
	                                                        Locale.getDefault().getISO3Language(),
	                                                        Locale.getDefault().getCountry()),
	                                                        true);

            SystemUtilities.writeLog(TAG, String.format(Locale.US,
                    "Looking up the language code %s in the configuration",
                    lang3Lett),
                    true);

			SystemUtilities.writeLog(TAG, String.format(Locale.US,
					"Looking up the language code %s in the configuration",
                    lang3Lett),
					true);
		}

        // Initialize the languages with the information and get values to be translated into to string files
        String userLang3Lett = _initialUserSettings.getLanguage3Lett();
		// The native layer returns the LanguageInfo that LanguageUtilities.init reads to set the active
		// language.
		var languageInfo = NativeInterface.setConfig(userLang3Lett, _initialUserSettings.getClockUnits(), _initialUserSettings.getDisplayUnits());
		// LanguageUtilities is set up from the info the native layer returned for the user's
		// language, clock units and display units.
		LanguageUtilities.init(languageInfo);
		
		SystemUtilities.writeLog(TAG, "initializing the language to " + LanguageUtilities.getLanguageThreeLett(), true);
        Log.d(TAG, "Calling MainInitializer.initLAnguage() loadCssParser");

        // Loaded last so the stylesheet name uses the language that LanguageUtilities.init has
        // just set.
        loadCssParser();
    }
}
