package com.galtebex.asxi.airshowlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galtebex.asxi.airshowlib.diag.DiagnosticsLayout;
import com.galtebex.asxi.airshowlib.diag.DiscoveryInfoLayout;
import com.galtebex.asxi.airshowlib.diag.FlightDataLayout;
import com.galtebex.asxi.airshowlib.diag.HiddenSettingsLayout;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.AirshowSensorEventListener;
import com.galtebex.asxi.airshowlib.ui.DynamicOnResizeListener;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifier;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterLayout;
import com.galtebex.asxi.airshowlib.ui.datascreen.FlightInfoPage_42;
import com.galtebex.asxi.airshowlib.ui.deltagogomenubar.DeltaGogoMenuBar;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler;
import com.galtebex.asxi.airshowlib.ui.gestures.TapContextNotifier;
import com.galtebex.asxi.airshowlib.ui.logo.LogoLayout;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksLayout;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.ui.video.VideoLayout;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class MainApp implements OnTouchListener,
								AirshowMessageHandler,
								StateChangeListener, POISelectClientInterface{
	/**
	 * Get the main UI view
	 * 
	 * @return main view panel
	 */
	public DynamicRelativeLayout getMainview() {
		return mainView;
	}

	public static MainInitializer getInitCfg(){
		// is2D, getAutoplayType, ExitApp and onCreate dereference this value without a null check,
		// so setInitCfg must be called before any of them.
		Log.d(TAG,"MainApp.getInitConfig() _initCfg==null is %b",(_initCfg==null));
		return _initCfg;
	}
	public static void setInitCfg(MainInitializer initCfg) {
		_initCfg=initCfg;
	}
	/**
	 * Get the command center layout panel
	 * 
	 * @return command center layout panel
	 */
	public CommandCenterLayout getCommandCenterLayout() {
		return commandCenterLayout;
	}

	/**
	 * Get the context
	 * 
	 * @return context
	 */
	public static Context getAppContext() {
		return _context;
	}

	/**
	 * Get the main app
	 * 
	 * @return main app
	 */
	public static MainApp getMainApp() {
		return _mainApp;
	}

	/**
	 * Get the activity
	 * 
	 * @return parent activity
	 */
	public static MainActivity getActivity() {
		// If the stored activity is not a MainActivity, this cast throws.
		return (MainActivity) _activity;
	}

	/**
	 * Gets the listener for sensor events
	 * 
	 * @return sensor event listener
	 */
	static public AirshowSensorEventListener getSensorEventListener() {
		return m_SensorEventListener;
	}

	/**
	 * Determines if the display is 2D or 3D
	 * 
	 * @return true if 2D, false it 3D
	 */
	public static boolean is2D() {
		return getInitCfg().is2D();
	}

	/**
	 * Gets the resolution string, with "/phone" appended on phones
	 * 
	 * @return resolution string
	 */
	public static String getResolutionString() {
		String resString = null;
		if (HardwareCapabilities.isPhone(_context)) {
			// A resolution string R becomes R + "/phone". For example, the ticker stylesheet path
			// then resolves to /asxic/R/phone/style/ticker.css.
			resString = MainInitializer.getResolutionString() + "/phone";
		} else {
			resString = MainInitializer.getResolutionString();
		}
		return resString;
	}
	

	/**
	 * Get display metrics
	 * 
	 * @return display metrics
	 */
	public static DisplayMetrics getDisplayMetrics() {
		return MainInitializer.getDisplayMetrics();
	}

	/**
	 * Gets the type of automated tour playing if it is
	 * 
	 * @return the type of autoplay
	 */
	public static AirshowEnum.AutoplayType getAutoplayType() {
		return _initCfg.getAutoplayType();
	}

	/**
	 * Gets the mode of operation: real flight or simulated
	 * 
	 * @return true if simulated, false if real flight data
	 */
	public static Boolean getFlightSimMode() {
		return MainInitializer.getCustomConfig().getFlightSimMode();
	}

	/**
	 * Get absolute path to the cache directory
	 * 
	 * @return cache directory
	 */
	public static String getAbsoluteCachePath() {
		return _cachePathAbsolute;
	}

	/**
	 * Determines if the screen is in portrait mode
	 * 
	 * @return true if portrait, false if landscape
	 */
	public boolean getIsInPortraitMode() {
		// A non-zero orientation means portrait.
		return (portraitScreenOrientation != 0);
	}

	/**
	 * Gets the portrait screen's orientation
	 * 
	 * @return orientation, 0 for landscape
	 */
	public static int getPortraitScreenOrientation() {
		return portraitScreenOrientation;
	}

	/**
	 * Determines if a layout switch is currently in progress
	 * 
	 * @return true if switching, false if not
	 */
	public static Boolean isSwitchingViews() {
		return _switchingViews;
	}

	public static void suppressRestartOnResume() {
		Log.d(TAG, "MainApp.suppressRestartOnResume()");
		_bDisableRestartOnResume = true;
	}
	
	/**
	 * Set a new message handler
	 * 
	 * @param asMsgHandler : new message handler
	 */
	public static void setMessageHandler(AirshowMessageHandler asMsgHandler) {
		ASMsgHandler = asMsgHandler;
	}
 
	/**
	 * Perform App-exit tasks
	 */
	static public void ExitApp() {
		// Kills the process at once unless the configuration asks to pause on exit, in which case
		// only the ExitApp message is passed on.
		ExitApp(!_initCfg.isPauseOnExit());
	}

	/**
	 * Exits the app: kills the process when bKillImmediate is set,
	 * then passes an ExitApp message to the message handler
	 * 
	 * @param bKillImmediate : true to kill immediately
	 */
	static public void ExitApp(boolean bKillImmediate) {
		Log.e(TAG, "ExitApp kill = %b", bKillImmediate);
		if (bKillImmediate) {
			if (_mainApp != null) {
				_mainApp.onDestroy();
				Log.d(TAG, "MainApp.ExitApp() Calling finish()");
				finish();
			}
			// When the process is killed here, nothing below runs, so the ExitApp message is only
			// sent on the non-kill path. onDestroy and finish run first, and only while a MainApp
			// instance exists.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.ExitApp, null);
		if (ASMsgHandler != null) {
			ASMsgHandler.processMessage(msg);
		}
	}



	/**
	 * Aligns the on-screen d-pad buttons (left, up, right, down, center) to the
	 * parent's left edge when the menu is docked right, otherwise to its right edge.
	 * Only done when the on-screen tab-nav buttons are enabled as one big d-pad.
	 */

	public static void layoutBigDPad(){
		MainApp ma=MainApp.getMainApp();
		// Assumes onCreate has already set the MainApp instance. When both flags are set,
		// tabNavButtonPanel must be non-null, because it is searched without a check.
		if ( ma.bEnableOnscreenTabNavButtons && ma.bJustABigDPad ){
			Button dpad=null;
			for (int i=0; i < 5; i++){
				switch(i){
				case 0:dpad=(Button) MainApp.getMainApp().tabNavButtonPanel.findViewById(R.id.tabnav_button_left); break;
				case 1:dpad=(Button) MainApp.getMainApp().tabNavButtonPanel.findViewById(R.id.tabnav_button_up); break;
				case 2:dpad=(Button) MainApp.getMainApp().tabNavButtonPanel.findViewById(R.id.tabnav_button_right); break;
				case 3:dpad=(Button) MainApp.getMainApp().tabNavButtonPanel.findViewById(R.id.tabnav_button_down); break;
				case 4:dpad=(Button) MainApp.getMainApp().tabNavButtonPanel.findViewById(R.id.tabnav_button_center); break;
				}
				if ( dpad!=null ){
					// The cast requires each d-pad button to sit inside a RelativeLayout.
					RelativeLayout.LayoutParams dpadLayout = (RelativeLayout.LayoutParams) dpad.getLayoutParams();    		
					// Both alignment rules are cleared first so a button never keeps the old
					// side's rule when the dock side flips. Adding one rule while the other is
					// still present would leave the button aligned to both edges.
					dpadLayout.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					dpadLayout.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					if ( AirshowMenu.getDockedRight() ){
						dpadLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					} 
					else {
						dpadLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					// Setting the params again is what makes the modified rules take effect in the
					// next layout pass.
					dpad.setLayoutParams(dpadLayout); //set the button
				}
			}
		}
	}
	
	/**
	 * Get the GL layout 
	 * 
	 * @return the GL view
	 */
	public GLLayout getGlLayout() {
		return glLayout;
	}

	/**
	 * Gets GL viewport parameters
	 * 
	 * In portrait mode these are the size of the portrait screen's GL rectangle,
	 * otherwise the GL layout parameters
	 * 
	 * @return GL viewport parameters
	 */
	public ViewGroup.LayoutParams getViewportParams() {
		if (getIsInPortraitMode() && portraitScreenLayout!=null) {
			return new ViewGroup.LayoutParams(portraitScreenLayout.getGlRect().getWidth(),portraitScreenLayout.getGlRect().getHeight());
		}
		return glLayoutParams;
	}

	/**
	 * Notifies that the POI selector panel has been shown or hidden
	 * 
	 * @param bDisplayed : true if the POI selector panel is displayed
	 */

	public void notifyPOISelectorDisplayed(boolean bDisplayed){
		_bPOISelectorDisplayed=bDisplayed;
		// This is computed before any state changes, because the menu is deactivated just below.
		// It is true only when the selector opens while the menu is active.
		boolean bRedisplayMenu=bDisplayed && StateEngine.isUIElementActive(UIElements.Menu);
		StateEngine.activateUIElement(UIElements.CitySelectorList, bDisplayed, bRedisplayMenu);
		if ( bRedisplayMenu ){
			StateEngine.activateUIElement(UIElements.Menu, false); //close the menu without updating display
		}
		if ( _airshowMenu!=null ){ //reset the menu timer and update the closed handle
			if ( bDisplayed ){
				// The timer restarts only when the selector is shown. The closed handle is hidden
				// for as long as the selector stays displayed.
				MainApp.resetMenuTimer(_airshowMenu); //restart menu timer
			}
			_airshowMenu.displayClosedHandle(!bDisplayed);
		}
	}
	
	
	/**
	 * Main initialization method
	 */
	public void onCreate(MainActivity activity, MainWindow window) {
		Log.d(TAG, "STARTUP - MainApp.onCreate() TOP");
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		_mainApp = this;
		_activity = activity;
		_windowService = window;
		if (_activity != null) {
			_context = _activity.getApplicationContext();
			if (!MainInitializer.IsStandalone()) {
				// The close broadcast is only listened for when running with an activity and not
				// standalone.
				_activity.registerReceiver(broadcastReceiver, new IntentFilter(CLOSE_COMMAND));
			}
		} else if (_windowService != null) {
			_context = _windowService.getApplicationContext();
		}
		// Without a context nothing else can be initialized, so the app finishes and the rest of
		// onCreate is skipped.
		if (_context == null) {
			Log.d(TAG, "STARTUP - Couldn't get context, quitting");
			finish();
			return;
		}
		if (MainInitializer.IsStandalone()) {
			WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
			// Android Wi-Fi drops multicast packets unless a multicast lock is held. Because it is
			// not reference-counted, a single release frees it however many times acquire was
			// called.
			mcastLock = wm.createMulticastLock("multicastLock");
			mcastLock.setReferenceCounted(false);
			mcastLock.acquire();
		}
		SystemUtilities.ReInit(_context);
		messageHandler = new MessageHandler();
		// All notifiers are bound to this instance before any views are created, so messages
		// raised during view creation have a handler.
		StateEngine.setMessageHandler(this);
		setMessageHandler(this);// bind to self
		// These are snapshots of the start-up user settings, kept as the current values.
		MainApp._currentClockUnits = MainApp._initCfg.getUserSettings().getClockUnits(); //save start-up defaults
		MainApp._currentDisplaysUnits = MainApp._initCfg.getUserSettings().getDisplayUnits();
		MainApp._currentLang3Lett=MainApp._initCfg.getUserSettings().getLanguage3Lett();
		FlightDataNotifier.setMessageHandler(this); // get ready for flight
		// data changes
		TapContextNotifier.setMessageHandler(this);
		UserDialogNotifier.setMessageHandler(this);
		_cachePathAbsolute = MainInitializer.getCachePath();
		// For example, "/data/cache" becomes "/data/cache/", so callers can append file names
		// directly.
		if (!_cachePathAbsolute.endsWith("/")) {
			_cachePathAbsolute = _cachePathAbsolute + "/";
		}
		_animationEnabled = MainApp._initCfg.getHardwareCapability()
				.isJavaAnimation();
		if (_activity != null) {
			Log.i(TAG,"MainApp.onCreate() _activity != null");
			mainView = (DynamicRelativeLayout) _activity.findViewById(R.id.main_view);
			_activity.registerForContextMenu(mainView);
			if (!HardwareCapabilities.isSIU()) {
				mainView.setKeepScreenOn(true);
			}
			// Below KitKat, the main view's resize events are only handled on MPU hardware.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ||HardwareCapabilities.isMPU()) {
				mainView.SetOnResizeListener(mainViewResizeListener);
			}
			final TextView tv=(TextView) _activity.findViewById(R.id.textView1);
			 
			if ( !MainApp._initCfg.isContentFound() ){
				tv.setText((_context.getResources().getString(R.string.content_load_error_message)));
			} 
			else {
				tv.setText((NativeInterface.getInfoSpelling(1055)));
			}
			tv.setTypeface(Utilities.getTypeFace(null));
			// The Handler binds to the calling thread's looper, so view creation runs after
			// onCreate returns. The delay is 10 ms normally and 300 ms on MPU hardware.
			int createDelay=10;
			if ( HardwareCapabilities.isMPU() ){ 
 				createDelay=300;
			}
			new Handler().postDelayed(new Runnable() {  
				  @Override  
				  public void run() { 
					  createAndAttachView(null);

					  // Create an alpha animation to fade out the start-up text.
					  AlphaAnimation fadeTextOut = new AlphaAnimation(1.0f, 0.0f);

					  // Set the animation properties.
					  fadeTextOut.setDuration(5000);
					  // Without fill-after, the start-up text would reappear at full opacity once
					  // the 5-second fade ends.
					  fadeTextOut.setFillAfter(true);

					  tv.startAnimation(fadeTextOut);
				  } 
				 }, createDelay);  
		}
	}
	
	public static enum TICKERPOSITION{
		TOP,BOTTOM;
	}


	/**
	 * The menu auto-close delay, in milliseconds (8 s).
	 */
	private static final long MENU_TIMEOUT=8000;

	public static class MenuTimeoutCallback implements Runnable{
		AirshowMenu menu=null;
		
		MenuTimeoutCallback(AirshowMenu menu){
			this.menu=menu;
		}

		@Override
		public void run() {
			// The menu is closed only if it is still visible. onPOISelected is called every time,
			// even when menu is null, so _mainApp must already be set.
			if ( menu!=null && menu.isVisible() ){ //only close the menu if it's still displaying
				menu.close();
			}
			_mainApp.onPOISelected(null, 0, true);
		}

	}
	
	
	private static final String TAG = "Airshow";
	private static final String CLOSE_COMMAND = "com.galtebex.asxi.airshow.CLOSE";
	private static final int FADE_DURATION = 1000;
	private static final int TOOLBAR_HEIGHT = 0;
	private static MainApp _mainApp;
	private static Activity _activity;
	private static MainWindow _windowService;
	private static Context _context;
	private static MainInitializer _initCfg;
	private static String _currentLang3Lett="";
	private static int _currentClockUnits; //save start-up defaults
	private static int _currentDisplaysUnits;
	private static String _cachePathAbsolute;
	private static AirshowMessageHandler ASMsgHandler; // handler for Airshow messages
	private static Handler messageHandler;
	private View _oldView;
	private View _newView;

	private static Boolean _switchingViews = false;

	private static AirshowSensorEventListener m_SensorEventListener = null;
	private static WifiManager.MulticastLock mcastLock = null;
	private static DynamicRelativeLayout mainView;
	private LogoLayout _tempView;
	private Bitmap _capture;
	public static TICKERPOSITION tickerposition;
	private TickerViewInterface ticker;
	private static boolean tickerOnTopEnabled = false;
	private static boolean bDisableResizeEvents = false;
	private static boolean bFirstAutoplaySceneChangeReceived = false;
	private int curGlLayoutHeight = 0;

	/**
	 * Any non-zero value means portrait; see getIsInPortraitMode.
	 */
	private static int portraitScreenOrientation = 0;// 0=landscape orientation
	private static DeltaGogoMenuBar deltaGogoMenuBar = null;
	private static boolean _bDisableRestartOnResume = false;
	/**
	 * handleMessage ignores every message, so any work done through this handler has to be posted
	 * as a Runnable.
	 */
	private static Handler sMenuTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};
	private static MenuTimeoutCallback sMenuTimeoutCallback=null;
	private static boolean sCalcMenuTimeout=false;

	private GLLayout glLayout;
	private RelativeLayout.LayoutParams glLayoutParams;

	private LogoLayout logoLayout = null;
	private VideoLayout videoLayout = null;
	private FlightDataLayout flightDataLayout = null;
	private DiscoveryInfoLayout discoveryInfoLayout = null;
	private DiagnosticsLayout diagnosticsLayout = null;
	private FlightInfoPage_42 flightInfoPage = null;

	private WorldClocksLayout worldClocksView = null;
	private CommandCenterLayout commandCenterLayout = null;
	private LinearLayout fadeLayout = null;
	private static POIPanel _poiPanel;
	private static long lPoiPanelDismissed;
	private static boolean _poiPanelStarting;
	private static boolean _poiSelectorStarting;

	private int nPOIPanelGeoRefId=0;
	private PerspectiveItem _unloadView = null;
	private AirshowMenu _airshowMenu = null;

	private boolean _animationEnabled = false;
	private String sAPInitParams=null;
	private boolean bAPInitDefaultUnits=true;
	private Animation _fadeIn = null; // fade-in animation
	private Animation _fadeOut = null; // fade-out animation

	private ProgressBar _progressBar = null;
	private Point _progressBarDefaultPoint = null;
	private int _lastWorldClocksVisibility = View.VISIBLE;
	private int _lastCommandCenterVisibility = View.VISIBLE;
	private boolean _bRecoverGL=false;
	private boolean _bPOISelectorDisplayed=false;

	/**
	 * on-screen tab navigation button panel
	 */
	private View tabNavButtonPanel=null;
	private boolean bEnableOnscreenTabNavButtons=false;
	private boolean bJustABigDPad=true;

	/**
	 * pitch and roll toggle buttons panel
	 */
	private boolean bEnablePitchRollToggleButtons=false;
	private View pitchRollButtonPanel=null;
	private ToggleButton pitchToggleButton=null;
	private ToggleButton rollToggleButton=null;

	/**
	 * This is the gesture handler
	 */
	private GestureHandler _gestureHandler=null;

	/**
	 * this is the key mapper
	 */
	private KeyMap _keyMap=null;

	/**
	 * this is the TabNav manager
	 */
	private TabNavManager m_TabNavManager=null;

	/**
	 * hidden preferences
	 */
	private HiddenSettingsLayout hiddenSettingsLayout = null;

	/**
	 * Portrait-screen realization
	 */
	private PortraitScreenLayout portraitScreenLayout=null;

	/**
	 * street maps overlay and its bounds
	 */
	private StreetMapsLayout streetMapsLayout = null;
	private double streetMapsTopLatitude = 0;
	private double streetMapsLeftLongitude = 0;
	private double streetMapsBottomLatitude = 0;
	private double streetMapsRightLongitude = 0;

	private int deltaGogoMenuBarHeight = 0;

	/**
	 * receive this message when closing the application
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// This only acts while an activity exists. The order is onDestroy, then finish, then
			// kill.
			if (intent.getAction().equals(CLOSE_COMMAND) && _activity != null) {
				onDestroy();
				Log.i(TAG, "BR.onReceive() Calling finish()"); 
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};

	/**
	 * Resizes the GL layout, ticker, world clocks and menu when the main view changes size
	 */
	DynamicOnResizeListener mainViewResizeListener = new DynamicOnResizeListener() {
		@Override
		public void OnResize(int id, int width, int height, int oldWidth, int oldHeight) {
			Log.i(TAG, "MainApp.OnResize(" + width + ", " + height + ")");
			// While this flag is set, every resize is dropped, including genuine size changes.
			if (bDisableResizeEvents) {
				Log.d(TAG, "DynamicOnResizeListener: ingoring resize since app is already up");
				return;
			}
			// Before the GL layout exists, only the window bounds are recorded.
			if (glLayout == null) {
				MainInitializer.setWindowBounds(new Rectangle(0, 0, width, height));
			} else if (glLayout.getLayoutParams().width != width || glLayout.getLayoutParams().height != height) {
				glLayoutParams.width = width;
				glLayoutParams.height = height;
				curGlLayoutHeight = 0;
				// glLayoutParams.height may be reduced below for the menu bar or ticker after this
				// call. The view therefore first receives the full height.
				glLayout.setLayoutParams(copyLayoutParams(glLayoutParams));
				if (!_initCfg.isWindowed()) {
					// In windowed mode the window bounds are left unchanged.
					MainInitializer.setWindowBounds(new Rectangle(0, 0, width, height));
				}
				if (HardwareCapabilities.isDeltaGogo()) {
					// For example, a height of 800 with a 60-pixel menu bar leaves 740 for GL.
					glLayoutParams.height = height - deltaGogoMenuBarHeight;
					deltaGogoMenuBar.setVisibility(View.VISIBLE);
				} else if (ticker != null) {
					View tickerView = (View) ticker;
					// At 500 pixels or less the ticker is hidden and GL keeps the full height. For
					// example, at 1080 pixels with a 60-pixel ticker box, GL gets 1020.
					if (height > 500) {
						String cssFile = NativeInterface.getResource(String.format(Locale.US,
								"/asxic/%s/style/ticker.css", getResolutionString()), true);
						CssParser parser = Utilities.parseCSSFile(_context, cssFile,
								LanguageUtilities.getLanguageTwoLett(), true);
						if (tickerView.getVisibility() == View.GONE
								&& StateEngine.isUIElementActive(UIElements.Ticker)) {
							tickerView.setVisibility(View.VISIBLE);
						}
						if (parser != null) {
							Rectangle boxInfo = parser.getBoxInfo(LanguageUtilities.getLanguageTwoLett(), "background");
							// The ticker height is taken from the stylesheet's background box only
							// when that height is positive. Otherwise the existing ticker height
							// is kept.
							if (boxInfo != null && boxInfo.getHeight() > 0) {
								tickerView.getLayoutParams().height = boxInfo.getHeight();
							}
						}
						// GL space is given up to the ticker only while the ticker is visible.
						if (isTickerVisible()) {
							glLayoutParams.height = height - tickerView.getLayoutParams().height;
						}
					} else {
						// too small for the ticker
						tickerView.setVisibility(View.GONE);
					}
				}
				if (worldClocksView != null) {
					// The world clocks follow the GL size after the menu bar or ticker has been
					// subtracted.
					worldClocksView.setLayoutParams(copyLayoutParams(glLayoutParams));
				}
				// The menu is not resized on MPU hardware.
				if (_airshowMenu != null && !HardwareCapabilities.isMPU()) {
					_airshowMenu.resizeMenu();
				}
				resizeGlLayout(true);
			}
		}
	};
}
