/*
 * Routes button events to the active tab-navigation handler, to native code or to app actions, and
 * swaps handlers when the state engine reports a tab-nav change. tabNavInputEvent is the entry
 * point: it stamps the interaction time, reads the timeout once and starts a watcher thread, then
 * dispatches by function. Buttons that no handler takes go to NativeInterface. onStateChanged runs
 * only after init registers the instance with StateEngine, and it activates handlers from the
 * registry that addHandler and removeHandler keep in step with the native UI. All state is static
 * and is shared by the input path, the state listener and the timeout thread.
 */
package com.galtebex.asxi.airshowlib.ui;

import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.galtebex.asxi.airshowlib.KeyMap;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ViewIconsItem;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;

import java.util.HashMap;
import java.util.Map;

public class TabNavManager implements StateChangeListener {
    private static final String TAG = "TabNavManager";
    private static AirshowMenu m_AirshowMenu;
    /**
     * Minimum gap between two accepted next or previous view changes. nextView and previousView
     * share it.
     */
    private static final long nextPreviousViewDelayMs = 2000;
    /**
     * Set when the class loads, so a next or previous press within two seconds of class loading is
     * also ignored.
     */
    private static long lastNextPreviousViewTime = SystemClock.uptimeMillis();

    /**
     * Holds one handler per type. addHandler replaces any handler already registered under the
     * same type.
     */
    private static Map<TabNavType, TabNavHandler> m_handlers = new HashMap<TabNavType, TabNavHandler>();
    /**
     * Set and cleared only in onStateChanged. The input path uses it only while its type matches
     * the engine's current tab-nav type.
     */
    private static TabNavHandler m_activeHandler = null;
    /**
     * Uptime in ms of the last input; 0 means no idle period is pending. The watcher thread resets
     * it to 0 after it fires, so the highlight is hidden once per idle period.
     */
    private static long m_lastIntractionTime = 0;
    /**
     * Timeout in seconds. -1 means it has not been read yet; it is re-read on each input while the
     * config keeps returning -1, and a value of 0 or less never starts the watcher.
     */
    private static long m_tabNavTimeout = -1;
    private static Thread m_timeoutThread = null;
    /**
     * Set on the first activation that follows None, so the key release that opened the UI is not
     * passed to the handler.
     */
    private static boolean m_ignoreNextRelease = false;
    /**
     * Type seen at the previous TabNav change. None there marks the next activation as a first
     * activation.
     */
    private static TabNavType m_lastTabNavType = TabNavType.None;
	
    /**
     * Polls once a second and hides the highlight once idle time reaches the timeout. With a 30 s
     * timeout and a last input at uptime 100000 ms, it fires at the first poll at or after 130000
     * ms, so it can be up to about a second late. The loop never ends.
     */
    private static class InteractionTimeoutHandler implements Runnable {

        @Override
        public void run() {
            while (true) {
                synchronized (TabNavManager.class) {
                if (m_lastIntractionTime > 0) {
                    if ((SystemClock.uptimeMillis() - m_lastIntractionTime) >= (m_tabNavTimeout * 1000)) {
                        m_lastIntractionTime = 0;

                        try {
                            // Runs the hide on the main thread instead of this worker thread. Any
                            // exception from posting is swallowed, and the stamp is already 0 by
                            // then, so no retry happens.
                            new Handler(MainApp.getAppContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    TabNavManager.hideTabNavHighlight();
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                }
            }
        }
    }

    /**
     * Until this is called, onStateChanged is never invoked and no handler is ever activated.
     */
    public void init() {
        StateEngine.registerListener(this);
    }


    public static void addHandler(TabNavHandler handler) {
        // The removal is keyed by the new handler's type, so the old instance is dropped and its
        // native rectangle is zeroed before the new one is stored.
        if (handler != null && getHandler(handler.getType()) != null) {
            // Remove old one
            removeHandler(handler);
        }

        if (handler != null && handler.getType() != null && getHandler(handler.getType()) == null) {
            m_handlers.put(handler.getType(), handler);

            // communicate updated tabNavHandlers to Native UI
            Rectangle tn = handler.getEntryRectangle();
            // With no entry rectangle, the handler is registered but the native side keeps the
            // zeroed rectangle, if any.
            if (tn != null) {
                NativeInterface.setUITabNavHandler(handler.getType().getValue(), tn.getX(), tn.getY(), tn.getWidth(), tn.getHeight());
            }
        }
    }

    public static void removeHandler(TabNavHandler handler) {
        // Removal is by type, so any handler registered under that type is removed, even a
        // different instance. Native code then gets an all-zero rectangle for that type.
        if (handler != null && m_handlers.remove(handler.getType()) != null) {
            // Clear it in the Native UI
            NativeInterface.setUITabNavHandler(handler.getType().getValue(), 0, 0, 0, 0);
        }
    }

    public static TabNavHandler getHandler(TabNavType type) {
        return m_handlers.get(type);
    }

    public static void setAirshowMenu(AirshowMenu menu) {
        m_AirshowMenu = menu;
    }

    public static void hideTabNavHighlight() {
        // Pushes a freshly built TabNavState into the engine. The resulting TabNav change is then
        // handled by onStateChanged.
        StateEngine.setTabNavState(new TabNavState());
    }
	
	public static void onBackPressed() {
		ViewModes mode = StateEngine.getViewMode();

		// Back is ignored in both autoplay modes.
		if (mode != ViewModes.Inseat_Autoplay && mode != ViewModes.Overhead_Autoplay) {
            StateEngine.processBack();
	    }
	}
    
    public static void nextView() {
        if(MainApp.isSwitchingViews()) {
            Log.e(TAG, "nextView. Currently switching views, ignoring");
            return;
        }

        // The stamp moves only when a press passes. For example, with presses at 5000, 6500 and
        // 7000 ms, the second is rejected (1500 < 2000) and the third is accepted.
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastNextPreviousViewTime < nextPreviousViewDelayMs) {
            Log.e(TAG, "nextView. Clicking too fast, ignoring");
            return;
        } else {
            lastNextPreviousViewTime = currentTime;
        }

    	// Modes not listed below leave the value as none, and the menu chooses the next view from
    	// none.
    	ConstantsManager.AM_VIEWS currVal = ConstantsManager.AM_VIEWS.none;

		ViewModes mode = StateEngine.getViewMode();

		if (ViewModes.Inseat_Autoplay == mode ||
			ViewModes.Overhead_Autoplay == mode)
		{
			currVal = ConstantsManager.AM_VIEWS.auto_play;
		}
		else if (ViewModes.CommandCenter == mode)
		{
			currVal = ConstantsManager.AM_VIEWS.command_center;	
		}
		else if (ViewModes.Interactive == mode)
		{
			currVal = ConstantsManager.AM_VIEWS.fromScene(StateEngine.getCurrentScene());
		}

        // The throttle stamp is already updated at this point, so a press rejected here still
        // blocks the next two seconds.
        if(currVal == ConstantsManager.AM_VIEWS.command_center) {
            if(!MainApp.getMainApp().getGlLayout().isCCRendered()) {
                Log.e(TAG, "nextView. GlLayout CC rendering not complete, ignoring");
                return;
            }
        }

    	// Requires setAirshowMenu to have been called. Only tabNavInputEvent checks for a null
    	// menu.
    	ConstantsManager.AM_VIEWS nextVal = m_AirshowMenu.getNextView(currVal);
    	
        Log.e(TAG, "nextView nextView = " + nextVal.getKey());
     	if(ConstantsManager.AM_VIEWS.none != nextVal)
     	{
     		ViewIconsItem.activateView(nextVal);    		
    	}
    }

    /**
     * Mirrors nextView but asks the menu for the previous view. It shares the same throttle stamp,
     * so next followed by previous within two seconds is also ignored.
     */
    public static void previousView() {
        if(MainApp.isSwitchingViews()) {
            Log.e(TAG, "previousView. Currently switching views, ignoring");
            return;
        }

        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastNextPreviousViewTime < nextPreviousViewDelayMs) {
            Log.e(TAG, "previousView. Clicking too fast, ignoring");
            return;
        } else {
            lastNextPreviousViewTime = currentTime;
        }

            ConstantsManager.AM_VIEWS currVal = ConstantsManager.AM_VIEWS.none;

            ViewModes mode = StateEngine.getViewMode();

            if (ViewModes.Inseat_Autoplay == mode ||
                    ViewModes.Overhead_Autoplay == mode) {
                currVal = ConstantsManager.AM_VIEWS.auto_play;
            } else if (ViewModes.CommandCenter == mode) {
                currVal = ConstantsManager.AM_VIEWS.command_center;
            } else if (ViewModes.Interactive == mode) {
                currVal = ConstantsManager.AM_VIEWS.fromScene(StateEngine.getCurrentScene());
            }

        if(currVal == ConstantsManager.AM_VIEWS.command_center) {
            if(!MainApp.getMainApp().getGlLayout().isCCRendered()) {
                Log.e(TAG, "previousView. GlLayout CC rendering not complete, ignoring");
                return;
            }
        }

            ConstantsManager.AM_VIEWS nextVal = m_AirshowMenu.getPreviousView(currVal);

            Log.e(TAG, "previousView previousView = " + nextVal.getKey());
            if (ConstantsManager.AM_VIEWS.none != nextVal) {
                ViewIconsItem.activateView(nextVal);
            }

    }

	/*
	 * Input event entry point. All button presses
	 * come through this method. 
	 */

	public static boolean tabNavInputEvent(KeyMap.Function function, boolean keyDown) {
        if (m_AirshowMenu == null) {//the menu may not be set yet.
			return true;
		}

        // Written under the class lock because the watcher thread reads and clears this value
        // under the same lock.
        synchronized (TabNavManager.class) {
            m_lastIntractionTime = SystemClock.uptimeMillis();
        }

        if (m_tabNavTimeout == -1) {
            m_tabNavTimeout = MainInitializer.getCustomConfig().getTabNavTimeout();
        }

        // The watcher is created at most once, and only from here.
        if (m_tabNavTimeout > 0 && m_timeoutThread == null) {
            m_timeoutThread = new Thread(new InteractionTimeoutHandler());
            m_timeoutThread.start();
        }

        //any button press needs to exit the aircraft panel.
        MainApp.dismissAircraftPanel();

		// Every branch returns true, so the caller always treats the event as consumed.
		switch(function) {
			case Exit:
				// Exit, Back, NextView and PreviousView act on key up only; their key downs are
				// still consumed.
				if (!keyDown) {
					MainApp.ExitApp();
				}
				return true;
			case Back:
				if (!keyDown) {
					onBackPressed();
				}
                return true;
            case NextView:
                if (!keyDown) {
                    nextView();
                }
                return true;
            case PreviousView:
                if (!keyDown) {
                    previousView();
                }
                return true;
			// Camera controls skip the handlers and go to native code with both key down and key
			// up.
			case ZoomIn:
			case ZoomOut:
			case RotateLeft:
			case RotateRight:
			case TiltUp:
			case TiltDown:
			case PanUp:
			case PanDown:
			case PanLeft:
			case PanRight:
			case ToggleRoam:
				NativeInterface.buttonPressed(function.getValue(), keyDown);
				return true;
			default:
                // Each unmatched press restarts the menu timer.
                MainApp.resetMenuTimer(m_AirshowMenu);

                // See if any of our handlers want this button
                if (m_activeHandler != null && m_activeHandler.getType() == StateEngine.getCurrentTabNavType()) {
                    if (keyDown || !m_ignoreNextRelease) {
                        // If the handler returns its own type, focus stays where it is. Any other
                        // type starts a state change that carries the pressed function and the
                        // handler's exit point.
                        TabNavType newState = m_activeHandler.onButtonPressed(function, keyDown);

                        if (newState != m_activeHandler.getType()) {
                            StateEngine.setTabNavState(new TabNavState(newState, function, m_activeHandler.getExitPoint()));
                        }
                    } else {
                        Log.e(TAG, "onStateChanged: First activation. Ignoring button release.");
                    }
                } else {
                    NativeInterface.buttonPressed(function.getValue(), keyDown);
                }

                // Cleared only on a key up, so exactly the release after first activation is
                // skipped.
                if (!keyDown) {
                    m_ignoreNextRelease = false;
                }

				return true;
		}
	}

    /**
     * Runs on every state change but acts only when the TabNav bit is set in changeFlags. It first
     * deactivates the current handler, then activates the one registered for a UI type. A handler
     * stays active when the new type is a control type other than None. Activation after None
     * passes KeyMap.Function.None instead of the triggering button and sets m_ignoreNextRelease.
     */
    @Override
    public void onStateChanged(ApplicationState state, int changeFlags) {
        TabNavType currentType = state.getTabNavState().getType();

        if ((changeFlags & ChangeTypes.TabNav.getValue()) == ChangeTypes.TabNav.getValue()) {
            Log.e(TAG, "onStateChanged: TabNav: " + currentType.toString());

            // See if we need to deactivate the last handler
            if (m_activeHandler != null && m_activeHandler.getType() != currentType && (!currentType.isControl() || (currentType == TabNavType.None))) {
                Log.e(TAG, "onStateChanged: Deactivating: " + m_activeHandler.getType().toString());
                // Deactivation always gets an empty Point as its exit point.
                m_activeHandler.activate(false, state.getTabNavState().getButtonPressed(), new Point());
                m_activeHandler = null;
            }

            // Now see if we need to activate the new one
            if (m_activeHandler == null && currentType.isUI()) {
                m_activeHandler = m_handlers.get(currentType);

                if (m_activeHandler != null) {
                    Log.e(TAG, "onStateChanged: Activating: " + m_activeHandler.getType().toString() + " lastType: " + m_lastTabNavType.toString() + " Button: " + state.getTabNavState().getButtonPressed().toString());
                    KeyMap.Function buttonPressed = (m_lastTabNavType == TabNavType.None) ? KeyMap.Function.None : state.getTabNavState().getButtonPressed();
                    m_activeHandler.activate(true, buttonPressed, state.getTabNavState().getExitPoint());

                    if (m_lastTabNavType == TabNavType.None) {
                        Log.e(TAG, "onStateChanged: First activation");
                        m_ignoreNextRelease = true;
                    }
                } else {
                    // No handler is registered for this type, so m_activeHandler stays null and
                    // later input goes to native code.
                    Log.e(TAG, "onStateChanged: Error finding UI handler for type: " + currentType.toString());
                }
            }

            // Updated on every TabNav change, even when nothing was activated or deactivated.
            m_lastTabNavType = currentType;
        }
    }
}
