package com.galtebex.asxi.airshowlib;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.deltagogomenubar.DeltaGogoMenuBar;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.pois.POIPanel;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.streetmaps.StreetMapsLayout;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerView;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.Log;
import java.util.Locale;

/**
 * This class routes touch gestures to the street maps or OpenGL layouts, places the POI panel and
 * runs the startup tasks that wait for OpenGL and flight data status.
 */
public class MainApp implements View.OnTouchListener
                              ,AirshowMessageHandler
                              ,StateChangeListener
                              ,POISelectClientInterface
{   
	private static MainApp _mainApp  = null;
	
	private static Context  _context = null;
	
	private static MainInitializer _initCfg = null;
	
	public static TICKERPOSITION tickerposition;  // Ticker flight data output position
	
		// UI Configuration
	private static boolean    _poiPanelStarting   = false;                 // Control to track POI panel state
		
		// Required UI Component References
	private static DynamicRelativeLayout mainView   = null;
	private GLLayout glLayout = null;
	private TickerViewInterface ticker = null;
	private static DeltaGogoMenuBar deltaGogoMenuBar = null;
	/**
	 * Only a bar in the GONE state is made visible. An INVISIBLE bar is left as it is.
	 */
	public static void activateDeltaGogoMenuBar()
	{
	if( MainApp.deltaGogoMenuBar != null ) {
		if(MainApp.deltaGogoMenuBar.getVisibility() == View.GONE ){
			MainApp.deltaGogoMenuBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private static POIPanel _poiPanel = null;
	private int nPOIPanelGeoRefId = 0;
	
	private AirshowMenu _airshowMenu = null;
	private boolean bAPInitDefaultUnits = true;
	private ProgressBar _progressBar = null;
	
		// MessageHandler, threads and the like
	private static Handler messageHandler = null;
	
	private StreetMapsLayout streetMapsLayout = null;  
	
	
	/*
	 * Class fields and internals:
	 */
	public enum TICKERPOSITION { TOP, BOTTOM }
	
	private enum GLInitAction { RunAutoplay , ShowFDUnavailable }  // Controls behavior of WaitForGLInit
	
	
	/* Public methods:
	 */
	public void setTickerPosition(TICKERPOSITION position)
	{
		// The GL layout is resized only when the position actually changes.
		if( tickerposition != position )
		{
			tickerposition = position;
			resizeGlLayout ( true );
		}
	}


	
	
	private boolean validateKeyCode(int keyCode)
	{
		// Volume up, down and mute keys are rejected. Every other key code is accepted.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) || (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE )) {
			return false;
		}

		return true;
	}

	
	/*
	 * Runnable tasks to process when system is ready
	 */
	private class DelayNetworkTestStart implements Runnable {

		@Override
		public void run() {
			
			AirshowMessage message = new AirshowMessage(AirshowMessage.MessageType.Toast, "Launching Diagnostics Page in 10 seconds...");
			processMessage(message);
				
			try {
				// An interrupted sleep still goes on to open the Diagnostics page early.
				Thread.sleep(10 * 1000);
				
			}catch ( InterruptedException e )	{
				e.printStackTrace();
			}
			Log.d("Airshow", "Networktest flag found on server.  Starting Diagnostics Page...");
			StateEngine.setPerspective(Scenes.Diagnostics, ViewModes.Diagnostic);
			return;			
		}
	}
		  	
	/*
	 * Helper class that waits for the flight data status before starting Autoplay
	 */
	private class DelayAutoplayStart implements Runnable {	
		/**
		 * The constructor always overwrites this default.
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
				// There is no upper bound on this wait. If the thread is interrupted, it stops
				// waiting and goes on with the status still Unknown.
				while( StateEngine.getFlightDataStatus() == FlightDataStatus.Unknown )
				{
				   	Log.d("Airshow", "STARTUP: flight data status not updated");
					Thread.sleep(50);
				}
			
	          	Log.d("Airshow", "STARTUP: flight data status not updated [%s] ", StateEngine.getFlightDataStatus().toString() );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if( _action == GLInitAction.RunAutoplay ){

	          	Log.d("Airshow", "STARTUP DelayAutoplayStart RunAutoplay: inMaintenanceMode=[%b]",StateEngine.inMaintenanceMode());
	          	
	        	if ( getAutoplayType() == AirshowEnum.AutoplayType.OverheadAutoplay ) {
		        	StateEngine.setViewMode(ViewModes.Overhead_Autoplay);	        		
	        	} else {
	        		
					// A start scene other than "Command Center" leaves initialScene at
					// Scenes.None's value.
					int initialScene = Scenes.None.getValue();
					
				    	
					// Initial Page Configuration
					if((_initCfg!=null)&&(_initCfg.getStartScene()!=null)){

						// Only the Command Center start scene also turns on the aircraft view
						// before the perspective is set.
						if ( _initCfg.getStartScene().equals("Command Center") ) {
							glLayout.renderAircraftView(true);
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
			
			int i = 0;
			// The loop polls every 100 ms for at most 600 passes, so it waits up to 60 seconds,
			// and it logs once every 10 passes with the count in seconds.
			while ( !glLayout.isInitComplete() && i < 600 ) {
				if ( i % 10 == 0 ) {
					Log.d("Airshow", "Waiting for OpenGL initialization to complete, count = " + Integer.toString(i / 10));
				}
				try {
					Thread.sleep(100);
				} catch ( InterruptedException e ){
				}
				++i;
			}
			if( i < 600 ) {	
				Log.d("Airshow", "STARTUP OpenGL initialization complete.  Starting Scene [%s] isMaint[%b],retry[%d]",_action.name(),StateEngine.inMaintenanceMode(),i);
                (new Thread(new DelayAutoplayStart(_action))).start();
				
				// In maintenance mode the flight data unavailable scene is not shown, but autoplay
				// is still started above.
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
	
	private class DisplayPOIPanel implements Runnable {
		
		int departDestId = 0;
		int x;
		int y;
		int geoRefId;
		
		/**
		 * geoTypeId is accepted but not stored.
		 */
		public DisplayPOIPanel(int geoTypeId,int x, int y, int geoRefId,int departDestId) {
			this.x         = x;
			this.y         = y;
			this.geoRefId = geoRefId;
			this.departDestId = departDestId;
		}

		@Override
		public void run() {
			// Create the POI Panel
			_poiPanel = POIPanel.createPanel( _context, x, y, geoRefId, departDestId,bAPInitDefaultUnits );

			if ( _poiPanel == null ) {
				_poiPanelStarting = false;
				// The panel could not be created, so the starting flag is cleared and the progress
				// bar is hidden on the handler thread.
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
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_poiPanel.getLayoutParams();
			
			Log.d("Airshow", "displayPOIPanel: x = %d, y = %d", x, y);
			
			if (_poiPanel.isFodors()) {
				// Fodors panels are centred vertically in the half of the screen opposite the tap.
				// With a width of 1280 and a panel width of 400, the split is 640, the left x is
				// 120 and the right x is 760.
				final int split_x_location = mainDM.widthPixels / 2;
				int adjusted_x_location_left = mainDM.widthPixels / 4 - params.width/2;
				int adjusted_x_location_right  = mainDM.widthPixels - split_x_location/2 - params.width/2;
				_poiPanel.setX(x < split_x_location ? adjusted_x_location_right : adjusted_x_location_left);
				_poiPanel.setY((int)((mainDM.heightPixels / 2) - (params.height / 2)));
			}
			else {
				// Check to see if POI panel is outside the visible screen area and move it if needed
				x -= (params.width  / 2);
				y -= (params.height / 2);
				
				TickerView tickerView = (TickerView)ticker;

				// Compute the dimensions and bound check
				int maxX = mainDM.widthPixels;
				// A 2 px margin is kept at the bottom edge, and the ticker height is taken off as
				// well when the ticker is visible.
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
				
				// When the menu is not docked right, the panel stays clear of the handle width
				// plus 2 px. When it is docked right, only a 2 px left margin applies.
				if ( x < 0 || (!bDockedRight && x < (widthPOI_Handle + 2))) {
					x = (!bDockedRight) ? (widthPOI_Handle + 2) : 2;
				}else if (( x + params.width) > maxX || (bDockedRight && ((x + params.width)> xPOI_Handle))) {
					x = (bDockedRight) ? xPOI_Handle - 2 : maxX - 2;
					x -= params.width;
				}
				// This shifts y up by the overflow. With maxY 798, a height of 300 and y 600, y
				// becomes 498.
				if ( y < 2 ) {
					y = 2;
				} else if ( y + params.height > maxY ) {
					y -= ((y + params.height) - maxY);
				}
				_poiPanel.setX( x );
				_poiPanel.setY( y );
			}
			
			nPOIPanelGeoRefId = geoRefId;

			// Adding the view and hiding the progress bar are posted to messageHandler. This
			// runnable only creates and places the panel.
			Runnable poiTask = new Runnable() {
				public void run() {
					if ( _poiPanel != null ) {
						_poiPanel.postInitView();
						mainView.addView(_poiPanel);  
						// geoRefId was already recorded before posting, and it is set again once
						// the panel is actually added.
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
	 * Closes the menu if it is still open and clears the POI selection
	 */
	public static class MenuTimeoutCallback implements Runnable {
		
		AirshowMenu menu = null;
		
		MenuTimeoutCallback(AirshowMenu menu) {
			this.menu = menu;
		}

		@Override
		public void run() {
			// The menu is closed only if it is still visible. The POI selection is cleared in
			// either case.
			if ( menu != null && menu.isVisible() ) {
				menu.close();
			}
			_mainApp.onPOISelected(null, 0L, true);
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

			// The start of any gesture dismisses an open POI panel, including in street maps.
			if (gesture.getCurrentState() == GestureHandler.GestureState.BEGIN) {
				dismissPOIPanel();
			}

			// In street maps every gesture is consumed, including types that are neither handled
			// nor forwarded.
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

            boolean GLHandledEvent = false;
			// ICS mode means either autoplay view mode while the native side reports an ICS
			// server.
			boolean bIsICSmode = ( ((StateEngine.getViewMode() == ViewModes.Overhead_Autoplay  ) || (StateEngine.getViewMode() == ViewModes.Inseat_Autoplay) )&& ( NativeInterface.getIsICSServer() ));

			// Gestures reach the GL layout only in a 3D interactive or command center scene, with
			// the portrait overlay active, or in ICS mode.
			if ( (StateEngine.isCurrentScene3D() && ((StateEngine.getViewMode() == ViewModes.Interactive) || (StateEngine.getViewMode() == ViewModes.CommandCenter)))
					|| StateEngine.isUIElementActive(StateChangeListener.UIElements.PortraitOverlay)
					|| bIsICSmode) {

				// A plain touch is sent to native code as an immediate begin/end pair.
				if (gesture.getType() == GestureHandler.GestureType.TOUCH) {
					// Send touch begin and end sequentially to native code
					NativeInterface.touchesBegan(gesture.getX(), gesture.getY());
					NativeInterface.touchesEnded();
				} else {
					// Only BEGIN opens a native touch here and only END closes it below. Tap cases
					// also send their own begin/end pair, so native code can see more than one
					// pair for one gesture.
					if (gesture.getCurrentState() == GestureHandler.GestureState.BEGIN) {
						NativeInterface.touchesBegan(gesture.getX(), gesture.getY());
					}
					
					if (glLayout != null) {
						
						switch (gesture.getType()) {
						

							// The non-short-circuit | makes onRotateGesture run even when
							// onScaleGesture reports the event as handled.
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
								// A single tap the GL layout does not handle, or any single tap on
								// the flight data unavailable scene, toggles the ICS GUI.
								if ( !GLHandledEvent || ( StateEngine.getCurrentScene() == Scenes.FlightDataUnavailable  ) ) {
									getActivity().ToggleICSGUI();
								}
								NativeInterface.touchesEnded();
								break;							
							// Press-hold begin leaves the native touch open. SINGLE_PRESSHOLD_END
							// closes it.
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
				// This is false when glLayout is null, because nothing was dispatched.
				return GLHandledEvent;
			} else {

				if (gesture.getType() == GestureHandler.GestureType.SINGLETAP){

					Log.d("Airshow", "MainApp Non 3D Scene Single Tap");
				}

			}
			// Outside GL-handled scenes every gesture is reported as consumed.
			return true;
        }


	}
			

}
