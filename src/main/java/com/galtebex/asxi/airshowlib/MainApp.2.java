package com.galtebex.asxi.airshowlib;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.AirshowSensorEventListener;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.FontRecordInfo;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.deltagogomenubar.DeltaGogoMenuBar;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler;
import com.galtebex.asxi.airshowlib.ui.logo.LogoLayout;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClockView;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import java.util.Locale;

/**
 * Builds the main Airshow view hierarchy and picks the startup scene. It also routes touches,
 * messages, state changes and POI selection for it.
 */
public class MainApp implements View.OnTouchListener, AirshowMessageHandler, StateChangeListener, POISelectClientInterface
{           
    private static MainInitializer _initCfg = null;
	private static AirshowSensorEventListener m_SensorEventListener = null;

	// Context
	private static Context _context = null;
	private static Activity _activity = null;

	// The root level layout.
	private static DynamicRelativeLayout mainView = null;

	// Logo view shown while content is not displayed.
	private LogoLayout _tempView;

	// The display elements.
	private GLLayout 	glLayout = null;
	private RelativeLayout.LayoutParams glLayoutParams;
	private int curGlLayoutHeight = 0;

	// The ticker view. 
	private static boolean tickerOnTopEnabled = false;
	// Delta Gogo menu bar
	private static DeltaGogoMenuBar deltaGogoMenuBar = null;

	private TickerViewInterface ticker;
	private WorldClocksLayout worldClocksView = null;

	// Airshow 'hamburger' menu.
	private AirshowMenu _airshowMenu = null;

	private boolean _animationEnabled = false;

	// Progress bar displayed while Airshow is starting up
	private ProgressBar _progressBar = null;
	private Point _progressBarDefaultPoint = null;

	// Panel holding the tab navigation buttons.
	private View tabNavButtonPanel = null;

	// Gesture handling
	private GestureHandler _gestureHandler = null;
	
	// Street maps view
	private StreetMapsLayout streetMapsLayout = null;
	
	// Delta Gogo menu bar height
    private int deltaGogoMenuBarHeight = 0;

	/**
	 * Announces and then, after a delay, opens the diagnostics page.
	 */
	private class DelayNetworkTestStart implements Runnable
	{
		@Override
		public void run()
		{
			AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.Toast, "Launching Diagnostics Page in 10 seconds...");
			processMessage (msg);
			try {
				// This sleep runs on its own thread, so the UI keeps running. An interruption only
				// cuts the wait short, and diagnostics still open.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.d("Airshow", "Networktest flag found on server.  Starting Diagnostics Page...");
			StateEngine.setPerspective(Scenes.Diagnostics, ViewModes.Diagnostic);
		}
	}

	/**
	 * Which step a GL-init waiter performs once the GL layout has finished initialising.
	 */
	private enum GLInitAction
	{
		RunAutoplay,
		ShowFDUnavailable
	}

	public void onDestroy ()
	{
		Log.d("Airshow", "MainApp.onDestroy() called");
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// which is ignored here.
		if (_activity != null) {
			try {
				Log.d("Airshow", "MainApp.onDestroy() calling unregisterReceiver");
				_activity.unregisterReceiver(broadcastReceiver);
			} catch (IllegalArgumentException e) {
				// The receiver was not registered.
			}
		}
	}

	public void createAndAttachView (FrameLayout parent)
	{
		Log.d("Airshow", "MainApp.createAndAttachView() TOP");
		// Inflation happens only without an activity. With an activity, mainView must already be
		// set, since everything below adds views to it.
		if (_activity == null)
		{
			if (parent != null) { 
				LayoutInflater inflater = (LayoutInflater)getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View rootView = inflater.inflate(R.layout.activity_main, null);
				parent.addView(rootView);
		
				// The root level layout
				mainView = (DynamicRelativeLayout)rootView.findViewById(R.id.main_view);
				TextView statusTextView = (TextView)rootView.findViewById(R.id.textView1);
	
				// Listen for when the main view is changed.
				boolean attachOnLayoutListener = true;
				// Below API 19 the resize listener is attached only on MPU hardware.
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
					statusTextView.setText (NativeInterface.getInfoSpelling(1055));
				statusTextView.setTypeface(Utilities.getTypeFace(null));
			}
		} 
		
		// Create progress bar
		createProgressBar ();
		
        // Create the ticker view (or the Delta Gogo menu bar) and the GL layout below it.
		Log.i("Airshow", "STARTUP - MainApp.onCreate() add ticker");
		if (HardwareCapabilities.isDeltaGogo()) {
	        // The field starts at 0 and keeps the last positive CSS height. A later call with no
	        // usable CSS reuses that value.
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
	        RelativeLayout.LayoutParams deltaGogoMenuBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, menuBarHeight);
	        deltaGogoMenuBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        deltaGogoMenuBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        deltaGogoMenuBar = new DeltaGogoMenuBar(_context);
	        mainView.addView(deltaGogoMenuBar, deltaGogoMenuBarParams);
			Log.i("Airshow", "MainApp.createAndAttachView() calling createGlLayout");
			createGlLayout(menuBarHeight);
		} else {
			int tickerHeight = getTickerHeight();
			RelativeLayout.LayoutParams tickerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tickerHeight);
			if (TickerView.getTickerOnTopEnable ()) {
				tickerOnTopEnabled = true;
				tickerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				tickerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			tickerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ticker = new TickerView (_context);
			mainView.addView((TickerView)ticker, tickerLayoutParams);
			ticker.setAnimationEnabled(_animationEnabled);

			// Ticker content is initialised only with a valid configuration, but the ticker is
			// started either way.
			if (_initCfg.isConfigValid ()) {
				ticker.init ();
			}

			ticker.setTickerHeight (tickerHeight);
			ticker.start ();

			// When window bounds are unknown, the ticker stays unless the state engine marks it
			// inactive. A known window too small for it always hides it.
			if ((MainInitializer.getWindowBounds() == null) || MainInitializer.deviceLargeEnoughForTicker()) {
				// Hide the ticker if it is not an active UI element
				if (!StateEngine.isUIElementActive (UIElements.Ticker)) {
					((TickerView)ticker).setVisibility(View.GONE);
					ticker.pause ();
					// A hidden ticker takes no space, so the GL layout below gets the full screen
					// height.
					tickerHeight = 0;
				}
			}
			else {
				((TickerView)ticker).setVisibility(View.GONE);
				ticker.pause ();
				tickerHeight = 0;
			}
			Log.i("Airshow", "MainApp.createAndAttachView() calling createGlLayout");
			createGlLayout(tickerHeight);
		}

		WorldClockView.enableAnimations (_animationEnabled);
		POISelector.enableAnimations (_animationEnabled);

		// The logo view is added now but stays hidden until content is not displayed.
		_tempView = new LogoLayout(_context);
		addContentView(_tempView);
		_tempView.setVisibility(View.GONE);

		boolean displayExitButton = _initCfg.getDisplayExitButton();
		// Overhead displays without interaction never show the exit button, whatever the
		// configuration says.
		if (_initCfg.isOverhead() && !_initCfg.isInteractiveEnabled()) {
			displayExitButton = false;
		}

		// A hidden menu is always built as non-interactive.
		if (!MainInitializer.IsMenuHidden()) {
			_airshowMenu = new AirshowMenu (_context, mainView, StateEngine.isMenuOnRight(),
					_initCfg.isInteractiveEnabled(), _initCfg.isConfigValid(), displayExitButton,
					_initCfg.getCabinRemoteType());
		} else {
			_airshowMenu = new AirshowMenu (_context, mainView, StateEngine.isMenuOnRight(),
					false, _initCfg.isConfigValid(), displayExitButton,
					_initCfg.getCabinRemoteType());
		}

		createTabNavPanel();
        	
        // Start the sensor event listener and report whether the device senses orientation.
        m_SensorEventListener = new AirshowSensorEventListener ();
        // The sensor listener's initialize result tells the native side whether orientation and
        // heading are available.
        NativeInterface.deviceReportsOrientationAndHeading(m_SensorEventListener.initialize(_context));
		
		// Register with the state engine.
        StateEngine.registerListener(this);

        // Touch and gesture handling are wired up only outside test mode.
        if (!SystemUtilities.isTestMode()) {

        	mainView.setFocusable(false);
        	mainView.setFocusableInTouchMode(false);
        	mainView.setOnTouchListener(this);
        	
            // Instantiate gesture handler
            _gestureHandler = new GestureHandler (_context, new GestureListener (), this);
        } 
        
        // Get world clocks layout and add it to content view
        worldClocksView = _initCfg.getWorldClocksLayout();
        worldClocksView.setOnTouchListener(this);
        worldClocksView.setVisibility(View.GONE);
        addContentView(worldClocksView);
        
        // Get street maps layout and add it to content view
        streetMapsLayout = MainInitializer.getStreetMapsLayout();
        if (streetMapsLayout != null) {
        	streetMapsLayout.startStreetMapsServerMonitor();
            streetMapsLayout.setOnTouchListener(this);
            streetMapsLayout.setVisibility(View.GONE);
            addContentView(streetMapsLayout);
        }

		// The D-pad is laid out after all content views exist. Z-order is restored after that, so
		// later views don't cover earlier overlays.
		layoutBigDPad();

        restoreZOrder(false);
		
        // An automatic network test replaces the normal startup path entirely. No autoplay or
        // start scene is chosen.
        if (_initCfg.isNetworkTestAutomatic()) {
			// We allow time for the message handler to come up.
			(new Thread(new DelayNetworkTestStart())).start();
        }
		else {
			Log.d("Airshow", "STARTUP - MainApp.onCreate() NORMAL ");
			if (_initCfg.isFlightDataAvailable() && _initCfg.isConfigValid()) {
				Log.d("Airshow", "STARTUP MainApp.onCreate() Flight Data is Available");
				// If GL is not ready, a background thread waits for it and then runs the requested
				// action instead of setting the view mode here.
				if(glLayout.isInitComplete() == true) {
					Log.d("Airshow", "STARTUP MainApp.onCreate() glLayout INIT COMPLETE");
					if (MainApp.getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) {
						StateEngine.setViewMode (ViewModes.Overhead_Autoplay);
					} else {
						int startScene = Scenes.None.getValue();
						// Only "Command Center" selects a start scene. "AutoPlay", any other name
						// or a null name leave the scene at None.
						if ((_initCfg != null) && (_initCfg.getStartScene() != null)) {
							if (_initCfg.getStartScene().equals("Command Center")) {
								glLayout.renderAircraftView(true/*initialFly*/);
								startScene = Scenes.CommandCenter.getValue();
							} else if (_initCfg.getStartScene().equals("AutoPlay")) {
								startScene = Scenes.None.getValue();
							}
						}				
						// A start scene value of 0 falls back to in-seat autoplay.
						if (startScene != 0) {
							StateEngine.setPerspective(Scenes.fromInteger(startScene), ViewModes.Interactive);
						} else {
							StateEngine.setViewMode (ViewModes.Inseat_Autoplay);						
						}
					}
				} else {
					Log.e("Airshow", "STARTUP MainApp.onCreate() glLayout INIT ***NOT*** COMPLETE");
					(new Thread(new WaitForGLInit(GLInitAction.RunAutoplay))).start();
				}
			} else {
				// A failed configuration is announced, and then startup follows the no-flight-data
				// path.
				if (!_initCfg.isConfigValid ()) {
					AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.Toast, "Configuration could not be downloaded from server");
					processMessage (msg);
				} 

				Log.d("Airshow", "!!! STARTUP MainApp.onCreate() Flight Data is NOT Available");
				// Flight simulator mode runs autoplay as if flight data existed and applies the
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
		if (_activity != null) {
			_activity.getIntent().getExtras();

			// An intent extra of 0 or none means no override. Any other value is applied after the
			// configured profile, so it takes precedence.
			profileNum = _activity.getIntent().getIntExtra("flt_sim", 0);
		}
		
		Log.i("Airshow", "!!! STARTUP - MainApp.createAndAttachViews() BOT");
		
		// A flight simulator profile passed in the intent overrides the configured one.
		if(profileNum != 0)
			NativeInterface.setFlightSimProfile(profileNum);
	}

	private void createGlLayout(int menuBarHeight) {
		glLayout = new GLLayout (_context);
		glLayoutParams = new RelativeLayout.LayoutParams (getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels);
		glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		glLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mainView.addView (glLayout, copyLayoutParams (glLayoutParams));

		Log.d("Airshow", "MainApp.createGlLayout - glLayoutParams(1) [%d,%d], [%d,%d]",
				glLayoutParams.width, glLayoutParams.height,
				glLayout.getWidth (), glLayout.getHeight ());
		// The view was added with a copy of the full-screen params, so only the kept params lose
		// the bar height. They then describe the GL viewport, not the view's size. For example, a
		// 1080-pixel-tall screen with a 60-pixel bar gives a 1020-pixel viewport.
		glLayoutParams.height -= menuBarHeight;
		// A bar or ticker on top pushes the viewport down by its height, e.g. it starts at y=60. A
		// bottom ticker leaves the viewport at y=0, and the reduced height keeps it clear of the
		// ticker.
		if (HardwareCapabilities.isDeltaGogo() || (isTickerVisible() && tickerOnTopEnabled)) {
			glLayout.setViewportParams(0, menuBarHeight, glLayoutParams.width, glLayoutParams.height);
		} else {
			glLayout.setViewportParams (0, 0, glLayoutParams.width, glLayoutParams.height);
		}
		curGlLayoutHeight = glLayoutParams.height;
		// With a TextureView the GL layout is shown at once; otherwise it starts invisible.
		if (GLLayout.isUsingTextureView())
			glLayout.setVisibility(View.VISIBLE);
		else
			glLayout.setVisibility(View.INVISIBLE);
	}

	private void createProgressBar () {
		_progressBar = new ProgressBar(getAppContext());
	    _progressBar.setIndeterminate(true);
        int progressBarSize = 80;
		final String languageTwoLett = LanguageUtilities.getLanguageTwoLett();
	    final CssParser cssParser = _initCfg.getCssParser();
	    FontRecordInfo fontInfo = cssParser.getFontInfo (languageTwoLett, "ProgressBar");
	    int progressBarColor = Color.YELLOW; // Default
	    if (fontInfo != null)
	        progressBarColor = fontInfo.getFontColor();
	    // MULTIPLY tints the spinner with the CSS font color, or yellow when the CSS defines none.
	    _progressBar.getIndeterminateDrawable().setColorFilter(progressBarColor,android.graphics.PorterDuff.Mode.MULTIPLY);
	    // The size scales 80 pixels by the screen width over 1024, e.g. 1920 wide gives 150. This
	    // always overwrites the initial 80.
	    progressBarSize = (int) (MainInitializer.getDisplayMetrics().widthPixels / 1024.0f * 80);
        int progressBarWidth = progressBarSize;
        int progressBarHeight = progressBarSize;
        // A "ProgressBar" box in the CSS replaces both scaled dimensions, with no positive-size
        // check.
        Rectangle progressBarBox = cssParser.getBoxInfo (languageTwoLett, "ProgressBar");
        if (progressBarBox != null) {
            progressBarWidth = progressBarBox.getWidth ();
            progressBarHeight = progressBarBox.getHeight ();
        }
	    RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(progressBarWidth, progressBarHeight);
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        progressBarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // These margins center the bar, e.g. (1080 - 150) / 2 = 465 from the top. The point is
        // kept as the default position.
        progressBarParams.topMargin = (int)((MainInitializer.getDisplayMetrics().heightPixels - progressBarHeight) / 2.0f);
        progressBarParams.leftMargin = (int)((MainInitializer.getDisplayMetrics().widthPixels - progressBarWidth) / 2.0f);
        _progressBarDefaultPoint = new Point(progressBarParams.leftMargin, progressBarParams.topMargin);
	    _progressBar.setLayoutParams(progressBarParams);
	    mainView.addView(_progressBar);
	    _progressBar.setVisibility(View.GONE);
	}

	/**
	 * @return the ticker height, taken from the ticker CSS if it defines one
	 */
	private int getTickerHeight() {
		// The default height is whatever the content height leaves of the screen, e.g. 1080 - 1000
		// = 80. A positive "background" height in the ticker CSS replaces it.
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
		// Does nothing until the tab navigation panel exists or when the button id is not in it.
		if (tabNavButtonPanel == null) return;
		Button navButton = (Button)tabNavButtonPanel.findViewById(buttonId);
		if(navButton != null)
		{
			// Partial transparency keeps the map visible behind the navigation buttons.
			navButton.setAlpha(0.7f);
			navButton.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					int action = event.getAction();
					switch(action) {
					case MotionEvent.ACTION_DOWN:
						// With an activity, the key goes straight through its dispatch. Without
						// one, Instrumentation injects it. sendKeySync may not run on the main
						// thread, hence the new thread.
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
					// performClick is called on release so accessibility services see a click for
					// this touch-driven button.
					case MotionEvent.ACTION_UP:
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
					// Returning false leaves the touch unconsumed, so the button's own handling
					// still runs.
					return false;
				}
			});
		}
	}
}
