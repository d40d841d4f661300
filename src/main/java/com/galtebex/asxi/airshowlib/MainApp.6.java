package com.galtebex.asxi.airshowlib;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.deltagogomenubar.DeltaGogoMenuBar;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanelAircraft;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;

public class MainApp implements View.OnTouchListener,
		AirshowMessageHandler,
		StateChangeListener,
		POISelectClientInterface {

    private static MainInitializer _initCfg;
    private static DynamicRelativeLayout mainView = null;

    private static DeltaGogoMenuBar deltaGogoMenuBar = null;
    private TickerViewInterface ticker = null;

    private int nPOIPanelGeoRefId = 0;
    private static POIPanel _poiPanel;
    private static boolean _poiPanelStarting;
    private static long lPoiPanelDismissed;

    private AirshowMenu _airshowMenu = null;
    private static boolean _bPaused;
    private String sAPInitParams = null;
    private boolean bAPInitDefaultUnits = true;

    private static int _currentClockUnits;
    private static int _currentDisplaysUnits;
    private static String _currentLang3Lett = "";

    private ProgressBar _progressBar = null;

	private void processStateChange(ApplicationState apState, ChangeTypes type) {
		switch(type) {
			case UIElements:
				int cs = apState.getActiveUIElements();
				// Each UI element is a bit in the active mask; a set bit opens or shows that
				// element.
				if((cs & UIElements.Menu.getValue()) == UIElements.Menu.getValue()) {
					_airshowMenu.open();
				} else {
				    _airshowMenu.close();
				}
				if((cs & UIElements.Ticker.getValue()) == UIElements.Ticker.getValue()) {
				    // A refresh is requested only when the ticker is made visible now. It stays
				    // hidden if the window bounds are known and the device is too small.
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
                    // resizeGlLayout refreshes only when the ticker actually went from shown to
                    // GONE.
                    boolean boolNeedToRefresh = false;
					if( ((View) ticker).getVisibility() != View.GONE ) {
					    ((View) ticker).setVisibility(View.GONE);
					    boolNeedToRefresh = true;
                    }

					ticker.pause();
					resizeGlLayout(boolNeedToRefresh);
				}

				// The POI panel and the city selector are dismissed whenever their bits are
				// cleared.
				if((cs & UIElements.POIPanel.getValue()) != UIElements.POIPanel.getValue()) {
					dismissPOIPanel();
				}

                if((cs & UIElements.CitySelectorList.getValue()) != UIElements.CitySelectorList.getValue()) {
                    POISelector.dismiss();
                }

				break;
			case Settings_All:
				setTickerSpeed(apState.getUserSettings().getTickerSpeed());

				// The menu is re-docked and opened only when the docking side actually changed.
				if (AirshowMenu.getDockedRight() != apState.getUserSettings().isMenuOnRight()) {
					_airshowMenu.setDockingPosition(apState.getUserSettings().isMenuOnRight());

					_airshowMenu.open();
				}

                // The cached values make the native config and ticker refresh happen only when
                // clock units, display units or language differ from the last applied ones.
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

				// Z-order is restored after every full settings change, even if nothing was
				// re-docked.
				restoreZOrder(false);

				break;
			case Settings_Ticker:
				setTickerSpeed(apState.getUserSettings().getTickerSpeed());
				break;
			case Settings_Menu:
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
			default:
				break;
		}
	}

	private void onTickerStateChangedImp( TickerState tickerState ) {
		processMessage(new AirshowMessage(AirshowMessage.MessageType.TickerSceneChange, tickerState));
	}

	/**
	 * Static entry point; forwards to the instance returned by getMainApp().
	 */
	public static void onTickerStateChanged( TickerState tickerState ) {
		getMainApp().onTickerStateChangedImp(tickerState);
	}

	/**
	 * Unknown names map to Scenes.None, and a null name throws NullPointerException. Both
	 * "e3DFlightPreview" and "e3DPreFlight" map to FlightPreview.
	 */
	public static Scenes subSceneToASXiScene( String sInSubSceneName ) {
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
			AutoplayState autoplayState = apState.getAutoplayState();
			Log.d("Airshow", "MainApp.onStateChanged() AutoplayChanged: %d, %b, %d, %d, %s, %d, %b",
			        autoplayState.getChanges(), autoplayState.isDefaultUnit(),
			        autoplayState.getLangId(), autoplayState.getDuration(),
			        autoplayState.getData(), autoplayState.getScene().getValue(),
			        autoplayState.isTickerShown());

			// The language is pushed to native only when it differs, ignoring case, from the
			// stored setting. LanguageUtilities is then reinitialized from setConfig's result.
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

			if((autoplayState.getChanges() & AutoplayChanges.Scene.getValue()) == AutoplayChanges.Scene.getValue()
			        || (autoplayState.getChanges() & AutoplayChanges.Data.getValue()) == AutoplayChanges.Data.getValue()
			        || (autoplayState.getChanges() & AutoplayChanges.DefaultUnit.getValue()) == AutoplayChanges.DefaultUnit.getValue()) {
				// Autoplay change bits are cleared only in this branch. A language-only change
				// leaves them set.
				StateEngine.clearAutoplayChanges();
				sAPInitParams = autoplayState.getData();
				bAPInitDefaultUnits = autoplayState.isDefaultUnit();

				ViewModes viewMode = ViewModes.Inseat_Autoplay;
				if(getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay) {
					viewMode = ViewModes.Overhead_Autoplay;
				}

				Scenes scene = autoplayState.getScene();
				// A "Command Center" start scene overrides both the autoplay scene and the view
				// mode.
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
					// Autoplay init data is dropped whenever the spinning globe replaces the
					// requested scene.
					sAPInitParams = null;
					StateEngine.setSkipScene();
				}

				// Ticker visibility is changed only while the setting is Maximized. In maintenance
				// mode it is forced to Minimized even if the ticker is requested.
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

				// Units and text direction are applied to both tickers before the perspective
				// switch.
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
			// Once the autoplay branch runs, every other change bit in this call is ignored,
			// including Scene, Layer, UIElements, Settings and FlightDataStatus.
			return;
		}

		ChangeTypes.ViewMode.getValue();
		ChangeTypes.ViewMode.getValue();

		// SwitchView is sent before SceneChange. Every scene change to something other than None
		// calls removeSplashScreen.
		if((changes & ChangeTypes.Scene.getValue()) == ChangeTypes.Scene.getValue()) {
			Log.d("Airshow", "MainApp.onStateChanged() Scene Change(TOP) [%d], [%d] ",
			        ChangeTypes.Scene.getValue(), apState.getCurrentScene().getValue());
			processMessage(new AirshowMessage(AirshowMessage.MessageType.SwitchView, apState.getCurrentScene()));
			processMessage(new AirshowMessage(AirshowMessage.MessageType.SceneChange, apState));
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

		// Unlike the tests above, any single settings bit is enough here.
		if((changes & ChangeTypes.Settings_All.getValue()) != 0) {
			processMessage(new AirshowMessage(AirshowMessage.MessageType.SettingsChange, apState));
		}

		if((changes & ChangeTypes.FlightDataStatus.getValue()) != 0) {
			processMessage(new AirshowMessage(AirshowMessage.MessageType.FlightDataChange, apState));
		}

		Log.d("Airshow", "MainApp.onStateChanged(BOT) changes = %d", changes);
	}

	/**
	 * True while a panel object exists, regardless of its view visibility.
	 */
	public static boolean isPOIPanelVisible() {
		return _poiPanel != null;
	}
	
	public boolean isTickerVisible() {
        if(ticker == null) {
            return false;
        }

		return ((View) ticker).getVisibility() == View.VISIBLE;
	}
	
	/**
	 * The dismissal time recorded here drives the 500 ms re-tap window in displayPOIPanel.
	 */
	public static void dismissPOIPanel(){
		if (isPOIPanelVisible()) {
			mainView.removeView(_poiPanel);
			_poiPanel.stopStreetMapsServerMonitor();
			_poiPanel.dismiss();
			_poiPanel = null;
			lPoiPanelDismissed = System.currentTimeMillis();
		}
	}

	/**
	 * Only a POIPanelAircraft is dismissed; other panel types stay open.
	 */
	public static void dismissAircraftPanel() {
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
		// Only one panel may be starting or active at a time.
		if (_poiPanelStarting || (_poiPanel != null && _poiPanel.isActivated())) {
		    return;
		}
		
		// Set before any work so that a second tap returns at the guard above. This method clears
		// it only on the early return below.
		_poiPanelStarting = true;

        // No new panel opens if one is already shown, if the same geoRefId is tapped again within
        // 500 ms of a dismissal, or if POIPanel.validatePanel rejects it. An open panel is
        // dismissed only when a different geoRefId was tapped, so re-tapping the same point leaves
        // it up. The starting flag is cleared so later taps are not blocked.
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
        int width = params.width;
        int height = params.height;
        // Centers the progress bar on the touch point and clamps it to the display. With width 100
        // on an 800 px display, x = 30 gives left -20, clamped to 0; x = 780 gives left 730, and
        // 730 + 100 > 800 moves it to 700. Top is clamped the same way against the height.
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
        fd.update();
        int nCityAirportId;
        // nCityAirportId is -1 for the departure, -2 for the destination and 0 otherwise.
        // Departure is checked first, so it wins if both share the geoRefId.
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

        // The panel is built on a separate thread; the progress bar shown above stays visible
        // meanwhile.
        new Thread(new DisplayPOIPanel(maxSize, x, y, geoRefId, nCityAirportId)).start();
		Log.d("Airshow", "displayPOIPanel: BOT x = %d, y = %d", x, y);
	}

}
