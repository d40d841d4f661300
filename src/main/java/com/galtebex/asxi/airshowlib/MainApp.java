/*
 * Runs as a process-wide singleton: onCreate stores this instance, the activity or window service
 * and the context in static fields that the static accessors read. onCreate posts
 * createAndAttachView, which fills mainView with the ticker or menu bar, the GL layout, the menu
 * and the overlays. It then either sets a start perspective or starts threads that poll until
 * OpenGL and the flight data status are ready. State engine, notifier and lifecycle events reach
 * processMessage, which queues them on messageHandler so that switchView, processStateChange and
 * other UI work run on that handler's thread. switchView swaps _oldView and _newView with fades
 * that ViewTransitionListener completes, and restoreZOrder reapplies one fixed stacking order.
 */
package com.galtebex.asxi.airshowlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galtebex.asxi.airshowlib.diag.DiagnosticsLayout;
import com.galtebex.asxi.airshowlib.diag.DiscoveryInfoLayout;
import com.galtebex.asxi.airshowlib.diag.FlightDataLayout;
import com.galtebex.asxi.airshowlib.diag.HiddenSettingsLayout;
import com.galtebex.asxi.airshowlib.fd.AirportInfo;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.fd.GeoPosition;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.AirshowSensorEventListener;
import com.galtebex.asxi.airshowlib.ui.DynamicOnResizeListener;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifier;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifierData;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterLayout;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterPageInfo;
import com.galtebex.asxi.airshowlib.ui.datascreen.FlightInfoPage_42;
import com.galtebex.asxi.airshowlib.ui.deltagogomenubar.DeltaGogoMenuBar;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler;
import com.galtebex.asxi.airshowlib.ui.gestures.TapContextNotifier;
import com.galtebex.asxi.airshowlib.ui.logo.LogoLayout;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanelAircraft;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClockView;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksLayout;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.ui.video.VideoLayout;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Builds the main Airshow view hierarchy and picks the startup scene. It also routes touches,
 * messages, state changes and POI selection for it.
 *
 * The main application owns the main activity. It creates the top level layer but doesn't create
 * anything underneath it. It creates the appropriate top level views for each scenario: menu bar or DeltaGogo UI,
 * ticker, and OpenGL layers.
 *
 * Root controller that places each perspective view in mainView and switches between them. It also
 * fades between 2D and 3D scenes and forwards pause and language changes.
 *
 * Coordinates the layouts hosted in the shared main view: sizes the GL layout around the ticker,
 * keeps the stacking order of the overlays, and reacts to touches, tap and dialog notifications
 * and flight data status changes.
 *
 * This class routes touch gestures to the street maps or OpenGL layouts, places the POI panel and
 * runs the startup tasks that wait for OpenGL and flight data status.
 */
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

	/**
	 * Returns the configuration passed to setInitCfg. onCreate, is2D and getAutoplayType all
	 * dereference it, so setInitCfg has to run before onCreate; the log line records whether it is
	 * still unset.
	 */
	public static MainInitializer getInitCfg(){
		Log.d(TAG,"MainApp.getInitConfig() _initCfg==null is %b",(_initCfg==null));
		return _initCfg;
	}
	/**
	 * Stores the start-up configuration in a static field shared by every accessor of this class;
	 * a later call replaces it for all readers.
	 */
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
		// Set by onCreate from the activity, or from the window service when there is no activity;
		// null until then.
		return _context;
	}

	/**
	 * Get the main app
	 * 
	 * @return main app
	 */
	public static MainApp getMainApp() {
		// Holds the instance last passed through onCreate and is null before that; static helpers
		// such as layoutBigDPad and MenuTimeoutCallback dereference it.
		return _mainApp;
	}

	/**
	 * Get the activity
	 * 
	 * @return parent activity
	 */
	public static MainActivity getActivity() {
		// Casts the stored activity. When the app was started from the window service, _activity
		// is null and this returns null, so callers that chain a method onto the result need an
		// activity host.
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
		// Delegates to the configuration, so it is only valid after setInitCfg.
		return getInitCfg().is2D();
	}

	/**
	 * Gets the resolution string, with "/phone" appended on phones
	 * 
	 * @return resolution string
	 */
	public static String getResolutionString() {
		String resString = null;
		// On phones the resolution string gets a /phone suffix, so CSS paths built from it, such
		// as /asxic/%s/style/ticker.css, resolve to a phone subfolder of the same resolution
		// folder.
		if (HardwareCapabilities.isPhone(_context)) {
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
		// Reads _initCfg directly rather than through the logging accessor; it still needs
		// setInitCfg to have run.
		return _initCfg.getAutoplayType();
	}

	/**
	 * Gets the mode of operation: real flight or simulated
	 * 
	 * @return true if simulated, false if real flight data
	 */
	public static Boolean getFlightSimMode() {
		// Comes from the custom configuration held by MainInitializer, not from _initCfg.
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
		// Any non-zero orientation counts as portrait. displayPortraitScreen stores the requested
		// mode on entry and resets it to Configuration.ORIENTATION_UNDEFINED, which is 0, on exit.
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
		// Set at the start of switchView. It is cleared when switchView returns early, when no
		// fade runs, or when ViewTransitionListener finishes the fade.
		return _switchingViews;
	}

	public static void suppressRestartOnResume() {
		Log.d(TAG, "MainApp.suppressRestartOnResume()");
		// The flag is read by the next onResume and cleared by onPause, so it affects only one
		// resume. While it is set, onResume keeps the native state and replays the intent scene
		// instead of restarting the current perspective.
		_bDisableRestartOnResume = true;
	}
	
	/**
	 * Set a new message handler
	 * 
	 * @param asMsgHandler : new message handler
	 */
	public static void setMessageHandler(AirshowMessageHandler asMsgHandler) {
		// ASMsgHandler receives the ExitApp and FirstSceneStarted messages. onCreate binds it to
		// this instance, whose processMessage queues them onto messageHandler.
		ASMsgHandler = asMsgHandler;
	}
 
	/**
	 * Perform App-exit tasks
	 */
	static public void ExitApp() {
		// With pause-on-exit configured this passes false, so nothing is killed and the ExitApp
		// message sends the user to the home screen; otherwise the process is torn down at once.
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
		// Teardown order: onDestroy releases the multicast lock and the receiver, finish closes
		// the activity task or the service windows, then the process is killed and System.exit
		// follows.
		if (bKillImmediate) {
			if (_mainApp != null) {
				_mainApp.onDestroy();
				Log.d(TAG, "MainApp.ExitApp() Calling finish()");
				finish();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		// Handles the non-kill path. MessageHandler answers ExitApp by going to the home screen
		// when pause-on-exit is set, and otherwise by calling ExitApp(true).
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
		// Reads the singleton, so onCreate has to have run; createAndAttachView calls this once
		// the tab-nav panel exists.
		MainApp ma=MainApp.getMainApp();
		if ( ma.bEnableOnscreenTabNavButtons && ma.bJustABigDPad ){
			Button dpad=null;
			// Walks the five big d-pad buttons by id. findViewById returns null for an id the
			// panel lacks, and the null check below skips that button.
			for (int i=0; i < 5; i++){
				switch(i){
				case 0:dpad=(Button) MainApp.getMainApp().tabNavButtonPanel.findViewById(R.id.tabnav_button_left); break;
				case 1:dpad=(Button) MainApp.getMainApp().tabNavButtonPanel.findViewById(R.id.tabnav_button_up); break;
				case 2:dpad=(Button) MainApp.getMainApp().tabNavButtonPanel.findViewById(R.id.tabnav_button_right); break;
				case 3:dpad=(Button) MainApp.getMainApp().tabNavButtonPanel.findViewById(R.id.tabnav_button_down); break;
				case 4:dpad=(Button) MainApp.getMainApp().tabNavButtonPanel.findViewById(R.id.tabnav_button_center); break;
				}
				if ( dpad!=null ){
					RelativeLayout.LayoutParams dpadLayout = (RelativeLayout.LayoutParams) dpad.getLayoutParams();    		
					// Both horizontal parent rules are cleared first, so repeated calls after a
					// docking change leave exactly one of them set.
					dpadLayout.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					dpadLayout.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					// The d-pad goes on the side opposite the docked menu: with the menu on the
					// right, the buttons sit against the left edge.
					if ( AirshowMenu.getDockedRight() ){
						dpadLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					} 
					else {
						dpadLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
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
			// Portrait mode builds new params from the portrait layout's GL rectangle on each
			// call. Landscape returns the shared glLayoutParams object itself, so a caller that
			// edits it changes the master values that are later copied onto layouts.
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
		// The menu is handed over only when the selector opens while the menu is active; the third
		// argument to activateUIElement carries that flag.
		boolean bRedisplayMenu=bDisplayed && StateEngine.isUIElementActive(UIElements.Menu);
		StateEngine.activateUIElement(UIElements.CitySelectorList, bDisplayed, bRedisplayMenu);
		if ( bRedisplayMenu ){
			StateEngine.activateUIElement(UIElements.Menu, false); //close the menu without updating display
		}
		if ( _airshowMenu!=null ){ //reset the menu timer and update the closed handle
			// Opening the selector restarts the eight-second menu timeout, whose callback also
			// dismisses the selector through onPOISelected(null, ...).
			if ( bDisplayed ){
				MainApp.resetMenuTimer(_airshowMenu); //restart menu timer
			}
			// The closed menu handle is hidden while the selector shows and restored when the
			// selector goes away.
			_airshowMenu.displayClosedHandle(!bDisplayed);
		}
	}
	
	
	/**
	 * Main initialization method
	 */
	public void onCreate(MainActivity activity, MainWindow window) {
		// Start-up entry point. It only records references, binds handlers and shows a status
		// text; the view hierarchy is built later by createAndAttachView, which is posted below.
		Log.d(TAG, "STARTUP - MainApp.onCreate() TOP");
		// Raises the priority of the thread that calls onCreate to the maximum.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		// The static references are stored before anything else because the receivers, handlers
		// and static helpers set up below reach this instance through them.
		_mainApp = this;
		_activity = activity;
		_windowService = window;
		if (_activity != null) {
			_context = _activity.getApplicationContext();
			// The close broadcast is registered only outside standalone mode. onDestroy swallows
			// the IllegalArgumentException that unregistering a receiver that was never registered
			// raises.
			if (!MainInitializer.IsStandalone()) {
				_activity.registerReceiver(broadcastReceiver, new IntentFilter(CLOSE_COMMAND));
			}
		} else if (_windowService != null) {
			_context = _windowService.getApplicationContext();
		}
		// Neither an activity nor a window service yielded a context, so nothing can be inflated;
		// finish closes whichever host exists and start-up stops here.
		if (_context == null) {
			Log.d(TAG, "STARTUP - Couldn't get context, quitting");
			finish();
			return;
		}
		// In standalone mode a Wi-Fi multicast lock is held for the app's lifetime. With reference
		// counting turned off, the single release in onDestroy frees it however many times acquire
		// ran.
		if (MainInitializer.IsStandalone()) {
			WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
			mcastLock = wm.createMulticastLock("multicastLock");
			mcastLock.setReferenceCounted(false);
			mcastLock.acquire();
		}
		SystemUtilities.ReInit(_context);
		// messageHandler is created here, so it binds to this thread's looper. Every message
		// queued through processMessage or postAirshowMessage is handled on this thread.
		messageHandler = new MessageHandler();
		StateEngine.setMessageHandler(this);
		setMessageHandler(this);// bind to self
		// The start-up clock units, display units and language are kept so that processStateChange
		// can tell a real settings change from a repeat and call NativeInterface.setConfig only
		// for real changes.
		MainApp._currentClockUnits = MainApp._initCfg.getUserSettings().getClockUnits(); //save start-up defaults
		MainApp._currentDisplaysUnits = MainApp._initCfg.getUserSettings().getDisplayUnits();
		MainApp._currentLang3Lett=MainApp._initCfg.getUserSettings().getLanguage3Lett();
		// The flight data, tap and dialog notifiers all report through processMessage, so their
		// work is queued onto messageHandler.
		FlightDataNotifier.setMessageHandler(this); // get ready for flight
		// data changes
		TapContextNotifier.setMessageHandler(this);
		UserDialogNotifier.setMessageHandler(this);
		_cachePathAbsolute = MainInitializer.getCachePath();
		// A trailing slash is added so file names can be appended directly; for example x/cache
		// becomes x/cache/.
		if (!_cachePathAbsolute.endsWith("/")) {
			_cachePathAbsolute = _cachePathAbsolute + "/";
		}
		// The Java animation capability later switches ticker, world clock and POI selector
		// animations on or off.
		_animationEnabled = MainApp._initCfg.getHardwareCapability()
				.isJavaAnimation();
		if (_activity != null) {
			Log.i(TAG,"MainApp.onCreate() _activity != null");
			mainView = (DynamicRelativeLayout) _activity.findViewById(R.id.main_view);
			_activity.registerForContextMenu(mainView);
			// The screen is kept on except on SIU hardware.
			if (!HardwareCapabilities.isSIU()) {
				mainView.setKeepScreenOn(true);
			}
			// Resize callbacks are attached from API 19 (KitKat) up, or on MPU hardware;
			// createAndAttachView applies the same rule on the window-service path.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ||HardwareCapabilities.isMPU()) {
				mainView.SetOnResizeListener(mainViewResizeListener);
			}
			final TextView tv=(TextView) _activity.findViewById(R.id.textView1);
			 
			// The status text shows a load error when no content was found, and otherwise the
			// localized please-wait string.
			if ( !MainApp._initCfg.isContentFound() ){
				tv.setText((_context.getResources().getString(R.string.content_load_error_message)));
			} 
			else {
				tv.setText((NativeInterface.getInfoSpelling(AirshowEnum.InfoID.PleaseWait.getId())));
			}
			tv.setTypeface(Utilities.getTypeFace(null));
			// The hierarchy is built 10 ms after onCreate returns, or 300 ms later on MPU
			// hardware. fillAfter keeps the status text at alpha 0 once its five-second fade ends,
			// so it stays invisible.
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
					  fadeTextOut.setFillAfter(true);

					  tv.startAnimation(fadeTextOut);
				  } 
				 }, createDelay);  
		}
	}
	
	/*
	 * Class fields and internals:
	 */
	public static enum TICKERPOSITION{
		/**
		 * createAndAttachView sets TOP when the ticker is configured on top; otherwise
		 * tickerposition stays null unless setTickerPosition runs. The comparisons in this class
		 * test for TOP, so null behaves as BOTTOM.
		 */
		TOP,BOTTOM;
	}


	/**
	 * Eight seconds (8000 ms) without menu interaction before MenuTimeoutCallback closes the menu.
	 */
	private static final long MENU_TIMEOUT=8000;

	/**
	 * Posted on sMenuTimeoutHandler by resetMenuTimer; each reset builds a new instance bound to
	 * the menu passed in.
	 */
	public static class MenuTimeoutCallback implements Runnable{
		AirshowMenu menu=null;
		
		MenuTimeoutCallback(AirshowMenu menu){
			this.menu=menu;
		}

		@Override
		public void run() {
			if ( menu!=null && menu.isVisible() ){ //only close the menu if it's still displaying
				menu.close();
			}
			// A null city makes onPOISelected dismiss the POI selector, so a timeout also closes
			// an open selector. This line needs the static _mainApp to be set.
			_mainApp.onPOISelected(null, 0, true);
		}

	}
	
	
	private static final String TAG = "Airshow";
	/**
	 * Action of the broadcast that broadcastReceiver accepts; receiving it tears the app down and
	 * kills its process.
	 */
	private static final String CLOSE_COMMAND = "com.galtebex.asxi.airshow.CLOSE";
	/**
	 * Length in milliseconds of every switchView fade in or out.
	 */
	private static final int FADE_DURATION = 1000;
	private static final int TOOLBAR_HEIGHT = 0;
	private static MainApp _mainApp;
	private static Activity _activity;
	private static MainWindow _windowService;
	// Context
	private static Context _context;
	private static MainInitializer _initCfg;
	/**
	 * Starts empty and is overwritten in onCreate. processStateChange calls equals on it, so it
	 * must not become null.
	 */
	private static String _currentLang3Lett="";
	/**
	 * Last clock units, display units and language applied. A change in any one of the three
	 * triggers NativeInterface.setConfig and a ticker refresh.
	 */
	private static int _currentClockUnits; //save start-up defaults
	private static int _currentDisplaysUnits;
	/**
	 * Ends with a slash once onCreate has run.
	 */
	private static String _cachePathAbsolute;
	/**
	 * Null until setMessageHandler runs; ExitApp and removeSplashScreen skip it while it is null.
	 */
	private static AirshowMessageHandler ASMsgHandler; // handler for Airshow messages
	// MessageHandler, threads and the like
	private static Handler messageHandler;
	/**
	 * _newView is the perspective selected by the latest switchView, and _oldView is the one shown
	 * before it. Both are cast to PerspectiveItem wherever they are read, so only views that
	 * implement that interface may be stored.
	 */
	private View _oldView;
	private View _newView;

	/**
	 * Boxed flag, read through isSwitchingViews.
	 */
	private static Boolean _switchingViews = false;

	private static AirshowSensorEventListener m_SensorEventListener = null;
	/**
	 * Held only in standalone mode and released in onDestroy.
	 */
	private static WifiManager.MulticastLock mcastLock = null;
	// Required UI Component References
	// The root level layout.
	private static DynamicRelativeLayout mainView;
	// Logo view shown while content is not displayed.
	private LogoLayout _tempView;
	/**
	 * Bitmap that is recycled and dropped when a fade ends in ViewTransitionListener.
	 */
	private Bitmap _capture;
	// Ticker flight data output position
	public static TICKERPOSITION tickerposition;
	// The ticker view.
	private TickerViewInterface ticker;
	/**
	 * Set once when the ticker is created on top. addContentView then leaves overlay heights
	 * alone, and createGlLayout offsets the viewport by the reserved height.
	 */
	private static boolean tickerOnTopEnabled = false;
	/**
	 * Becomes true after the first successful switchView outside the window service on non-mobile
	 * devices; from then on mainViewResizeListener ignores every resize.
	 */
	private static boolean bDisableResizeEvents = false;
	/**
	 * Makes removeSplashScreen send FirstSceneStarted at most once per process.
	 */
	private static boolean bFirstAutoplaySceneChangeReceived = false;
	// initialize height to 0 and set to actual value the first time it is checked
	private int curGlLayoutHeight = 0;

	/**
	 * 0 means landscape; any other value is the mode last passed to displayPortraitScreen.
	 */
	private static int portraitScreenOrientation = 0;// 0=landscape orientation
	// Delta Gogo menu bar
	private static DeltaGogoMenuBar deltaGogoMenuBar = null;
	private static boolean _bDisableRestartOnResume = false;
	/**
	 * Set true by onPause and false by onResume, or directly by setPauseFlag; processStateChange
	 * and the FirstSceneStarted message consult it.
	 */
	private static boolean _bPaused;
	/**
	 * handleMessage ignores every message, so any work done through this handler has to be posted
	 * as a Runnable.
	 * The no-argument Handler binds to the looper of the thread that initializes the class. It is
	 * used only to post the timeout runnable, so handleMessage stays empty.
	 */
	private static Handler sMenuTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};
	/**
	 * Only the latest callback is kept, so resetMenuTimer and stopMenuTimer can remove it from the
	 * handler.
	 */
	private static MenuTimeoutCallback sMenuTimeoutCallback=null;
	/**
	 * True while a menu timeout is armed; menuInteraction restarts the timer only in that state.
	 */
	private static boolean sCalcMenuTimeout=false;

	// The display elements.
	private GLLayout glLayout;
	/**
	 * Master size and rules for the GL layout. Views receive copies made by copyLayoutParams, so
	 * editing this object moves nothing until a copy is applied again.
	 */
	private RelativeLayout.LayoutParams glLayoutParams;

	private LogoLayout logoLayout = null;
	private VideoLayout videoLayout = null;
	private FlightDataLayout flightDataLayout = null;
	private DiscoveryInfoLayout discoveryInfoLayout = null;
	private DiagnosticsLayout diagnosticsLayout = null;
	/**
	 * Created on the first InfoPage switch and kept; restoreZOrder hides it whenever another scene
	 * is current.
	 */
	private FlightInfoPage_42 flightInfoPage = null;

	/**
	 * Taken from the configuration in createAndAttachView; switchView builds a new one only if it
	 * is still null.
	 */
	private WorldClocksLayout worldClocksView = null;
	/**
	 * Built lazily on the first switch in CommandCenter view mode and kept for reuse.
	 */
	private CommandCenterLayout commandCenterLayout = null;
	/**
	 * Full-screen overlay created by fade(). While it is visible, switchView and restoreZOrder
	 * keep it above other content.
	 */
	private LinearLayout fadeLayout = null;
	/**
	 * Non-null means a panel exists. That includes the gap between its creation on a worker thread
	 * and its attachment on the UI thread.
	 */
	private static POIPanel _poiPanel;
	/**
	 * Time of the last dismissal; displayPOIPanel refuses to reopen the same POI within 500 ms of
	 * it.
	 */
	private static long lPoiPanelDismissed;
	// UI Configuration
	// Control to track POI panel state
	private static boolean _poiPanelStarting;
	/**
	 * _poiPanelStarting and _poiSelectorStarting block new requests while a worker thread builds a
	 * panel or a selector. The UI-thread task that finishes the work clears them.
	 */
	private static boolean _poiSelectorStarting;

	/**
	 * geoRefId of the last panel placed. It feeds the reopen guard and decides whether a tap
	 * closes a panel that is showing.
	 */
	private int nPOIPanelGeoRefId=0;
	/**
	 * The perspective being replaced. ViewTransitionListener unloads it when the fade ends, and
	 * switchView clears it when the same CommandCenter layout is selected again.
	 */
	private PerspectiveItem _unloadView = null;
	// Airshow 'hamburger' menu.
	private AirshowMenu _airshowMenu = null;

	private boolean _animationEnabled = false;
	/**
	 * Autoplay data for the next scene start. switchView passes it to init and then clears it, so
	 * a later manual switch starts without it.
	 */
	private String sAPInitParams=null;
	/**
	 * Default-units flag from the autoplay state. Unlike sAPInitParams it is kept after use, and
	 * it is also passed to new POI panels.
	 */
	private boolean bAPInitDefaultUnits=true;
	/**
	 * Current fade animation; cancelAnimations stops whichever fade is still running before a new
	 * switch starts its own.
	 */
	private Animation _fadeIn = null; // fade-in animation
	private Animation _fadeOut = null; // fade-out animation

	// Progress bar displayed while Airshow is starting up
	private ProgressBar _progressBar = null;
	/**
	 * Centred margins computed in createProgressBar. displayPOIPanel moves the bar to the touch
	 * point, so other callers restore these margins before showing it.
	 */
	private Point _progressBarDefaultPoint = null;
	/* Visibility of the WorldClocksLayout and the CommandCenterLayout before
	 * the portrait screen hides them, restored when it is closed.
	 */
	private int _lastWorldClocksVisibility = View.VISIBLE;
	private int _lastCommandCenterVisibility = View.VISIBLE;
	/**
	 * Set when onPause or onStop removed a GL layout that reported itself ready for deletion; the
	 * next onResume rebuilds the layout.
	 */
	private boolean _bRecoverGL=false;
	/**
	 * Mirrors the selector state reported to notifyPOISelectorDisplayed; while it is set,
	 * restoreZOrder raises the selector above the menu.
	 */
	private boolean _bPOISelectorDisplayed=false;

	// Panel holding the tab navigation buttons.
	/**
	 * on-screen tab navigation button panel
	 */
	private View tabNavButtonPanel=null;
	/**
	 * With this flag and bJustABigDPad both set, createTabNavPanel draws a five-button d-pad; with
	 * this flag alone it inflates the full tab-nav layout.
	 */
	private boolean bEnableOnscreenTabNavButtons=false;
	private boolean bJustABigDPad=true;

	/**
	 * pitch and roll toggle buttons panel
	 */
	private boolean bEnablePitchRollToggleButtons=false;
	/**
	 * Used only when the on-screen tab-nav buttons are off, because createTabNavPanel checks this
	 * in an else branch.
	 */
	private View pitchRollButtonPanel=null;
	private ToggleButton pitchToggleButton=null;
	private ToggleButton rollToggleButton=null;

	// Gesture handling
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

	// Street maps view
	/**
	 * street maps overlay and its bounds
	 */
	private StreetMapsLayout streetMapsLayout = null;
	/**
	 * Map bounds stored by enterStreetMapsMode and applied by switchView when the StreetMaps scene
	 * starts.
	 */
	private double streetMapsTopLatitude = 0;
	private double streetMapsLeftLongitude = 0;
	private double streetMapsBottomLatitude = 0;
	private double streetMapsRightLongitude = 0;

	// Delta Gogo menu bar height
	private int deltaGogoMenuBarHeight = 0;

	/**
	 * receive this message when closing the application
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// Acts only for the close action and only when hosted by an activity; onCreate also
		// registers this receiver only with an activity.
		@Override
		public void onReceive(Context ctx, Intent intent) {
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
			// Once the app is up (see the end of switchView), resizes are ignored.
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
				// Zeroing the cached height makes the next resizeGlLayout comparison see a change.
				curGlLayoutHeight = 0;
				glLayout.setLayoutParams(copyLayoutParams(glLayoutParams));
				// Windowed mode keeps its own bounds; full-screen mode takes the whole new size.
				if (!_initCfg.isWindowed()) {
					MainInitializer.setWindowBounds(new Rectangle(0, 0, width, height));
				}
				// With the menu bar, the GL height shrinks by the bar height, for example 1080 -
				// 60 = 1020, and the bar is shown.
				if (HardwareCapabilities.isDeltaGogo()) {
					glLayoutParams.height = height - deltaGogoMenuBarHeight;
					deltaGogoMenuBar.setVisibility(View.VISIBLE);
				} else if (ticker != null) {
					View tickerView = (View) ticker;
					// Heights of 500 px or less hide the ticker. Larger heights re-read the ticker
					// CSS, so the ticker height follows the current resolution folder.
					if (height > 500) {
						String cssFile = NativeInterface.getResource(String.format(Locale.US,
								"/asxic/%s/style/ticker.css", getResolutionString()), true);
						CssParser parser = Utilities.parseCSSFile(_context, cssFile,
								LanguageUtilities.getLanguageTwoLett(), true);
						// A ticker hidden only because the window was too small is shown again
						// once the window grows, provided the state engine still wants it.
						if (tickerView.getVisibility() == View.GONE
								&& StateEngine.isUIElementActive(UIElements.Ticker)) {
							tickerView.setVisibility(View.VISIBLE);
						}
						if (parser != null) {
							Rectangle boxInfo = parser.getBoxInfo(LanguageUtilities.getLanguageTwoLett(), "background");
							if (boxInfo != null && boxInfo.getHeight() > 0) {
								tickerView.getLayoutParams().height = boxInfo.getHeight();
							}
						}
						// A visible ticker takes its height off the GL area, for example 1080 - 80
						// = 1000.
						if (isTickerVisible()) {
							glLayoutParams.height = height - tickerView.getLayoutParams().height;
						}
					} else {
						// too small for the ticker
						tickerView.setVisibility(View.GONE);
					}
				}
				// The world clocks view is matched to the GL size.
				if (worldClocksView != null) {
					worldClocksView.setLayoutParams(copyLayoutParams(glLayoutParams));
				}
				// MPU hardware skips the menu resize.
				if (_airshowMenu != null && !HardwareCapabilities.isMPU()) {
					_airshowMenu.resizeMenu();
				}
				// Forced, so the viewport and overlay sizes are pushed even if the computed height
				// matches the cached one.
				resizeGlLayout(true);
			}
		}
	};

	/**
	 * Announces and then, after a delay, opens the diagnostics page.
	 */
	private class DelayNetworkTestStart implements Runnable
	{
		/**
		 * Runs on its own thread. The toast is queued through processMessage to the UI thread,
		 * then the thread sleeps ten seconds before asking the state engine for the Diagnostics
		 * perspective.
		 */
		@Override
		public void run()
		{
			AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.Toast, "Launching Diagnostics Page in 10 seconds...");
			processMessage (msg);
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d("Airshow", "Networktest flag found on server.  Starting Diagnostics Page...");
			StateEngine.setPerspective(Scenes.Diagnostics, ViewModes.Diagnostic);
		}
	}

	/**
	 * What follows once OpenGL is ready. RunAutoplay only starts the start scene and autoplay;
	 * ShowFDUnavailable also switches to the FlightDataUnavailable scene unless in maintenance
	 * mode.
	 */
	private enum GLInitAction
	{
		RunAutoplay,
		ShowFDUnavailable
	}

	/**
	 * Called before the finish-and-kill paths in this class: frees the multicast lock if held and
	 * unregisters the close receiver.
	 */
	public void onDestroy ()
	{
		Log.d("Airshow", "MainApp.onDestroy() called");
		if (mcastLock != null && mcastLock.isHeld()) {
			mcastLock.release();
		}
		if (_activity != null) {
			try {
				Log.d("Airshow", "MainApp.onDestroy() calling unregisterReceiver");
				// Standalone hosts never registered the receiver, so the resulting
				// IllegalArgumentException is ignored.
				_activity.unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException e) {
				// The receiver was not registered.
			}
		}
	}

	/**
	 * Builds the whole UI inside mainView; onCreate calls it with null through a delayed post. A
	 * non-null parent is used only when there is no activity, and the main layout is then inflated
	 * into it.
	 */
	public void createAndAttachView (FrameLayout parent)
	{
		Log.d("Airshow", "MainApp.createAndAttachView() TOP");
		if (_activity == null)
		{
			if (parent != null) { 
				LayoutInflater inflater = (LayoutInflater)getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates the activity_main layout, so mainView and the status text are found by
				// the same ids as on the activity path.
				View rootView = inflater.inflate(R.layout.activity_main, null);
				parent.addView(rootView);
		
				// The root level layout
				mainView = (DynamicRelativeLayout)rootView.findViewById(R.id.main_view);
				TextView statusTextView = (TextView)rootView.findViewById(R.id.textView1);
	
				// Listen for when the main view is changed.
				boolean attachOnLayoutListener = true;
				// Same rule as onCreate: the resize listener is skipped below API 19 unless on MPU
				// hardware.
				if ((Build.VERSION.SDK_INT < 19) && !HardwareCapabilities.isMPU()) {
					attachOnLayoutListener = false;
				}
				if (attachOnLayoutListener) {
					mainView.SetOnResizeListener (mainViewResizeListener);
				}
	
				// Set the startup message.
				if (!_initCfg.isContentFound())
					statusTextView.setText(_context.getResources().getString(R.string.content_load_error_message));
				else
					statusTextView.setText (NativeInterface.getInfoSpelling(AirshowEnum.InfoID.PleaseWait.getId()));
				statusTextView.setTypeface(Utilities.getTypeFace(null));
			}
		} 
		
		// Create progress bar
		createProgressBar ();
		
        // Create the ticker view (or the Delta Gogo menu bar) and the GL layout below it.
		Log.i("Airshow", "STARTUP - MainApp.onCreate() add ticker");
		// The menu-bar variant replaces the ticker. Its height comes from the MenuBarHeight box of
		// its CSS, the last value is kept when the CSS gives none, and the GL layout is shortened
		// by it.
		if (HardwareCapabilities.isDeltaGogo()) {
	        int menuBarHeight = deltaGogoMenuBarHeight;
	        final String cssFileSubPath = "/asxic/%s/style/delta_gogo_menu_bar.css";
	        final String cssFileFullPath = NativeInterface.getResource(String.format(Locale.US, cssFileSubPath, getResolutionString()), true);
	        CssParser cssParser = Utilities.parseCSSFile(_context, cssFileFullPath, LanguageUtilities.getLanguageTwoLett(), true);
	        if (cssParser != null) {
	            Rectangle rect = cssParser.getBoxInfo(LanguageUtilities.getLanguageTwoLett(), "MenuBarHeight");
                if (rect != null) {
                    if (rect.getHeight () > 0) {
                        menuBarHeight = rect.getHeight ();
                        deltaGogoMenuBarHeight = menuBarHeight;
                    }
                }
	        }
	        // The bar spans the full width at the top-left of mainView.
	        RelativeLayout.LayoutParams deltaGogoMenuBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, menuBarHeight);
	        deltaGogoMenuBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        deltaGogoMenuBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        deltaGogoMenuBar = new DeltaGogoMenuBar(_context);
	        mainView.addView(deltaGogoMenuBar, deltaGogoMenuBarParams);
			Log.i("Airshow", "MainApp.createAndAttachView() calling createGlLayout");
			createGlLayout(menuBarHeight);
		} else {
			// Ticker variant: the height comes from getTickerHeight, and the ticker is placed at
			// the top when TickerView reports top placement, otherwise at the bottom.
			int tickerHeight = getTickerHeight();
			RelativeLayout.LayoutParams tickerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tickerHeight);
			if (TickerView.getTickerOnTopEnable ()) {
				tickerOnTopEnabled = true;
				tickerposition = TICKERPOSITION.TOP;
				tickerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				tickerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			tickerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ticker = new TickerView (_context);
			mainView.addView((TickerView)ticker, tickerLayoutParams);
			ticker.setAnimationEnabled(_animationEnabled);

			// The ticker is initialised only with a valid configuration, but it is started in
			// every case.
			if (_initCfg.isConfigValid ()) {
				ticker.init ();
			}

			ticker.setTickerHeight (tickerHeight);
			ticker.start ();

			// Unknown window bounds count as large enough. A ticker that is inactive or too small
			// is hidden and paused, and its height becomes 0 so the GL layout gets the full
			// screen.
			if ((MainInitializer.getWindowBounds() == null) || MainInitializer.deviceLargeEnoughForTicker()) {
				// Hide the ticker if it is not an active UI element
				if (!StateEngine.isUIElementActive (UIElements.Ticker)) {
					((TickerView)ticker).setVisibility(View.GONE);
					ticker.pause ();
					tickerHeight = 0;
				}
			}
			else {
				((TickerView)ticker).setVisibility(View.GONE);
				ticker.pause ();
				tickerHeight = 0;
			}
			Log.i("Airshow", "MainApp.createAndAttachView() calling createGlLayout");
			// createGlLayout takes the height to reserve, here the ticker height or 0.
			createGlLayout(tickerHeight);
		}

		// One animation switch covers both world clocks and the POI selector.
		WorldClockView.enableAnimations (_animationEnabled);
		POISelector.enableAnimations (_animationEnabled);

		// The logo layout is added hidden; ViewTransitionListener hides it again and drops its
		// bitmap at the end of each fade.
		_tempView = new LogoLayout(_context);
		addContentView(_tempView);
		_tempView.setVisibility(View.GONE);

		boolean displayExitButton = _initCfg.getDisplayExitButton();
		// Overhead displays without interaction never show an exit button.
		if (_initCfg.isOverhead() && !_initCfg.isInteractiveEnabled()) {
			displayExitButton = false;
		}

		// With the menu hidden, the menu is still built, but as non-interactive.
		if (!MainInitializer.IsMenuHidden()) {
			_airshowMenu = new AirshowMenu (_context, mainView, StateEngine.isMenuOnRight(),
					_initCfg.isInteractiveEnabled(), _initCfg.isConfigValid(), displayExitButton,
					_initCfg.getCabinRemoteType());
		} else {
			_airshowMenu = new AirshowMenu (_context, mainView, StateEngine.isMenuOnRight(),
					false, _initCfg.isConfigValid(), displayExitButton,
					_initCfg.getCabinRemoteType());
		}

		// Creates the key map and tab-nav manager that onKeyDown and onKeyUp rely on, plus any
		// on-screen button panel.
		createTabNavPanel();
        	
        // Start the sensor event listener and report whether the device senses orientation.
        m_SensorEventListener = new AirshowSensorEventListener ();
        // The result of starting the sensor listener tells native code whether this device reports
        // orientation and heading.
        NativeInterface.deviceReportsOrientationAndHeading(m_SensorEventListener.initialize(_context));
		
		// Register with the state engine.
        StateEngine.registerListener(this);

        // Outside test mode, mainView routes touches to onTouch and a gesture handler is built; in
        // test mode neither happens.
        if (!SystemUtilities.isTestMode()) {

        	mainView.setFocusable(false);
        	mainView.setFocusableInTouchMode(false);
        	mainView.setOnTouchListener(this);
        	
            // Instantiate gesture handler
            _gestureHandler = new GestureHandler (_context, new GestureListener (), this);
        } 
        
        // Get world clocks layout and add it to content view
        worldClocksView = _initCfg.getWorldClocksLayout();
        // World clocks also route touches to onTouch and stay hidden until their scene is
        // selected.
        worldClocksView.setOnTouchListener(this);
        worldClocksView.setVisibility(View.GONE);
        addContentView(worldClocksView);
        
        // Get street maps layout and add it to content view
        streetMapsLayout = MainInitializer.getStreetMapsLayout();
        // Street maps are optional. When present, the server monitor starts now and the view waits
        // hidden.
        if (streetMapsLayout != null) {
        	streetMapsLayout.startStreetMapsServerMonitor();
            streetMapsLayout.setOnTouchListener(this);
            streetMapsLayout.setVisibility(View.GONE);
            addContentView(streetMapsLayout);
        }

		// Runs after createTabNavPanel so the d-pad buttons exist when they are aligned.
		layoutBigDPad();

        // addContentView already reordered after each add; this last pass also covers views added
        // directly to mainView.
        restoreZOrder(false);
		
        // An automatic network test replaces the normal start: the diagnostics thread runs and no
        // start scene is chosen.
        if (_initCfg.isNetworkTestAutomatic()) {
			// We allow time for the message handler to come up.
			(new Thread(new DelayNetworkTestStart())).start();
        }
		else {
			Log.d("Airshow", "STARTUP - MainApp.onCreate() NORMAL ");
			// The normal start needs both flight data and a valid configuration.
			if (_initCfg.isFlightDataAvailable() && _initCfg.isConfigValid()) {
				Log.d("Airshow", "STARTUP MainApp.onCreate() Flight Data is Available");
				// With GL already initialised, the scene is chosen now. Overhead autoplay wins.
				// Otherwise a Command Center start scene opens that scene with the aircraft view,
				// and AutoPlay or no start scene falls back to in-seat autoplay.
				if(glLayout.isInitComplete() == true) {
					Log.d("Airshow", "STARTUP MainApp.onCreate() glLayout INIT COMPLETE");
					if (MainApp.getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) {
						StateEngine.setViewMode (ViewModes.Overhead_Autoplay);
					} else {
						int startScene = Scenes.None.getValue();
						if ((_initCfg != null) && (_initCfg.getStartScene() != null)) {
							if (_initCfg.getStartScene().equals("Command Center")) {
								glLayout.renderAircraftView(true/*initialFly*/);
								startScene = Scenes.CommandCenter.getValue();
							} else if (_initCfg.getStartScene().equals("AutoPlay")) {
								startScene = Scenes.None.getValue();
							}
						}				
						// startScene keeps the integer value of the chosen scene; 0 means none was
						// chosen, and in-seat autoplay starts.
						if (startScene != 0) {
							StateEngine.setPerspective(Scenes.fromInteger(startScene), ViewModes.Interactive);
						} else {
							StateEngine.setViewMode (ViewModes.Inseat_Autoplay);						
						}
					}
				} else {
					// GL is not ready: a worker polls for it and then runs the same scene choice
					// in DelayAutoplayStart.
					Log.e("Airshow", "STARTUP MainApp.onCreate() glLayout INIT ***NOT*** COMPLETE");
					(new Thread(new WaitForGLInit(GLInitAction.RunAutoplay))).start();
				}
			} else {
				// Without flight data or a valid configuration, an invalid configuration is first
				// reported with a toast.
				if (!_initCfg.isConfigValid ()) {
					AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.Toast, "Configuration could not be downloaded from server");
					processMessage (msg);
				} 

				Log.d("Airshow", "!!! STARTUP MainApp.onCreate() Flight Data is NOT Available");
				// Flight simulator mode starts autoplay even without flight data, then loads the
				// configured simulator profile.
				if (MainInitializer.getCustomConfig().getFlightSimMode()) {
					Log.d("Airshow", "STARTUP MainApp.onCreate() Flight Data is Not Available but in flight simulator mode");
					if(glLayout.isInitComplete() == true) {
						Log.d("Airshow", "STARTUP MainApp.onCreate() glLayout INIT COMPLETE in flight simulator mode");
						if (MainApp.getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) {
							StateEngine.setViewMode (ViewModes.Overhead_Autoplay);
						} else {
							StateEngine.setViewMode (ViewModes.Inseat_Autoplay);						
						}
					} else {
						Log.e("Airshow", "STARTUP MainApp.onCreate() glLayout INIT ***NOT*** COMPLETE in flight simulator mode");
						(new Thread(new WaitForGLInit(GLInitAction.RunAutoplay))).start();
					}
					Log.d("Airshow", "STARTUP MainApp.onCreate() start FlightSim in flight simulator mode");
					NativeInterface.setFlightSimProfile(MainInitializer.getCustomConfig().getFlightSimProfile());
				} else {
					// Wait for the GL layout to initialize before showing this scene.
					if(glLayout.isInitComplete() == false) {
						// Otherwise the FlightDataUnavailable scene is shown, through
						// WaitForGLInit when GL is not ready yet.
						Log.d("Airshow", "MainApp Before waitForInit");
						(new Thread(new WaitForGLInit(GLInitAction.ShowFDUnavailable))).start();
						Log.d("Airshow", "MainApp After waitForInit");
					} else {
						Log.d("Airshow", "MainApp glLayout.isInitComplete()");
						StateEngine.setPerspective(StateChangeListener.Scenes.FlightDataUnavailable, ViewModes.Interactive);
					}
				}
			}
		}
		
		int profileNum = 0;
		// Only an activity carries an intent. A non-zero flt_sim extra overrides the simulator
		// profile set above.
		if (_activity != null) {
			_activity.getIntent().getExtras();

			profileNum = _activity.getIntent().getIntExtra("flt_sim", 0);
		}
		
		Log.i("Airshow", "!!! STARTUP - MainApp.createAndAttachViews() BOT");
		
		// A flight simulator profile passed in the intent overrides the configured one.
		if(profileNum != 0)
			NativeInterface.setFlightSimProfile(profileNum);
	}

	/**
	 * Creates the GL layout at full display size and adds a copy of its params. glLayoutParams
	 * then keeps the height minus menuBarHeight, which callers pass as the menu bar or ticker
	 * height. Example: a 1080 px display with an 80 px ticker gives a 1080 px layout and a 1000 px
	 * viewport.
	 */
	private void createGlLayout(int menuBarHeight) {
		glLayout = new GLLayout (_context);
		glLayoutParams = new RelativeLayout.LayoutParams (getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels);
		glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mainView.addView (glLayout, copyLayoutParams (glLayoutParams));

		Log.d("Airshow", "MainApp.createGlLayout - glLayoutParams(1) [%d,%d], [%d,%d]",
				glLayoutParams.width, glLayoutParams.height,
				glLayout.getWidth (), glLayout.getHeight ());
		glLayoutParams.height -= menuBarHeight;
		// With the menu bar, or a visible ticker on top, the viewport starts below it at y =
		// menuBarHeight; otherwise it starts at y = 0 and the reserved strip is at the bottom.
		if (HardwareCapabilities.isDeltaGogo() || (isTickerVisible() && tickerOnTopEnabled)) {
			glLayout.setViewportParams(0, menuBarHeight, glLayoutParams.width, glLayoutParams.height);
		} else {
			glLayout.setViewportParams (0, 0, glLayoutParams.width, glLayoutParams.height);
		}
		// Caches the applied height so resizeGlLayout can skip unchanged sizes.
		curGlLayoutHeight = glLayoutParams.height;
		// A texture-view GL layout is visible at once; the other kind stays invisible until a GL
		// scene shows it.
		if (GLLayout.isUsingTextureView())
			glLayout.setVisibility(View.VISIBLE);
		else
			glLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds a hidden, indeterminate spinner centred in mainView, so mainView must already exist.
	 */
	private void createProgressBar () {
		_progressBar = new ProgressBar(getAppContext());
	    _progressBar.setIndeterminate(true);
        int progressBarSize = 80;
		final String languageTwoLett = LanguageUtilities.getLanguageTwoLett();
	    final CssParser cssParser = _initCfg.getCssParser();
	    FontRecordInfo fontInfo = cssParser.getFontInfo (languageTwoLett, "ProgressBar");
	    // The colour comes from the ProgressBar font entry of the CSS, yellow if there is none,
	    // and is applied with a MULTIPLY filter.
	    int progressBarColor = Color.YELLOW; // Default
	    if (fontInfo != null)
	        progressBarColor = fontInfo.getFontColor();
	    _progressBar.getIndeterminateDrawable().setColorFilter(progressBarColor,android.graphics.PorterDuff.Mode.MULTIPLY);
	    // The default size scales 80 px with the display width on a 1024 px basis: 1920 px wide
	    // gives 1920 / 1024 * 80 = 150 px. A ProgressBar box in the CSS replaces both sides.
	    progressBarSize = (int) (MainInitializer.getDisplayMetrics().widthPixels / 1024.0f * 80);
        int progressBarWidth = progressBarSize;
        int progressBarHeight = progressBarSize;
        Rectangle progressBarBox = cssParser.getBoxInfo (languageTwoLett, "ProgressBar");
        if (progressBarBox != null) {
            progressBarWidth = progressBarBox.getWidth ();
            progressBarHeight = progressBarBox.getHeight ();
        }
	    RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(progressBarWidth, progressBarHeight);
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The margins centre the bar; for example a 1080 px display and a 150 px bar give (1080 -
        // 150) / 2 = 465.
        progressBarParams.topMargin = (int)((MainInitializer.getDisplayMetrics().heightPixels - progressBarHeight) / 2.0f);
        progressBarParams.leftMargin = (int)((MainInitializer.getDisplayMetrics().widthPixels - progressBarWidth) / 2.0f);
        // Saved so the bar can be re-centred after displayPOIPanel moves it.
        _progressBarDefaultPoint = new Point(progressBarParams.leftMargin, progressBarParams.topMargin);
	    _progressBar.setLayoutParams(progressBarParams);
	    mainView.addView(_progressBar);
	    _progressBar.setVisibility(View.GONE);
	}

	/**
	 * @return the ticker height, taken from the ticker CSS if it defines one
	 */
	private int getTickerHeight() {
		// The default is the display height minus the configured content height, for example 1080
		// - 1000 = 80. A positive background box height in the ticker CSS overrides it.
		int tickerHeight = getDisplayMetrics().heightPixels - _initCfg.getContentHeight() - 0;
		final String cssFileSubPath = "/asxic/%s/style/ticker.css";
		final String cssFileFullPath = NativeInterface.getResource (String.format (Locale.US, cssFileSubPath, getResolutionString()), true);
		CssParser cssParser = Utilities.parseCSSFile(_context, cssFileFullPath, LanguageUtilities.getLanguageTwoLett(), true);
		if (cssParser != null) {
			Rectangle rect = cssParser.getBoxInfo(LanguageUtilities.getLanguageTwoLett(), "background");
			if (rect != null) {
				if (rect.getHeight () > 0)
					tickerHeight = rect.getHeight ();
			}
		}
		return tickerHeight;
	}

	/*
	 * Makes a tab navigation button send the given key code when touched.
	 */
	private void connectTabNavButton (int buttonId, final int ch)
	{
		final int finalKeyId = ch;
		// Without a panel there is nothing to wire; a missing button id is skipped as well.
		if (tabNavButtonPanel == null) return;
		Button navButton = (Button)tabNavButtonPanel.findViewById(buttonId);
		if(navButton != null)
		{
			// Buttons are drawn 70% opaque.
			navButton.setAlpha(0.7f);
			navButton.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					int action = event.getAction();
					switch(action) {
					case MotionEvent.ACTION_DOWN:
						// With an activity, the key event is dispatched straight into it. Without
						// one, Instrumentation.sendKeySync injects the event, and that call cannot
						// run on the main thread, so each event gets a new thread.
						if (_activity != null) {
							_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, finalKeyId));
						} else {
						(new Thread(new Runnable() {                        	
							public void run() {                        		
								Instrumentation in = new Instrumentation();
								in.sendKeySync(new KeyEvent (KeyEvent.ACTION_DOWN, finalKeyId));
							}                        	
						})).start();
						}
						break;
					case MotionEvent.ACTION_UP:
						// performClick on release keeps the view's click and accessibility
						// handling intact.
						v.performClick();
						if (_activity != null) {
							_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, finalKeyId));
						} else {
						(new Thread(new Runnable() {                        	
							public void run() {                        	    	
								Instrumentation in = new Instrumentation();
								in.sendKeySync(new KeyEvent (KeyEvent.ACTION_UP, finalKeyId));
							}                        	
						})).start();
						}
						break;
					}
					// Returning false leaves the event to the button too, so its pressed state,
					// and with it the state-list background, still change.
					return false;
				}
			});
		}
	}

    public static boolean getPaused() { return _bPaused; }

    /**
     * Draws a 256 x 256 button face: a rounded outer body, an inner gradient inset by 8 px, then
     * the glyph twice, a 36 px light stroke under a 30 px coloured stroke, leaving a 3 px rim on
     * each side. The down flag selects the brighter pressed colours.
     */
    private Drawable createDpadButton(boolean down, int keyCode) {
        Bitmap bk = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas kc = new Canvas(bk);
        GradientDrawable buttonBody = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                down ? 0xFFFFFFFF : 0xFFC0C0C0,
                down ? 0xFFFFFFFF : 0xFFC0C0C0});

        buttonBody.setCornerRadius(24);
        buttonBody.setBounds(0, 0, bk.getWidth(), bk.getHeight());
        buttonBody.draw(kc);

        GradientDrawable buttonBodyLight = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                down ? 0xFFD0D0D0 : 0xFFB0B0B0,
                down ? 0xFF808080: 0xFF606060});

        buttonBodyLight.setCornerRadius(16);
        buttonBodyLight.setBounds(8, 8, bk.getWidth()-8, bk.getHeight()-8);
        buttonBodyLight.draw(kc);

        int dx1 = 48;
        int dx2 = 208;
        int dy1 = 48;
        int dy2 = 208;
        int cx = 128;
        int cy = 128;
        // The centre (enter) key gets a ring of radius 83 around (128, 128).
        if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor(down ? "#FFFFFF" : "#C0C0C0"));
            paint.setStrokeWidth(36);
            Paint paint2 = new Paint();
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeCap(Paint.Cap.ROUND);
            paint2.setAntiAlias(true);
            paint2.setColor(Color.parseColor(down ? "#80CFE3" : "#63A1B0"));
            paint2.setStrokeWidth(30);
            kc.drawCircle(cx, cy, 83, paint);
            kc.drawCircle(cx, cy, 83, paint2);
        } else {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor(down ? "#FFFFFF" : "#C0C0C0"));
            paint.setStrokeWidth(36);
            Paint paint2 = new Paint();
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeCap(Paint.Cap.ROUND);
            paint2.setAntiAlias(true);
            paint2.setColor(Color.parseColor(down ? "#80CFE3" : "#63A1B0"));
            paint2.setStrokeWidth(30);
            Path dp = new Path();
            // Each arrow is a chevron spanning 48 to 208 on one axis; for example up runs
            // (48,160), (128,96), (208,160), pointing to the top.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    dp.moveTo(dx1, 160);
                    dp.lineTo(cx, 96);
                    dp.lineTo(dx2, 160);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    dp.moveTo(dx1, 96);
                    dp.lineTo(cx, 160);
                    dp.lineTo(dx2, 96);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    dp.moveTo(160, dy1);
                    dp.lineTo(96, cy);
                    dp.lineTo(160, dy2);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    dp.moveTo(96, dy1);
                    dp.lineTo(160, cy);
                    dp.lineTo(96, dy2);
                    break;
            }
            kc.drawPath(dp, paint);
            kc.drawPath(dp,  paint2);
        }
        // DENSITY_NONE stops density scaling of the bitmap; as a background it then stretches to
        // the button size.
        bk.setDensity(Bitmap.DENSITY_NONE);
        return new BitmapDrawable(bk);
    }

    private void createTabNavPanel() {
        View butt;
        // The key map and tab-nav manager are created whether or not an on-screen panel follows.
        _keyMap = new KeyMap();
        _keyMap.Init();

        m_TabNavManager = new TabNavManager();
        m_TabNavManager.init();

        if (bEnableOnscreenTabNavButtons) {
            LayoutInflater li = (LayoutInflater) getAppContext().getSystemService("layout_inflater");
            if (bJustABigDPad) {
                // Sizes are given in inches and converted with the display metrics: 1/16 in
                // margins and 1 in buttons. At 160 px per inch that is margins of 10 and buttons
                // of 160; three buttons plus four margins make 520, which exceeds a 480 px height,
                // so the button shrinks to (480 - 40) / 3 = 146.
                int marginEx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1f / 16f, MainApp.getDisplayMetrics());
                int marginIn = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1f / 16f, MainApp.getDisplayMetrics());
                int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, 1f, MainApp.getDisplayMetrics());
                int nonMargin = marginEx + marginEx + marginIn + marginIn;
                if ((buttonWidth * 3) + nonMargin > MainApp.getDisplayMetrics().heightPixels) {
                    buttonWidth = (MainApp.getDisplayMetrics().heightPixels - (marginEx+marginEx) - (marginIn+marginIn)) / 3;
                }
                if ((buttonWidth * 3) + nonMargin > MainApp.getDisplayMetrics().widthPixels) {
                    buttonWidth = (MainApp.getDisplayMetrics().widthPixels - (marginEx+marginEx) - (marginIn+marginIn)) / 3;
                }
                // The d-pad is a RelativeLayout placed marginEx in from the top-left corner. The
                // buttons form a plus sign on a grid whose step is marginIn + buttonWidth.
                RelativeLayout dpad = new RelativeLayout(MainApp.getAppContext());
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rlp.leftMargin = marginEx;
                rlp.topMargin  = marginEx;
                dpad.setLayoutParams(rlp);
                StateListDrawable dpadButton = new StateListDrawable();
                dpadButton.addState(new int[] {android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_LEFT));
                dpadButton.addState(new int[] {-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_LEFT));
                butt = new Button(MainApp.getAppContext());
                butt.setId(R.id.tabnav_button_left);
                butt.setBackground(dpadButton);
                rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                rlp.leftMargin = 0;
                // Left button: column 0, row 1.
                rlp.topMargin = marginIn + buttonWidth;
                rlp.rightMargin = rlp.topMargin * 2;
                butt.setLayoutParams(rlp);
                dpad.addView(butt);
                dpadButton = new StateListDrawable();
                dpadButton.addState(new int[] {android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_UP));
                dpadButton.addState(new int[] {-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_UP));
                butt = new Button(MainApp.getAppContext());
                butt.setId(R.id.tabnav_button_up);
                butt.setBackground(dpadButton);
                rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                // Up button: column 1, row 0.
                rlp.leftMargin = marginIn + buttonWidth;
                rlp.topMargin = 0;
                rlp.rightMargin = rlp.leftMargin;
                butt.setLayoutParams(rlp);
                dpad.addView(butt);
                dpadButton = new StateListDrawable();
                dpadButton.addState(new int[] {android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_DOWN));
                dpadButton.addState(new int[] {-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_DOWN));
                butt = new Button(MainApp.getAppContext());
                butt.setId(R.id.tabnav_button_down);
                butt.setBackground(dpadButton);
                rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                rlp.leftMargin = marginIn + buttonWidth;
                // Down button: column 1, row 2, since its topMargin is twice the step.
                rlp.topMargin = rlp.leftMargin * 2;
                rlp.rightMargin = rlp.leftMargin;
                butt.setLayoutParams(rlp);
                dpad.addView(butt);
                dpadButton = new StateListDrawable();
                dpadButton.addState(new int[] {android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_DPAD_RIGHT));
                dpadButton.addState(new int[] {-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_DPAD_RIGHT));
                butt = new Button(MainApp.getAppContext());
                butt.setId(R.id.tabnav_button_right);
                butt.setBackground(dpadButton);
                rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                // Right button: column 2, row 1.
                rlp.leftMargin = (marginIn + buttonWidth) * 2;
                rlp.topMargin = marginIn + buttonWidth;
                rlp.rightMargin = 0;
                butt.setLayoutParams(rlp);
                dpad.addView(butt);
                dpadButton = new StateListDrawable();
                dpadButton.addState(new int[] {android.R.attr.state_pressed}, createDpadButton(true, KeyEvent.KEYCODE_NUMPAD_ENTER));
                dpadButton.addState(new int[] {-android.R.attr.state_pressed}, createDpadButton(false, KeyEvent.KEYCODE_NUMPAD_ENTER));
                butt = new Button(MainApp.getAppContext());
                butt.setId(R.id.tabnav_button_center);
                butt.setBackground(dpadButton);
                rlp = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
                // Centre (enter) button: column 1, row 1.
                rlp.leftMargin = marginIn + buttonWidth;
                rlp.topMargin = marginIn + buttonWidth;
                rlp.rightMargin = rlp.leftMargin;
                butt.setLayoutParams(rlp);
                dpad.addView(butt);
                tabNavButtonPanel = dpad;
                mainView.addView(tabNavButtonPanel);
                // Listeners are attached after the panel is in mainView; connectTabNavButton finds
                // each button by id.
                connectTabNavButton(R.id.tabnav_button_up,     KeyEvent.KEYCODE_DPAD_UP);
                connectTabNavButton(R.id.tabnav_button_left,   KeyEvent.KEYCODE_DPAD_LEFT);
                connectTabNavButton(R.id.tabnav_button_center, KeyEvent.KEYCODE_NUMPAD_ENTER);
                connectTabNavButton(R.id.tabnav_button_right,  KeyEvent.KEYCODE_DPAD_RIGHT);
                connectTabNavButton(R.id.tabnav_button_down,   KeyEvent.KEYCODE_DPAD_DOWN);
            } else {
                // Inflated panel with the full set: d-pad, back, shoulder and face buttons, plus
                // letter keys for rotate, tilt, zoom, roam and pan.
                tabNavButtonPanel = li.inflate(R.layout.tabnav_input, null);
                connectTabNavButton(R.id.tabnav_button_up,     KeyEvent.KEYCODE_DPAD_UP);
                connectTabNavButton(R.id.tabnav_button_left,   KeyEvent.KEYCODE_DPAD_LEFT);
                connectTabNavButton(R.id.tabnav_button_center, KeyEvent.KEYCODE_NUMPAD_ENTER);
                connectTabNavButton(R.id.tabnav_button_right,  KeyEvent.KEYCODE_DPAD_RIGHT);
                connectTabNavButton(R.id.tabnav_button_down,   KeyEvent.KEYCODE_DPAD_DOWN);

                connectTabNavButton(R.id.tabnav_button_back,   KeyEvent.KEYCODE_BACK);
                connectTabNavButton(R.id.tabnav_button_l1,     KeyEvent.KEYCODE_BUTTON_L1);
                connectTabNavButton(R.id.tabnav_button_r1,     KeyEvent.KEYCODE_BUTTON_R1);

                connectTabNavButton(R.id.tabnav_button_x,      KeyEvent.KEYCODE_BUTTON_X);
                connectTabNavButton(R.id.tabnav_button_y,      KeyEvent.KEYCODE_BUTTON_Y);

                connectTabNavButton(R.id.tabnav_button_enter,  KeyEvent.KEYCODE_ENTER);
                connectTabNavButton(R.id.tabnav_button_a,      KeyEvent.KEYCODE_BUTTON_A);
                connectTabNavButton(R.id.tabnav_button_b,      KeyEvent.KEYCODE_BUTTON_B);

                connectTabNavButton(R.id.tabnav_rotate_left,   KeyEvent.KEYCODE_O);
                connectTabNavButton(R.id.tabnav_tilt_up,       KeyEvent.KEYCODE_Z);
                connectTabNavButton(R.id.tabnav_rotate_right,  KeyEvent.KEYCODE_P);
                connectTabNavButton(R.id.tabnav_tilt_down,     KeyEvent.KEYCODE_X);

                connectTabNavButton(R.id.tabnav_zoom_in,       KeyEvent.KEYCODE_Q);
                connectTabNavButton(R.id.tabnav_toggle_roam,   KeyEvent.KEYCODE_M);
                connectTabNavButton(R.id.tabnav_zoom_out,      KeyEvent.KEYCODE_W);
                connectTabNavButton(R.id.tabnav_pan_left,      KeyEvent.KEYCODE_L);
                connectTabNavButton(R.id.tabnav_pan_up,        KeyEvent.KEYCODE_U);
                connectTabNavButton(R.id.tabnav_pan_right,     KeyEvent.KEYCODE_R);
                connectTabNavButton(R.id.tabnav_pan_down,      KeyEvent.KEYCODE_D);

                // The inflated panel covers the full width and the display height from the
                // top-left corner.
                RelativeLayout.LayoutParams rlp =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainApp.getDisplayMetrics().heightPixels);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                mainView.addView(tabNavButtonPanel, rlp);
            }
        }
        else
        if (bEnablePitchRollToggleButtons) {
            LayoutInflater li = (LayoutInflater) getAppContext().getSystemService("layout_inflater");
            pitchRollButtonPanel = li.inflate(R.layout.pitch_roll_input,null);
            
            RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MainApp.getDisplayMetrics().heightPixels);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            mainView.addView(pitchRollButtonPanel, rlp);
            
            pitchToggleButton = (ToggleButton)pitchRollButtonPanel.findViewById(R.id.pitch_toggle_button);
            pitchToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeInterface.enablePitch(pitchToggleButton.isChecked());
                }
            });

            rollToggleButton = (ToggleButton)pitchRollButtonPanel.findViewById(R.id.roll_toggle_button);
            rollToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeInterface.enableRoll(rollToggleButton.isChecked());
                }
            });
        }
    }

    /*
    * Post a message to the general purpose handler.
    */
    public static void postAirshowMessage(AirshowMessage am) {
        // Synchronize calls to the static messageHandler.
        synchronized (messageHandler) {
            // Static path for code that has no instance. It locks on the handler object, so
            // onCreate must have created it.
            Message msg = new Message();
            msg.obj = am;
            messageHandler.sendMessage(msg);
        }
    }

    /*
    * Forward an AirshowMessage to the general purpose handler.
    */
    @Override
    public void processMessage(AirshowMessage am) {
        // Queues rather than handles the message. Callers on any thread, such as the state engine
        // or worker threads, get their work run later on messageHandler's thread, in posting
        // order.
        Message msg = new Message();
        msg.obj = am;
        messageHandler.sendMessage(msg);
    }

    protected void onResume() {
        Log.d("Airshow", "MainApp.onResume() TOP");

        // Cleared first, so the pause calls below pass false.
        _bPaused = false;

        // Once the command center has reported ready (GLReady), a lingering splash fragment is
        // faded out here.
        if (ConstantsManager.m_bCommandCenterReady) {
            if (_activity != null) {
                FragmentManager fragmentManager = _activity.getFragmentManager();
                SplashScreenFragment splashScreenFragment =
                    (SplashScreenFragment)fragmentManager.findFragmentByTag("splashScreen");

                if (splashScreenFragment != null) {
                    Log.d("Airshow", "!!! MainApp.onResume removing SplashScreenFragment");

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    fragmentTransaction.remove(splashScreenFragment);
                    fragmentTransaction.commit();
                }
            }
            else {
                Log.d("Airshow", "MainApp.onResume() _activity = null");
            }
        }

        // If portrait mode is still recorded, the portrait layout is shown again for the current
        // device rotation, once GL setup is complete.
        if (MainApp.portraitScreenOrientation != 0 &&
            glLayout != null && glLayout.isSetupComplete()) {
            displayPortraitScreen(true, getActivity().getCurrentDeviceRotation());
        }

        boolean bKeepStateOnResume = true;

        // A GL layout dropped in onPause or onStop is rebuilt, reserving the menu bar height or
        // the ticker height. The ticker height is forced to 0 under the same conditions that hide
        // the ticker at start-up.
        if (_bRecoverGL) {
            Log.d("Airshow", "MainApp.onResume() recreating glLayout");

            _bRecoverGL = false;
            if (HardwareCapabilities.isDeltaGogo()) {
                createGlLayout(deltaGogoMenuBarHeight);
            }
            else {
                int tickerHeight = getTickerHeight();
                if ((MainInitializer.getWindowBounds() != null && !MainInitializer.deviceLargeEnoughForTicker()) ||
                    !StateEngine.isUIElementActive(UIElements.Ticker)) {
                    tickerHeight = 0;
                }
                createGlLayout(tickerHeight);
            }
        }
        else {
            // Otherwise the existing GL layout is unpaused.
            if (glLayout != null) {
                glLayout.pause(_bPaused);
            }
        }

        if (ticker != null) {
            ticker.start();
        }

        if (deltaGogoMenuBar != null) {
            deltaGogoMenuBar.onResume();
        }

        StateEngine.onResume();

        // One-shot resume (see suppressRestartOnResume). Native state is kept, except in autoplay
        // with an intent asking for Scenes.None, and the intent scene is replayed through an
        // IntentSceneChange message.
        if (_bDisableRestartOnResume) {
            ViewModes curViewMode = StateEngine.getViewMode();
            Scenes requestedScene = getActivity().getIntentScene();

            if ((curViewMode == ViewModes.Inseat_Autoplay ||
                 curViewMode == ViewModes.Overhead_Autoplay) &&
                 requestedScene != null && requestedScene == Scenes.None) {
                bKeepStateOnResume = false;
            }

            Log.e("Airshow", "MainApp.onResume() disableRestartOnResume");
            NativeInterface.pause(_bPaused, bKeepStateOnResume);

            PerspectiveItem item = (PerspectiveItem)_newView;
            if (item != null) {
                item.onPause(_bPaused);
            }
            postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.IntentSceneChange, null));
        }
        else {
            // Normal resume: the current scene and view mode are set again with the last argument
            // true, and re-entering the command center resets its aircraft view.
            if (_newView != null) {
                PerspectiveItem item = (PerspectiveItem)_newView;
                if (item != null) {
                    item.onPause(_bPaused);
                    
                    StateEngine.setPerspective(StateEngine.getCurrentScene(), StateEngine.getViewMode(), "", true);
                    
                    //if re entering into the command center, make sure we reset it
                    if( StateEngine.getViewMode() == ViewModes.CommandCenter ) {
                    	NativeInterface.resetCCAircraftView();
                    }
                }
            }

            // Native code is unpaused without keeping state, then the z-order and GL visibility
            // are set for the current scene.
            NativeInterface.pause(_bPaused, false);
            restoreZOrder(false);

            if (glLayout != null) {
                glLayout.setVisibility(Utilities.isGLScene(StateEngine.getCurrentScene()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    protected void onStop() {
    	Log.d("Airshow", "MainApp.onStop() called");
        // Stopping may leave the GL layout ready for deletion; it is then removed, and onResume
        // rebuilds it.
        if (glLayout != null) {
        	Log.d("Airshow", "MainApp.onStop() called 1");
            glLayout.stop();
            if (glLayout.isReadyForDeletion()) {
                _bRecoverGL = true;
                mainView.removeView(glLayout);
                glLayout = null;
                glLayoutParams = null;
            }
        }
    }

    public static boolean isPaused() {
        return _bPaused;
    }

    public static void setPauseFlag(boolean bPaused) {
        _bPaused = bPaused;
    }

	protected void onPause() {

		Log.d("Airshow", "MainApp.onPause() TOP");

		// Set first, so the pause calls below pass true.
		_bPaused = true;

		// Any pending one-shot resume request ends with this pause.
		_bDisableRestartOnResume = false;

		// Portrait mode is left and its layout removed and dropped; a new layout is built on the
		// next entry.
		if (getIsInPortraitMode()) {
			if(portraitScreenLayout != null) {
				displayPortraitScreen(false,0);
				mainView.removeView(portraitScreenLayout);
				portraitScreenLayout = null;
			}
		}

		// These devices only pause the GL layout; all others stop it and may release it
		if (HardwareCapabilities.isPACDevice() || HardwareCapabilities.isDEU() ||
		HardwareCapabilities.isSIU() || NativeInterface.getIsICSServer()) {
			if (glLayout != null)
				glLayout.pause(_bPaused);
		} else {
			if (glLayout != null) {
				glLayout.stop();
				if (glLayout.isReadyForDeletion()) {
					_bRecoverGL = true;
					mainView.removeView(glLayout);
					glLayout = null;
					glLayoutParams = null;
				}
			}
		}

		if (ticker != null) ticker.stop();

		if (deltaGogoMenuBar != null ) deltaGogoMenuBar.onPause();

		if (_newView != null) {
			PerspectiveItem curView = (PerspectiveItem) _newView;
			if (curView != null) {
				curView.onPause(_bPaused);
			}
		}

		StateEngine.onPause();

		// Fade transitions for the activity as it leaves.
		if (_activity != null)
			_activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		// Native code pauses last, after the ticker, the menu bar, the current perspective and the
		// state engine.
		NativeInterface.pause(_bPaused, false);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// The intent language takes precedence, and an empty one falls back to the OS language.
		// Any difference from the current three-letter language, compared case-sensitively,
		// triggers the teardown below; other configuration changes do nothing here.
		String sOSLang = MainInitializer.getLanguageIntent();

		if (sOSLang.isEmpty()) {
			sOSLang = MainInitializer.getOSLanguage();
		}

		String sLang = LanguageUtilities.getLanguageThreeLett();

		boolean localeUpdate = true;

		if (sOSLang.equals(sLang)) {
			localeUpdate = false;
		}

		// A language change shuts the app down
		if (localeUpdate) {
			Log.w("Airshow", "Airshow MainApp onConfigurationChanged() called - NEW Language!");

			onDestroy();
			Log.i("Airshow", "MainApp.onConfigurationChanged() Calling finish()");
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Overload that leaves room for a bottom ticker.
	 */
	protected void addContentView(View view) {
		addContentView(view, false);
	}

	protected void addContentView(View view, boolean ignoreTicker) {
		// A view can have only one parent, so it is detached from its current one before being
		// added again.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		// Full display height, less the measured height of a visible bottom ticker unless
		// ignoreTicker is set, for example 1080 - 80 = 1000. A ticker on top changes nothing here.
		int viewHeight = MainApp.getDisplayMetrics().heightPixels;
		if (!ignoreTicker && isTickerVisible() && !MainApp.tickerOnTopEnabled) {
			viewHeight -= ((View) ticker).getHeight();
		}

		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// addView puts the new view above its siblings, so each add is followed by restoreZOrder.
		mainView.addView(view, relParams);
		restoreZOrder(false);
	}

	/**
	 * Stops a running fade-out, clearing both views' animations and resetting hidden views through
	 * restoreVisibility, and stops a running fade-in. Finished animations are left alone.
	 */
	private void cancelAnimations() {
		if (_fadeOut != null && !_fadeOut.hasEnded()) {
			_fadeOut.cancel();
			_oldView.clearAnimation();
			_newView.clearAnimation();
			restoreVisibility();
		}
		if (_fadeIn != null && !_fadeIn.hasEnded()) {
			_fadeIn.cancel();
		}
	}

	/// Main entry for switching between perspectives.
	public void switchView(Scenes type) {

		// Picks the view for a scene, starts or refreshes it, fixes the z-order, and chooses one
		// of four transitions depending on whether the old and new scenes are GL scenes.
		Log.i("Airshow", "MainApp.switchView TOP - %s, [%b]", type.toString(), _initCfg.isGLInitComplete());
		Log.v("Airshow", "MainApp.switchView TOP _oldView=%s _newView=%s",
		(_oldView != null) ?((PerspectiveItem) _oldView).getSceneType() :"null",
		(_newView != null) ?((PerspectiveItem) _newView).getSceneType() :"null");

		// Scenes.None changes nothing and leaves _switchingViews as it was.
		if (type == Scenes.None) {
			return;
		}

		//Dismiss POI Pane
		dismissPOIPanel();

		_switchingViews = true;

		// Holds the view that was current before this switch; it becomes _oldView at the end.
		View curViewWithoutTicker = _newView;
		// Handle disabling the previously selected Item at this location
		if (curViewWithoutTicker != null &&
				((PerspectiveItem)curViewWithoutTicker).getSceneType() != type) {
			_unloadView = (PerspectiveItem) _newView;
		}

		// In CommandCenter view mode the scene argument is ignored. The command center layout is
		// the target, created once at full height (ignoreTicker).
		if (StateEngine.getViewMode() == ViewModes.CommandCenter) {
			if(commandCenterLayout == null) {
				commandCenterLayout = new CommandCenterLayout(_context);
				commandCenterLayout.setOnTouchListener(this);
				addContentView(commandCenterLayout, true);
			}

			// Already showing it: cancel any pending unload of it and stop.
			if (curViewWithoutTicker == commandCenterLayout) {
				if(_unloadView != null && _unloadView.getSceneType() == Scenes.CommandCenter)
					_unloadView = null;
				_switchingViews = false;
				return;
			}

			_newView = commandCenterLayout;

			// _newView is already set, but without content or an initialised GL layout the switch
			// stops before starting it.
			if (!_initCfg.isContentFound() || !glLayout.isInitComplete()) {
				Log.i("Airshow", "MainApp.switchView CC STARTUP - glLayout.isInitComplete() is FALSE");
				_switchingViews = false;
				return;
			}
		} else {
			switch (type) {

				case FlightDemo:
				case Diagnostics:
				case FlightData:
				case Waypoints:
				case DiscoveryInfo:
				// One HiddenSettingsLayout serves five scenes and is built with the first scene
				// type requested. restoreVisibility removes it when none of those scenes is
				// current, so the next entry builds it again with the new type.
				if (hiddenSettingsLayout == null) {
					hiddenSettingsLayout = new HiddenSettingsLayout(_context, type);
					hiddenSettingsLayout.setOnTouchListener(this);
					addContentView(hiddenSettingsLayout);
				}
				_newView = hiddenSettingsLayout;

				break;


				case FlightDataUnavailable:
				// Leaves portrait mode first, then falls through to the GL-scene handling.
				displayPortraitScreen(false, 0);
				case MidFlight:
				case TotalRoute:
				case FlightPreview:
				case Panorama:
				case TimeZoneGlobe:
				case GlobalZoom:
				case RLI:
				case Roaming:
				case TestScene:
				case Makkah:
				case Miqat:
				case Overhead:
				case Image:
				case ImageURL:
				case HighestRes:
				case SpinningGlobe:

				// GL scenes need content and an initialised GL layout; coming from the command
				// center forces a resize.
				if (_initCfg.isContentFound() && glLayout.isInitComplete()) {

					resizeGlLayout(curViewWithoutTicker == commandCenterLayout);

					glLayout.setScene(type);

					_newView = glLayout;
				}
				else {
					Log.i("Airshow", "MainApp.switchView STARTUP - glLayout.isInitComplete() is FALSE");
					_switchingViews = false;
					return;
				}
				break;

				case Video:
				// Video needs content and closes the menu.
				if (_initCfg.isContentFound()) {
					if (videoLayout == null) {
						Log.d("Airshow", "Constructing new videoLayout");
						videoLayout = new VideoLayout(_context);
						addContentView(videoLayout);
					}

					_newView = videoLayout;
					_airshowMenu.close();
				}
				else {
					_switchingViews = false;
					return;
				}

				break;

				// The info page height is the display height less a visible ticker, and the page
				// is aligned to the side away from the ticker; for example, with the ticker on top
				// it is aligned to the bottom with height 1080 - 80 = 1000.
				case InfoPage:
				if (flightInfoPage == null) {
					flightInfoPage = new FlightInfoPage_42(_context);
					flightInfoPage.setOnTouchListener(this);
					addContentView(flightInfoPage);
				}
				_newView = flightInfoPage;

				// reset the container height to leave room for the ticker
				int rootHeight = MainApp.getDisplayMetrics().heightPixels;
				if (isTickerVisible()) {
					rootHeight -= ((View) ticker).getLayoutParams().height;
				}

				// 10 and 12 are the values of RelativeLayout.ALIGN_PARENT_TOP and
				// ALIGN_PARENT_BOTTOM; the "from" rule is removed and the "to" rule added.
				int parentRuleTo = 10;//RelativeLayout.ALIGN_PARENT_TOP;
				int parentRuleFrom = 12;//RelativeLayout.ALIGN_PARENT_BOTTOM;
				if (tickerposition == TICKERPOSITION.TOP) {
					parentRuleFrom = 10;//RelativeLayout.ALIGN_PARENT_TOP;
					parentRuleTo = 12;//RelativeLayout.ALIGN_PARENT_BOTTOM;
				}

				RelativeLayout.LayoutParams toRootRelParams =
				(RelativeLayout.LayoutParams)flightInfoPage.getLayoutParams();
				toRootRelParams.removeRule(parentRuleFrom);
				toRootRelParams.addRule(parentRuleTo);
				toRootRelParams.height = rootHeight;
				flightInfoPage.setLayoutParams(toRootRelParams);
				flightInfoPage.requestLayout();

				break;

				case WorldClocks:
				if (worldClocksView == null) {
					worldClocksView = new WorldClocksLayout(_context);
					worldClocksView.setOnTouchListener(this);
					addContentView(worldClocksView);
				} else {
					// An existing world clocks view only reloads its language.
					worldClocksView.reInitLanguage(_context);
				}
				_newView = worldClocksView;
				break;

				case StreetMaps:
				// Tilt gestures are off while street maps show; exitStreetMapsMode turns them back
				// on.
				_gestureHandler.allowTilt(false);
				if (streetMapsLayout != null) {
					streetMapsLayout.setMapCoverage(streetMapsTopLatitude, streetMapsLeftLongitude, streetMapsBottomLatitude, streetMapsRightLongitude);
					streetMapsLayout.activateStreetMapsMonitor();
				}
				_newView = streetMapsLayout;
				break;

				// None and unknown scenes clear the target, which hides the old view below.
				case None:
				_newView = null;

				default:
				_newView = null;
			}
		}

		// This _newView reference can be null in the case of removing the View
		if (_newView == null) {
			// No target: the previous view is hidden and the switch ends without a transition.
			if (_oldView != null) {
				_oldView.setVisibility(View.GONE);
				_oldView = null;
			}
			Log.i("Airshow", "MainApp.switchView BOT 0 - %s", type.toString());
			_switchingViews = false;
			return;
		}

		PerspectiveItem selectedLayout = (PerspectiveItem) _newView;
		Scenes newscenetype = selectedLayout.getSceneType();
		Scenes oldscenetype;

		// On the first switch there is no old view, so the old scene comes from the state engine.
		if (_oldView == null) {
			oldscenetype = StateEngine.getCurrentScene();
		}
		else {
			oldscenetype = ((PerspectiveItem) _oldView).getSceneType();
		}

		// Refresh instead of restarting when the same 2D view stays on screen
		boolean isRefresh = (_newView == _oldView) &&
		!Utilities.isGLScene(newscenetype) && !Utilities.isGLScene(oldscenetype);

		if (isRefresh && _newView == worldClocksView) {
			StateEngine.getViewMode();
		}


		Log.d("Airshow", "MainApp.switchView starting scene %s with sInitParams = %s and default lang = %b",
		selectedLayout.getSceneType(),sAPInitParams, bAPInitDefaultUnits);

		// init always runs with the autoplay parameters. When the same 2D view stays on screen,
		// for example WorldClocks to WorldClocks with new data, it is refreshed instead of
		// started.
		selectedLayout.init(sAPInitParams, bAPInitDefaultUnits);

		if (isRefresh) {
			selectedLayout.refresh();
		}
		else {
			selectedLayout.start();
		}

		// Autoplay parameters are used only once.
		sAPInitParams = null;

		// 2D views are raised at once; GL views stay where they are.
		if (!Utilities.isGLScene(newscenetype)) {
			_newView.bringToFront();

			// Keep a visible fade layout on top of the new view
			if (fadeLayout != null && fadeLayout.getVisibility() == View.VISIBLE) {
				fadeLayout.bringToFront();
			}
		}
		
		// restoreZOrder(true) skips raising the GL layout. The command center passes false, so GL
		// comes up before the command center layout is raised above it.
		restoreZOrder(newscenetype != Scenes.CommandCenter);
		if (_newView != null) _newView.setVisibility(View.VISIBLE);
		Log.v("Airshow", "MainApp.switchView setVisibility _oldView=%s _newView=%s",
		(_oldView != null) ?((PerspectiveItem) _oldView).getSceneType() :"null",
		(_newView != null) ?((PerspectiveItem) _newView).getSceneType() :"null");

		// Ensure we close cmdCntrl if coming from this scene
		if (oldscenetype == Scenes.CommandCenter) {
			glLayout.renderAircraftView(false);
			if (!Utilities.isGLScene(newscenetype)) {
				glLayout.setVisibility(View.GONE);
				glLayout.clearAnimation();
			}
		}

		 // Alpha Fade Transition Helper
		 // Fade to/from 3D Viewer
		 if (Utilities.isGLScene(newscenetype)
		       && !Utilities.isGLScene(oldscenetype)) {
		    	Log.d("Airshow", "MainApp.switchView Fading IN 2D->3D Scene");

			// cancel so that they get restored
			cancelAnimations();

		    	if (_oldView != null) {
		    		Log.d("Airshow", "MainApp.switchView Fading Out 2D Scene");
			    	_fadeOut = new AlphaAnimation(1.0f, 0.0f);
			    	_fadeOut.setDuration(FADE_DURATION);
			    	_fadeOut.setFillAfter(false);
			    	_fadeOut.setAnimationListener(new ViewTransitionListener());
			    	_oldView.startAnimation(_fadeOut);
			}
		}
		else if (Utilities.isGLScene(oldscenetype)
				    && !Utilities.isGLScene(newscenetype)) {
			cancelAnimations();
		      Log.d("Airshow", "MainApp.switchView Fading IN 2D Scene");
		      _fadeIn = new AlphaAnimation(0.0f, 1.0f);
		      _fadeIn.setDuration(FADE_DURATION);
		      _fadeIn.setFillAfter(true);
		      if (type == Scenes.StreetMaps) {
		   	    _fadeIn.setStartOffset(500);
		      }
		      _fadeIn.setAnimationListener(new ViewTransitionListener());
		      _newView.startAnimation(_fadeIn);
		 }
		// Between 3D scenes no fade is done
		else if ((Utilities.isGLScene(newscenetype)
		  || Utilities.isGLScene(oldscenetype))
		  && newscenetype != Scenes.CommandCenter)  {
			 restoreVisibility();
				 _switchingViews = false;
		}
		// Within 2D screens - fade the new one in on top of the old one
		else {
			// Otherwise (both scenes 2D, or a move into the command center between GL scenes): a
			// command center left outside its view mode is hidden, and a different new view fades
			// in on top of the old one.
			if (oldscenetype == Scenes.CommandCenter && commandCenterLayout != null 
			  && (StateEngine.getViewMode() != ViewModes.CommandCenter)) {
				commandCenterLayout.clearAnimation();
				commandCenterLayout.setVisibility(View.GONE);
			}
			Log.d("Airshow", "MainApp.switchView Fading IN 2D Scene on top of Old 2D Scene");
		    	 cancelAnimations();
			 if(_newView != _oldView)
			 {
					_fadeIn = new AlphaAnimation(0.0f, 1.0f);
					_fadeIn.setDuration(FADE_DURATION);
					_fadeIn.setFillAfter(true);
					_fadeIn.setAnimationListener(new ViewTransitionListener());
					_newView.startAnimation(_fadeIn);
			 }

		}

		Log.i("Airshow", "MainApp.switchView BOT 2 - %s", type.toString());

		// The pre-switch view becomes _oldView. On the very first switch there is none, so
		// _oldView is set to the new view.
		_oldView = curViewWithoutTicker;
		if(_oldView == null)
			_oldView = _newView;
		Log.v("Airshow", "MainApp.switchView BOT _oldView=%s _newView=%s",
		(_oldView != null) ?((PerspectiveItem) _oldView).getSceneType() :"null",
		(_newView != null) ?((PerspectiveItem) _newView).getSceneType() :"null");

		// After the first switch in a non-mobile host that is not the window service, later resize
		// events are ignored.
		if (bDisableResizeEvents == false && (_windowService == null) &&
				(MainInitializer.IsMobile() == false)) {
			Log.d("Airshow", "switchView: App is up,  disabling resize listener");
			bDisableResizeEvents = true;
		}
	}

	/**
	 * Back is ignored in autoplay so the user cannot navigate away; otherwise the state engine
	 * handles it.
	 */
	public void onBackPressed() {
		// ignore back on autoplay mode so that we don't navigate away
		if (StateEngine.getViewMode() != ViewModes.Inseat_Autoplay &&
		StateEngine.getViewMode() != ViewModes.Overhead_Autoplay) {
			StateEngine.processBack();
		}
	}

	public void refreshMenu()
	{
		refreshMenu(false);
	}
	public void refreshMenu(boolean selectDefaultTab)
	{
		// Refreshes the menu and, when asked, reselects its default tab.
		_airshowMenu.refresh();
		if(selectDefaultTab)
		{
			_airshowMenu.getTabbedMenu().selectDefaultTab();
		}
	}

	public void refreshAllMenus()
	{
		_airshowMenu.refreshAll();
	}

	public void closeMenu()
	{
		_airshowMenu.close();
	}

	/**
	 * Closes the gcb from outside this class
	 */
	public static void closeGCB() {
		// Needs an activity host.
		MainApp.getActivity().HideIcsGui();
	}

	public void resetWorldClockPanels(boolean updateList) {
		if (worldClocksView != null) {
			worldClocksView.resetWCList(updateList);
		}
	}

	public void reloadWorldClocksWithCities(String cityCodes) {
		// Accepts a list such as [12, 34]: the brackets are stripped, the rest is split on commas
		// and spaces are removed, giving slots 0 and 1 with city codes 12 and 34. A non-numeric or
		// empty entry throws NumberFormatException.
		cityCodes = cityCodes.replace("[","").replace("]","");
		List<String> listOfCities = Arrays.asList(cityCodes.split(","));

		for (int i = 0; i < listOfCities.size(); i++) {
			// need to remove empty spaces for the Integer.parseInt to work
			Integer cityCode = Integer.parseInt(listOfCities.get(i).replace(" ", ""));
			worldClocksView.setNewPOI(i, cityCode, true);
		}
		// Reloads once, after all slots are set.
		worldClocksView.reload();
	}

    private void resizeGlLayout(boolean forceResize) {
        // Sizes GL around the visible ticker and matches the overlays to it; does nothing before
        // the GL layout exists.
        if (glLayout == null) {
            return; // glLayout doesn't exist.. nothing to do
        }

        DisplayMetrics dm = getDisplayMetrics();
        // For example, a 1080 px display with an 80 px visible ticker gives 1000.
        int newHeight = dm.heightPixels;
        boolean tickerVisible = isTickerVisible();
        if (tickerVisible) {
            newHeight -= ((View)ticker).getLayoutParams().height;
            int tickerAligment;
            // The ticker is pinned to its configured edge and GL to the opposite one; the opposite
            // rule is removed first so only one edge rule remains.
            if (tickerposition == TICKERPOSITION.TOP) {
                tickerAligment = RelativeLayout.ALIGN_PARENT_TOP;
            } else {
                tickerAligment = RelativeLayout.ALIGN_PARENT_BOTTOM;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View)ticker).getLayoutParams();
            lp.removeRule(tickerposition == TICKERPOSITION.TOP ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(tickerAligment);
            ((View)ticker).setLayoutParams(lp);

            // align the GL layout to bottom if the ticker is positioned top and vice versa
            int glPosition = tickerposition == TICKERPOSITION.TOP ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
            lp = (RelativeLayout.LayoutParams)glLayout.getLayoutParams();
            lp.removeRule(tickerAligment);
            lp.addRule(glPosition);
            glLayout.setLayoutParams(lp);
        }

        // Sizes are pushed only when forced or when the height changed since the last push.
        if (forceResize || curGlLayoutHeight != newHeight) {
            glLayoutParams.height = newHeight;
            glLayoutParams.topMargin = getTickerHeight();
            curGlLayoutHeight = glLayoutParams.height;
            Log.d("Airshow", "MainApp.resizeGlLayout newHeight detected [%d,%d], %d,%d,%d,%d]",
                    glLayoutParams.width, glLayoutParams.height,
                    glLayout.getWidth(), glLayout.getHeight(),
                    newHeight, getTickerHeight());
            // The viewport is offset only for a visible ticker at the top.
            int topMargin = 0;
            if (tickerposition == TICKERPOSITION.TOP && tickerVisible){
                topMargin = getTickerHeight();
            }
            glLayout.setViewportParams(0, topMargin, glLayoutParams.width, glLayoutParams.height);

            // The info page moves to the edge opposite the ticker with the new height; the logo,
            // video and street maps layouts get copies of the GL params.
            if (flightInfoPage != null) {
                int alignment = tickerposition==TICKERPOSITION.TOP ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flightInfoPage.getLayoutParams();
                lp.removeRule(tickerposition != TICKERPOSITION.TOP ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(alignment);
                lp.height = newHeight;
                flightInfoPage.setLayoutParams(lp);
                flightInfoPage.requestLayout();
            }

            if (logoLayout != null) {
                RelativeLayout.LayoutParams logoLayoutLP = copyLayoutParams(glLayoutParams);
                logoLayout.setLayoutParams(logoLayoutLP);
                logoLayout.requestLayout();
            }

            if (videoLayout != null) {
                RelativeLayout.LayoutParams videoLayoutLP = copyLayoutParams(glLayoutParams);
                videoLayout.setLayoutParams(videoLayoutLP);
                videoLayout.requestLayout();
            }

            if (streetMapsLayout != null) {
                RelativeLayout.LayoutParams streetMapsLayoutLP = copyLayoutParams(glLayoutParams);
                streetMapsLayout.setLayoutParams(streetMapsLayoutLP);
                streetMapsLayout.requestLayout();
            }
        }
        // Viewports are reapplied on every call, even when no size changed.
        glLayout.setViewports();
    }

    /**
     * Hides or removes overlays whose scene is no longer current: the command center outside its
     * view mode, world clocks outside their scene, and the hidden settings layout outside its five
     * scenes. That last one is removed, so switchView rebuilds it.
     */
    private void restoreVisibility() {
        if (commandCenterLayout != null) {
            if (StateEngine.getViewMode() != ViewModes.CommandCenter) {
                commandCenterLayout.clearAnimation();
                commandCenterLayout.setVisibility(View.GONE);
            }
        }

        if (worldClocksView != null) {
            if (StateEngine.getCurrentScene() != Scenes.WorldClocks) {
                worldClocksView.clearAnimation();
                worldClocksView.setVisibility(View.GONE);
            }
        }

        if (hiddenSettingsLayout != null) {
            if ((StateEngine.getCurrentScene() != Scenes.FlightDemo) &&
                    (StateEngine.getCurrentScene() != Scenes.Diagnostics) &&
                    (StateEngine.getCurrentScene() != Scenes.FlightData) &&
                    (StateEngine.getCurrentScene() != Scenes.Waypoints) &&
                    (StateEngine.getCurrentScene() != Scenes.DiscoveryInfo)) {
                mainView.removeView(hiddenSettingsLayout);
                hiddenSettingsLayout = null;
            }
        }
    }

    /**
     * Each bringToFront moves a view above all its siblings, so the call order fixes the stack
     * from bottom to top: GL, command center, POI panel, diagnostic overlays, current world
     * clocks, info page, hidden settings, street maps, ticker, menu bar, button panels, fade
     * layout, POI selector, menu and map key, and finally video.
     */
    public void restoreZOrder(boolean statusBarRestore) {
        // In portrait mode with its layout attached, only the portrait layout and GL above it are
        // raised, and everything else is left alone.
        if (portraitScreenOrientation != Surface.ROTATION_0) {
            if ((portraitScreenLayout != null) && (portraitScreenLayout.getParent() != null)) {
                portraitScreenLayout.bringToFront();
                glLayout.bringToFront();
                return;
            }
        }

        // statusBarRestore true leaves GL where it is.
        if (!statusBarRestore) {
            if (glLayout != null) {
                glLayout.bringToFront();
            }
        }

        if (commandCenterLayout != null) {
            commandCenterLayout.bringToFront();
        }

        if (_poiPanel != null) {
            _poiPanel.bringToFront();
        }

        if (diagnosticsLayout != null) {
            diagnosticsLayout.bringToFront();
        }

        if (flightDataLayout != null) {
            flightDataLayout.bringToFront();
        }

        if (discoveryInfoLayout != null) {
            discoveryInfoLayout.bringToFront();
        }

        if (worldClocksView != null) {
            if (StateEngine.getCurrentScene() == Scenes.WorldClocks) {
                worldClocksView.bringToFront();
            }
        }

        if (flightInfoPage != null) {
            if (StateEngine.getCurrentScene() == Scenes.InfoPage) {
                flightInfoPage.bringToFront();
            }
        }

        // An info page outside its scene is also hidden here.
        if (flightInfoPage != null) {
            if (StateEngine.getCurrentScene() !=  Scenes.InfoPage) {
                flightInfoPage.setVisibility(View.GONE);
            }
        }

        if (hiddenSettingsLayout != null) {
            hiddenSettingsLayout.bringToFront();
        }

        if (streetMapsLayout != null) {
            if (StateEngine.getCurrentScene() == Scenes.StreetMaps) {
                streetMapsLayout.bringToFront();
            }
        }

        if (ticker != null) {
            ((View)ticker).bringToFront();
        }
        if (ticker != null) {
            ((View)ticker).bringToFront();
        }
        if (deltaGogoMenuBar != null) {
            deltaGogoMenuBar.bringToFront();
        }
        if (tabNavButtonPanel != null) {
            tabNavButtonPanel.bringToFront();
        }
        if (pitchRollButtonPanel != null) {
            pitchRollButtonPanel.bringToFront();
        }
        if ((fadeLayout != null) && (fadeLayout.getVisibility() == View.VISIBLE)) {
            fadeLayout.bringToFront();
        }

        // The POI selector is raised both before and after the menu, so it ends above the menu
        // when both show.
        if (_bPOISelectorDisplayed) {
            POISelector.bringToFront();
        }

        if (_airshowMenu != null) {
            _airshowMenu.bringToFront();
            _airshowMenu.BringMapKeyToFront();
            if (_bPOISelectorDisplayed) {
                POISelector.bringToFront();
            }
        }

        if (videoLayout != null) {
            videoLayout.bringToFront();
        }
    }

    void displayPOISelector(Integer displayData[], WorldClockView clock) {
        // Ignored while a selector is being built or is already active; the flag is cleared by the
        // task that DisplayPOISelectorThread posts back.
        if (!_poiSelectorStarting && !POISelector.isActive()) {
            // We need to block user inputs while waiting for the background thread to return
            _poiSelectorStarting = true;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _progressBar.getLayoutParams();
            // The spinner returns to the centre, since displayPOIPanel may have moved it.
            params.leftMargin = _progressBarDefaultPoint.x;
            params.topMargin = _progressBarDefaultPoint.y;
            _progressBar.setVisibility(View.VISIBLE);
            _progressBar.bringToFront();

            new Thread(new DisplayPOISelectorThread(displayData, clock)).start();
        }
    }

    void handleTickerSceneChange(TickerState sceneState) {
        if (ticker != null) {
            ticker.changeTickerState(sceneState);
        }

        if (deltaGogoMenuBar != null) {
            deltaGogoMenuBar.changeTickerState(sceneState);
        }
    }

    /**
     * Handle the notification from the UI that the user has tapped on one of a variety of
     * items. An Integer[] notification carries the tap type in its third element; any other
     * Object[] is treated as a world clock tap whose clicked WorldClockView is its second element.
     * @param objTouchContext - The notification data described above
     */
    void handleTapContextNotify (Object objTouchContext) {
        Log.d("Airshow", "handleTapContextNotify TOP");
        Integer[] integers;
        if (objTouchContext != null) {
            // Integer[] is itself an Object[], so this test admits both; a non-Integer Object[]
            // becomes type 10.
            if (objTouchContext instanceof Integer[] || objTouchContext instanceof  Object[]) {
                if (objTouchContext instanceof Integer[]) {
                    integers = (Integer[])objTouchContext;
                }
                else {
                    integers = new Integer[]{0, 0, 10};
                }

                // Element 2 selects the action. For POI taps, elements 0 and 1 are the touch point
                // and element 3, when present, the geoRefId.
                switch (integers[2]) {
                    // Type 0 closes the menu and any POI panel.
                    case 0:
                        _airshowMenu.close();
                        dismissPOIPanel();
                        break;
                    case 1:
                        // Fall through
                    case 2:
                        // Fall through
                    case 3:
                        // Fall through
                    case 5:
                        // Fall through
                    case 7:
                        // Types 1, 2, 3, 5 and 7 open the POI selector; DisplayPOISelectorThread
                        // maps each type to its select type.
                        displayPOISelector (integers,null);
                        dismissPOIPanel();
                        break;
                    case 4:
                        _airshowMenu.close();
                        // Type 4 opens a POI panel at the touch point for the geoRefId in element
                        // 3, only when that element exists.
                        if (4 == integers.length)
                            displayPOIPanel(integers[2], integers[0], integers[1], integers[3]);
                        break;
                    case 6:
                        _airshowMenu.close();
                        // Type 6 opens a panel at the touch point with a fixed geoRefId of -50.
                        displayPOIPanel(integers[2], integers[0], integers[1], -50);
                        break;
                    case 8:
                        // Types 8 and 9 switch to aircraft mode or to the Roaming scene.
                        StateEngine.switchToAircraftMode();
                        dismissPOIPanel();
                        break;
                    case 9:
                        StateEngine.setCurrentScene(Scenes.Roaming);
                        dismissPOIPanel();
                        break;
                    case 10:
                        // World clock tap: the clicked clock is the second element of the notification
                        displayPOISelector (integers, (WorldClockView) ((Object[]) objTouchContext)[1]);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    void handleUserDialogNotify (Object objDialogContext) {
        if (objDialogContext != null) {
            if (objDialogContext instanceof UserDialogNotifierData) {
                UserDialogNotifierData dialogData = (UserDialogNotifierData) objDialogContext;

                // Level 0 shows a toast, 1 an informational dialog, 2 a fatal dialog and 3 a
                // restart; other levels are ignored.
                switch (dialogData.level) {
                    case 0: {
                        Toast toast = Toast.makeText(_context, dialogData.message, Toast.LENGTH_LONG);
                        toast.show();
                        break;
                    }
                    case 1: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(dialogData.message)
                                .setPositiveButton(dialogData.buttonText, new DialogInterface.OnClickListener() {
                                    // The informational button only dismisses the dialog.
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .show();
                        break;
                    }
                    case 2: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(dialogData.message)
                                .setNegativeButton(dialogData.buttonText, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The fatal dialog's button tears the app down and kills
                                        // the process.
                                        onDestroy();
                                        Log.i("Airshow", "MainApp DIALOG_FATAL Calling finish()");
                                        finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        break;
                    }
                    case 3: {
                        // restart: on DEU or SIU show a toast and restart after 5 seconds, otherwise ask the user first
                        if (HardwareCapabilities.isDEU() || HardwareCapabilities.isSIU()) {
                            Toast toast = Toast.makeText(_context, dialogData.message, Toast.LENGTH_LONG);
                            toast.show();
                            // On DEU and SIU the restart is automatic, five seconds after the
                            // toast.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.dassault.falconmap");
                                    // An alarm 100 ms ahead relaunches a fixed package through a
                                    // PendingIntent. FLAG_CANCEL_CURRENT replaces any pending one
                                    // with request code 123456, and the process is then killed so
                                    // the relaunch starts fresh.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(_context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    AlarmManager mgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
                                    mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, pendingIntent);
                                    Log.i("Airshow", "MainActivity DIALOG_RESTART Calling finish()");
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }, 5000);
                        } else {
                            // Elsewhere the restart waits for the user's button, and the dialog
                            // cannot be cancelled.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(dialogData.message)
                                    .setNegativeButton(dialogData.buttonText, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.dassault.falconmap");
                                            PendingIntent pendingIntent = PendingIntent.getActivity(_context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                            AlarmManager mgr = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
                                            mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, pendingIntent);
                                            onDestroy();
                                            Log.i("Airshow", "MainApp DIALOG_RESTART Calling finish()");
                                            finish();
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .show();
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick on release keeps click and accessibility handling intact.
        if(event.getAction() == MotionEvent.ACTION_UP){
            v.performClick();
        }
        // Gestures and raw touches go on only in interactive configurations and never during
        // video. Each touch counts as user activity for the state engine, and street maps also
        // receive the raw events.
        if (_initCfg.isInteractiveEnabled() && StateEngine.getCurrentScene() != Scenes.Video) {
            _gestureHandler.onTouchEvent(event);
            StateEngine.onTouch();
            if (streetMapsLayout != null) {
                streetMapsLayout.onTouchEvent(event);
            }
        }
        // Touches are always consumed.
        return true;
    }

    private void processFlightDataStatusChange(FlightDataStatus flightDataStatus) {
        Log.d("Airshow", "MainApp.processFlightDataStatusChange( %s )", flightDataStatus.toString());
        // OK and missing speed or altitude enable all menu views. No connection, no position or
        // heading, or no UDP packets gray them all. No destination grays preview, total route and
        // command center; other statuses leave the menu alone.
        switch (flightDataStatus) {
            case OK:
                // Intentional fall through
            case NoGroundSpeedOrAltitude:
                _airshowMenu.grayAllViews(false);
                break;
            case NoConnection:
                _airshowMenu.grayAllViews(true);
                break;
            case NoDestination:
                _airshowMenu.grayAllViews(false);
                _airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.flight_preview, ConstantsManager.ItemState.Grayed);
                _airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.total_route, ConstantsManager.ItemState.Grayed);
                _airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.command_center, ConstantsManager.ItemState.Grayed);
                break;
            case NoPositionOrHeading:
            case NoUDPPackets:
                _airshowMenu.grayAllViews(true);
            default:
                break;
        }
    }

	private void processStateChange(ApplicationState apState, ChangeTypes type) {
		switch(type) {
			// UI element states arrive as a bit mask; an element is active when all of its bits
			// are set.
			case UIElements:
				int cs = apState.getActiveUIElements();
				if((cs & UIElements.Menu.getValue()) == UIElements.Menu.getValue()) {
					_airshowMenu.open();
				} else {
				    _airshowMenu.close();
				}
				// Ticker wanted: it is shown if hidden and the display is large enough, with
				// unknown bounds counting as large. A forced GL resize happens only if it actually
				// became visible, and the ticker resumes or pauses to match _bPaused.
				if((cs & UIElements.Ticker.getValue()) == UIElements.Ticker.getValue()) {
				    boolean boolNeedToRefresh = true;
					if( !isTickerVisible() &&
                            (MainInitializer.getWindowBounds() == null
                            || MainInitializer.deviceLargeEnoughForTicker()) ) {
						((View) ticker).setVisibility(View.VISIBLE);
					} else {
					    boolNeedToRefresh = false;
                    }

					if(_bPaused == false) {
						ticker.resume(false);
					} else {
						ticker.pause();
					}

					resizeGlLayout(boolNeedToRefresh);
				} else {
                    // Ticker not wanted: it is hidden and paused, and a resize is forced only when
                    // it was showing.
                    boolean boolNeedToRefresh = false;
					if( ((View) ticker).getVisibility() != View.GONE ) {
					    ((View) ticker).setVisibility(View.GONE);
					    boolNeedToRefresh = true;
                    }

					ticker.pause();
					resizeGlLayout(boolNeedToRefresh);
				}

				// A cleared POI panel bit or city selector bit closes that view.
				if((cs & UIElements.POIPanel.getValue()) != UIElements.POIPanel.getValue()) {
					dismissPOIPanel();
				}

                if((cs & UIElements.CitySelectorList.getValue()) != UIElements.CitySelectorList.getValue()) {
                    POISelector.dismiss();
                }

				break;
			case Settings_All:
				// All settings: ticker speed, then menu docking (reopening the menu if the side
				// changed), then native config and a ticker refresh if units or language changed.
				setTickerSpeed(apState.getUserSettings().getTickerSpeed());

				if (AirshowMenu.getDockedRight() != apState.getUserSettings().isMenuOnRight()) {
					_airshowMenu.setDockingPosition(apState.getUserSettings().isMenuOnRight());

					_airshowMenu.open();
				}

                if( _currentClockUnits != apState.getUserSettings().getClockUnits() ||
                    _currentDisplaysUnits != apState.getUserSettings().getDisplayUnits() ||
                    !_currentLang3Lett.equals( apState.getUserSettings().getLanguage3Lett() ) ) {

                    _currentClockUnits = apState.getUserSettings().getClockUnits();
                    _currentDisplaysUnits = apState.getUserSettings().getDisplayUnits();
                    _currentLang3Lett = apState.getUserSettings().getLanguage3Lett();
                    NativeInterface.setConfig(_currentLang3Lett, _currentClockUnits, _currentDisplaysUnits);

                    if(ticker != null) {
                        ticker.refresh();
                    }

                    if(deltaGogoMenuBar != null && deltaGogoMenuBar.getTickerViewInterface() != null) {
                        deltaGogoMenuBar.getTickerViewInterface().refresh();
                    }
                }

				restoreZOrder(false);

				break;
			case Settings_Ticker:
				setTickerSpeed(apState.getUserSettings().getTickerSpeed());
				break;
			case Settings_Menu:
				// Menu docking is always reapplied and the menu reopened.
				_airshowMenu.setDockingPosition(apState.getUserSettings().isMenuOnRight());
				_airshowMenu.open();
				restoreZOrder(false);
				break;
			case Settings_ClockUnits:
			case Settings_Units:
			case Settings_Language:
				// only change the native config if the
				// language or display units or clock units have changed
				if( _currentClockUnits != apState.getUserSettings().getClockUnits() ||
					_currentDisplaysUnits != apState.getUserSettings().getDisplayUnits() ||
					!_currentLang3Lett.equals( apState.getUserSettings().getLanguage3Lett() ) ) {

					_currentClockUnits = apState.getUserSettings().getClockUnits();
					_currentDisplaysUnits = apState.getUserSettings().getDisplayUnits();
					_currentLang3Lett = apState.getUserSettings().getLanguage3Lett();
					NativeInterface.setConfig(_currentLang3Lett, _currentClockUnits, _currentDisplaysUnits);

					if(ticker != null) {
						ticker.refresh();
					}

					if(deltaGogoMenuBar != null && deltaGogoMenuBar.getTickerViewInterface() != null) {
						deltaGogoMenuBar.getTickerViewInterface().refresh();
					}
				}
				break;
			// Other change types, such as Scene or Layer, reach this default and do nothing here.
			default:
				break;
		}
	}

	private void onTickerStateChangedImp( TickerState tickerState ) {
		// Queued, so ticker changes reported from any thread are applied on messageHandler's
		// thread by handleTickerSceneChange.
		processMessage(new AirshowMessage(AirshowMessage.MessageType.TickerSceneChange, tickerState));
	}

	public static void onTickerStateChanged( TickerState tickerState ) {
		// Static entry point; needs onCreate to have run.
		getMainApp().onTickerStateChangedImp(tickerState);
	}

	public static Scenes subSceneToASXiScene( String sInSubSceneName ) {
        // Maps native sub-scene names to scenes. Both preview names give FlightPreview, and
        // unknown names give None.
        Scenes scenes = Scenes.None;

        if( sInSubSceneName.equals( "e3DFlightPreview" ) ||
                sInSubSceneName.equals( "e3DPreFlight" ) ) {
            scenes = Scenes.FlightPreview;
        } else if( sInSubSceneName.equals( "e3DTotalRoute" ) ) {
            scenes = Scenes.TotalRoute;
        } else if( sInSubSceneName.equals( "e3DMidFlight" ) ) {
            scenes = Scenes.MidFlight;
        } else if( sInSubSceneName.equals( "e3DOverhead" ) ) {
            scenes = Scenes.Overhead;
        } else if( sInSubSceneName.equals( "e3DRLI" ) ) {
            scenes = Scenes.RLI;
        }

        return scenes;
	}

	@Override
	public void onStateChanged(ApplicationState apState, int changes) {
		Log.d("Airshow", "MainApp.onStateChanged() changes = %d", changes);
		apState.getAutoplayState();

		// autoplay changes are only handled while the flight data is usable or in maintenance mode
		if((changes & ChangeTypes.Autoplay.getValue()) == ChangeTypes.Autoplay.getValue()
		        && (StateEngine.getFlightDataStatus() == FlightDataStatus.OK
		            || StateEngine.inMaintenanceMode()
		            || StateEngine.getFlightDataStatus() == FlightDataStatus.NoGroundSpeedOrAltitude
		            || StateEngine.getFlightDataStatus() == FlightDataStatus.NoDestination
		            || StateEngine.getFlightDataStatus() == FlightDataStatus.NoPositionOrHeading)) {
			// Autoplay changes are handled only when flight data is usable enough (OK, or missing
			// only speed/altitude, destination or position/heading) or in maintenance mode. This
			// branch returns, so other change bits in the same call are not dispatched.
			AutoplayState autoplayState = apState.getAutoplayState();
			Log.d("Airshow", "MainApp.onStateChanged() AutoplayChanged: %d, %b, %d, %d, %s, %d, %b",
			        autoplayState.getChanges(), autoplayState.isDefaultUnit(),
			        autoplayState.getLangId(), autoplayState.getDuration(),
			        autoplayState.getData(), autoplayState.getScene().getValue(),
			        autoplayState.isTickerShown());

			// A language change from autoplay is applied only if it differs, case-insensitively,
			// from the current setting. The result of setConfig reinitialises LanguageUtilities,
			// and the tickers refresh.
			if((autoplayState.getChanges() & AutoplayChanges.Language.getValue()) == AutoplayChanges.Language.getValue()) {
				String sThreeLetters = LanguageUtilities.getLanguageInfo(autoplayState.getLangId()).getThreeLetters();
				if(!StateEngine.getLanguage3LettSetting().equalsIgnoreCase(sThreeLetters)) {
					StateEngine.setLanguage3LettSetting(sThreeLetters, true);
					Log.d("Airshow", "MainApp.onStateChanged() AutoplayChanged: setConfig(%s, %d, %d)", sThreeLetters,
					        StateEngine.getClockUnitsSetting(), StateEngine.getUnitsSetting());
					LanguageUtilities.init(NativeInterface.setConfig(sThreeLetters, StateEngine.getClockUnitsSetting(),
					        StateEngine.getUnitsSetting()));

					if(ticker != null) {
						ticker.refresh();
					}

					if(deltaGogoMenuBar != null && deltaGogoMenuBar.getTickerViewInterface() != null) {
						deltaGogoMenuBar.getTickerViewInterface().refresh();
					}
				}
			}

			// Scene, data or default-unit changes restart the perspective. The changes are cleared
			// first, and the data and unit flag are kept for switchView's init.
			if((autoplayState.getChanges() & AutoplayChanges.Scene.getValue()) == AutoplayChanges.Scene.getValue()
			        || (autoplayState.getChanges() & AutoplayChanges.Data.getValue()) == AutoplayChanges.Data.getValue()
			        || (autoplayState.getChanges() & AutoplayChanges.DefaultUnit.getValue()) == AutoplayChanges.DefaultUnit.getValue()) {
				StateEngine.clearAutoplayChanges();
				sAPInitParams = autoplayState.getData();
				bAPInitDefaultUnits = autoplayState.isDefaultUnit();

				// The overhead autoplay type picks the overhead view mode; a Command Center start
				// scene overrides both scene and mode.
				ViewModes viewMode = ViewModes.Inseat_Autoplay;
				if(getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) {
					viewMode = ViewModes.Overhead_Autoplay;
				}

				Scenes scene = autoplayState.getScene();
				if(_initCfg != null && _initCfg.getStartScene() != null
				        && _initCfg.getStartScene().equals("Command Center")) {
					scene = Scenes.CommandCenter;
					viewMode = ViewModes.CommandCenter;
				}

				// maintenance mode shows the spinning globe unless an image or video is requested
				if(StateEngine.inMaintenanceMode() && autoplayState.getScene() != Scenes.Image
				        && autoplayState.getScene() != Scenes.Video) {
					Log.d("Airshow", "MainApp.onStateChanged() Setting scene to Spinning Globe");
					scene = Scenes.SpinningGlobe;
					sAPInitParams = null;
					StateEngine.setSkipScene();
				}

				// Ticker visibility is changed only when the setting is Maximized. A TickerVis
				// change maps to Maximized only when the ticker is shown and not in maintenance
				// mode, otherwise to Minimized; without such a change the setting is reapplied.
				if(StateEngine.getTickerVisibilitySetting() == TickerVisibility.Maximized) {
					if((autoplayState.getChanges() & AutoplayChanges.TickerVis.getValue()) == AutoplayChanges.TickerVis.getValue()) {
						StateEngine.setTickerVisibility(
						        (!StateEngine.inMaintenanceMode() && autoplayState.isTickerShown())
						                ? TickerVisibility.Maximized
						                : TickerVisibility.Minimized, true);
					} else {
						StateEngine.setTickerVisibility(StateEngine.getTickerVisibilitySetting(), true);
					}
				}

				// Both tickers take the unit flag and text direction before the perspective
				// changes.
				if(ticker != null) {
					ticker.setDefaultUnits(bAPInitDefaultUnits);
					ticker.setRightToLeft(LanguageUtilities.isRightToLeft());
				}

				if(deltaGogoMenuBar != null && deltaGogoMenuBar.getTickerViewInterface() != null) {
					deltaGogoMenuBar.getTickerViewInterface().setDefaultUnits(bAPInitDefaultUnits);
					deltaGogoMenuBar.getTickerViewInterface().setRightToLeft(LanguageUtilities.isRightToLeft());
				}

				StateEngine.setPerspective(scene, viewMode);
				Log.d("Airshow",
				        "MainApp.onStateChanged() AutoplayChanged setPerspective scene[%s] apStateScen[%s], vm[%s]",
				        scene.name(), autoplayState.getScene(), viewMode.name());
			}

			Log.d("Airshow", "MainApp.onStateChanged() AutoplayChanged(BOT)");
			return;
		}

		ChangeTypes.ViewMode.getValue();
		ChangeTypes.ViewMode.getValue();

		if((changes & ChangeTypes.Scene.getValue()) == ChangeTypes.Scene.getValue()) {
			Log.d("Airshow", "MainApp.onStateChanged() Scene Change(TOP) [%d], [%d] ",
			        ChangeTypes.Scene.getValue(), apState.getCurrentScene().getValue());
			// A scene change queues SwitchView first and SceneChange second, and the handler
			// processes them in that order.
			processMessage(new AirshowMessage(AirshowMessage.MessageType.SwitchView, apState.getCurrentScene()));
			processMessage(new AirshowMessage(AirshowMessage.MessageType.SceneChange, apState));
			// The first non-None scene removes the splash screen; removeSplashScreen sends its
			// message only once.
			if(apState.getCurrentScene() != Scenes.None) {
				Log.d("Airshow", "STARTUP The first scene change has just been received. Removing the Splash Screen");
				removeSplashScreen();
			}
			Log.d("Airshow", "MainApp.onStateChanged() Scene Change(BOT)");
		}

		if((changes & ChangeTypes.Layer.getValue()) == ChangeTypes.Layer.getValue()) {
			processMessage(new AirshowMessage(AirshowMessage.MessageType.LayerChange, apState));
		}

		if((changes & ChangeTypes.UIElements.getValue()) == ChangeTypes.UIElements.getValue()) {
			processMessage(new AirshowMessage(AirshowMessage.MessageType.UIElementsChange, apState));
		}

		// Any settings bit counts; the handler treats it as Settings_All.
		if((changes & ChangeTypes.Settings_All.getValue()) != 0) {
			processMessage(new AirshowMessage(AirshowMessage.MessageType.SettingsChange, apState));
		}

		if((changes & ChangeTypes.FlightDataStatus.getValue()) != 0) {
			processMessage(new AirshowMessage(AirshowMessage.MessageType.FlightDataChange, apState));
		}

		Log.d("Airshow", "MainApp.onStateChanged(BOT) changes = %d", changes);
	}

	public static boolean isPOIPanelVisible() {
		// True from the moment a worker creates a panel, before it is attached, until
		// dismissPOIPanel runs.
		return _poiPanel != null;
	}
	
	private boolean isGlLayoutInitComplete() {
		// Reads the field once into a local because onPause or onStop may null glLayout on the UI
		// thread while WaitForGLInit polls from a worker.
		GLLayout gl = glLayout;
		return gl != null && gl.isInitComplete();
	}

	public boolean isTickerVisible() {
        if(ticker == null) {
            return false;
        }

		// INVISIBLE and GONE both count as not visible.
		return ((View) ticker).getVisibility() == View.VISIBLE;
	}
	
	public static void dismissPOIPanel(){
		// Detaches the panel, stops its street maps monitor and records the time used by
		// displayPOIPanel's reopen guard.
		if (isPOIPanelVisible()) {
			mainView.removeView(_poiPanel);
			_poiPanel.stopStreetMapsServerMonitor();
			_poiPanel.dismiss();
			_poiPanel = null;
			lPoiPanelDismissed = System.currentTimeMillis();
		}
	}

	public static void dismissAircraftPanel() {
		// Closes the panel only if it is an aircraft panel.
		if (isPOIPanelVisible() && (_poiPanel instanceof POIPanelAircraft)) {
            dismissPOIPanel();
        }
	}

	private void displayPOIPanel(int maxSize, int x, int y, final int geoRefId) {
		// on SIU hardware the ICS GUI is toggled instead of showing a POI panel
		if(HardwareCapabilities.isSIU()){
			getActivity().ToggleICSGUI();
			return;
		}


		Log.d("Airshow", "displayPOIPanel: TOP x = %d, y = %d starting=%b, active=%b", x, y, _poiPanelStarting, (_poiPanel != null && _poiPanel.isActivated()));
		// One panel at a time: requests are dropped while one is being built or is activated.
		if (_poiPanelStarting || (_poiPanel != null && _poiPanel.isActivated())) {
		    return;
		}
		
		_poiPanelStarting = true;

        // A tap while a panel shows, a repeat tap on the same POI within 500 ms of its dismissal,
        // or an invalid POI opens nothing. A tap on a different POI closes the panel that is
        // showing.
        if(isPOIPanelVisible()
                || (geoRefId == nPOIPanelGeoRefId && System.currentTimeMillis() - lPoiPanelDismissed < 500)
                || !POIPanel.validatePanel(geoRefId)) {
            if(geoRefId != nPOIPanelGeoRefId) {
                dismissPOIPanel();
            }

            _poiPanelStarting = false;
            return;
        }

        // center the progress bar on the touch point, kept inside the display
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_progressBar.getLayoutParams();
        // The spinner is centred on the touch and clamped to the display; for example x = 10 with
        // width 80 gives left = -30, clamped to 0.
        int width = params.width;
        int height = params.height;
        int left = x - (width / 2);
        if( left < 0 )
            left = 0;
        if( (left + width) > MainInitializer.getDisplayMetrics().widthPixels )
            left = MainInitializer.getDisplayMetrics().widthPixels - width;
        int top = y - height / 2;
        if( top < 0 )
            top = 0;
        if( (top + height) > MainInitializer.getDisplayMetrics().heightPixels )
            top = MainInitializer.getDisplayMetrics().heightPixels - height;
        params.leftMargin = left;
        params.topMargin = top;

        _progressBar.setVisibility(View.VISIBLE);
        _progressBar.bringToFront();

        // figure out if this is the departure/destination airport
        FlightData fd = new FlightData();
        // Current flight data decides whether the tap hit the departure (-1), the destination (-2)
        // or another place (0).
        fd.update();
        int nCityAirportId;
        if (fd.getDepartureInfo().getGeoRefId() == geoRefId) {
            // the departure airport was clicked
            nCityAirportId = -1;
        } else if (fd.getDestinationInfo().getGeoRefId() == geoRefId) {
            // the destination airport was clicked
            nCityAirportId = -2;
        } else {
            // neither the departure or destination was clicked
            nCityAirportId = 0;
        }

        // The panel is built on a worker thread; DisplayPOIPanel attaches it on the UI thread.
        new Thread(new DisplayPOIPanel(maxSize, x, y, geoRefId, nCityAirportId)).start();
		Log.d("Airshow", "displayPOIPanel: BOT x = %d, y = %d", x, y);
	}

	@Override
	public void onPOISelected(POICityItem ci, long poidistance, boolean bVisible) {
		// A null city just closes the selector; MenuTimeoutCallback relies on this.
		if (ci == null) {
			POISelector.dismiss();
			return;
		}
		try {

			POISelector.POISelectType type = POISelector.getPoiType();
			int[] params = POISelector.getPoiParams();

			switch (type) {
				case Search:
					Log.i("Airshow", "MainApp.onPOISelected(T) Search %d", ci.getGeoRefId());
					float lat = ci.getLatitude();
					float lng = ci.getLongtitude();
					int geoRefId = ci.getGeoRefId();
					// -1 and -2 stand for the departure and the destination airport
					if (geoRefId == -1 || geoRefId == -2) {
						// Departure and destination picks are resolved to the real airport's
						// geoRefId and position from current flight data.
						FlightData fdi = new FlightData();
						fdi.update();
						AirportInfo ai = geoRefId == -1 ? fdi.getDepartureInfo() : fdi.getDestinationInfo();
						geoRefId = ai.getGeoRefId();
						GeoPosition pos = ai.getPosition();
						
						lat = pos.latitude();
						lng = pos.longitude();
						
						Log.d("Airshow", "MainApp.onPOISelected(1) dept/dest %d,%f,%f", geoRefId, pos.latitude(), pos.longitude());
					}
					// The search string is latitude, longitude and geoRefId separated by commas,
					// the same format the street maps methods use.
					StateEngine.setSearch(lat + "," + lng + "," + geoRefId);
					Log.i("Airshow", "MainApp.onPOISelected(B) Search");
					break;
				case RLI:
					// RLI selection needs the selector's first parameter.
					if (null == params || params.length == 0)
						break;
					StateEngine.setRLICity(params[0], ci.getGeoRefId());
					break;

				case Makkah:
					StateEngine.setMakkahCity(ci.getGeoRefId(), false);
					break;

				case Timezone:
					// Time zone selection passes the selector parameter, the city and its
					// position.
					StateEngine.setTimeZoneCity(params[0], ci.getGeoRefId(), ci.getLatitude(), ci.getLongtitude());
					break;
			}
		} catch (Exception e) {
			Log.e("Airshow", "onPOISelected() exception: %s", e.toString());
		} finally {
			// The selector closes whatever happened; an exception is only logged.
			POISelector.dismiss();
		}
	}

	public void setTickerSpeed(TickerSpeed s) {
		// Both tickers get the speed converted to milliseconds by the state engine.
		if (null != ticker)
			ticker.setSpeed(StateEngine.getTickerSpeedMs(s));
	    if(null != deltaGogoMenuBar && null != deltaGogoMenuBar.getTickerViewInterface()){
	      deltaGogoMenuBar.getTickerViewInterface().setSpeed(StateEngine.getTickerSpeedMs(s));
	    }
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Airshow", "MainApp.onKeyDown(%d, args)", keyCode);
		// Volume keys are filtered out. Other keys reach tab navigation only after GL init
		// completes, and only when interactive or in in-seat autoplay. True is returned in every
		// case.
		if (validateKeyCode(keyCode) && _initCfg.isGLInitComplete() && (_initCfg.isInteractiveEnabled() || ViewModes.Inseat_Autoplay == StateEngine.getViewMode())) {
			TabNavManager.tabNavInputEvent(_keyMap.get(keyCode), true);
		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.e("Airshow", "MainApp.onKeyUp(%d, args)", keyCode);
		// Same gate as onKeyDown, for key release.
		if (validateKeyCode(keyCode) && _initCfg.isGLInitComplete() && (_initCfg.isInteractiveEnabled() || ViewModes.Inseat_Autoplay == StateEngine.getViewMode())) {
			TabNavManager.tabNavInputEvent(_keyMap.get(keyCode), false);
		}
		return true;
	}

	public static void resetMenuTimer(AirshowMenu m) {
		// Arms the timer: the previous callback is removed, and a new one for this menu fires
		// after MENU_TIMEOUT.
		sCalcMenuTimeout = true;
		sMenuTimeoutHandler.removeCallbacks(sMenuTimeoutCallback);
		sMenuTimeoutCallback = new MenuTimeoutCallback(m);
		sMenuTimeoutHandler.postDelayed(sMenuTimeoutCallback, MENU_TIMEOUT);
	}

	public static void stopMenuTimer() {
		// Disarms the timer, so menuInteraction no longer restarts it.
		sCalcMenuTimeout = false;
		sMenuTimeoutHandler.removeCallbacks(sMenuTimeoutCallback);
	}

	public static void menuInteraction(AirshowMenu m) {
		// Menu activity only extends an armed timer.
		if (sCalcMenuTimeout)
			resetMenuTimer(m);
	}

	private void removeSplashScreen() {
		// Sends FirstSceneStarted once; MessageHandler then removes the splash fragment after 500
		// ms.
		if (!bFirstAutoplaySceneChangeReceived) {
			AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.FirstSceneStarted, null);
			if (ASMsgHandler != null)
				ASMsgHandler.processMessage(msg);
			bFirstAutoplaySceneChangeReceived = true;
		}
	}

	public static void startActivity(Intent intent) {
		// Starts the activity through whichever host exists; with neither host, nothing happens.
		if (_activity != null)
			_activity.startActivity(intent);
		else if (_windowService != null)
			_windowService.startActivity(intent);
	}

	public static void finish() {
		if (_activity != null) {
			Log.d("Airshow", "MainApp.finish() Calling _activity.finish()");
			// finishAffinity closes this activity and those below it in the same task.
			_activity.finishAffinity();
		} else if (_windowService != null) {
			_windowService.closeAll();
		}
	}

	public void fade(final int windowId, final boolean fadeIn, final int durationMs, final int colorArgb) {
		// Does nothing before the view and context exist.
		if (mainView == null || _context == null)
			return;

		// The fade overlay is created once and reused.
		if (fadeLayout == null) {
			fadeLayout = new LinearLayout(_context);
			mainView.addView(fadeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Log.d("Airshow", "Fading(" + fadeIn + ") for " + durationMs + "ms color=" + colorArgb);
		fadeLayout.clearAnimation();
		fadeLayout.setVisibility(View.VISIBLE);
		// The colour's alpha is forced to 0xFF: masking clears it, and subtracting 0x01000000
		// wraps it to FF. For example 0x80112233 becomes 0x00112233 - 0x01000000 = 0xFF112233; the
		// animation supplies the transparency.
		fadeLayout.setBackgroundColor((colorArgb & 0x00FFFFFF) - 0x01000000);
		fadeLayout.bringToFront();

		// fadeIn runs the overlay from opaque to clear and hides it at the end. A fade out runs it
		// from clear to opaque and then asks the window service to hide windowId.
		AlphaAnimation animation = new AlphaAnimation((fadeIn == false ? 0 : 1), (fadeIn == false ? 1 : 0));
		animation.setDuration(durationMs);
		// fillAfter keeps the final alpha.
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (fadeIn)
					fadeLayout.setVisibility(View.GONE);
				else {
					if (_windowService != null)
						_windowService.hideWindow(windowId);
				}
			}
		});

		fadeLayout.startAnimation(animation);
	}

	private RelativeLayout.LayoutParams copyLayoutParams(RelativeLayout.LayoutParams src) {
		// The ViewGroup cast selects the width-and-height constructor; every rule verb is then
		// copied by index, zero entries included.
		RelativeLayout.LayoutParams dst = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams) src);
		int verbs[] = src.getRules();
		for (int i = 0; i < verbs.length; ++i)
			dst.addRule(i, verbs[i]);
		return dst;
	}

	/*
	 * To avoid unnecessarily resizing the GLLayout, if the current orientation == the
	 * requested orientation, we just return.
	 */
	public void displayPortraitScreen(boolean enabled, int mode) {
		// Entering portrait is refused if already in this mode, if GL setup is incomplete, or in
		// the diagnostic and flight-data-unavailable scenes.
		if (enabled) {
			if (portraitScreenOrientation == mode) {
				Log.w("Airshow", "displayPortraitScreen(%b, %d) FAILURE: current orientation == new orientation", enabled, mode);
				return;
			}
			if (glLayout == null || !glLayout.isSetupComplete()) {
				Log.w("Airshow", "displayPortraitScreen(%b, %d) FAILURE: GL has not finished loading", enabled, mode);
				return;
			}

			if (StateEngine.getCurrentScene() == Scenes.FlightDataUnavailable
					|| StateEngine.getCurrentScene() == Scenes.Diagnostics
					|| StateEngine.getCurrentScene() == Scenes.DiscoveryInfo
					|| StateEngine.getCurrentScene() == Scenes.FlightData
					|| StateEngine.getCurrentScene() == Scenes.FlightDemo
					|| StateEngine.getCurrentScene() == Scenes.Waypoints) {
				Log.w("Airshow", "displayPortraitScreen(%b, %d) FAILURE: invalid scene", enabled, mode);
				return;
			}

			Log.d("Airshow", "displayPortraitScreen(%b, %d) SUCCESS", enabled, mode);

			// The layout is reused. Without its stylesheet, portrait mode is abandoned and the
			// layout dropped.
			if (portraitScreenLayout == null)
				portraitScreenLayout = new PortraitScreenLayout(_context);
			if (PortraitScreenLayout.m_CssParser == null) {
				Log.w("Airshow", "displayPortraitScreen(%b, %d) FAILURE: no portrait screen stylesheet", enabled, mode);
				portraitScreenLayout = null;
				return;
			}

			// With the PortraitOverlay element active, gestures go to GL regardless of the scene.
			StateEngine.activateUIElement(UIElements.PortraitOverlay, true);
			portraitScreenLayout.setOrientation(mode);

			portraitScreenOrientation = mode;
			RelativeLayout.LayoutParams portraitScreenLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			portraitScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			portraitScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			// On first entry the layout is added on top and the POI selector is closed; a change
			// of mode only updates the layout's params.
			if (portraitScreenLayout.getParent() == null) {
				mainView.addView(portraitScreenLayout, portraitScreenLayoutParams);
				portraitScreenLayout.setVisibility(View.VISIBLE);
				portraitScreenLayout.bringToFront();
				if (POISelector.isActive()) {
					POISelector.dismiss();
				}
			} else {
				portraitScreenLayout.setLayoutParams(portraitScreenLayoutParams);
			}

			if (glLayout != null) {
				// GL is sized to the layout's GL rectangle with an even height; for example 1081
				// becomes 1082.
				Rectangle r = portraitScreenLayout.getGlRect();
				int glWidth = r.getWidth();
				int glHeight = r.getHeight();
				/* Keep the GLLayout height even. */
				if (glHeight % 2 != 0)
					glHeight++;

				RelativeLayout.LayoutParams layoutParams = null;

				// we need to adjust the GLLayout to take into account the
				// rotation about the center
				// this is done by adjusting it's margins
				if (mode == Configuration.ORIENTATION_PORTRAIT) {
					// A rotated view turns about its centre, so margins shift the box. For
					// example, 1920 x 1080 gives yDif = 840, top and bottom margins of 420 and a
					// left margin of -420. That puts the centre at (540, 960), the centre of a
					// 1080 x 1920 area, before the -90 degree rotation.
					layoutParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
					int yDif = glWidth - glHeight;
					layoutParams.bottomMargin = layoutParams.topMargin = yDif / 2;
					layoutParams.leftMargin = -yDif / 2;
					glLayout.setLayoutParams(layoutParams);
					glLayout.setRotation(-90f);
				} else {
					// The other mode rotates by +90 degrees and mirrors the shift on the right
					// edge.
					glLayout.setRotation(90f);
					layoutParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					int yDif = glWidth - glHeight;
					layoutParams.bottomMargin = layoutParams.topMargin = yDif / 2;
					layoutParams.rightMargin = -yDif / 2;
					glLayout.setLayoutParams(layoutParams);

				}
				glLayout.setVisibility(View.VISIBLE);
				// GL is shown with the aircraft view, and its viewport is set to the full rotated
				// size.
				glLayout.renderAircraftView(true, true);
				glLayout.setViewportParams(0, 0, layoutParams.width, layoutParams.height);
				glLayout.setViewports();
				glLayout.bringToFront();

				if (worldClocksView != null) {
					// The current visibilities are saved so that leaving portrait restores them.
					_lastWorldClocksVisibility = worldClocksView.getVisibility();
					worldClocksView.setVisibility(View.GONE);
				}
				if (commandCenterLayout != null) {
					_lastCommandCenterVisibility = commandCenterLayout.getVisibility();
					commandCenterLayout.setVisibility(View.GONE);
				}

				if (_airshowMenu != null)
					_airshowMenu.close();

				getActivity().PortraitModeEnabled(true);
			}
			// Native code is paused while the portrait overlay is up.
			NativeInterface.pause(true, false);
		} else {
			// Leaving portrait: there is nothing to do if already in landscape
			// (ORIENTATION_UNDEFINED, which is 0).
			if (portraitScreenOrientation == Configuration.ORIENTATION_UNDEFINED) {
				Log.w("Airshow", "displayPortraitScreen(%b, %d) FAILURE: activity is already in landscape mode", enabled, mode);
				return;
			}

			Log.d("Airshow", "displayPortraitScreen(%b, %d) SUCCESS", enabled, mode);

			portraitScreenOrientation = Configuration.ORIENTATION_UNDEFINED;
			StateEngine.activateUIElement(UIElements.PortraitOverlay, false);

			if (portraitScreenLayout == null)
				return;

			portraitScreenLayout.cancelTickerAnimations();

			portraitScreenLayout.setVisibility(View.GONE);
			mainView.removeView(portraitScreenLayout);

			/* Back in landscape, the GL viewport height is reduced by the height
			 * of the menu bar or of the visible ticker.
			 */
			if (glLayout != null) {
				// The viewport starts below the ticker only when GL's viewport y was already
				// non-zero.
				int viewPortY = 0;
				RelativeLayout.LayoutParams landscapeLayoutParams = new RelativeLayout.LayoutParams(getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels);

				if( HardwareCapabilities.isDeltaGogo()) {
					this.glLayoutParams.height = getDisplayMetrics().heightPixels - deltaGogoMenuBarHeight;
				}else if (ticker != null && isTickerVisible()) {
					if (glLayout.getViewportY() == 0) {
						this.glLayoutParams.height = getDisplayMetrics().heightPixels - ((View)ticker).getLayoutParams().height;
					} else {
						viewPortY = ((View) ticker).getLayoutParams().height;
						this.glLayoutParams.height = getDisplayMetrics().heightPixels - ((View)ticker).getLayoutParams().height;
					}
					curGlLayoutHeight = landscapeLayoutParams.height;
				}
				glLayout.setLayoutParams(landscapeLayoutParams);

				glLayout.setViewportParams(0, viewPortY, this.glLayoutParams.width, this.glLayoutParams.height);
				/* Restore to a non-rotated state. */
				glLayout.setRotation(0.0f);
				// Command center mode keeps the aircraft view; other modes drop it.
				if (StateEngine.getViewMode() != ViewModes.CommandCenter) {
					glLayout.renderAircraftView(false);
				} else {
					glLayout.renderAircraftView(true, false);
				}
				glLayout.setViewports();

				restoreZOrder(false);

				resizeGlLayout(true);
			}

			// The visibilities saved on entry are restored, and native code resumes.
			if (worldClocksView != null)
				worldClocksView.setVisibility(_lastWorldClocksVisibility);
			if (commandCenterLayout != null)
				commandCenterLayout.setVisibility(_lastCommandCenterVisibility);

			NativeInterface.pause(false, false);
			getActivity().PortraitModeEnabled(false);
		}
	}

	public void roamCameraForStreetMapsCrossFade(double latitude, double longitude) {
		// Moves the camera through a search at the given point with geoRefId -1.
		StateEngine.setSearch(latitude + "," + longitude + ",-1");
	}

	public void enterStreetMapsMode(double topLeftLatitude, double topLeftLongitude, double bottomRightLatitude, double bottomRightLongitude) {
		// Ignored if street maps already show. The stored bounds are applied when switchView
		// starts the scene.
		if (StateEngine.getCurrentScene() == Scenes.StreetMaps)
			return;

		this.streetMapsTopLatitude = topLeftLatitude;
		this.streetMapsLeftLongitude = topLeftLongitude;
		this.streetMapsBottomLatitude = bottomRightLatitude;
		this.streetMapsRightLongitude = bottomRightLongitude;
		StateEngine.setPerspective(Scenes.StreetMaps, ViewModes.Interactive);
	}

	public void exitStreetMapsMode() {
		// Acts only while in street maps: stops the monitor, re-enables tilt and searches at the
		// map centre with -2.
		if (StateEngine.getCurrentScene() != Scenes.StreetMaps)
			return;

		streetMapsLayout.deactivateStreetMapsMonitor();
		_gestureHandler.allowTilt(true);
		StateEngine.setSearch(streetMapsLayout.getCenterLatitude() + "," + streetMapsLayout.getCenterLongitude() + ",-2");
	}

	public void displayCenteredProgressBar() {
		// Returns the spinner to its saved centred position before showing it.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_progressBar.getLayoutParams();
		int x, y;

		x = _progressBarDefaultPoint.x;
		y = _progressBarDefaultPoint.y;
		params.leftMargin = x;
		params.topMargin = y;
		_progressBar.setVisibility(View.VISIBLE);
		_progressBar.bringToFront();
	}

	public static void activateDeltaGogoMenuBar()
	{
	// Shows the bar only if it was GONE.
	if( MainApp.deltaGogoMenuBar != null ) {
		if(MainApp.deltaGogoMenuBar.getVisibility() == View.GONE ){
			MainApp.deltaGogoMenuBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/* Public methods:
	 */
	public void setTickerPosition(TICKERPOSITION position)
	{
		// Only a real change forces a resize.
		if( tickerposition != position )
		{
			tickerposition = position;
			resizeGlLayout ( true );
		}
	}


	
	
	private boolean validateKeyCode(int keyCode)
	{
		// Volume keys are left out of tab navigation.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) || (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE )) {
			return false;
		}

		return true;
	}
	
	/*
	 * Runnable tasks to process when system is ready
	 */
		  	
	/*
	 * Helper class that waits for the flight data status before starting Autoplay
	 */
	private class DelayAutoplayStart implements Runnable {	
		/**
		 * What to do once the flight data status is known; see GLInitAction.
		 */
		private GLInitAction _action = GLInitAction.RunAutoplay;
		
		public DelayAutoplayStart(GLInitAction action)
		{
			_action = action;
		}

		@Override
		public void run() {
			// Wait until the flight data status is known
			try {
				// Polls every 50 ms, with no time limit, until the status leaves Unknown.
				while( StateEngine.getFlightDataStatus() == FlightDataStatus.Unknown )
				{
				   	Log.d("Airshow", "STARTUP: flight data status not updated");
					Thread.sleep(50);
				}
			
	          	Log.d("Airshow", "STARTUP: flight data status not updated [%s] ", StateEngine.getFlightDataStatus().toString() );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// RunAutoplay picks the start scene the same way createAndAttachView does.
			// ShowFDUnavailable skips this because WaitForGLInit sets that scene itself.
			if( _action == GLInitAction.RunAutoplay ){

	          	Log.d("Airshow", "STARTUP DelayAutoplayStart RunAutoplay: inMaintenanceMode=[%b]",StateEngine.inMaintenanceMode());
	          	
	        	if ( getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay ) {
		        	StateEngine.setViewMode(ViewModes.Overhead_Autoplay);	        		
	        	} else {
	        		
					int initialScene = Scenes.None.getValue();
					
				    	
					// Initial Page Configuration
					if((_initCfg!=null)&&(_initCfg.getStartScene()!=null)){

						if ( _initCfg.getStartScene().equals("Command Center") ) {
							// Local copy, because the GL layout can be dropped on the UI thread
							// while this worker runs.
							GLLayout gl = glLayout;
							if (gl != null) {
								gl.renderAircraftView(true);
							}
							initialScene = Scenes.CommandCenter.getValue();
						}else if ( _initCfg.getStartScene().equals("AutoPlay")){
							initialScene = Scenes.None.getValue();
						}
					}
	            
				    	// Either load designated scene or fall back to default autoplay
					if ( initialScene != 0 ) {
				        StateEngine.setPerspective(Scenes.fromInteger(initialScene), ViewModes.Interactive);
					} else {
						StateEngine.setViewMode(ViewModes.Inseat_Autoplay);
					}
	        	}
			}
			
			Log.d("Airshow", "STARTUP Starting Autoplay...");			

			// Both actions then start autoplay and mark GL init complete, which opens onKeyDown
			// and onKeyUp to key input.
			NativeInterface.setAutoplayLanguage( -1 );
			NativeInterface.startAutoplay();
		
			_initCfg.setGLInitComplete( true );
			
			return;
		}
	}
	
	/*
	 * Helper class that waits up to 60 seconds for OpenGL to initialize
	 */
	private class WaitForGLInit implements Runnable {	
		
		private GLInitAction _action = GLInitAction.RunAutoplay;
		
		public WaitForGLInit(GLInitAction action)
		{
			_action = action;
          	Log.d("Airshow", "STARTUP OpenGL WaitForGLInit ctor [%s]",action.name());
		}
		
		@Override
		public void run() {
			
			// Polls every 100 ms up to 600 times, which is 60 seconds, logging once a second.
			int i = 0;
			while ( !isGlLayoutInitComplete() && i < 600 ) {
				if ( i % 10 == 0 ) {
					Log.d("Airshow", "Waiting for OpenGL initialization to complete, count = " + Integer.toString(i / 10));
				}
				try {
					Thread.sleep(100);
				} catch ( InterruptedException e ){
				}
				++i;
			}
			// On success the flight data wait runs on another thread. A timeout only logs, so no
			// scene starts.
			if( i < 600 ) {	
				Log.d("Airshow", "STARTUP OpenGL initialization complete.  Starting Scene [%s] isMaint[%b],retry[%d]",_action.name(),StateEngine.inMaintenanceMode(),i);
                (new Thread(new DelayAutoplayStart(_action))).start();
				
				// ShowFDUnavailable, outside maintenance mode, also forces the NoConnection status
				// and the FlightDataUnavailable scene.
				if( _action == GLInitAction.ShowFDUnavailable && !StateEngine.inMaintenanceMode() ){
					Log.d("Airshow", "STARTUP OpenGL initialization complete.  ShowFDUnavailable");
					StateEngine.setFlightDataStatus(FlightDataStatus.NoConnection, true);
					StateEngine.setPerspective(Scenes.FlightDataUnavailable, ViewModes.Interactive);
				}
			}
			else {
				Log.d("Airshow", "STARTUP OpenGL did not initialize in 60 seconds");
				return;
			}
		}
	}
	
	/**
	 * Worker that builds and places a POI panel off the UI thread and hands attachment back to the
	 * UI thread.
	 */
	private class DisplayPOIPanel implements Runnable {
		
		int departDestId = 0;
		int x;
		int y;
		int geoRefId;
		
		public DisplayPOIPanel(int geoTypeId,int x, int y, int geoRefId,int departDestId) {
			this.x         = x;
			this.y         = y;
			this.geoRefId = geoRefId;
			this.departDestId = departDestId;
		}

		@Override
		public void run() {
			// Create the POI Panel
			final POIPanel panel = POIPanel.createPanel( _context, x, y, geoRefId, departDestId,bAPInitDefaultUnits );
			// Published before the null check, so a failed build also clears _poiPanel.
			_poiPanel = panel;

			// A failed build ends the start flag here and hides the spinner through a UI-thread
			// post.
			if ( panel == null ) {
				_poiPanelStarting = false;
				messageHandler.post(new Runnable() {
				@Override
				public void run() {
					if (_progressBar != null){
						_progressBar.setVisibility(View.GONE);
					}
				}
				});	
				
			    return;
			}
			
			DisplayMetrics mainDM = getDisplayMetrics();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)panel.getLayoutParams();
			
			Log.d("Airshow", "displayPOIPanel: x = %d, y = %d", x, y);
			
			// Panels for which isFodors() holds are centred vertically in the half of the screen
			// away from the tap. With width 1920 and a 400 px panel, a tap at x < 960 puts the
			// panel at 1920 - 480 - 200 = 1240, otherwise at 480 - 200 = 280.
			if (panel.isFodors()) {
				final int split_x_location = mainDM.widthPixels / 2;
				int adjusted_x_location_left = mainDM.widthPixels / 4 - params.width/2;
				int adjusted_x_location_right  = mainDM.widthPixels - split_x_location/2 - params.width/2;
				panel.setX(x < split_x_location ? adjusted_x_location_right : adjusted_x_location_left);
				panel.setY((int)((mainDM.heightPixels / 2) - (params.height / 2)));
			}
			else {
				// Check to see if POI panel is outside the visible screen area and move it if needed
				x -= (params.width  / 2);
				// Other panels are centred on the tap, then kept inside the screen, 2 px from the
				// edges, clear of the menu handle and above a visible ticker.
				y -= (params.height / 2);
				
				TickerView tickerView = (TickerView)ticker;

				// Compute the dimensions and bound check
				int maxX = mainDM.widthPixels;
				int maxY = mainDM.heightPixels - 2;
		        Rectangle rMenuHandle = _airshowMenu.getHandleRect(); 
		        int xPOI_Handle = 0;
		        int widthPOI_Handle = 0;
		            if (rMenuHandle != null) {
		            	widthPOI_Handle = rMenuHandle.getWidth();
		            	xPOI_Handle = rMenuHandle.getX();
		            }
				boolean bDockedRight = AirshowMenu.getDockedRight();

				if ( tickerView != null && tickerView.getVisibility() == View.VISIBLE ) maxY -= tickerView.getHeight();
				
				// A panel too far left, or over a left-docked handle, moves to 2 px right of the
				// handle, or to x = 2 with the menu on the right; for example a handle width of 60
				// and x = -10 gives 62.
				if ( x < 0 || (!bDockedRight && x < (widthPOI_Handle + 2))) {
					x = (!bDockedRight) ? (widthPOI_Handle + 2) : 2;
				}else if (( x + params.width) > maxX || (bDockedRight && ((x + params.width)> xPOI_Handle))) {
					x = (bDockedRight) ? xPOI_Handle - 2 : maxX - 2;
					x -= params.width;
				}
				// Vertically the panel stays at y >= 2 and is shifted up until its bottom meets
				// maxY.
				if ( y < 2 ) {
					y = 2;
				} else if ( y + params.height > maxY ) {
					y -= ((y + params.height) - maxY);
				}
				panel.setX( x );
				panel.setY( y );
			}
			
			nPOIPanelGeoRefId = geoRefId;

			// Attachment runs on the UI thread and only if this panel is still current, since
			// dismissPOIPanel may have cleared it in the meantime.
			Runnable poiTask = new Runnable() {
				public void run() {
					if ( _poiPanel == panel ) {
						_poiPanel.postInitView();
						mainView.addView(_poiPanel);  
						nPOIPanelGeoRefId = geoRefId;
						StateEngine.activateUIElement(StateChangeListener.UIElements.POIPanel, true);
						_poiPanel.startStreetMapsServerMonitor();  // Starts the StreetMaps server monitor
					}
					_progressBar.setVisibility(View.GONE);
					_poiPanelStarting = false;
				}
			};
			messageHandler.post(poiTask);
			return;
		}
	}
	
	
	/*
	 * OnGestureListener handlers:
	 */

	    /** Gesture Detector Listener that monitors for multiple touch gesture and translates to message to C to pick up movement functions */
	private class GestureListener extends GestureHandler.SimpleOnGestureListener {

        /**
         * Dispatches gestures to the street maps layout or the OpenGL layout
         */
        @Override
        public boolean onGesture(GestureHandler gesture) {

			Log.d("Airshow",
				String.format(Locale.US, "onGesture() scale=%.2f rotate=%.5f rotVel=%.5f X=%.2f Y=%.2f vel=%.2f state=%d type=%d",
				gesture.getScaleFactor(), gesture.getRotationRadians(), gesture.getRotationVelocity(),
				gesture.getX(), gesture.getY(), gesture.getTotalVelocity(),gesture.getCurrentState().ordinal(), gesture.getType().ordinal()));

			// Any gesture start closes a POI panel. Street maps take only scaling and two-finger
			// taps, and the event then counts as handled.
			if (gesture.getCurrentState() == GestureHandler.GestureState.BEGIN) {
				dismissPOIPanel();
			}

			if (StateEngine.getCurrentScene() == Scenes.StreetMaps) {
				switch (gesture.getType()) {
					case MULTITOUCH:
						streetMapsLayout.onScaleGesture(gesture);
						break;
					case SINGLETAP_2FINGER:
						streetMapsLayout.on2FingerTap(gesture);
						break;
				}
				return true;
			}

            // Valid condition where only some points without gestures to be specified
            if (gesture.getGestureCenter() == null)
                return false;

            // GL handles gestures for 3D scenes in interactive or command center mode, under the
            // portrait overlay, or in autoplay on an ICS server.
            boolean GLHandledEvent = false;
			boolean bIsICSmode = ( ((StateEngine.getViewMode() == ViewModes.Overhead_Autoplay  ) || (StateEngine.getViewMode() == ViewModes.Inseat_Autoplay) )&& ( NativeInterface.getIsICSServer() ));

			if ( (StateEngine.isCurrentScene3D() && ((StateEngine.getViewMode() == ViewModes.Interactive) || (StateEngine.getViewMode() == ViewModes.CommandCenter)))
					|| StateEngine.isUIElementActive(StateChangeListener.UIElements.PortraitOverlay)
					|| bIsICSmode) {

				// A plain touch is sent to native code as an immediate begin and end.
				if (gesture.getType() == GestureHandler.GestureType.TOUCH) {
					// Send touch begin and end sequentially to native code
					NativeInterface.touchesBegan(gesture.getX(), gesture.getY());
					NativeInterface.touchesEnded();
				} else {
					// Other gestures open a native touch at their start and close it at their END
					// state below.
					if (gesture.getCurrentState() == GestureHandler.GestureState.BEGIN) {
						NativeInterface.touchesBegan(gesture.getX(), gesture.getY());
					}
					
					if (glLayout != null) {
						
						switch (gesture.getType()) {
						

							// The non-short-circuit | makes both the scale and the rotate handlers
							// run, scale first.
							case MULTITOUCH:  // Rotation and scaling

								Log.d("Airshow",
										String.format(Locale.US, "onGesture() onScaleGesture/onRotateGesture scaleVelocity=%.4f rotateVelocity=%.4f state=%d",
												gesture.getScaleVelocity(), gesture.getRotationVelocity(), gesture.getCurrentState().ordinal()));

								Log.d("Airshow",
										String.format(Locale.US, "onGesture() onScaleGesture/onRotateGesture gestureCenter.x=%.2f gestureCenter.y=%.2f"
														+ "state=%d",
														gesture.getGestureCenter().x, gesture.getGestureCenter().y, gesture.getCurrentState().ordinal()));

								// Scale is handled before rotate
								GLHandledEvent = glLayout.onScaleGesture(gesture.getX(), gesture.getY(), gesture.getScaleFactor(),
										gesture.getScaleVelocity(), gesture.getCurrentState().ordinal(),
										gesture.getTouchPoint1().x, gesture.getTouchPoint1().y,
										gesture.getTouchPoint2().x, gesture.getTouchPoint2().y) |
										glLayout.onRotateGesture(gesture.getRotationRadians(), gesture.getRotationVelocity(), gesture.getGestureCenter().x,
												gesture.getGestureCenter().y, gesture.getCurrentState().ordinal(),
												gesture.getTouchPoint1().x, gesture.getTouchPoint1().y,
												gesture.getTouchPoint2().x, gesture.getTouchPoint2().y);
								break;
								
							// Two-finger single and double taps share the double-tap handler, each
							// wrapped in its own native begin and end.
							case SINGLETAP_2FINGER:
							case DOUBLETAP_2FINGER:
								Log.d("Gesture", String.format(Locale.US, "onGesture() %s: (%.2f, %.2f) state=%d",
										"on2FingerDoubleTap", gesture.getGestureCenter().x, gesture.getGestureCenter().y, gesture.getCurrentState().ordinal()));
								NativeInterface.touchesBegan(gesture.getX(), gesture.getY());
								GLHandledEvent = glLayout.on2FingerDoubleTap(gesture.getX(), gesture.getY(),
										gesture.getTouchPoint1().x, gesture.getTouchPoint1().y, gesture.getTouchPoint2().x, gesture.getTouchPoint2().y);
								NativeInterface.touchesEnded();
								break;
								

							case TILT:
								Log.d("Airshow",
										String.format(Locale.US, "onGesture() OnTiltGesture y=%.4f, velocity=%.4f state=%d",
												gesture.getY(), gesture.getVelocityY(), gesture.getCurrentState().ordinal()));

								GLHandledEvent = glLayout.onTiltGesture(gesture.getX(), gesture.getY(), gesture.getVelocityY(), gesture.getCurrentState().ordinal(),
										gesture.getTouchPoint1().x, gesture.getTouchPoint1().y, gesture.getTouchPoint2().x, gesture.getTouchPoint2().y);
								break;
								

							case MOVE:
								Log.d("Airshow",
										String.format(Locale.US, "onGesture() onMoveGesture: (%.2f, %.2f) state=%d", gesture.getX(), gesture.getY(), gesture
												.getCurrentState().ordinal()));
								GLHandledEvent = glLayout.onMoveGesture(gesture.getVelocityX(),
										gesture.getVelocityY(), gesture.getX(), gesture.getY(), gesture.getCurrentState().ordinal());
								break;

							case DOUBLETAP_1FINGER:
								Log.d("Airshow",
										String.format(Locale.US, "onGesture() %s: (%.2f, %.2f) state=%d",
												"on1FingerDoubleTap", gesture.getX(), gesture.getY(), gesture.getCurrentState().ordinal()));
								NativeInterface.touchesBegan(gesture.getX(), gesture.getY());
								GLHandledEvent = glLayout.on1FingerDoubleTap(gesture.getX(), gesture.getY());
								NativeInterface.touchesEnded();
								break;
								

							case SINGLETAP:
								Log.d("Airshow",
										String.format(Locale.US, "onGesture() onSingleTap: (%.2f, %.2f) state=%d", gesture.getX(), gesture.getY(), gesture.getCurrentState().ordinal()));
								NativeInterface.touchesBegan(gesture.getX(), gesture.getY());
								GLHandledEvent = glLayout.onSingleTap(gesture.getX(), gesture.getY());
								// A tap that GL ignores, or any tap on the flight-data-unavailable
								// scene, toggles the ICS GUI.
								if ( !GLHandledEvent || ( StateEngine.getCurrentScene() == Scenes.FlightDataUnavailable  ) ) {
									getActivity().ToggleICSGUI();
								}
								NativeInterface.touchesEnded();
								break;							
							// Press-hold begin opens a native touch; press-hold end closes it.
							case SINGLE_PRESSHOLD_BEGIN:
								Log.d("Airshow",
										String.format(Locale.US, "onGesture() onPressHoldBegin: (%.2f, %.2f) state=%d",
												gesture.getX(), gesture.getY(), gesture.getCurrentState().ordinal()));
								NativeInterface.touchesBegan(gesture.getX(), gesture.getY());
								GLHandledEvent = glLayout.onPressHoldBegin(gesture.getX(), gesture.getY());
								break;
							case SINGLE_PRESSHOLD_END:
								Log.d("Airshow",
										String.format(Locale.US, "onGesture() onPressHoldEnd: (%.2f, %.2f) state=%d",
												gesture.getX(), gesture.getY(), gesture.getCurrentState().ordinal()));
								GLHandledEvent = glLayout.onPressHoldEnd(gesture.getX(), gesture.getY());
								NativeInterface.touchesEnded();
								break;
							
						}
					}

					if (gesture.getCurrentState() == GestureHandler.GestureState.END){
						NativeInterface.touchesEnded();
					}

				}
				// Returns whether GL handled the gesture. Outside those modes gestures are only
				// logged and reported as handled.
				return GLHandledEvent;
			} else {

				if (gesture.getType() == GestureHandler.GestureType.SINGLETAP){

					Log.d("Airshow", "MainApp Non 3D Scene Single Tap");
				}

			}
			return true;
        }


	}
	
	/**
	 * Runs on a worker thread. It opens the selector type chosen by the tap type, then posts the
	 * final UI step back.
	 */
	private class DisplayPOISelectorThread implements Runnable
	{
	    private Integer[] tc;
	    private WorldClockView currWcView = null;
	    
	    public DisplayPOISelectorThread(Integer[] params, WorldClockView wcv) {
	   	 	tc = params;
	   	 	currWcView = wcv;
	    }
	    
		@Override
		public void run() {
			 //show the poi selector
			 switch(tc[2])
			 {
				// Types 1 to 3 need four elements. Type 3 opens time zone selection with element
				// 3; types 1 and 2 open RLI selection with the type itself as parameter.
				case 1:
				case 2:
				case 3:
					if(!POISelector.isActive() && 4 == tc.length)
					{
						// 3 selects a time zone
						if( 3 == tc[2] ) {
							Log.d("POISelector", "MainApp.DisplayPOISelectorThread POI_TYPE_TZ");
							POISelector.selectPOI(mainView,MainApp.getMainApp(), POISelector.POISelectType.Timezone, new int[]{tc[3]});
						} else {
							POISelector.selectPOI(mainView,MainApp.getMainApp(), POISelector.POISelectType.RLI, new int[]{tc[2]});
						}
					}
					else
					{
						_poiSelectorStarting = false;
					}
					break;
				// Type 10 opens world clock selection for the tapped clock's city.
				case 10:
						if(!POISelector.isActive() )
						{
							POISelector.selectPOI(mainView,currWcView, POISelector.POISelectType.WorldClocks, new int[]{currWcView.getGeoRefId()});
						}
						else
						{
							_poiSelectorStarting = false;
						}
					break;
					 
				case 5:
					if(!POISelector.isActive() )
					{
						POISelector.selectPOI(mainView,MainApp.getMainApp(), POISelector.POISelectType.Search, null);
					}
					else
					{
						_poiSelectorStarting = false;
					}
					break;
				case 7:
					// Type 7 opens Makkah selection whether or not a selector is active.
					POISelector.selectPOI(mainView,MainApp.getMainApp(), POISelector.POISelectType.Makkah, new int[]{tc[2]});
					break;
			}
	        // UI-thread finish, run in every case: hide the spinner, complete the selector and
	        // clear the start flag.
	        Runnable r = new Runnable() {
	        	
	        			public void run() {					           	            
				            _progressBar.setVisibility(View.GONE);
				            POISelector.postInit();
				            _poiSelectorStarting = false;
	        			}
	        		};
	        		messageHandler.post(r);        				
		}
	}

	/**
	 * Runs on the thread that created it in onCreate. Messages whose obj is not an AirshowMessage
	 * are ignored.
	 */
	private class MessageHandler extends Handler {
		
		@Override
        public void handleMessage(android.os.Message msg) {
			// Exceptions are caught and logged, so one bad message does not stop later ones.
			try {
				if (msg.obj instanceof AirshowMessage){
					AirshowMessage m = (AirshowMessage)msg.obj;
					switch(m.getType()) {
						// State messages carry the ApplicationState; SettingsChange is always
						// treated as Settings_All.
						case SettingsChange:
						{
							// assume ALL
							ApplicationState state = (ApplicationState)m.getData();
							processStateChange(state,ChangeTypes.Settings_All);
							break;
						}
						case TickerSceneChange:
						{
							TickerState tstate = (TickerState)m.getData();
							handleTickerSceneChange(tstate);
							break;
						}
						case AutoplayChange:
						{
							ApplicationState state = (ApplicationState)m.getData();
							processStateChange(state,ChangeTypes.Autoplay);
							break;
						}
						case ViewModeChange:
						{
							ApplicationState state = (ApplicationState)m.getData();
							processStateChange(state,ChangeTypes.ViewMode);
							break;
						}

						case LayerChange:
						{
							ApplicationState state = (ApplicationState)m.getData();
							processStateChange(state,ChangeTypes.Layer);
							break;
						}
						case SceneChange:
						{
							ApplicationState state = (ApplicationState)m.getData();
							processStateChange(state,ChangeTypes.Scene);
							break;
						}
						case UIElementsChange:
						{
							ApplicationState state = (ApplicationState)m.getData();
							processStateChange(state,ChangeTypes.UIElements);
							break;
						}
						case SwitchView:
						{
							Scenes scene = (Scenes)m.getData();
							// After a view switch, the activity's now-playing display is updated.
							switchView(scene);
							getActivity().UpdateNowPlaying();
							break;
						}
						case FlightDataChange:
						{
							ApplicationState state = (ApplicationState)m.getData();
							FlightDataStatus fds = state.getFlightDataStatus();
							processFlightDataStatusChange(fds);
							break;
						}
						case FlightDataNotify:
							// Flight data notifications carry an Integer id that is passed on to
							// FlightDataNotifier.
							FlightDataNotifier.doNotify((Integer)m.getData());
							break;
						case TapContextNotify:
							handleTapContextNotify(m.getData());
							break;
						case UserDialogNotify:
							handleUserDialogNotify(m.getData());
							break;
						case CommandCenterPageUpdate:
							// retry later while the Command Center page is not ready
							Boolean ok = false;
							if(commandCenterLayout != null)
								ok = commandCenterLayout.update3dScenePage( (CommandCenterPageInfo)(m.getData()) );
							else // in the command center, not built yet (its switchView is still to come): retried
								ok = StateEngine.getViewMode() != ViewModes.CommandCenter;
							if (!ok) {
								Log.w("Airshow", "handleMessage: CommandCenterPageUpdate: Not ready");
								// The original message is recycled once handleMessage returns, so
								// a copy is sent again after 100 ms.
								Message getOut = Message.obtain(msg);
								MainApp.messageHandler.sendMessageDelayed(getOut, 100);
							}
							break;
						case GLReady:
							// GLReady marks the command center ready, enables its menu item if it
							// is allowed without flight data, and refreshes now-playing.
							ConstantsManager.m_bCommandCenterReady = true;
							if (StateEngine.allowedWithoutFlightData(Scenes.CommandCenter))
								_airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.command_center, ConstantsManager.ItemState.Enabled);
							getActivity().UpdateNowPlaying();
							break;
						case FirstSceneStarted:

							// The splash fragment is removed 500 ms later, except in windowed mode
							// or while paused; onResume removes it in that case.
							if (!_initCfg.isWindowed() && !_bPaused) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {

										if (_activity != null) {
											FragmentManager fm = _activity.getFragmentManager();
											SplashScreenFragment switchFrag = (SplashScreenFragment) fm.findFragmentByTag("splashScreen");

											if (switchFrag != null) {
												Log.d("Airshow", "STARTUP MainApp.handleMessage removing SplashScreenFragment");
												FragmentTransaction ft = fm.beginTransaction();
												ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
												ft.remove(switchFrag);
												ft.commit();
											}
										} else {
											Log.d("Airshow", "MainApp.GLReady _activity is NULL");
										}
									}
								}, 500);
							}
							break;
						case StartTicker:
							Log.d("Airshow", "MainApp StartTicker message received.");
							if(ticker != null) {
								ticker.resume(true);
							}
							break;
						case ExitApp:
							// With pause-on-exit the app goes to the home screen; otherwise
							// ExitApp(true) kills the process.
							if(_initCfg.isPauseOnExit()) {
								Log.i("Airshow", "handleMessage: ExitApp - calling startActivity(HOME)");
								Intent goHome = new Intent();
								goHome.setAction(Intent.ACTION_MAIN);
								goHome.addCategory(Intent.CATEGORY_HOME);
								startActivity(goHome);
							}
							else {
								ExitApp(true);
							}
							break;
						case Toast:
							String message = (String)m.getData();
							Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
							break;
						case RoamCameraForStreetMapsCrossFade:
						{
							Double[] coordinates = (Double[])m.getData();
							// The data is a Double[] holding latitude then longitude.
							roamCameraForStreetMapsCrossFade(coordinates[0], coordinates[1]);
							break;
						}
						case EnterStreetMapsMode:
						{
							// Index mapping to the stored bounds: 0 is the top latitude, 3 the
							// left longitude, 1 the bottom latitude and 2 the right longitude.
							Double[] coordinates = (Double[])m.getData();
							// The data needs at least 4 elements: max/min latitude, max/min longitude.
							enterStreetMapsMode(coordinates[0], coordinates[3], coordinates[1], coordinates[2]);
							break;
						}
						case ExitStreetMapsMode:
							exitStreetMapsMode();
							break;
						case IntentSceneChange:
							// Lets the activity re-read its intent, as posted by a one-shot
							// resume.
							getActivity().processIntentData();
							break;
						default:
							break;
					}
				}
		   } catch (Exception ex) {
			   Log.e("Airshow", "MainApp.handleMessage Exception: %s", ex.getMessage());
		   }
		}

	
	}
		
	/**
	 * Shared by every switchView fade; onAnimationEnd completes the swap that the fade started.
	 */
	private class ViewTransitionListener implements Animation.AnimationListener
	{

		@Override
		public void onAnimationEnd(Animation animation)
		{
			Log.v("Airshow", "MainApp.switchView onAnimationEnd TOP _oldView=%s _newView=%s",
					_oldView != null ? ((PerspectiveItem)_oldView).getSceneType() : "null", 
					_newView != null ? ((PerspectiveItem)_newView).getSceneType() : "null",
					_unloadView != null ? _unloadView.getSceneType() : "null");
			
			// The replaced perspective is unloaded first, then the stack is reordered.
			if (_unloadView != null)
			{
				
				_unloadView.unload();
				_unloadView = null;
				restoreZOrder(false);
			}
			
			// The logo layout is hidden, and its bitmap and the captured bitmap are released.
			if (_tempView != null)
			{				
				_tempView.setVisibility(View.GONE);
				_tempView.setBitmap(null);
				_tempView.clearAnimation();
				if (_capture != null && !_capture.isRecycled()) {
					_capture.recycle();
					_capture = null;
				}
				System.gc();
			}
			
			// Same view before and after: there is nothing to swap, and the switch ends here.
			if (_oldView == _newView)
			{
				Log.v("Airshow", "MainApp.switchView onAnimationEnd _oldView == _newView _oldView=%s _newView=%s",
						_oldView != null ? ((PerspectiveItem)_oldView).getSceneType() : "null", 
						_newView != null ? ((PerspectiveItem)_newView).getSceneType() : "null");
				_switchingViews = false;
				return;
			}
			
			if (_newView != null)
			{
				_newView.clearAnimation();
				Log.d("Airshow", "onAnimationEnd 0  [%s]",((PerspectiveItem)_newView).getSceneType().toString());
				// Arriving at the command center: GL switches to MidFlight with the aircraft view,
				// the ticker and menu bar are hidden, and the state engine is told the fade-in has
				// finished.
				if(((PerspectiveItem)_newView).getSceneType() == Scenes.CommandCenter)
				{
					glLayout.setScene( Scenes.MidFlight );
					glLayout.setVisibility(View.VISIBLE);	// have to get the visibility right BEFORE forcing renderAircraftView
					glLayout.renderAircraftView( true );
					if(ticker != null)
						((View)ticker).setVisibility(View.GONE);
					
					if(deltaGogoMenuBar != null)
						deltaGogoMenuBar.setVisibility(View.GONE);
					Log.d("Airshow", "onAnimationEnd 1");
					StateEngine.PostCCFadeInSceneChange();
					glLayout.setViewports();
				}

				// Street maps arrived: the spinner is hidden and native code's street maps button
				// is reset.
				if(((PerspectiveItem)_newView).getSceneType() == Scenes.StreetMaps) {
					_progressBar.setVisibility(View.GONE);
					NativeInterface.deactivateStreetMapsButton();
				}
				
				// The old view's animation is cleared; in command center mode GL is made visible
				// again afterwards.
				if (_oldView != null)
				{					
					_oldView.clearAnimation();
					Log.i("Airshow", "MainApp.switchView onAnimationEnd _newView %s", ((PerspectiveItem)_newView).getSceneType() );
					if( ((PerspectiveItem)_newView).getSceneType() != Scenes.CommandCenter || !Utilities.isGLScene(((PerspectiveItem)_oldView).getSceneType())){	// an old GL scene stays visible behind Command Center
						Log.i("Airshow", "MainApp.switchView onAnimationEnd setVisibility(View.GONE) - %s", ((PerspectiveItem)_oldView).getSceneType() );
						_oldView.setVisibility(View.GONE);	
						_oldView.clearAnimation();
					}
					if (StateEngine.getViewMode() == ViewModes.CommandCenter)
						glLayout.setVisibility(View.VISIBLE);
				}
				
				// The new view becomes the old one for the next switch.
				_oldView = _newView;
			}
			
			//end the switching, reset the correct visibility for hidden views
			restoreVisibility();			
			// Hidden views are reset and the switch ends.
			_switchingViews = false;
			Log.v("Airshow", "MainApp.switchView onAnimationEnd BOT _oldView=%s _newView=%s",
					_oldView != null ? ((PerspectiveItem)_oldView).getSceneType() : "null", 
					_newView != null ? ((PerspectiveItem)_newView).getSceneType() : "null");
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			
		}

		@Override
		public void onAnimationStart(Animation animation)
		{			
			
		}
    }
}
