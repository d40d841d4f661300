package com.galtebex.asxi.airshowlib;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galtebex.asxi.airshowlib.diag.DiagnosticsLayout;
import com.galtebex.asxi.airshowlib.diag.DiscoveryInfoLayout;
import com.galtebex.asxi.airshowlib.diag.FlightDataLayout;
import com.galtebex.asxi.airshowlib.diag.HiddenSettingsLayout;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.UserDialogNotifierData;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterLayout;
import com.galtebex.asxi.airshowlib.ui.datascreen.FlightInfoPage_42;
import com.galtebex.asxi.airshowlib.ui.deltagogomenubar.DeltaGogoMenuBar;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler;
import com.galtebex.asxi.airshowlib.ui.logo.LogoLayout;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClockView;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClocksLayout;
import com.galtebex.asxi.airshowlib.ui.portraitscreen.PortraitScreenLayout;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.ui.video.VideoLayout;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;

/**
 * Coordinates the layouts hosted in the shared main view: sizes the GL layout around the ticker,
 * keeps the stacking order of the overlays, and reacts to touches, tap and dialog notifications
 * and flight data status changes.
 */
public class MainApp implements View.OnTouchListener, AirshowMessageHandler, StateChangeListener, POISelectClientInterface {
    private static Context _context;
    private static MainInitializer _initCfg;
    private static int portraitScreenOrientation = 0;

    private static DynamicRelativeLayout mainView;
    private GLLayout glLayout;
    private TickerViewInterface ticker;
    private VideoLayout videoLayout = null;
    private PortraitScreenLayout portraitScreenLayout = null;
    private StreetMapsLayout streetMapsLayout = null;
    private LogoLayout logoLayout = null;

    private FlightDataLayout flightDataLayout = null;
    private DiscoveryInfoLayout discoveryInfoLayout = null;
    private DiagnosticsLayout diagnosticsLayout = null;
    private FlightInfoPage_42 flightInfoPage = null;
    private WorldClocksLayout worldClocksView = null;
    private CommandCenterLayout commandCenterLayout = null;
    private LinearLayout fadeLayout = null;
    private AirshowMenu _airshowMenu = null;
    private HiddenSettingsLayout hiddenSettingsLayout = null;
    private static DeltaGogoMenuBar deltaGogoMenuBar = null;

    public static enum TICKERPOSITION {
		TOP,
		BOTTOM
	};

    /**
     * Any value other than TOP, including null, is laid out as BOTTOM.
     */
    public static TICKERPOSITION tickerposition;

    private int curGlLayoutHeight = 0; // initialize height to 0 and set to actual value the first time it is checked
    private RelativeLayout.LayoutParams glLayoutParams;
    private static POIPanel _poiPanel;

    private View tabNavButtonPanel = null;
    private View pitchRollButtonPanel = null;

    private GestureHandler _gestureHandler = null;

    /**
     * Sizes the GL layout to the display height, less the ticker height when the ticker is
     * visible. For example, with a 1080 px display and a 60 px ticker it gets 1020 px, and its
     * viewport starts at y 60 only when the ticker is on top. The logo, video, street maps and
     * info page views follow the same size.
     */
    private void resizeGlLayout(boolean forceResize) {
        if (glLayout == null) {
            return; // glLayout doesn't exist.. nothing to do
        }

        DisplayMetrics dm = getDisplayMetrics();
        int newHeight = dm.heightPixels;
        boolean tickerVisible = isTickerVisible();
        if (tickerVisible) {
            newHeight -= ((View)ticker).getLayoutParams().height;
            int tickerAligment;
            if (tickerposition == TICKERPOSITION.TOP) {
                tickerAligment = RelativeLayout.ALIGN_PARENT_TOP;
            } else {
                tickerAligment = RelativeLayout.ALIGN_PARENT_BOTTOM;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View)ticker).getLayoutParams();
            // Drops the rule for the other edge so the ticker never keeps both top and bottom
            // alignment after its position changes.
            lp.removeRule(tickerposition == TICKERPOSITION.TOP ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(tickerAligment);
            ((View)ticker).setLayoutParams(lp);

            // align the GL layout to bottom if the ticker is positioned top and vice versa
            int glPosition = tickerposition == TICKERPOSITION.TOP ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
            lp = (RelativeLayout.LayoutParams)glLayout.getLayoutParams();
            lp.addRule(glPosition);
            glLayout.setLayoutParams(lp);
        }

        // curGlLayoutHeight starts at 0, so the first call with a real height always resizes.
        // After that, resizing happens only when the height changes or forceResize is set.
        if (forceResize || curGlLayoutHeight != newHeight) {
            glLayoutParams.height = newHeight;
            glLayoutParams.topMargin = getTickerHeight();
            curGlLayoutHeight = glLayoutParams.height;
            Log.d("Airshow", "MainApp.resizeGlLayout newHeight detected [%d,%d], %d,%d,%d,%d]",
                    glLayoutParams.width, glLayoutParams.height,
                    glLayout.getWidth(), glLayout.getHeight(),
                    newHeight, getTickerHeight());
            // The viewport is offset only for a visible ticker on top. A bottom or hidden ticker
            // leaves GL drawing from y 0.
            int topMargin = 0;
            if (tickerposition == TICKERPOSITION.TOP && tickerVisible){
                topMargin = getTickerHeight();
            }
            glLayout.setViewportParams(0, topMargin, glLayoutParams.width, glLayoutParams.height);

            if (flightInfoPage != null) {
                int alignment = tickerposition==TICKERPOSITION.TOP ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flightInfoPage.getLayoutParams();
                // Removes the alignment used for the other ticker position before adding the
                // opposite-edge rule.
                lp.removeRule(tickerposition != TICKERPOSITION.TOP ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(alignment);
                lp.height = newHeight;
                flightInfoPage.setLayoutParams(lp);
                flightInfoPage.requestLayout();
            }

            // These layouts take the GL layout's size and margins so they cover exactly the area
            // the GL layout draws in.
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
        // Viewports are reapplied on every call, even when no resize happened.
        glLayout.setViewports();
    }

    /**
     * Hides overlays that do not belong to the current view mode or scene. The hidden settings
     * layout is detached and nulled, so later z-order passes skip it.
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
                    (StateEngine.getCurrentScene() != Scenes.Waypoints)) {
                mainView.removeView(hiddenSettingsLayout);
                hiddenSettingsLayout = null;
            }
        }
    }

    /**
     * Each bringToFront call puts that view above all its siblings, so the call order here is the
     * stacking order from bottom to top. The video layout is raised last and ends up topmost.
     */
    public void restoreZOrder(boolean statusBarRestore) {
        // When the portrait layout is attached and the rotation is not ROTATION_0, only it and the
        // GL layout are raised, with GL above it. The rest of the pass is skipped.
        if (portraitScreenOrientation != Surface.ROTATION_0) {
            if ((portraitScreenLayout != null) && (portraitScreenLayout.getParent() != null)) {
                portraitScreenLayout.bringToFront();
                glLayout.bringToFront();
                return;
            }
        }

        // A status bar restore leaves the GL layout at its current depth and only re-raises the
        // overlays.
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

        // The info page is hidden outside its own scene, so it cannot show through once other
        // views are raised.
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

        if (_bPOISelectorDisplayed) {
            POISelector.bringToFront();
        }

        // The POI selector is raised again after the menu so it stays above the menu when both are
        // shown.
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

    private ProgressBar _progressBar = null;
    private Point _progressBarDefaultPoint = null;
    private static boolean _poiSelectorStarting = false;

    private boolean _bPOISelectorDisplayed = false;

    /**
     * The starting flag and the isActive check stop repeated taps from launching a second selector
     * thread. The progress bar is shown and raised while the thread runs.
     */
    void displayPOISelector(Integer displayData[], WorldClockView clock) {
        if (!_poiSelectorStarting && !POISelector.isActive()) {
            // We need to block user inputs while waiting for the background thread to return
            _poiSelectorStarting = true;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _progressBar.getLayoutParams();
            // The margins are written into the progress bar's existing params object, which moves
            // it back to its default point.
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
            if (objTouchContext instanceof Integer[] || objTouchContext instanceof  Object[]) {
                if (objTouchContext instanceof Integer[]) {
                    integers = (Integer[])objTouchContext;
                }
                else {
                    // Any other array is mapped to tap type 10 with zero coordinates, which routes
                    // it to the world clock case.
                    integers = new Integer[]{0, 0, 10};
                }

                // An Integer[] notification needs at least three non-null elements, or this index
                // or its unboxing throws.
                switch (integers[2]) {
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
                        // These tap types pass the whole array to the selector with no clock.
                        // Unlike types 0, 4 and 6, they leave the menu open.
                        displayPOISelector (integers,null);
                        dismissPOIPanel();
                        break;
                    case 4:
                        _airshowMenu.close();
                        // The panel opens only for a four-element array, whose fourth element is
                        // passed through. Otherwise the menu is just closed.
                        if (4 == integers.length)
                            displayPOIPanel(integers[2], integers[0], integers[1], integers[3]);
                        break;
                    case 6:
                        _airshowMenu.close();
                        // Type 6 passes a fixed last argument in place of a fourth element.
                        displayPOIPanel(integers[2], integers[0], integers[1], -50);
                        break;
                    case 8:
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

    /**
     * Level 0 shows a toast, 1 an information dialog that only dismisses, 2 a fatal dialog that
     * ends the process, and 3 a restart. Null input, other types and other levels do nothing.
     */
    void handleUserDialogNotify (Object objDialogContext) {
        if (objDialogContext != null) {
            if (objDialogContext instanceof UserDialogNotifierData) {
                UserDialogNotifierData dialogData = (UserDialogNotifierData) objDialogContext;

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
                                        onDestroy();
                                        Log.i("Airshow", "MainApp DIALOG_FATAL Calling finish()");
                                        finish();
                                        // Killing the process after finish() makes sure the whole
                                        // process ends, not just the activity.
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
                            // new Handler() binds to the calling thread's looper, so this path
                            // must run on a thread that has one.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.dassault.falconmap");
                                    // FLAG_CANCEL_CURRENT replaces any pending intent left with
                                    // the same request code by an earlier restart.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(_context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                    AlarmManager mgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
                                    // The alarm relaunches the app 100 ms after scheduling, once
                                    // this process has been killed. RTC alarms do not wake a
                                    // sleeping device.
                                    mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, pendingIntent);
                                    Log.i("Airshow", "MainActivity DIALOG_RESTART Calling finish()");
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }, 5000);
                        } else {
                            // The dialog cannot be cancelled, so only its button ends the process
                            // and schedules the relaunch.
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

    /**
     * Calls performClick on ACTION_UP for accessibility. The method always returns true, consuming
     * every event, even when interaction is off or the video scene is showing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            v.performClick();
        }
        // During the video scene, touches reach neither gestures nor the state engine.
        if (_initCfg.isInteractiveEnabled() && StateEngine.getCurrentScene() != Scenes.Video) {
            _gestureHandler.onTouchEvent(event);
            StateEngine.onTouch();
            if (streetMapsLayout != null) {
                streetMapsLayout.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * Grays menu views according to the flight data status. The status must be non-null because it
     * is logged through toString first.
     */
    private void processFlightDataStatusChange(FlightDataStatus flightDataStatus) {
        Log.d("Airshow", "MainApp.processFlightDataStatusChange( %s )", flightDataStatus.toString());
        switch (flightDataStatus) {
            case OK:
                // Intentional fall through
            case NoGroundSpeedOrAltitude:
                _airshowMenu.grayAllViews(false);
                break;
            case NoConnection:
                _airshowMenu.grayAllViews(true);
                break;
            // Everything else is enabled again, and only the three listed views stay grayed.
            case NoDestination:
                _airshowMenu.grayAllViews(false);
                _airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.flight_preview, ConstantsManager.ItemState.Grayed);
                _airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.total_route, ConstantsManager.ItemState.Grayed);
                _airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.command_center, ConstantsManager.ItemState.Grayed);
                break;
            // This shares the gray-all handling with NoUDPPackets, which then continues into
            // default, and default only breaks.
            case NoPositionOrHeading:
            case NoUDPPackets:
                _airshowMenu.grayAllViews(true);
            default:
                break;
        }
    }
}
