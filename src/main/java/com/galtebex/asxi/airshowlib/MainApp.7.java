package com.galtebex.asxi.airshowlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.galtebex.asxi.airshowlib.fd.AirportInfo;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.GeoPosition;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterLayout;
import com.galtebex.asxi.airshowlib.ui.deltagogomenubar.DeltaGogoMenuBar;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksLayout;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.POICityItem;

public class MainApp implements View.OnTouchListener, AirshowMessageHandler, StateChangeListener, POISelectClientInterface {
	private static AirshowMessageHandler ASMsgHandler;
	private static Activity _activity;
	private static Context _context;
	private static MainInitializer _initCfg;
	private static MainWindow _windowService;
	private static DynamicRelativeLayout mainView;
	private static int portraitScreenOrientation = Configuration.ORIENTATION_UNDEFINED;
	private static DeltaGogoMenuBar deltaGogoMenuBar = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes the class. It is
	 * used only to post the timeout runnable, so handleMessage stays empty.
	 */
	private static Handler sMenuTimeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	private static MenuTimeoutCallback sMenuTimeoutCallback = null;
	private static boolean sCalcMenuTimeout = false;

	/**
	 * Runs when the menu timer expires. It closes the menu if it is still visible and dismisses
	 * the POI selector.
	 */
	public static class MenuTimeoutCallback implements Runnable {
		AirshowMenu menu = null;

		MenuTimeoutCallback(AirshowMenu menu) {
			this.menu = menu;
		}

		public void run() {
			if (this.menu != null && this.menu.isVisible()) {
				this.menu.close();
			}
			_mainApp.onPOISelected(null, 0, true);
		}
	}

	@Override
	public void onPOISelected(POICityItem ci, long poidistance, boolean bVisible) {
		// A null city only dismisses the selector; the timeout uses this path.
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
						FlightData fdi = new FlightData();
						fdi.update();
						AirportInfo ai = geoRefId == -1 ? fdi.getDepartureInfo() : fdi.getDestinationInfo();
						geoRefId = ai.getGeoRefId();
						GeoPosition pos = ai.getPosition();
						
						lat = pos.latitude();
						lng = pos.longitude();
						
						Log.d("Airshow", "MainApp.onPOISelected(1) dept/dest %d,%f,%f", geoRefId, pos.latitude(), pos.longitude());
					}
					// The search string format is "lat,lng,geoRefId".
					StateEngine.setSearch(lat + "," + lng + "," + geoRefId);
					Log.i("Airshow", "MainApp.onPOISelected(B) Search");
					break;
				case RLI:
					// RLI needs at least one selector parameter, because params[0] is used.
					if (null == params || params.length == 0)
						break;
					StateEngine.setRLICity(params[0], ci.getGeoRefId());
					break;

				case Makkah:
					StateEngine.setMakkahCity(ci.getGeoRefId(), false);
					break;

				case Timezone:
					StateEngine.setTimeZoneCity(params[0], ci.getGeoRefId(), ci.getLatitude(), ci.getLongtitude());
					break;
			}
		} catch (Exception e) {
			Log.e("Airshow", "onPOISelected() exception: %s", e.toString());
		} finally {
			// Dismisses the selector on every non-null path, including exceptions and unmatched
			// types.
			POISelector.dismiss();
		}
	}

	/**
	 * The same speed is applied to the plain ticker and to the menu-bar ticker when present.
	 */
	public void setTickerSpeed(TickerSpeed s) {
		if (null != ticker)
			ticker.setSpeed(StateEngine.getTickerSpeedMs(s));
	    if(null != deltaGogoMenuBar && null != deltaGogoMenuBar.getTickerViewInterface()){
	      deltaGogoMenuBar.getTickerViewInterface().setSpeed(StateEngine.getTickerSpeedMs(s));
	    }
	}

	private GLLayout glLayout;
	private RelativeLayout.LayoutParams glLayoutParams;
	private TickerViewInterface ticker;

	private int curGlLayoutHeight = 0;
	private WorldClocksLayout worldClocksView = null;
	private CommandCenterLayout commandCenterLayout = null;
	private LinearLayout fadeLayout = null;
	private AirshowMenu _airshowMenu = null;
	private ProgressBar _progressBar = null;
	private Point _progressBarDefaultPoint = null;

	/* Visibility of the WorldClocksLayout and the CommandCenterLayout before
	 * the portrait screen hides them, restored when it is closed.
	 */
	private int _lastWorldClocksVisibility = View.VISIBLE;
	private int _lastCommandCenterVisibility = View.VISIBLE;

	private GestureHandler _gestureHandler = null;
	private static boolean bFirstAutoplaySceneChangeReceived = false;

	private KeyMap _keyMap = null;

	private PortraitScreenLayout portraitScreenLayout = null;
	private StreetMapsLayout streetMapsLayout = null;

	private double streetMapsTopLatitude = 0;
	private double streetMapsLeftLongitude = 0;
	private double streetMapsBottomLatitude = 0;
	private double streetMapsRightLongitude = 0;

	private int deltaGogoMenuBarHeight = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Airshow", "MainApp.onKeyDown(%d, args)", keyCode);
		// Keys are forwarded only after GL init and only when interactive or in in-seat autoplay.
		// The event is consumed either way.
		if (validateKeyCode(keyCode) && _initCfg.isGLInitComplete() && (_initCfg.isInteractiveEnabled() || ViewModes.Inseat_Autoplay == StateEngine.getViewMode())) {
			TabNavManager.tabNavInputEvent(_keyMap.get(keyCode), true);
		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.e("Airshow", "MainApp.onKeyUp(%d, args)", keyCode);
		if (validateKeyCode(keyCode) && _initCfg.isGLInitComplete() && (_initCfg.isInteractiveEnabled() || ViewModes.Inseat_Autoplay == StateEngine.getViewMode())) {
			TabNavManager.tabNavInputEvent(_keyMap.get(keyCode), false);
		}
		return true;
	}

	public static void resetMenuTimer(AirshowMenu m) {
		sCalcMenuTimeout = true;
		// Removes the pending callback first, so only one timeout is ever queued.
		sMenuTimeoutHandler.removeCallbacks(sMenuTimeoutCallback);
		sMenuTimeoutCallback = new MenuTimeoutCallback(m);
		// The menu closes after 8000 ms without interaction.
		sMenuTimeoutHandler.postDelayed(sMenuTimeoutCallback, 8000);
	}

	public static void stopMenuTimer() {
		sCalcMenuTimeout = false;
		sMenuTimeoutHandler.removeCallbacks(sMenuTimeoutCallback);
	}

	public static void menuInteraction(AirshowMenu m) {
		// Interaction only restarts the timer while it is running; stopMenuTimer turns this off.
		if (sCalcMenuTimeout)
			resetMenuTimer(m);
	}

	private void removeSplashScreen() {
		// The static flag makes FirstSceneStarted go out at most once per process, and the flag is
		// set even without a handler.
		if (!bFirstAutoplaySceneChangeReceived) {
			AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.FirstSceneStarted, null);
			if (ASMsgHandler != null)
				ASMsgHandler.processMessage(msg);
			bFirstAutoplaySceneChangeReceived = true;
		}
	}

	public static void startActivity(Intent intent) {
		// Prefers the activity, falls back to the window service, and does nothing when neither is
		// set.
		if (_activity != null)
			_activity.startActivity(intent);
		else if (_windowService != null)
			_windowService.startActivity(intent);
	}

	public static void finish() {
		if (_activity != null) {
			Log.d("Airshow", "MainApp.finish() Calling _activity.finish()");
			_activity.finishAffinity();
		} else if (_windowService != null) {
			_windowService.closeAll();
		}
	}

	public void fade(final int windowId, final boolean fadeIn, final int durationMs, final int colorArgb) {
		if (mainView == null || _context == null)
			return;

		// The overlay is created and added to mainView once, then reused by every later fade.
		if (fadeLayout == null) {
			fadeLayout = new LinearLayout(_context);
			mainView.addView(fadeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Log.d("Airshow", "Fading(" + fadeIn + ") for " + durationMs + "ms color=" + colorArgb);
		// Drops any fade still running before this one starts.
		fadeLayout.clearAnimation();
		fadeLayout.setVisibility(View.VISIBLE);
		// Clears the alpha byte, then subtracting 0x01000000 wraps it to 0xFF, so the overlay
		// colour is always opaque and only the animation sets its opacity. For example, 0x80123456
		// gives 0x00123456 - 0x01000000 = 0xFF123456.
		fadeLayout.setBackgroundColor((colorArgb & 0x00FFFFFF) - 0x01000000);
		fadeLayout.bringToFront();

		// fadeIn false runs alpha 0 to 1, covering the screen with the colour; fadeIn true runs 1
		// to 0, uncovering it.
		AlphaAnimation animation = new AlphaAnimation((fadeIn == false ? 0 : 1), (fadeIn == false ? 1 : 0));
		animation.setDuration(durationMs);
		// Keeps the final alpha after the animation ends, so a fade-out stays covered until the
		// window is hidden.
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// A finished fade-in removes the overlay from layout; a finished fade-out hides the
			// window instead.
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
		// This constructor copies only width and height, not margins, so the rules are copied one
		// by one by verb index.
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
		if (enabled) {
			// Repeating the same mode does nothing; a different mode while already in portrait
			// only updates the layout params.
			if (portraitScreenOrientation == mode) {
				Log.w("Airshow", "displayPortraitScreen(%b, %d) FAILURE: current orientation == new orientation", enabled, mode);
				return;
			}
			if (glLayout == null || !glLayout.isSetupComplete()) {
				Log.w("Airshow", "displayPortraitScreen(%b, %d) FAILURE: GL has not finished loading", enabled, mode);
				return;
			}

			// The portrait overlay is refused in these scenes.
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

			if (portraitScreenLayout == null)
				portraitScreenLayout = new PortraitScreenLayout(_context);

			StateEngine.activateUIElement(UIElements.PortraitOverlay, true);
			portraitScreenLayout.setOrientation(mode);

			portraitScreenOrientation = mode;
			RelativeLayout.LayoutParams portraitScreenLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			portraitScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			portraitScreenLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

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
					layoutParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
					// Margins offset the rotation about the centre. For example, with glWidth 1080
					// and glHeight 600, yDif is 480, the top and bottom margins are 240 and the
					// left margin is -240. An odd difference is truncated when halved.
					int yDif = glWidth - glHeight;
					layoutParams.bottomMargin = layoutParams.topMargin = yDif / 2;
					layoutParams.leftMargin = -yDif / 2;
					glLayout.setLayoutParams(layoutParams);
					glLayout.setRotation(-90f);
				} else {
					// Landscape-side mode turns the other way and anchors to the top-right, so the
					// negative margin goes on the right.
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
				glLayout.renderAircraftView(true, true);
				glLayout.setViewportParams(0, 0, layoutParams.width, layoutParams.height);
				glLayout.setViewports();
				glLayout.bringToFront();

				if (worldClocksView != null) {
					// Saves the visibility first so that closing the portrait screen restores it
					// rather than forcing VISIBLE.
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
			// Native rendering stays paused while the portrait overlay is shown and is resumed
			// when it closes.
			NativeInterface.pause(true, false);
		} else {
			// UNDEFINED means no portrait overlay is active, so a second disable does nothing.
			if (portraitScreenOrientation == Configuration.ORIENTATION_UNDEFINED) {
				Log.w("Airshow", "displayPortraitScreen(%b, %d) FAILURE: activity is already in landscape mode", enabled, mode);
				return;
			}

			Log.d("Airshow", "displayPortraitScreen(%b, %d) SUCCESS", enabled, mode);

			// The state is reset before the null check, so the app counts as landscape even when
			// no portrait layout exists.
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
				int viewPortY = 0;
				// The view takes the full display size, while glLayoutParams.height carries the
				// smaller viewport height.
				RelativeLayout.LayoutParams landscapeLayoutParams = new RelativeLayout.LayoutParams(getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels);

				if( HardwareCapabilities.isDeltaGogo()) {
					this.glLayoutParams.height = getDisplayMetrics().heightPixels - deltaGogoMenuBarHeight;
				}else if (ticker != null && isTickerVisible()) {
					if (glLayout.getViewportY() == 0) {
						this.glLayoutParams.height = getDisplayMetrics().heightPixels - ((View)ticker).getLayoutParams().height;
					} else {
						// A viewport that was already offset keeps its offset of the ticker
						// height.
						viewPortY = ((View) ticker).getLayoutParams().height;
						this.glLayoutParams.height = getDisplayMetrics().heightPixels - ((View)ticker).getLayoutParams().height;
					}
					// Only the ticker branch records the full display height here.
					curGlLayoutHeight = landscapeLayoutParams.height;
				}
				glLayout.setLayoutParams(landscapeLayoutParams);

				glLayout.setViewportParams(0, viewPortY, this.glLayoutParams.width, this.glLayoutParams.height);
				/* Restore to a non-rotated state. */
				glLayout.setRotation(0.0f);
				if (StateEngine.getViewMode() != ViewModes.CommandCenter) {
					glLayout.renderAircraftView(false);
				} else {
					glLayout.renderAircraftView(true, false);
				}
				glLayout.setViewports();

				restoreZOrder(false);

				resizeGlLayout(true);
			}

			if (worldClocksView != null)
				worldClocksView.setVisibility(_lastWorldClocksVisibility);
			if (commandCenterLayout != null)
				commandCenterLayout.setVisibility(_lastCommandCenterVisibility);

			NativeInterface.pause(false, false);
			getActivity().PortraitModeEnabled(false);
		}
	}

	public void roamCameraForStreetMapsCrossFade(double latitude, double longitude) {
		StateEngine.setSearch(latitude + "," + longitude + ",-1");
	}

	public void enterStreetMapsMode(double topLeftLatitude, double topLeftLongitude, double bottomRightLatitude, double bottomRightLongitude) {
		// Entering while already in StreetMaps leaves the stored bounds unchanged.
		if (StateEngine.getCurrentScene() == Scenes.StreetMaps)
			return;

		this.streetMapsTopLatitude = topLeftLatitude;
		this.streetMapsLeftLongitude = topLeftLongitude;
		this.streetMapsBottomLatitude = bottomRightLatitude;
		this.streetMapsRightLongitude = bottomRightLongitude;
		StateEngine.setPerspective(Scenes.StreetMaps, ViewModes.Interactive);
	}

	public void exitStreetMapsMode() {
		// Only acts from StreetMaps. It re-enables tilt and searches at the map centre with -2 as
		// the third field.
		if (StateEngine.getCurrentScene() != Scenes.StreetMaps)
			return;

		streetMapsLayout.deactivateStreetMapsMonitor();
		_gestureHandler.allowTilt(true);
		StateEngine.setSearch(streetMapsLayout.getCenterLatitude() + "," + streetMapsLayout.getCenterLongitude() + ",-2");
	}

	public void displayCenteredProgressBar() {
		// Needs _progressBar and _progressBarDefaultPoint to be set; the bar is placed at the
		// default point through its margins.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_progressBar.getLayoutParams();
		int x, y;

		x = _progressBarDefaultPoint.x;
		y = _progressBarDefaultPoint.y;
		params.leftMargin = x;
		params.topMargin = y;
		_progressBar.setVisibility(View.VISIBLE);
		_progressBar.bringToFront();
	}

}
