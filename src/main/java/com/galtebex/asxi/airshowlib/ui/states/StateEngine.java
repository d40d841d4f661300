/*
 * Keeps the application's single shared UI state (scene history, view mode, layer and UI-element
 * bitmasks, user settings and flight-data status) in static fields and keeps it in step with
 * native code and Java listeners. Each setter changes the current ApplicationState and ORs a
 * ChangeTypes bit into the shared _changes mask. updateStateChange then flushes that mask: first
 * to native, then to every registered listener, then to storage when a settings bit is set. The
 * suppressUpdate flags let a caller batch several changes into one flush, as setPerspective does.
 * Native updates arrive through onNativeStateChanged, which replaces the state object. Init must
 * run first: it builds the starting state, starts a 2-second polling thread and registers a
 * flight-data listener that swaps in a FlightDataUnavailable scene, enters and leaves maintenance
 * mode, and restores the earlier scene when data returns.
 */
package com.galtebex.asxi.airshowlib.ui.states;

import android.os.SystemClock;

import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.fd.FDNotifyTypes;
import com.galtebex.asxi.airshowlib.fd.FlightData;
import com.galtebex.asxi.airshowlib.fd.FlightDataListener;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.fd.UnitType;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.pois.POIItemsManager;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageInfo;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so there is one engine per process; _currAppState and _listeners stay
 * null until Init runs, so every getter and registerListener depends on Init having been called.
 */
public class StateEngine
{
	///////////////////////////////////////////////////////////////////////////
	// Member Variables
	///////////////////////////////////////////////////////////////////////////
	private static final String TAG = "Airshow";

	// CLASS MEMBERS
	private static FlightDataListener 			_fdListener;
	/**
	 * Every getter reads this object and every setter changes it in place; onNativeStateChanged
	 * replaces it with the object native code supplies.
	 */
	private static ApplicationState   			_currAppState;
	/**
	 * Holds a reference, not a copy, taken when an autoplay mode is entered; restoreAppState
	 * copies its history back, which makes a difference only after onNativeStateChanged has
	 * installed a different object in _currAppState.
	 */
	private static ApplicationState   			_lastInteractiveAppState;
	/**
	 * Pending ChangeTypes bits since the last flush; updateStateChange, onNativeStateChanged,
	 * setAPDone and setSkipScene reset it to 0, and bits can combine, e.g. Scene|UIElements after
	 * one setPerspective.
	 */
	private static int      		  			_changes;
	/**
	 * Length of the scene history array built in Init; Init overwrites this default with its
	 * historyDepth argument.
	 */
	private static int                			_historyDepth = 5;
	private static ArrayList<StateChangeListener> 				_listeners;
	/**
	 * Stays false until the first onNativeStateChanged; until then onJavaStateChanged and
	 * onUITickerStateChanged send nothing to native, although listeners are still notified.
	 */
	private static boolean _nativeReady;
	/**
	 * Set while flight data is invalid or unavailable; isTickerAllowed refuses to show the ticker
	 * while it is true.
	 */
	private static boolean _fdUnavailable;
	private static Thread _timeoutThread;
	/**
	 * Seconds of inactivity before the polling thread acts; a value of 0 or below turns that check
	 * off.
	 */
	private static int _interactiveTimeoutSec;
	private static long _lastInteractionTime;
	/**
	 * Time of the last content-change check, not of the last actual change; the thread compares it
	 * with CONTENT_UPDATE_CHECK_INTERVAL.
	 */
	private static long _lastContentChangeTime;
	/**
	 * Stamped by setPerspective; processBack compares it with _backDebounceTimeMS.
	 */
	private static long _lastSceneStartTime;
	private static long _lastLogLevelReadTime;
	/**
	 * Zero means the user settings have never been reset; FDListener resets them at most once per
	 * USER_SETTINGS_RESET_WAIT_TIME after that.
	 */
	private static long _lastUserSettingsResetTime;
	/**
	 * 15000 ms, so the log level is read again about every 15 s, given the thread's 2 s sleep.
	 */
	private static final long LOG_LEVEL_CHECK_INTERVAL = 15000;
	/**
	 * 60000 ms: at most one user-settings reset per minute from new-departure or EOF events.
	 */
	private static final long USER_SETTINGS_RESET_WAIT_TIME = 60000;
	/**
	 * A back press within 3000 ms of a scene start goes to the previous scene; a later one
	 * restarts the current scene in Interactive mode.
	 */
	private static final long _backDebounceTimeMS = 3000;
	/**
	 * Scene and view mode saved by FDListener when flight data is lost; they are re-applied when
	 * valid data returns, and onResume reuses the mode.
	 */
	private static StateChangeListener.Scenes _fdRestoredScene;
	private static StateChangeListener.ViewModes _fdRestoredViewModes;
	/**
	 * Set from Init; FDListener can enter maintenance mode only when this is true.
	 */
	private static boolean _isMaintenanceModeEnabled;
	/**
	 * While true, setPerspective accepts only scenes listed in allowedInMaintenanceMode.
	 */
	private static boolean _inMaintenanceMode;
	/**
	 * Chooses Overhead_Autoplay or Inseat_Autoplay whenever the engine falls back to autoplay.
	 */
	private static AirshowEnum.AutoplayType _autoPlayType;
	/**
	 * Scene that PostCCFadeInSceneChange sets; a CommandCenter request through setPerspective sets
	 * it to FlightPreview.
	 */
	private static StateChangeListener.Scenes m_PostFadeinCCScene;

	/**
	 * Can stay null; processBack checks it before sending its toast.
	 */
	private static AirshowMessageHandler _msgHandler;
	/**
	 * 3600000 / 6 = 600000 ms, so content changes are checked every 10 minutes.
	 */
	private static final long CONTENT_UPDATE_CHECK_INTERVAL = 3600000 / 6;
	/**
	 * Defaults that apply before Init; Init then overwrites _autoPlayType and
	 * _isMaintenanceModeEnabled.
	 */
	static
	{
		_msgHandler = null;
		_fdRestoredScene = StateChangeListener.Scenes.None;
		_fdRestoredViewModes = StateChangeListener.ViewModes.Inseat_Autoplay;
		_isMaintenanceModeEnabled = false;
		_inMaintenanceMode = false;
		_autoPlayType = AirshowEnum.AutoplayType.InSeatAutoplay;
		m_PostFadeinCCScene = StateChangeListener.Scenes.MidFlight;
	}

	///////////////////////////////////////////////////////////////////////////
	// Public Static Methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Initializes the StateEngine.  Must be called before any other methods in this class
	 * @param interactiveTimeout the interval in seconds before the application reverts to
	 * Airshow mode from user interaction
	 * @param initialUserSettings the configuration settings at application launch
	 */
	public static void Init(	int interactiveTimeout,
								StateChangeListener.UserSettings initialUserSettings,
								int historyDepth,
								AirshowEnum.AutoplayType autoplayType,
								boolean maintenanceModeEnabled)
	{
		// interactiveTimeout is in seconds and is stored as is; the polling thread multiplies it
		// by 1000.
		Log.d(TAG, "StateEngine.Init() interactiveTimeOut = "+Integer.toString(interactiveTimeout));
		_interactiveTimeoutSec = interactiveTimeout;
		_historyDepth		   = historyDepth;

		// A new list each time, so any listener registered before this call is dropped, and
		// registerListener throws before Init because the list is still null.
		_listeners = new ArrayList<StateChangeListener>();
		_autoPlayType = autoplayType;
		_isMaintenanceModeEnabled = maintenanceModeEnabled;

		// Initialize StateChangeListener values
		StateChangeListener.Scenes[] scenes = new StateChangeListener.Scenes[_historyDepth];
		// Every history slot starts as Scenes.None, so getPreviousScene reports None and
		// processBack falls back to autoplay until scenes are visited.
		for (int i = 0; i < _historyDepth; i++)
		{
			scenes[i] = StateChangeListener.Scenes.None;
		}

		// Starting state: Inseat_Autoplay view mode, flight-data status and scene state Unknown,
		// empty state data and a fresh tab-navigation state.
		_currAppState = new ApplicationState(	initialUserSettings.getTickerVisibility().getValue(),
													scenes,
													StateChangeListener.ViewModes.Inseat_Autoplay,
													initialUserSettings,
													new StateChangeListener.AutoplayState(0, true, 1, new int[]{1}, 1, 10, "", StateChangeListener.Scenes.None),
													StateChangeListener.FlightDataStatus.Unknown,
													StateChangeListener.SceneState.Unknown,
													"",
													new StateChangeListener.TabNavState());

		// Runs a full flush: native is skipped because _nativeReady is still false, and no
		// listener is notified because the list was just emptied.
		setTimeZoneCities(POIItemsManager.validateTimezoneCityList(_currAppState.getTimezoneCities()));

		// Both fields now point at the same object, so the history saved for restoreAppState
		// starts as the initial one.
		_lastInteractiveAppState = _currAppState;
		// The inactivity timeout and the first content check are both measured from Init, not from
		// process start.
		_lastContentChangeTime = _lastInteractionTime = SystemClock.uptimeMillis();

		Log.d(TAG, "StateEngine.Init() starting Interactive Timeout thread");
		// The thread starts only after _currAppState exists, because its first pass reads the view
		// mode and scene.
		_timeoutThread = new Thread(new InteractionTimeoutHandler());
		_timeoutThread.start();
		_fdListener = new FDListener();
		// Registered last, so flight-data callbacks always find a built state and a started timer.
		FlightDataNotifier.register(_fdListener);
	}

	/**
	 * Forces the current state to be transmitted to all listening classes
	 */
	public static void forceSynch()
	{
		// Marks layers, scene, UI elements, view mode and all settings, so listeners and native
		// receive everything and the settings are also written to storage.
		_changes = StateChangeListener.ChangeTypes.Layer.getValue() |
				   StateChangeListener.ChangeTypes.Scene.getValue() |
				   StateChangeListener.ChangeTypes.UIElements.getValue() |
				   StateChangeListener.ChangeTypes.ViewMode.getValue() |
					StateChangeListener.ChangeTypes.Settings_All.getValue();
		updateStateChange();
	}

	/**
	 * Same as onTouch(false): records the touch and may switch autoplay into Interactive mode.
	 */
	public static boolean onTouch()
	{
		return onTouch(false);
	}
	public static void setMessageHandler(AirshowMessageHandler msgHandler)
	{
		_msgHandler = msgHandler;
	}
	/**
	 * Returns true only when the view is in an autoplay mode and the touch does not start
	 * interactive mode; every touch first resets the inactivity timer.
	 */
	public static boolean onTouch(boolean goToScene)
	{
		// Handle behavior for interactive mode changes on any touch
		boolean handeled = false;
		_lastInteractionTime = SystemClock.uptimeMillis();
		// With goToScene set, the touch only restarts the timeout and reports false, leaving the
		// mode unchanged.
		if(goToScene)
			return handeled;
		if (getViewMode() == StateChangeListener.ViewModes.Inseat_Autoplay || getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay) // If we are in autoplay
		{
			// Switching needs all three: a standalone build, a current scene that Utilities treats
			// as interactive, and NativeInterface.getIsICSServer() being false.
			if (MainInitializer.IsStandalone() && isCurrentSceneInteractive() && (!NativeInterface.getIsICSServer())) // and in standalone mode
			{
				StateChangeListener.Scenes currentScene = getCurrentScene(); // keep the current scene (FP, MF, etc)
				// Suppressed, so the view-mode change, the restored scene and the mode icons go
				// out together in the flush below; setViewMode also copies the saved history back.
				setViewMode(StateChangeListener.ViewModes.Interactive, true); // put the scene into interactive
				// The scene read before setViewMode is written back after the history restore, so
				// the user stays on the scene that was playing.
				_currAppState.setCurrentScene(currentScene);
				// The Scene bit is added by hand because ApplicationState.setCurrentScene is
				// called directly, not through StateEngine.setCurrentScene.
				_changes |= StateChangeListener.ChangeTypes.Scene.getValue();
				// Command Center and world clocks show no mode icons; every other interactive
				// scene gets them.
				if (currentScene != StateChangeListener.Scenes.CommandCenter && currentScene != StateChangeListener.Scenes.WorldClocks)
				{
					activateUIElement(StateChangeListener.UIElements.ModeIcons, true, true);	// activate mode icons
				}
				updateStateChange();
				// The menu is refreshed only after the flush, so it sees the new Interactive
				// state.
				MainApp.getMainApp().refreshMenu();
			}
			else // otherwise (not standalone or not an interactive scene) the touch is handled
			{
				// Autoplay without a switch to interactive reports the touch as handled; a touch
				// outside autoplay returns false.
				handeled = true;
			}
		}

		return handeled;
	}
	/**
	 * Called from native code when state changes occur on the native side
	 * @param state The state change event details
	 */
	public static synchronized void onNativeStateChanged(ApplicationState state, int changes)
	{
		// A null state is ignored: the current state is kept and any pending Java changes are
		// discarded.
		if (state == null)
		{
			_changes = 0;
			Log.e(TAG, "StateEngine.onNativeStateChanged() ApplicationState is NULL");
			return;
		}
		Log.v(TAG, "StateEngine.onNativeStateChanged() called history = %s, %s, %s, %s, %s", 
				_currAppState.getHistory()[0].toString(),
				_currAppState.getHistory()[1].toString(),
				_currAppState.getHistory()[2].toString(),
				_currAppState.getHistory()[3].toString(),
				_currAppState.getHistory()[4].toString()
				);
		Log.d(TAG, "StateEngine.onNativeStateChanged() ApplicationState %d %d %d %d %d %d %d | %d, %d, %d, %d, makkah %d, %s, %b, %d, %d, %d",
				state.getActiveLayers(),
				state.getActiveUIElements(),
				state.getCurrentScene().getValue(),
				state.getPreviousScene().getValue(),
				state.getViewMode().getValue(),
				state.getFlightDataStatus().getValue(),
				changes,
				state.getUserSettings().getDisplayUnits(),
				state.getUserSettings().getClockUnits(),
				state.getUserSettings().getRLICity1(),
				state.getUserSettings().getRLICity2(),
				state.getUserSettings().getMakkahCity(),
				state.getUserSettings().getLanguage3Lett(),
				state.getUserSettings().isMenuOnRight(),
				state.getUserSettings().getTickerVisibility().getValue(),
				state.getUserSettings().getTickerSpeed().getValue(),
				state.getUserSettings().getDefaultAcType().getValue()
		);
		// City strings are logged only when there are more than three of them, so indexes 0 to 2
		// exist.
		if (state.getUserSettings().getTimeZoneCityStrings().length > 3)
		{
			Log.d(TAG, "StateEngine.onNativeStateChanged() tzCities 0 - %s, 1 - %s, 2 - %s ...",state.getUserSettings().getTimeZoneCityStrings()[0],state.getUserSettings().getTimeZoneCityStrings()[1],state.getUserSettings().getTimeZoneCityStrings()[2]);
		}
		if (state.getUserSettings().getWorldClockCityArray() != null)
		{
			if (state.getUserSettings().getWorldClockCityArray().length > 3)
			Log.d(TAG, "StateEngine.onNativeStateChanged() wcCities 0 - %d, 1 - %d, 2 - %d ...", state.getUserSettings().getWorldClockCityArray()[0], state.getUserSettings().getWorldClockCityArray()[1], state.getUserSettings().getWorldClockCityArray()[2]);
		}
		
		// First native callback: native is now ready, and Java's user settings win over whatever
		// the native state carried.
		if (!_nativeReady)
		{
			_nativeReady = true;
			state.setUserSettings(_currAppState.getUserSettings());

			// Sets or clears the Ticker bit in the native state to match the saved ticker
			// visibility, so a Maximized setting shows the ticker from the start.
			if (_currAppState.getUserSettings().getTickerVisibility() == StateChangeListener.TickerVisibility.Maximized)
			{
				state.setActiveUIElements(state.getActiveUIElements() | StateChangeListener.UIElements.Ticker.getValue());
			}
			else
			{
				state.setActiveUIElements(state.getActiveUIElements() & ~StateChangeListener.UIElements.Ticker.getValue());
			}

			// Settings_All plus UIElements, so the merged settings and ticker bit are pushed back
			// to native by onJavaStateChanged.
			_changes = StateChangeListener.ChangeTypes.Settings_All.getValue() |
						StateChangeListener.ChangeTypes.UIElements.getValue() ;

			// Installed before onJavaStateChanged so that native receives the merged object and
			// not the old Java one.
			_currAppState = state;

			onJavaStateChanged();
		}
		else
		{
			// Later callbacks adopt the native state unchanged, user settings included.
			_currAppState = state;
		}

		// Native-originated bits go only to Java listeners, not back to native; on the first call
		// the merge bits ride along, so native Scene gives listeners
		// Settings_All|UIElements|Scene.
		if (changes != 0) // Do Java only changes
		{
			_changes |= changes;
			notifyChanges();
		}
		// Always cleared, so Java-side bits that were pending but not flushed before this callback
		// are dropped.
		_changes = 0;
	}

	/**
	 * Sends the whole state and the pending mask to native but does not clear _changes; the caller
	 * does that.
	 */
	public static synchronized void onJavaStateChanged()
	{
		Log.v(TAG, "StateEngine.onJavaStateChanged() called history = %s, %s, %s, %s, %s", 
				_currAppState.getHistory()[0].toString(),
				_currAppState.getHistory()[1].toString(),
				_currAppState.getHistory()[2].toString(),
				_currAppState.getHistory()[3].toString(),
				_currAppState.getHistory()[4].toString()
				);
		if ((_changes != 0) && _nativeReady)
		{
			Log.d(TAG, "StateEngine.onJavaStateChanged() changes = %d", _changes);
			NativeInterface.OnJavaStateChanged(_currAppState, _changes);
		}
	}

	/**
	 * Sends only the scene value and the given bits to native, bypassing _changes and the
	 * listeners; nothing is sent before native is ready.
	 */
	public static synchronized void onUITickerStateChanged(StateChangeListener.Scenes scene, int changes)
	{
		if (_nativeReady)
		{
			Log.d(TAG, "StateEngine.onUITickerStateChanged() scene = %d changes = %d", scene.getValue(), changes);
			NativeInterface.OnUITickerStateChanged(scene.getValue(), changes);
		}
	}

	/**
	 * Flush order: native, then listeners, then storage, then reset, so listeners see the same
	 * mask that native received.
	 */
	public static synchronized void updateStateChange()
	{
		if (_changes == 0)
		{
			return;
		}

		onJavaStateChanged();
		notifyChanges();

		// Settings_All is used as a mask, so any pending bit it shares causes the current user
		// settings to be written.
		if ((_changes & StateChangeListener.ChangeTypes.Settings_All.getValue()) != 0)
		{
			SystemUtilities.writeUserSettings(_currAppState.getUserSettings());
		}

		_changes = 0;
	}

	/**
	 * Calls listeners in registration order with the live state object and the current mask; the
	 * mask is left for the caller to clear.
	 */
	private static void notifyChanges()
	{
		if (_changes != 0)
		{
			// A listener must not register or remove listeners inside onStateChanged, since
			// changing the ArrayList during this loop makes it throw
			// ConcurrentModificationException.
			for(StateChangeListener listener : _listeners)
			{
				listener.onStateChanged(_currAppState, _changes);
			}
		}
	}

	/**
	 * ArrayList accepts duplicates, so a listener added twice is notified twice per flush.
	 */
	public static void registerListener(StateChangeListener listener)
	{
		_listeners.add(listener);
	}

	public static void removeListener(StateChangeListener listener)
	{
		// ArrayList.remove takes out only the first matching entry and does nothing when the
		// listener is absent.
		_listeners.remove(listener);
	}

	/**
	 * Reports to native that the autoplay scene SceneMsg has finished; Java listeners are not
	 * notified, and all pending bits are cleared afterwards.
	 */
	public static synchronized void setAPDone(StateChangeListener.Scenes SceneMsg)
	{
		// If the message doesnt match the current scene, dont listen to it
		Log.d(TAG, "StateEngine.setAPDone() %s", SceneMsg.toString());
		Log.v(TAG, "StateEngine.setAPDone() calling=%s,  curr=%s, currAP=%s", SceneMsg, _currAppState.getCurrentScene(), _currAppState.getAutoplayState().getScene());
		// A stale report for a scene that is no longer current is dropped, so it cannot cut short
		// the scene now playing.
		if (_currAppState.getCurrentScene() != SceneMsg)
		{
			Log.d(TAG, "StateEngine.setAPDone called by %s but currScene = %s therefore ignoring", SceneMsg, _currAppState.getAutoplayState().getScene());
			return;
		}
		// Marks SceneDone in the autoplay state's change bits, which travel to native with the
		// Autoplay change type.
		_currAppState.getAutoplayState()._bitChanged |= StateChangeListener.AutoplayChanges.SceneDone.getValue();
		_changes |= StateChangeListener.ChangeTypes.Autoplay.getValue();
		onJavaStateChanged();
		_changes = 0;
	}

	public static synchronized void setSkipScene()
	{
		Log.d(TAG, "StateEngine.setSkipScene() ");
		// Same path as setAPDone but with no scene check: SkipScene is always marked and sent to
		// native.
		_currAppState.getAutoplayState()._bitChanged |= StateChangeListener.AutoplayChanges.SkipScene.getValue();
		_changes |= StateChangeListener.ChangeTypes.Autoplay.getValue();
		onJavaStateChanged();
		_changes = 0;
	}
	public static synchronized void setAPTickerDone(StateChangeListener.Scenes currScene)
	{
		// Uses the separate ticker channel to native instead of the full state, with SceneDone as
		// the change bits.
		onUITickerStateChanged(currScene, StateChangeListener.AutoplayChanges.SceneDone.getValue());
	}

	public static StateChangeListener.ViewModes getViewMode()
	{
		return _currAppState.getViewMode();
	}

	public static synchronized void setViewMode(StateChangeListener.ViewModes mode)
	{
		setViewMode(mode, false);
	}

	/**
	 * Returns with no change bit when the mode is already current; otherwise marks ViewMode and
	 * updates the scene history depending on the target mode.
	 */
	public static synchronized void setViewMode(StateChangeListener.ViewModes mode, boolean suppressUpdate)
	{
		if (mode == getViewMode())
		{
			return;
		}
		_currAppState.setViewMode(mode);
		_changes |= StateChangeListener.ChangeTypes.ViewMode.getValue();

		// If we are hitting autoplay, lets update our last intended scene
		if (mode == StateChangeListener.ViewModes.Inseat_Autoplay || mode == StateChangeListener.ViewModes.Overhead_Autoplay)
		{
			// Saves a reference for later history restores; setCurrentScene is called without
			// suppression, so entering autoplay flushes at once even when suppressUpdate is true.
			_lastInteractiveAppState = _currAppState;
			setCurrentScene(StateChangeListener.Scenes.None);
		}
		else if(mode == StateChangeListener.ViewModes.Interactive || mode == StateChangeListener.ViewModes.CommandCenter)
		{
			// Interactive and CommandCenter both copy back the history saved when autoplay was
			// last entered.
			restoreAppState(true);
		}
		if (!suppressUpdate)
        {
            updateStateChange();
        }
	}

	public static StateChangeListener.Scenes getCurrentScene()
	{
		return _currAppState.getCurrentScene();
	}

	public static boolean isCurrentScene3D()
	{
		// True when Utilities.isGLScene accepts the current scene.
		return Utilities.isGLScene(_currAppState.getCurrentScene());
	}

	public static boolean isCurrentSceneInteractive()
	{
		return Utilities.isInteractiveScene(_currAppState.getCurrentScene());
	}
	/**
	 * Fixed allow list: None, the diagnostic scenes, image, video and spinning globe return true;
	 * every other scene returns false.
	 */
	public static boolean allowedInMaintenanceMode(StateChangeListener.Scenes sc)
	{
		boolean bAllowed = false;
		switch(sc)
		{
			case None:
			case Diagnostics:
			case FlightData:
			case DiscoveryInfo:
			case FlightDemo:
			case Waypoints:
			case Image:
			case Video:
			case SpinningGlobe:
				bAllowed = true;
				break;
			default:
				bAllowed = false;
				break;
		}
		return bAllowed;
	}
	/**
	 * Decides from the stored flight-data status, not from fresh data. With NoDestination,
	 * TotalRoute gives false and MidFlight gives true; OK, Unknown, NoGroundSpeedOrAltitude and
	 * any other status allow every scene.
	 */
	public static boolean allowedWithoutFlightData(StateChangeListener.Scenes sc)
	{
        boolean bAllowed = false;
        StateChangeListener.FlightDataStatus fdstatus = getFlightDataStatus();
        Log.d(TAG, "allowedWithoutFlightData scene[%d], fdstatus[%d]", sc.getValue(), fdstatus.getValue());
        switch(fdstatus)
        {
            case NoConnection:
            case NoUDPPackets:
                // Without a connection or packets only diagnostic, image, waypoint, demo and the
                // unavailable-data scenes pass; Video and SpinningGlobe do not.
                bAllowed = ((sc == StateChangeListener.Scenes.Diagnostics) ||
                            (sc == StateChangeListener.Scenes.FlightData) ||
                            (sc == StateChangeListener.Scenes.DiscoveryInfo) ||
                            (sc == StateChangeListener.Scenes.FlightDataUnavailable) ||
                            (sc == StateChangeListener.Scenes.Image) ||
                            (sc == StateChangeListener.Scenes.ImageURL) ||
                            (sc == StateChangeListener.Scenes.Waypoints) ||
                            (sc == StateChangeListener.Scenes.FlightDemo));
                break;
            case NoDestination:
                // Scenes that need a destination are not allowed
                bAllowed = ((sc != StateChangeListener.Scenes.TotalRoute) && (sc != StateChangeListener.Scenes.FlightPreview) && (sc != StateChangeListener.Scenes.CommandCenter));
                break;
            case NoPositionOrHeading:
                // A missing position or heading allows the maintenance list plus
                // FlightDataUnavailable, ImageURL and InfoPage.
                switch(sc)
                {
                    case None:
                    case Diagnostics:
                    case FlightData:
                    case DiscoveryInfo:
                    case FlightDemo:
                    case Waypoints:
                    case Image:
                    case Video:
                    case SpinningGlobe:
                    case FlightDataUnavailable:
                    case ImageURL:
                    case InfoPage:
                        bAllowed = true;
                        break;
                    default:
                        bAllowed = false;
                        break;
                }
                break;
            default:
                bAllowed = true;
                break;
        }
        return bAllowed;
    }

	/**
	 * Drops only the pending Autoplay bit and flushes nothing, so the next flush sends the other
	 * pending bits without it.
	 */
	public static void clearAutoplayChanges()
	{
		_changes &= ~StateChangeListener.ChangeTypes.Autoplay.getValue();
	}

	// SEARCH handler
	public static void setSearch(String newSearch)
	{
		// The search text travels as state data with Roaming in Interactive mode, and is stored by
		// setPerspective.
		StateEngine.setPerspective(StateChangeListener.Scenes.Roaming, StateChangeListener.ViewModes.Interactive, newSearch, false);
	}

	public static void setPerspective(StateChangeListener.Scenes newScene, StateChangeListener.ViewModes newMode)
	{
		// Empty state data, so any earlier state data is replaced by an empty string.
		setPerspective(newScene, newMode, "", false);
	}

	public static synchronized void setPerspective(StateChangeListener.Scenes newScene, StateChangeListener.ViewModes newMode, String stateData, boolean bReset)
	{
		// Outside maintenance mode every target except FlightDataUnavailable must suit the current
		// flight-data status.
		if(_inMaintenanceMode == false && newScene != StateChangeListener.Scenes.FlightDataUnavailable)
		{
			//Check if the current scene is allowed without FlightData, if not then do not honor the scene change!!!
            if(allowedWithoutFlightData(newScene) == false)
            {
                Log.e(TAG, "setPerspective: return Changing to %s  isAutoplay=%b", newScene.toString(), ((newMode == StateChangeListener.ViewModes.Overhead_Autoplay) || (newMode == StateChangeListener.ViewModes.Inseat_Autoplay)));
				//if we are trying to return to autoplay while we are still reporting no flightdata, notify autoplay that we are done
				if((newMode == StateChangeListener.ViewModes.Overhead_Autoplay) || (newMode == StateChangeListener.ViewModes.Inseat_Autoplay))
				{
                    setCurrentScene(newScene, true);
                    setAPDone(newScene);
				}
                return;
            }
        }
        else if(_inMaintenanceMode == true)
		{
			//only allow the scenes permitted in maintenance mode
			if(allowedInMaintenanceMode(newScene) == false)
			{
				return;
			}
		}

        // Suppressed, so the StateData bit joins this call's single flush; the CommandCenter early
        // return below leaves it pending.
        setStateData(stateData, true);
		// Stamped before the CommandCenter early return, so even a refused repeat Command Center
		// request restarts the back debounce.
		_lastSceneStartTime = SystemClock.uptimeMillis();

		// Menu visibility is captured before the scene cases clear every UI element, and is put
		// back just before the flush.
		boolean showingMenu = isUIElementActive(StateChangeListener.UIElements.Menu);
		boolean isAutoplay = ((newMode == StateChangeListener.ViewModes.Overhead_Autoplay) ||
				(newMode == StateChangeListener.ViewModes.Inseat_Autoplay));
		boolean showingTicker = false;

		// In autoplay the ticker keeps its current on-screen state; otherwise it follows the saved
		// setting, shown only when that setting is Maximized.
		if (isAutoplay)
		{
			showingTicker = isUIElementActive(StateChangeListener.UIElements.Ticker);
		}
		else
		{
			showingTicker = (getTickerVisibilitySetting() == StateChangeListener.TickerVisibility.Maximized);
			if (newMode == StateChangeListener.ViewModes.Inseat_Autoplay)
			{
				 showingTicker = isUIElementActive(StateChangeListener.UIElements.Ticker) && showingTicker;
			}
		}
		Log.v(TAG, "setPerspective: Changing to %s with tickerMax=%b & isAutoplay=%b", newScene.toString(), showingTicker, isAutoplay);

        // The requested mode is checked first: a CommandCenter mode ignores newScene entirely.
        switch (newMode)
		{
			case CommandCenter:
					// Repeating Command Center while already in it is ignored unless bReset is
					// true.
					if((_currAppState.getViewMode() == StateChangeListener.ViewModes.CommandCenter) && !bReset)
					{
						return;
					}
					// Starts on MidFlight; PostCCFadeInSceneChange later switches to FlightPreview
					// after the fade-in.
					m_PostFadeinCCScene = StateChangeListener.Scenes.FlightPreview;
					setViewMode(newMode, true);
					// change scene
					setCurrentScene(StateChangeListener.Scenes.MidFlight, false);
					break;
			default:
			{
				switch (newScene)
				{
					// Scene None means return to autoplay in the configured flavour; entering
					// autoplay also sets the scene to None and flushes inside setViewMode.
					case None:
						StateChangeListener.ViewModes reverttomode = StateChangeListener.ViewModes.Inseat_Autoplay;
						if (_autoPlayType == AirshowEnum.AutoplayType.OverheadAutoplay)
							reverttomode = StateChangeListener.ViewModes.Overhead_Autoplay;
						setViewMode(reverttomode, true);
						break;

					// The diagnostic-type scenes force Diagnostic mode and clear all UI elements;
					// isTickerAllowed refuses the ticker in Diagnostic mode.
					case Diagnostics:
						setViewMode(StateChangeListener.ViewModes.Diagnostic, true);
						setCurrentScene(StateChangeListener.Scenes.Diagnostics, true);
						deActivateAllUIElements(true);
						break;

					case FlightData:
						setViewMode(StateChangeListener.ViewModes.Diagnostic, true);
						setCurrentScene(StateChangeListener.Scenes.FlightData, true);
						deActivateAllUIElements(true);
						break;

					case DiscoveryInfo:
						setViewMode(StateChangeListener.ViewModes.Diagnostic, true);
						setCurrentScene(StateChangeListener.Scenes.DiscoveryInfo, true);
						deActivateAllUIElements(true);
						break;

					case FlightDemo:
						setViewMode(StateChangeListener.ViewModes.Diagnostic, true);
						setCurrentScene(StateChangeListener.Scenes.FlightDemo, true);
						deActivateAllUIElements(true);
						break;

					case Waypoints:
						setViewMode(StateChangeListener.ViewModes.Diagnostic, true);
						setCurrentScene(StateChangeListener.Scenes.Waypoints, true);
						deActivateAllUIElements(true);
						break;

					// Keeps the requested mode, clears the UI elements, restores the ticker only
					// if it was to be shown, and turns on the extra menu bar when
					// HardwareCapabilities reports the matching device.
					case Image:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.Image, true);
						deActivateAllUIElements(true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					case Video:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.Video, true);
						deActivateAllUIElements(true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					case SpinningGlobe:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.SpinningGlobe, true);
						deActivateAllUIElements(true);
						break;

					// Always Interactive, and no ticker can come back because isTickerAllowed
					// refuses this scene.
					case FlightDataUnavailable:
						setViewMode(StateChangeListener.ViewModes.Interactive, true);
						setCurrentScene(StateChangeListener.Scenes.FlightDataUnavailable, true);
						deActivateAllUIElements(true);
						break;

					case ImageURL:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.ImageURL, true);
						deActivateAllUIElements(true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;
					case InfoPage:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.InfoPage, true);
						deActivateAllUIElements(true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;
					case GlobalZoom:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.GlobalZoom, true);
						deActivateAllUIElements(true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;
					// Mode icons are added only for Interactive; in autoplay the call with false
					// is a no-op because the elements were just cleared.
					case MidFlight:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.MidFlight, true);
						deActivateAllUIElements(true);
						activateUIElement(StateChangeListener.UIElements.ModeIcons, (newMode == StateChangeListener.ViewModes.Interactive), true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					case Overhead:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.Overhead, true);
						deActivateAllUIElements(true);
						activateUIElement(StateChangeListener.UIElements.ModeIcons, (newMode == StateChangeListener.ViewModes.Interactive), true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					case Panorama:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.Panorama, true);
						deActivateAllUIElements(true);
						activateUIElement(StateChangeListener.UIElements.ModeIcons, (newMode == StateChangeListener.ViewModes.Interactive), true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					case RLI:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.RLI, true);
						deActivateAllUIElements(true);
						activateUIElement(StateChangeListener.UIElements.ModeIcons, (newMode == StateChangeListener.ViewModes.Interactive), true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					// Roaming is forced into Interactive mode with mode icons, whatever mode was
					// requested.
					case Roaming:
						setViewMode(StateChangeListener.ViewModes.Interactive, true);
						setCurrentScene(StateChangeListener.Scenes.Roaming, true);
						deActivateAllUIElements(true);
						activateUIElement(StateChangeListener.UIElements.ModeIcons, true, true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					case FlightPreview:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.FlightPreview, true);
						deActivateAllUIElements(true);
						activateUIElement(StateChangeListener.UIElements.ModeIcons, (newMode == StateChangeListener.ViewModes.Interactive), true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					case TotalRoute:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.TotalRoute, true);
						deActivateAllUIElements(true);
						activateUIElement(StateChangeListener.UIElements.ModeIcons, (newMode == StateChangeListener.ViewModes.Interactive), true);
						// Called even when showingTicker is false; that is a no-op here because
						// the ticker was just deactivated.
						activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					// No ticker or menu bar; isTickerAllowed also refuses the ticker for this
					// scene in Interactive mode.
					case Makkah:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.Makkah, true);
						deActivateAllUIElements(true);
						break;

					case HighestRes:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.HighestRes, true);
						deActivateAllUIElements(true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					case TestScene:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.TestScene, true);
						deActivateAllUIElements(true);
						activateUIElement(StateChangeListener.UIElements.ModeIcons, (newMode == StateChangeListener.ViewModes.Interactive), true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					// Reached only when the mode is not CommandCenter; it switches to Command
					// Center on MidFlight without changing m_PostFadeinCCScene.
					case CommandCenter:
						setViewMode(StateChangeListener.ViewModes.CommandCenter, true);
						setCurrentScene(StateChangeListener.Scenes.MidFlight, true);
						deActivateAllUIElements(true);
						break;

					case TimeZoneGlobe:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.TimeZoneGlobe, true);
						deActivateAllUIElements(true);
						activateUIElement(StateChangeListener.UIElements.ModeIcons, (newMode == StateChangeListener.ViewModes.Interactive), true);
						// The Night layer is on only in Interactive mode; other modes switch it
						// off if it was on.
						activateLayer(StateChangeListener.Layers.Night, (newMode == StateChangeListener.ViewModes.Interactive), true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;

					case WorldClocks:
					{
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.WorldClocks, true);
						deActivateAllUIElements(true);

						// On phones the world clocks scene never gets the ticker, matching the
						// phone rule in isTickerAllowed.
						boolean bIsPhone = HardwareCapabilities.isPhone(MainApp.getAppContext());
						if (showingTicker && !bIsPhone)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;
					}
					case Miqat:
						setViewMode(newMode, true);
						setCurrentScene(StateChangeListener.Scenes.Miqat, true);
						deActivateAllUIElements(true);
						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;
					case StreetMaps:
						// Street maps are always Interactive, whatever mode was requested.
						setViewMode(StateChangeListener.ViewModes.Interactive, true);
						setCurrentScene(StateChangeListener.Scenes.StreetMaps, true);
						deActivateAllUIElements(true);

						if(showingTicker)
						{
							activateUIElement(StateChangeListener.UIElements.Ticker, showingTicker, true);
						}
						if(HardwareCapabilities.isDeltaGogo())
						{
							MainApp.activateDeltaGogoMenuBar();
						}
						break;
					// Scenes not listed change neither mode nor scene, but the menu restore and
					// the flush below still run.
					default:
						break;
				}
			}
		}

		// Puts the menu back as it was; where the UI elements were not cleared this is a no-op.
		activateUIElement(StateChangeListener.UIElements.Menu, showingMenu, true);

		// One flush carries every change made above: state data, mode, scene, elements and layers.
		updateStateChange();
	}

	public static void setCurrentScene(StateChangeListener.Scenes scene)
	{
		setCurrentScene(scene, false);
	}

	/**
	 * Sets the scene and its change bit; with suppressUpdate false it flushes at once.
	 */
	public static void setCurrentScene(StateChangeListener.Scenes scene, boolean suppressUpdate)
	{
		_currAppState.setCurrentScene(scene);
		_changes |= StateChangeListener.ChangeTypes.Scene.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}

	public static void setTabNavState(StateChangeListener.TabNavState tabNav)
	{
		setTabNavState(tabNav, false);
	}

	/**
	 * Stores the tab-navigation state and marks TabNav; flushes unless suppressed.
	 */
	public static void setTabNavState(StateChangeListener.TabNavState tabNav, boolean suppressUpdate)
	{
		_currAppState.setTabNavState(tabNav);
		_changes |= StateChangeListener.ChangeTypes.TabNav.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}

	public static StateChangeListener.TabNavType getCurrentTabNavType()
	{
		return _currAppState.getTabNavState().getType();
	}


	/**
	 * Removes the top history entry and re-enters the scene that then reports as current, in
	 * Interactive mode.
	 */
	public static void showPreviousScene()
	{
		_currAppState.removeTopHistoryItem();
		setPerspective(getCurrentScene(), StateChangeListener.ViewModes.Interactive);
	}
	public static void processBack()
	{
		Log.v(TAG, "StateEngine.processBack() called history = %s, %s, %s, %s, %s",
				_currAppState.getHistory()[0].toString(),
				_currAppState.getHistory()[1].toString(),
				_currAppState.getHistory()[2].toString(),
				_currAppState.getHistory()[3].toString(),
				_currAppState.getHistory()[4].toString()
				);
		// Back has no effect in autoplay apart from a toast, which is sent only when a message
		// handler is set.
		if ((_currAppState.getViewMode() == StateChangeListener.ViewModes.Inseat_Autoplay) || (_currAppState.getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay))
		{
			Log.d(TAG, "StateEngine.processBack() - Back button pressed from Autoplay, nothing for StateEngine to do...");
			AirshowMessage msg = new AirshowMessage(AirshowMessage.MessageType.Toast, "Cannot go back from Autoplay");
			if(_msgHandler != null)
				_msgHandler.processMessage(msg);

		}
		else if (_currAppState.getCurrentScene() == StateChangeListener.Scenes.Roaming)
		{
			showPreviousScene();
		}
		else if ((_currAppState.getCurrentScene() == StateChangeListener.Scenes.FlightPreview) || (_currAppState.getCurrentScene() == StateChangeListener.Scenes.MidFlight) || (_currAppState.getCurrentScene() == StateChangeListener.Scenes.RLI))
		{
			if (SystemClock.uptimeMillis() - _lastSceneStartTime < _backDebounceTimeMS)
			{
				if ((_currAppState.getPreviousScene() != StateChangeListener.Scenes.None))
					showPreviousScene();
				else
				{
					StateChangeListener.ViewModes reverttomode = StateChangeListener.ViewModes.Inseat_Autoplay;
					if (_autoPlayType == AirshowEnum.AutoplayType.OverheadAutoplay)
						reverttomode = StateChangeListener.ViewModes.Overhead_Autoplay;
					setPerspective(StateChangeListener.Scenes.None, reverttomode);
				}
			}
			else
			{
				// Restarting through setPerspective stamps _lastSceneStartTime again, so a second
				// press within 3 s leaves the scene.
				setPerspective(_currAppState.getCurrentScene(), StateChangeListener.ViewModes.Interactive);
			}
		}
		else
		{
			// Other scenes step back through history, or return to autoplay when no previous scene
			// is recorded.
			if (_currAppState.getPreviousScene() != StateChangeListener.Scenes.None)
					showPreviousScene();
			else
			{
				StateChangeListener.ViewModes reverttomode = StateChangeListener.ViewModes.Inseat_Autoplay;
				if (_autoPlayType == AirshowEnum.AutoplayType.OverheadAutoplay)
					reverttomode = StateChangeListener.ViewModes.Overhead_Autoplay;
				setPerspective(StateChangeListener.Scenes.None, reverttomode);
			}
		}
	}

	/**
	 * Only the aircraft-centred scenes and Roaming react; from any other scene this does nothing.
	 */
	public static void switchToAircraftMode()
	{
		if ((_currAppState.getCurrentScene() == StateChangeListener.Scenes.FlightPreview) ||
				(_currAppState.getCurrentScene() == StateChangeListener.Scenes.MidFlight) ||
				(_currAppState.getCurrentScene() == StateChangeListener.Scenes.TotalRoute) ||
				(_currAppState.getCurrentScene() == StateChangeListener.Scenes.RLI) ||
				(_currAppState.getCurrentScene() == StateChangeListener.Scenes.TotalRoute) ||
				(_currAppState.getCurrentScene() == StateChangeListener.Scenes.Panorama) ||
				(_currAppState.getCurrentScene() == StateChangeListener.Scenes.Overhead) ||
				(_currAppState.getCurrentScene() == StateChangeListener.Scenes.TimeZoneGlobe))
		{
			// show the current aircraft mode scene as interactive
            setPerspective(_currAppState.getCurrentScene(), StateChangeListener.ViewModes.Interactive);
		}
		else if (_currAppState.getCurrentScene() == StateChangeListener.Scenes.Roaming)
		{
            // Find the most recent history entry that is neither StreetMaps nor Roaming
			StateChangeListener.Scenes scene = StateChangeListener.Scenes.None;
			StateChangeListener.Scenes[] sceneArray = _currAppState.getHistory();
			// Index 0 is skipped; the first older entry that is not StreetMaps or Roaming wins.
			// E.g. [Roaming, StreetMaps, MidFlight, ...] gives MidFlight, and no match leaves
			// None, which setPerspective turns into autoplay.
			for (int i = 1; i < sceneArray.length; i++)
			{
				if (sceneArray[i] != StateChangeListener.Scenes.StreetMaps && sceneArray[i] != StateChangeListener.Scenes.Roaming)
				{
					scene = sceneArray[i];
					break;
				}
			}
			setPerspective(scene, StateChangeListener.ViewModes.Interactive);
		}
	}

	public static String getStateData()
	{
		return _currAppState.getStateData();
	}

	/**
	 * Stores the string and marks StateData; flushes unless suppressed.
	 */
	public static void setStateData(String stateData, boolean suppressUpdate)
	{
		_currAppState.setStateData(stateData);
		_changes |= StateChangeListener.ChangeTypes.StateData.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}

	public static boolean isRoaming()
	{
		return _currAppState.getCurrentScene() == StateChangeListener.Scenes.Roaming;
	}
	public static StateChangeListener.Scenes getPreviousScene()
	{
		return _currAppState.getPreviousScene();
	}
	/**
	 * Clears every layer; with suppressUpdate false each layer that was on causes its own flush.
	 */
	public static void deActivateAllLayers(boolean suppressUpdate)
	{
		for(StateChangeListener.Layers layer : StateChangeListener.Layers.values())
		{
			activateLayer(layer, false, suppressUpdate);
		}
	}

	public static void activateLayer(StateChangeListener.Layers layer, boolean activate)
	{
		activateLayer(layer, activate, false);
	}

	public static void activateLayer(StateChangeListener.Layers layer, boolean activate, boolean suppressUpdate)
	{
		// Returns with no change bit when the layer is already in the requested state.
		if (activate == isLayerActive(layer))
		{
			return;
		}
		int activeLayers = _currAppState.getActiveLayers();
		// Bit arithmetic, e.g. active 0b0101 with layer 0b0100: deactivating gives 0b0001,
		// activating leaves 0b0101.
		activeLayers = (activate) ? (activeLayers | layer.getValue()) : (activeLayers & (~ layer.getValue()));
		_currAppState.setActiveLayers(activeLayers);

		_changes |= StateChangeListener.ChangeTypes.Layer.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}


	/**
	 * PortraitOverlay is left as is; the other elements are cleared with their changes only
	 * accumulated, and nothing is flushed here.
	 */
	public static void deActivateAllUIElements(boolean suppressUpdate)
	{
		for(StateChangeListener.UIElements element : StateChangeListener.UIElements.values())
		{
			if (element != StateChangeListener.UIElements.PortraitOverlay) // Exclude Portrait Overlay
			{
				activateUIElement(element, false, true);
			}
		}
	}
	public static boolean isLayerActive( StateChangeListener.Layers layer)
	{
		return _currAppState.isLayerActive(layer);
	}

	public static boolean activateUIElement(StateChangeListener.UIElements element, boolean activate)
	{
		return activateUIElement(element, activate, false);
	}

	// No ticker allow on: CC or MAKKAH in interactive or Diag or Phone World Clocks or FD unavailable
	public static boolean isTickerAllowed()
	{
		// The ticker is also refused while _fdUnavailable is set by the flight-data listener.
		return (getViewMode() != StateChangeListener.ViewModes.CommandCenter &&
				!(getCurrentScene() == StateChangeListener.Scenes.Makkah && getViewMode() == StateChangeListener.ViewModes.Interactive) &&
				getViewMode() != StateChangeListener.ViewModes.Diagnostic &&
				!(HardwareCapabilities.isPhone(MainApp.getAppContext()) && getCurrentScene() == StateChangeListener.Scenes.WorldClocks) &&
				!_fdUnavailable &&
				getCurrentScene() != StateChangeListener.Scenes.FlightDataUnavailable);
	}

	/**
	 * Returns true only when the element bitmask actually changed; a refused or already-matching
	 * request returns false and leaves _changes alone.
	 */
	public static boolean activateUIElement(StateChangeListener.UIElements element, boolean activate, boolean suppressUpdate)
	{
		boolean result = false;
		// Do not activate ticker if its not allowed
		if (((element.getValue() & StateChangeListener.UIElements.Ticker.getValue()) == StateChangeListener.UIElements.Ticker.getValue()) && activate)
		{
			if (!isTickerAllowed())
				return result;

		}

		if (activate == isUIElementActive(element))
		{
			return result;
		}

		int activeElements = _currAppState.getActiveUIElements();
		// E.g. elements 0b0011 and element 0b0100: activating gives 0b0111; deactivating 0b0001
		// gives 0b0010.
		activeElements = activate ? ( activeElements | element.getValue()) : (activeElements & (~ element.getValue()));
		_currAppState.setActiveUIElements(activeElements);

		_changes |= StateChangeListener.ChangeTypes.UIElements.getValue();

		if(!suppressUpdate)
			updateStateChange();

		result = true;
		return result;
	}
	public static boolean isUIElementActive(StateChangeListener.UIElements element)
	{
		return _currAppState.isUIElementActive(element);
	}

	public static int getUnitsSetting()
	{
		return _currAppState.getUserSettings().getDisplayUnits();
	}

	public static void setUnitsSetting(int units)
	{
		setUnitsSetting(units, false);
	}

	/**
	 * Stores the display units in the shared settings and marks Settings_Units; flushes unless
	 * suppressed.
	 */
	public static void setUnitsSetting(int units, boolean suppressUpdate)
	{
		_currAppState.getUserSettings().setDisplayUnits(units);
		_changes |= StateChangeListener.ChangeTypes.Settings_Units.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}
	public static int getClockUnitsSetting()
	{
		return _currAppState.getUserSettings().getClockUnits();
	}

	public static void setClockUnitsSetting(int clock)
	{
		setClockUnitsSetting(clock, false);
	}

	/**
	 * Stores the clock units and marks Settings_ClockUnits; flushes unless suppressed.
	 */
	public static void setClockUnitsSetting(int clock, boolean suppressUpdate)
	{
		_currAppState.getUserSettings().setClockUnits(clock);
		_changes |= StateChangeListener.ChangeTypes.Settings_ClockUnits.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}
	/**
	 * Stores the scripting flag and marks Settings_Scripting; flushes unless suppressed.
	 */
	public static void setScripting(boolean onoff, boolean suppressUpdate)
	{
		_currAppState.getUserSettings().setScripting(onoff);
		_changes |= StateChangeListener.ChangeTypes.Settings_Scripting.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}
	public static boolean getScripting()
	{
		return _currAppState.getUserSettings().getScripting();
	}
	/**
	 * Only positions 1 and 2 exist; any other position returns 0.
	 */
	public static int getRLICity(int pos)
	{
		int cityIndex = 0;

		switch(pos)
		{
			case 1:
				cityIndex = _currAppState.getUserSettings().getRLICity1();
				break;
			case 2:
				cityIndex = _currAppState.getUserSettings().getRLICity2();
				break;
		}

		return cityIndex;
	}

	public static int getMakkahCity()
	{
		return _currAppState.getUserSettings().getMakkahCity();
	}

	/**
	 * Stores the city index and marks Settings_Makkah; flushes unless suppressed.
	 */
	public static void setMakkahCity(int cityIndex, boolean suppressUpdate)
	{
		_currAppState.getUserSettings().setMakkahCity(cityIndex);
		_changes |= StateChangeListener.ChangeTypes.Settings_Makkah.getValue();
		if(!suppressUpdate)
			updateStateChange();
	}

	public static void setRLICity(int pos, int cityIndex)
	{
		setRLICity(pos, cityIndex, false);
	}

	public static void setRLICity(int pos, int cityIndex, boolean suppressUpdate)
	{
		switch(pos)
		{
			case 1:
				_currAppState.getUserSettings().setRLICity1(cityIndex);
				break;
			case 2:
				_currAppState.getUserSettings().setRLICity2(cityIndex);
				break;
			// Any position other than 1 or 2 returns without storing and without a change bit.
			default:
				return;
		}
		_changes |= StateChangeListener.ChangeTypes.Settings_RLI.getValue();
		
		if(!suppressUpdate)
			updateStateChange();
	}


	public static void setTimeZoneCity(int pos, int cityId, float lat, float lon)
	{
		setTimeZoneCity(pos, cityId, lat, lon, false);
	}

	public static void setTimeZoneCity(int pos, int cityId, float lat, float lon, boolean suppressUpdate)
	{
		// Besides storing the city, encodes it as state data. E.g. pos 2, city 15, lat 1.5, lon
		// -3.25 gives "2;15;1.5000000000;-3.2500000000"; Locale.US keeps the decimal separator a
		// dot.
		_currAppState.setTimeZoneCity(pos, cityId, lat, lon);
		_currAppState.setStateData(String.format(Locale.US, "%d;%d;%.10f;%.10f", pos, cityId, lat, lon));

		_changes |= StateChangeListener.ChangeTypes.Settings_Timezones.getValue();
		_changes |= StateChangeListener.ChangeTypes.StateData.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}

	public static void setTimeZoneCities(List<POIData> tzCityPois)
	{
		setTimeZoneCities(tzCityPois, false);
	}

	public static void setTimeZoneCities(List<POIData> tzCityPois, boolean suppressUpdate)
	{
		// Replaces the whole time-zone city list and marks Settings_Timezones; flushes unless
		// suppressed.
		_currAppState.setTimezoneCities(tzCityPois);
		_changes |= StateChangeListener.ChangeTypes.Settings_Timezones.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}

	public static List<POIData> getTimeZoneCities()
	{
		return _currAppState.getTimezoneCities();
	}

	public static List<Integer> getWorldClockCities()
	{
		return _currAppState.getWorldClockCities();
	}

	public static void setWorldClockCities(List<Integer> worldClockCityIds)
	{
		setWorldClockCities(worldClockCityIds, false);
	}

	public static void setWorldClockCities(List<Integer> worldClockCityIds, boolean suppressUpdate)
	{
		// Replaces the world clock city id list and marks Settings_WorldClocks; flushes unless
		// suppressed.
		_currAppState.setWorldClockCities(worldClockCityIds);
		_changes |= StateChangeListener.ChangeTypes.Settings_WorldClocks.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}

	

	public static String getLanguage3LettSetting()
	{
		return _currAppState.getUserSettings().getLanguage3Lett();
	}

	public static void setLanguage3LettSetting(String language)
	{
		setLanguage3LettSetting(language, false);
	}

	public static void setLanguage3LettSetting(String language, boolean suppressUpdate)
	{
		// Stores the three-letter language setting and marks Settings_Language; flushes unless
		// suppressed.
		_currAppState.getUserSettings().setLanguage3Lett(language);
		_changes |= StateChangeListener.ChangeTypes.Settings_Language.getValue();
		
		if(!suppressUpdate)
			updateStateChange();
	}

	public static boolean isMenuOnRight()
	{
		return _currAppState.getUserSettings().isMenuOnRight();
	}

	public static void setMenuOnRight(boolean onRight)
	{
		setMenuOnRight(onRight, false);
	}

	public static void setMenuOnRight(boolean onRight, boolean suppressUpdate)
	{
		// Stores the menu side and marks Settings_Menu; flushes unless suppressed.
		_currAppState.getUserSettings().setMenuOnRight(onRight);
		_changes |= StateChangeListener.ChangeTypes.Settings_Menu.getValue();
		
		if(!suppressUpdate)
			updateStateChange();
	}

	public static StateChangeListener.TickerVisibility getTickerVisibilitySetting()
	{
		return _currAppState.getUserSettings().getTickerVisibility();
	}

	public static boolean setTickerVisibilitySetting(StateChangeListener.TickerVisibility visability)
	{
		return setTickerVisibilitySetting(visability, false);
	}

	/**
	 * The setting is always saved and Settings_Ticker always marked; the return value says whether
	 * the ticker's on-screen state changed.
	 */
	public static boolean setTickerVisibilitySetting(StateChangeListener.TickerVisibility visability, boolean suppressUpdate)
	{
		boolean result = true;
		_currAppState.getUserSettings().setTickerVisibility(visability);
		// In autoplay a Maximized setting does not show the ticker while the current autoplay item
		// has it hidden; the saved setting still changes.
		if (visability == StateChangeListener.TickerVisibility.Maximized && ((getViewMode() == StateChangeListener.ViewModes.Inseat_Autoplay) || (getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay)) && !_currAppState.getAutoplayState().isTickerShown())
		{
			result = false; //did not activate
			Log.v(TAG, "Inside setTickerVisibilitySetting skip activateUIElement to maximized when we running autoplay and the current item script ticker_visible is set to false or unspecified");
		}
		else if (visability == StateChangeListener.TickerVisibility.Maximized && _currAppState.getCurrentScene() == StateChangeListener.Scenes.Makkah)
		{
			result = false; //did not activate
			Log.v(TAG, "Inside setTickerVisibilitySetting skip activateUIElement to maximized when our current scene is Makkah");
		}
		else
		{
			// Also returns false when nothing changed, e.g. the ticker was already shown, or when
			// isTickerAllowed refuses it.
			result = activateUIElement(StateChangeListener.UIElements.Ticker, (visability == StateChangeListener.TickerVisibility.Maximized), true);
		}


		_changes |= StateChangeListener.ChangeTypes.Settings_Ticker.getValue();
		
		if(!suppressUpdate)
			updateStateChange();
		return result;
	}

	public static void setTickerVisibility(StateChangeListener.TickerVisibility visability)
	{
		setTickerVisibility(visability, false);
	}

	/**
	 * Changes only the on-screen ticker; the saved visibility setting and its Settings_Ticker bit
	 * are left alone.
	 */
	public static void setTickerVisibility(StateChangeListener.TickerVisibility visability, boolean suppressUpdate)
	{
		activateUIElement(StateChangeListener.UIElements.Ticker, (visability == StateChangeListener.TickerVisibility.Maximized), true);
		
		if(!suppressUpdate)
			updateStateChange();
	}

	public static StateChangeListener.TickerSpeed getTickerSpeed()
	{
		return _currAppState.getUserSettings().getTickerSpeed();
	}

	public static int getTickerSpeedMs()
	{
		return getTickerSpeedMs(_currAppState.getUserSettings().getTickerSpeed());
	}

	/**
	 * Milliseconds per speed, in 1000 ms steps from Slow 10000 to Fast 4000; any speed not listed,
	 * such as a middle one, gets 7000.
	 */
	public static int getTickerSpeedMs(StateChangeListener.TickerSpeed speed)
	{
		int result;
		switch(speed)
		{
			case Slow:
				result = 10000;
				break;
			case Speed_2:
				result = 9000;
				break;
			case Speed_3:
				result = 8000;
				break;
			case Speed_5:
				result = 6000;
				break;
			case Speed_6:
				result = 5000;
				break;
			case Fast:
				result = 4000;
				break;
			default:
				result = 7000;
				break;
		}
		
		return result;
	}

	public static void setTickerSpeed(StateChangeListener.TickerSpeed speed)
	{
		setTickerSpeed(speed, false);
	}

	public static void setTickerSpeed(StateChangeListener.TickerSpeed speed, boolean suppressUpdate)
	{
		// Stores the speed and marks Settings_Ticker, the same bit that visibility changes use.
		_currAppState.getUserSettings().setTickerSpeed(speed);
		_changes |= StateChangeListener.ChangeTypes.Settings_Ticker.getValue();
		
		if(!suppressUpdate)
			updateStateChange();
	}
	public static StateChangeListener.DefaultAcType getDefaultAcType()
	{
		return _currAppState.getUserSettings().getDefaultAcType();
	}

	public static void setDefaultAcType(StateChangeListener.DefaultAcType acType)
	{
		setDefaultAcType(acType, false);
	}

	public static void setDefaultAcType(StateChangeListener.DefaultAcType acType, boolean suppressUpdate)
	{
		// Stores the default aircraft type and marks Settings_DefaultAcType; flushes unless
		// suppressed.
		_currAppState.getUserSettings().setDefaultAcType(acType);
		_changes |= StateChangeListener.ChangeTypes.Settings_DefaultAcType.getValue();
		
		if(!suppressUpdate)
			updateStateChange();
	}

	// Public Methods
	public static boolean isCCGaugeSelected(StateChangeListener.CCGaugeSelections gaugeId)
	{
		return _currAppState.isCCGaugeSelected(gaugeId);
	}

	/**
	 * Deselects every gauge; without suppression each gauge that was selected causes its own
	 * flush.
	 */
	public static void deSelectAllCCGauges(boolean suppressUpdate)
	{
		for(StateChangeListener.CCGaugeSelections selection : StateChangeListener.CCGaugeSelections.values())
		{
			selectCCGauge(selection, false, suppressUpdate);
		}
	}

	public static void selectCCGauge(StateChangeListener.CCGaugeSelections gaugeId, boolean select)
	{
		selectCCGauge(gaugeId, select, false);
	}

	public static void selectCCGauge(StateChangeListener.CCGaugeSelections gaugeId, boolean select, boolean suppressUpdate)
	{
		// Returns with no change bit when the gauge is already in the requested state; otherwise
		// the bit is set or cleared in the selected-gauge mask.
		if (select == isCCGaugeSelected(gaugeId))
		{
			return;
		}
		int selectedGauges = _currAppState.getSelectedCCGauges();
		selectedGauges = select ? ( selectedGauges | gaugeId.getValue()) : (selectedGauges & (~ gaugeId.getValue()));
		_currAppState.setSelectedCCGauges(selectedGauges);

		_changes |= StateChangeListener.ChangeTypes.Settings_CCGaugeSelections.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}

	public static StateChangeListener.FlightDataStatus getFlightDataStatus()
	{
		return _currAppState.getFlightDataStatus();
	}
	public static boolean inMaintenanceMode()
	{
		return _inMaintenanceMode;
	}
	public static void setFlightDataStatus(StateChangeListener.FlightDataStatus status)
	{

		setFlightDataStatus(status, false);
	}


	/**
	 * Marks a change even when the status is the same; FDListener compares first to avoid needless
	 * flushes.
	 */
	public static synchronized void setFlightDataStatus(StateChangeListener.FlightDataStatus status, boolean suppressUpdate)
	{
		Log.d(TAG, "StateEngine.setFlightDataStatus( %s )", status.toString());
		_currAppState.setFlightDataStatus(status);
		_changes |= StateChangeListener.ChangeTypes.FlightDataStatus.getValue();

		if(!suppressUpdate)
			updateStateChange();
	}

	/**
	 * Clears the UI elements, sets Command Center mode (which restores the saved history) and sets
	 * m_PostFadeinCCScene; only this last step flushes, carrying all three changes.
	 */
	public static void PostCCFadeInSceneChange()
	{
		deActivateAllUIElements(true);
		setViewMode(StateChangeListener.ViewModes.CommandCenter, true);
		setCurrentScene(m_PostFadeinCCScene, false);
	}

	// Restores the scene history saved when autoplay was last entered
	private static void restoreAppState(boolean suppressUpdate)
	{
		// When _lastInteractiveAppState is the same object as _currAppState, this copies the
		// history onto itself.
		_currAppState.setHistory(_lastInteractiveAppState.getHistory());

		if(!suppressUpdate)
			updateStateChange();
	}

	public static void onResume()
	{
		// Re-applies the unavailable-data screen with the saved mode, turning CommandCenter into
		// Interactive, the same mapping FDListener uses.
		if (_currAppState.getCurrentScene() == StateChangeListener.Scenes.FlightDataUnavailable)
		{
			StateChangeListener.ViewModes mode = _fdRestoredViewModes;
			if(mode == StateChangeListener.ViewModes.CommandCenter)
			{
				mode = StateChangeListener.ViewModes.Interactive;
			}
			setPerspective(StateChangeListener.Scenes.FlightDataUnavailable, mode);
		}
	}

	public static void onPause()
	{

	}
	
	

	/**
	 * Polling loop that runs every 2 s until SystemUtilities.isTestMode() is true, checking
	 * inactivity, content changes, log level and OS language.
	 */
	private static class InteractionTimeoutHandler implements Runnable
	{
		@Override
		public void run()
		{
			
			while(!SystemUtilities.isTestMode())
			{
				long now = SystemClock.uptimeMillis();
				// Timeout applies only to Interactive MidFlight or FlightPreview and not while a
				// script runs. E.g. 60 s after a touch, processBack restarts the scene; 2 s later
				// the debounce window applies and it goes back.
				if(_interactiveTimeoutSec > 0 &&
				   now - _lastInteractionTime >= _interactiveTimeoutSec * 1000 &&
				   _currAppState.getViewMode() == StateChangeListener.ViewModes.Interactive &&
				   (_currAppState.getCurrentScene() == StateChangeListener.Scenes.MidFlight || _currAppState.getCurrentScene() == StateChangeListener.Scenes.FlightPreview) &&
				   _currAppState.getSceneState() != StateChangeListener.SceneState.Script
				   )
				{
					Log.d(TAG, "StateEngine: User Interaction Timeout");
					processBack();
				}

				// Every 10 minutes: the time is stamped before checking, so a failing check still
				// waits a full interval.
				if (now - _lastContentChangeTime > CONTENT_UPDATE_CHECK_INTERVAL)
				{
					_lastContentChangeTime = now;
					if (SystemUtilities.ContentChangeHasOccurred())
					{
                        Log.i(TAG, "RestartIfContentChange Content Change so clearing cache and exiting");
						SystemUtilities.ContentChangeRestart();
					}
					else
					{
						Log.i(TAG, "RestartIfContentChange No Content Change");
					}
				}

				if (now - _lastLogLevelReadTime > LOG_LEVEL_CHECK_INTERVAL)
				{
					_lastLogLevelReadTime = now;
					// A log level from the intent takes precedence over the one read by Log
					if (MainInitializer.getLogLevelIntent().isEmpty())
					{
						Log.readLogLevel();
						NativeInterface.setLogLevel(Log.getLogLevelString());
					}
					else
					{
						NativeInterface.setLogLevel(MainInitializer.getLogLevelIntent());
					}
				}
				// The language check is skipped in overhead autoplay and when the saved
				// flight-data mode is overhead autoplay.
				if (getViewMode() != StateChangeListener.ViewModes.Overhead_Autoplay && _fdRestoredViewModes != StateChangeListener.ViewModes.Overhead_Autoplay)
				{
					// handle Language change
					if (MainInitializer.getLanguageIntent().isEmpty())
					{
						String lang3Lett = MainInitializer.getOSLanguage();
						LanguageInfo cmpLang = NativeInterface.createLanguageInfo(lang3Lett, _currAppState.getUserSettings().getClockUnits(), _currAppState.getUserSettings().getDisplayUnits());
						Log.v(TAG, "lang3Lett = "+ lang3Lett);
						Log.v(TAG, "cmpLang.getThreeLetters() = "+ cmpLang.getThreeLetters());
						Log.v(TAG, "LanguageUtilities.getLanguageThreeLett() = "+ LanguageUtilities.getLanguageThreeLett());
						// Acts only when the OS language gives a non-empty code that differs from
						// the current one; native then gets the new language with the current
						// clock and display units.
						if (!cmpLang.getThreeLetters().isEmpty() && (!cmpLang.getThreeLetters().equals(LanguageUtilities.getLanguageThreeLett())) && (getViewMode() != StateChangeListener.ViewModes.Overhead_Autoplay))
						{
							// Language has changed
							Log.w(TAG, "Locale has changed! Restarting application");
							try
							{
								int units = StateEngine.getUnitsSetting();
								NativeInterface.setConfig(lang3Lett, StateEngine.getClockUnitsSetting(), units);
							}
							catch (Exception ex)
							{
								// A failing setConfig is logged and the loop goes on.
								Log.e(TAG, "Locale changed exception: " + ex.getMessage());
							}
						}
					}
					else
					{
						MainInitializer.getLanguageIntent();
					}
				}

				try
				{
					// A 2 s pause between passes; an interrupt is ignored and polling goes on.
					Thread.sleep(2000);
				}
				catch(InterruptedException ex)
				{
					// keep polling
				}
			}
		}
	}
	/**
	 * Receives every flight-data event and turns it into a stored status, the unavailable-data
	 * screen, maintenance mode, scene restores, departure tracking and user-settings resets.
	 */
	static class FDListener implements FlightDataListener
	{
		@Override
		public void onFlightDataNotify(FDNotifyTypes eventId, FlightData flightData)
		{
			// The scene is read once on entry; later branches use this value even after
			// setPerspective has changed the state.
			StateChangeListener.Scenes currentScene = _currAppState.getCurrentScene();
			StateChangeListener.FlightDataStatus status = calculateFlightDataStatus(flightData);
			// Maintenance needs isDiscreteWOW true, maintenance enabled in Init and invalid data,
			// so it is a subset of the invalid-data branch.
			boolean canEnterMaintenance = flightData.isDiscreteWOW() && _isMaintenanceModeEnabled && (!flightData.isValid());

			if (eventId == FDNotifyTypes.FltDataUnavailable || !flightData.isValid() || canEnterMaintenance)
			{
				// Set only on a change, so repeated invalid notifications do not flush again.
				if (getFlightDataStatus() != StateChangeListener.FlightDataStatus.NoUDPPackets)
				{
					setFlightDataStatus(StateChangeListener.FlightDataStatus.NoUDPPackets);
				}
				Log.i(TAG, "StateEngine: onFlightDataNotify(1) - allowedWithoutFlightData(currentScene) [%b], [%s]", allowedWithoutFlightData(currentScene), currentScene.name());
				// Outside maintenance, loses data once: the scene and mode are saved, then the
				// unavailable-data scene is shown; later invalid events find that scene current
				// and skip this.
				if((canEnterMaintenance== false) && (currentScene != StateChangeListener.Scenes.FlightDataUnavailable))
				{
                    Log.e(TAG, "StateEngine: Lost Flight Data - displaying FlightDataUnavailable");
					_fdRestoredScene = _currAppState.getCurrentScene();
					_fdRestoredViewModes = _currAppState.getViewMode();

					// Scene None in Interactive is saved as Inseat_Autoplay, and an autoplay mode
					// is saved with scene None, so restoring returns to autoplay.
					if((_fdRestoredScene == StateChangeListener.Scenes.None) &&
					   (_fdRestoredViewModes == StateChangeListener.ViewModes.Interactive))
					{
						_fdRestoredViewModes = StateChangeListener.ViewModes.Inseat_Autoplay;
					}
					else if((_fdRestoredViewModes == StateChangeListener.ViewModes.Inseat_Autoplay) ||
							(_fdRestoredViewModes == StateChangeListener.ViewModes.Overhead_Autoplay))
					{
						_fdRestoredScene = StateChangeListener.Scenes.None;
					}

					StateChangeListener.ViewModes mode = _fdRestoredViewModes;

					// Command Center is shown as Interactive while data is missing; the saved mode
					// stays CommandCenter.
					if(mode == StateChangeListener.ViewModes.CommandCenter)
					{
						mode = StateChangeListener.ViewModes.Interactive;
					}
					setPerspective(StateChangeListener.Scenes.FlightDataUnavailable, mode);
					
				}
				if(canEnterMaintenance == true)
				{
					// Enters maintenance only once; the flag is set before setPerspective so its
					// allow list applies, and None is on that list.
					if(_inMaintenanceMode == false)
					{
                        Log.e(TAG, "StateEngine: onFlightDataNotify(3) GOING INTO MAINTENANCE MODE");
						StateChangeListener.ViewModes reverttomode = StateChangeListener.ViewModes.Inseat_Autoplay;
						// The revert mode comes from MainApp.getAutoplayType here, not from
						// _autoPlayType.
						if (MainApp.getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay)
							reverttomode = StateChangeListener.ViewModes.Overhead_Autoplay;
                        _inMaintenanceMode = canEnterMaintenance;
                        setPerspective(StateChangeListener.Scenes.None, reverttomode);
                    }
                }
                else
                {
                    // Invalid data without the maintenance conditions, e.g. isDiscreteWOW false,
                    // ends maintenance mode.
                    if(_inMaintenanceMode == true)
                    {
                        _inMaintenanceMode = false;
                    }
                }
                _fdUnavailable = true;
			}
			else if (flightData.isValid())
			{
			    // The old maintenance flag is kept to decide below whether this event ends
			    // maintenance.
			    boolean inMaintenanceMode = _inMaintenanceMode;
			    _fdUnavailable = false;
			    _inMaintenanceMode = false;
				// The status is stored only when it changes, so steady data causes no flush.
				if (getFlightDataStatus() != status)
				{
					setFlightDataStatus(status);
				}

				// Leaving maintenance with degraded data shows the unavailable-data scene in
				// autoplay; it passes the gate because maintenance is now off and that scene is
				// exempt.
				if(inMaintenanceMode == true && status != StateChangeListener.FlightDataStatus.OK)
				{
					StateChangeListener.ViewModes reverttomode = StateChangeListener.ViewModes.Inseat_Autoplay;
					if (MainApp.getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay)
						reverttomode = StateChangeListener.ViewModes.Overhead_Autoplay;
					Log.e(TAG, "onFlightDataNotify COMING OUT MAINTENANCE MODE but FLIGHTData not ok %d", status.getValue());
					setPerspective(StateChangeListener.Scenes.FlightDataUnavailable, reverttomode);
				}
				else if((currentScene == StateChangeListener.Scenes.FlightDataUnavailable) || (inMaintenanceMode) || ((currentScene == StateChangeListener.Scenes.None) && (_currAppState.getViewMode() != StateChangeListener.ViewModes.CommandCenter)))
				{
					Log.e(TAG, "StateEngine: Flight data available now - restoring scene " + _fdRestoredScene.getValue() + " in mode " + _fdRestoredViewModes);
					StateChangeListener.Scenes lastScene = _fdRestoredScene;

					setPerspective(lastScene, _fdRestoredViewModes);

					// Restart the ticker
					MainApp.getMainApp().processMessage(new AirshowMessage(AirshowMessage.MessageType.StartTicker, null));
				}
				else if((currentScene == StateChangeListener.Scenes.TotalRoute) && ((eventId == FDNotifyTypes.Dept) || (eventId == FDNotifyTypes.Dest)))
				{
					setPerspective(currentScene, _currAppState.getViewMode());
				}

				boolean newDeparture = false;
				int departureId = flightData.getDepartureInfo().getGeoRefId();
				// Integer.MAX_VALUE marks a missing departure id; only a valid departure with a
				// real id is compared.
				if(flightData.getDepartureInfo().isValid() && departureId != Integer.MAX_VALUE)
				{
					// A negative stored id means no departure has been recorded yet; the first one
					// is stored without counting as a new departure.
					if(_currAppState.getUserSettings().getDepartureGeoRefId() < 0)
					{
						Log.w(TAG, "StateEngine: Updating departure in user settings...");
						// Takes the same class lock as the static synchronized methods, because
						// this callback does not hold it.
						synchronized (StateEngine.class)
						{
							_currAppState.getUserSettings().setDepartureGeoRefId(departureId);
							_changes |= StateChangeListener.ChangeTypes.Settings_Departure.getValue();
							updateStateChange();
						}
					}
					else if(_currAppState.getUserSettings().getDepartureGeoRefId() != departureId)
					{
						Log.w(TAG, "StateEngine: Detected new departure...");
						newDeparture = true;
					}
				}

				// Resets only in non-standalone builds, and at most once per 60 s. E.g. a reset at
				// 200000 ms followed by EOF at 230000 ms: 30000 ≤ 60000, so it is skipped.
				if((newDeparture || eventId == FDNotifyTypes.EOF) && !MainInitializer.IsStandalone())
				{
					// On a new departure or an EOF, reset the user settings
					long now = SystemClock.uptimeMillis();

					if(_lastUserSettingsResetTime == 0 || (now - _lastUserSettingsResetTime) > USER_SETTINGS_RESET_WAIT_TIME)
					{
						Log.i(TAG, "StateEngine: EOF: Resetting user settings");

						// Fresh settings are read for the current language and the configured 2D
						// flag, then keep the current departure so the next event is not counted
						// as new.
						StateChangeListener.UserSettings newUserSettings = SystemUtilities.readUserSettings(getLanguage3LettSetting(), MainApp.getInitCfg().is2D(), 	false);

						// Preserve the appState departure
						if (departureId != Integer.MAX_VALUE)
							newUserSettings.setDepartureGeoRefId(departureId);

						// Replaced before the flush so that Settings_All pushes the new settings
						// to native and listeners and writes them to storage.
						_currAppState.setUserSettings(newUserSettings);

						synchronized (StateEngine.class)
						{
							_changes |= StateChangeListener.ChangeTypes.Settings_All.getValue();
							updateStateChange();
						}
						// After the reset the view returns to the configured autoplay mode, and
						// the menu and world clock panels are rebuilt.
						setViewMode(_autoPlayType == AirshowEnum.AutoplayType.OverheadAutoplay ? StateChangeListener.ViewModes.Overhead_Autoplay : StateChangeListener.ViewModes.Inseat_Autoplay);
						MainApp.getMainApp().refreshMenu(true);
						MainApp.getMainApp().resetWorldClockPanels(true);
						_lastUserSettingsResetTime = now;
					}
				}
			}
			else
			{
				// Not reached in practice: invalid data is handled by the first branch. Changes
				// nothing.
				Log.w(TAG, "StateEngine: Flight Data Notification received but not isValid flag");
			}
		}
		
		/**
		 * Checks run in a fixed order and the first failure wins. E.g. valid data with a valid
		 * position and heading but destination id 0 gives NoDestination even if the altitude is
		 * missing. Integer.MAX_VALUE marks missing values.
		 */
		private StateChangeListener.FlightDataStatus calculateFlightDataStatus(FlightData flightData)
		{
			StateChangeListener.FlightDataStatus fdstatus = StateChangeListener.FlightDataStatus.OK;

			Log.v(TAG, "!!!calculateFlightDataStatus valid %b currPos %b heading %b alt %b gs %b dest %b",
					flightData.isValid(),
					flightData.getCurrentPosition().isValid(),
					(flightData.getTrueHeading() != Integer.MAX_VALUE),
					(flightData.getAltitude(UnitType.ENGLISH) != Integer.MAX_VALUE),
					(flightData.getGroundSpeed(UnitType.ENGLISH) != Integer.MAX_VALUE),
					flightData.getDestinationInfo().isValid());

			if(flightData.isValid() == false)
			{
				fdstatus = StateChangeListener.FlightDataStatus.NoUDPPackets;
			}
			else if((flightData.getCurrentPosition().isValid() == false) || (flightData.getTrueHeading() == Integer.MAX_VALUE))
			{
				fdstatus = StateChangeListener.FlightDataStatus.NoPositionOrHeading;
			}
			else if((flightData.getDestinationInfo().isValid() == false) ||
						(flightData.getDestinationInfo().getGeoRefId() == 0) ||
						((flightData.getDestinationInfo().getIATA() == null) &&
						 (flightData.getDestinationInfo().getICAO() == null)))
			{
				fdstatus = StateChangeListener.FlightDataStatus.NoDestination;
			}
			else if((flightData.getAltitude(UnitType.ENGLISH) == Integer.MAX_VALUE) ||
						(flightData.getGroundSpeed(UnitType.ENGLISH) == Integer.MAX_VALUE))
			{
				fdstatus = StateChangeListener.FlightDataStatus.NoGroundSpeedOrAltitude;
			}

			return fdstatus;
		}
	}
}
