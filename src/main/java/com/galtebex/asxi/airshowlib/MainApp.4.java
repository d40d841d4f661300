package com.galtebex.asxi.airshowlib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.galtebex.asxi.airshowlib.diag.HiddenSettingsLayout;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterLayout;
import com.galtebex.asxi.airshowlib.ui.datascreen.FlightInfoPage_42;
import com.galtebex.asxi.airshowlib.ui.deltagogomenubar.DeltaGogoMenuBar;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksLayout;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.ui.video.VideoLayout;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Root controller that places each perspective view in mainView and switches between them. It also
 * fades between 2D and 3D scenes and forwards pause and language changes.
 */
public class MainApp implements android.view.View.OnTouchListener,
AirshowMessageHandler, StateChangeListener, POISelectClientInterface {

	/**
	 * Static fields are shared by every MainApp instance.
	 */
	private static DynamicRelativeLayout mainView;
	private static boolean _bPaused = false;

	private View _oldView, _newView;

	private static Context _context;
	private static Activity _activity;
	private static MainWindow _windowService;
	private static Boolean _switchingViews = false;
	private static boolean tickerOnTopEnabled = false;
	private static boolean bDisableResizeEvents = false;

	private TickerViewInterface ticker;
	private GLLayout glLayout;
	private RelativeLayout.LayoutParams glLayoutParams;
	private static MainInitializer _initCfg;
	private VideoLayout videoLayout = null;
	private FlightInfoPage_42 flightInfoPage = null;
	private WorldClocksLayout worldClocksView = null;
	private CommandCenterLayout commandCenterLayout = null;

	private LinearLayout fadeLayout = null;
	private PerspectiveItem _unloadView = null;
	private AirshowMenu _airshowMenu = null;

	public enum TICKERPOSITION {TOP, BOTTOM}
	public static TICKERPOSITION tickerposition;
	private String sAPInitParams = null;
	private boolean bAPInitDefaultUnits = true;
	private Animation _fadeIn = null, _fadeOut = null;
	private boolean _bRecoverGL = false;
	private GestureHandler _gestureHandler = null;
	private HiddenSettingsLayout hiddenSettingsLayout = null;
	private PortraitScreenLayout portraitScreenLayout = null;
	private StreetMapsLayout streetMapsLayout = null;
	private double streetMapsTopLatitude = 0.0;
	private double streetMapsLeftLongitude = 0.0;
	private double streetMapsBottomLatitude = 0.0;
	private double streetMapsRightLongitude = 0.0;
	private static DeltaGogoMenuBar deltaGogoMenuBar = null;
	private static boolean _bDisableRestartOnResume = false;
	protected void onPause() {

		Log.d("Airshow", "MainApp.onPause() TOP");

		// Set before anything else, because the pause calls below are passed this flag.
		_bPaused = true;

		_bDisableRestartOnResume = false;

		// The portrait screen is removed and dropped while paused.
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
			// Here the GL layout is only paused and stays attached.
			if (glLayout != null)
				glLayout.pause(_bPaused);
		} else {
			if (glLayout != null) {
				glLayout.stop();
				// The GL layout is released only when it reports it is ready. _bRecoverGL records
				// that it was released.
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

		// _newView must be a PerspectiveItem; the cast throws otherwise.
		if (_newView != null) {
			PerspectiveItem curView = (PerspectiveItem) _newView;
			if (curView != null) {
				curView.onPause(_bPaused);
			}
		}

		StateEngine.onPause();

		if (_activity != null)
			_activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		// Native code is paused last, after every view has been paused or stopped.
		NativeInterface.pause(_bPaused, false);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// A language passed by intent wins over the OS language. Either one is compared with the
		// app's current three-letter code.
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
	
	protected void addContentView(View view) {
		addContentView(view, false);
	}

	protected void addContentView(View view, boolean ignoreTicker) {
		// A view that already has a parent cannot be added again; ViewGroup.addView throws
		// IllegalStateException.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		// With the ticker at the bottom, its measured height is taken off the screen height. With
		// a ticker on top, or ignoreTicker set, the view uses the full height.
		int viewHeight = MainApp.getDisplayMetrics().heightPixels;
		if (!ignoreTicker && isTickerVisible() && !MainApp.tickerOnTopEnabled) {
			viewHeight -= ((View) ticker).getHeight();
		}

		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mainView.addView(view, relParams);
		// Restores the z-order after every add.
		restoreZOrder(false);
	}

	/**
	 * A running fade-out needs both _oldView and _newView to be non-null, since both have their
	 * animations cleared.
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

		Log.i("Airshow", "MainApp.switchView TOP - %s, [%b]", type.toString(), _initCfg.isGLInitComplete());
		Log.v("Airshow", "MainApp.switchView TOP _oldView=%s _newView=%s",
		(_oldView != null) ?((PerspectiveItem) _oldView).getSceneType() :"null",
		(_newView != null) ?((PerspectiveItem) _newView).getSceneType() :"null");

		if (type == Scenes.None) {
			return;
		}

		//Dismiss POI Pane
		dismissPOIPanel();

		_switchingViews = true;

		// Snapshot of the view shown before this call. It becomes _oldView at the end and tells
		// resizeGlLayout whether we are leaving the command center.
		View curViewWithoutTicker = _newView;
		// Handle disabling the previously selected Item at this location
		if (curViewWithoutTicker != null &&
				((PerspectiveItem)curViewWithoutTicker).getSceneType() != type) {
			_unloadView = (PerspectiveItem) _newView;
		}

		if (StateEngine.getViewMode() == ViewModes.CommandCenter) {
			if(commandCenterLayout == null) {
				commandCenterLayout = new CommandCenterLayout(_context);
				commandCenterLayout.setOnTouchListener(this);
				addContentView(commandCenterLayout, true);
			}

			// The command center is already showing, so nothing is restarted. It must not be
			// queued for unloading either.
			if (curViewWithoutTicker == commandCenterLayout) {
				if(_unloadView != null && _unloadView.getSceneType() == Scenes.CommandCenter)
					_unloadView = null;
				_switchingViews = false;
				return;
			}

			_newView = commandCenterLayout;

			// Returns with _newView already set to the command center but not started. _oldView is
			// left unchanged.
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
				if (hiddenSettingsLayout == null) {
					hiddenSettingsLayout = new HiddenSettingsLayout(_context, type);
					hiddenSettingsLayout.setOnTouchListener(this);
					addContentView(hiddenSettingsLayout);
				}
				_newView = hiddenSettingsLayout;

				break;


				// Hides the portrait screen, then falls through to the GL scenes below.
				case FlightDataUnavailable:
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
				if (_initCfg.isContentFound()) {
					if (videoLayout == null) {
						Log.d("Airshow", "Constructing new videoLayout");
						videoLayout = new VideoLayout(_context);
						addContentView(videoLayout);
					}

					_newView = videoLayout;
					// The menu is closed when video is shown.
					_airshowMenu.close();
				}
				else {
					_switchingViews = false;
					return;
				}

				break;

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

				// Defaults pin the info page to the parent top and drop any bottom rule, leaving
				// the bottom strip for the ticker; a top ticker swaps the two rules.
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
					// A reused world clocks view is only reinitialised for the current language.
					worldClocksView.reInitLanguage(_context);
				}
				_newView = worldClocksView;
				break;

				case StreetMaps:
				// Tilt is turned off for street maps.
				_gestureHandler.allowTilt(false);
				if (streetMapsLayout != null) {
					streetMapsLayout.setMapCoverage(streetMapsTopLatitude, streetMapsLeftLongitude, streetMapsBottomLatitude, streetMapsRightLongitude);
					streetMapsLayout.activateStreetMapsMonitor();
				}
				// If streetMapsLayout was never created, _newView is null and the old view is only
				// hidden.
				_newView = streetMapsLayout;
				break;

				// Both cases leave _newView null, so the old view is hidden below.
				case None:
				_newView = null;

				default:
				_newView = null;
			}
		}

		// This _newView reference can be null in the case of removing the View
		if (_newView == null) {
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

		// Init parameters are applied once to the starting scene, then cleared.
		selectedLayout.init(sAPInitParams, bAPInitDefaultUnits);

		if (isRefresh) {
			selectedLayout.refresh();
		}
		else {
			selectedLayout.start();
		}

		sAPInitParams = null;

		// Only 2D views are raised. The GL layout keeps its place in the z-order.
		if (!Utilities.isGLScene(newscenetype)) {
			_newView.bringToFront();

			// Keep a visible fade layout on top of the new view
			if (fadeLayout != null && fadeLayout.getVisibility() == View.VISIBLE) {
				fadeLayout.bringToFront();
			}
		}
		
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

		    	// 2D to 3D: the old 2D view fades out over 1000 ms. With fillAfter false, its
		    	// alpha is not held at 0 once the animation ends.
		    	if (_oldView != null) {
		    		Log.d("Airshow", "MainApp.switchView Fading Out 2D Scene");
			    	_fadeOut = new AlphaAnimation(1.0f, 0.0f);
			    	_fadeOut.setDuration(1000);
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
		      _fadeIn.setDuration(1000);
		      _fadeIn.setFillAfter(true);
		      // For street maps the fade starts after 500 ms, so it runs from 500 ms to 1500 ms.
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
			 // No animation runs between 3D scenes, so the switching flag is cleared here at once.
			 restoreVisibility();
				 _switchingViews = false;
		}
		// Within 2D screens - fade the new one in on top of the old one
		else {
			if (oldscenetype == Scenes.CommandCenter && commandCenterLayout != null 
			  && (StateEngine.getViewMode() != ViewModes.CommandCenter)) {
				commandCenterLayout.clearAnimation();
				commandCenterLayout.setVisibility(View.GONE);
			}
			Log.d("Airshow", "MainApp.switchView Fading IN 2D Scene on top of Old 2D Scene");
		    	 cancelAnimations();
			 // On a refresh the view is already visible, so no fade is started.
			 if(_newView != _oldView)
			 {
					_fadeIn = new AlphaAnimation(0.0f, 1.0f);
					_fadeIn.setDuration(1000);
					_fadeIn.setFillAfter(true);
					_fadeIn.setAnimationListener(new ViewTransitionListener());
					_newView.startAnimation(_fadeIn);
			 }

		}

		Log.i("Airshow", "MainApp.switchView BOT 2 - %s", type.toString());

		// On the first switch there is no previous view, so the new view stands in as the old one.
		_oldView = curViewWithoutTicker;
		if(_oldView == null)
			_oldView = _newView;
		Log.v("Airshow", "MainApp.switchView BOT _oldView=%s _newView=%s",
		(_oldView != null) ?((PerspectiveItem) _oldView).getSceneType() :"null",
		(_newView != null) ?((PerspectiveItem) _newView).getSceneType() :"null");

		// Set once, on the first switch when there is no window service and the device is not
		// mobile.
		if (bDisableResizeEvents == false && (_windowService == null) &&
				(MainInitializer.IsMobile() == false)) {
			Log.d("Airshow", "switchView: App is up,  disabling resize listener");
			bDisableResizeEvents = true;
		}
	}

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
		MainApp.getActivity().HideIcsGui();
	}

	public void resetWorldClockPanels(boolean updateList) {
		if (worldClocksView != null) {
			worldClocksView.resetWCList(updateList);
		}
	}

	public void reloadWorldClocksWithCities(String cityCodes) {
		// Example: "[12, 34]" becomes "12, 34" and then ["12", " 34"]; each entry's position is
		// the panel slot passed to setNewPOI. An empty string or a trailing comma leaves an empty
		// entry, and Integer.parseInt throws NumberFormatException on it.
		cityCodes = cityCodes.replace("[","").replace("]","");
		List<String> listOfCities = Arrays.asList(cityCodes.split(","));

		for (int i = 0; i < listOfCities.size(); i++) {
			// need to remove empty spaces for the Integer.parseInt to work
			Integer cityCode = Integer.parseInt(listOfCities.get(i).replace(" ", ""));
			worldClocksView.setNewPOI(i, cityCode, true);
		}
		worldClocksView.reload();
	}

}
