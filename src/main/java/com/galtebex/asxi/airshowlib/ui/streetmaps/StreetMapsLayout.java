/*
 * Shows a street map from a vector tile server, with a layer of on-screen controls on top of it,
 * and keeps the map rebuilt whenever the server drops. The constructor reads box sizes from a CSS
 * file and builds the buttons. startStreetMapsServerMonitor then runs a one-second polling loop:
 * while the static monitor flags allow it, it probes the server, and when the server is down it
 * discards the map view, creates a new one on a worker thread and finishes the setup on the main
 * thread. Touch, gestures, buttons and tab-nav keys all move the map through its model's
 * mapViewPosition. Tab navigation is a small state machine over the controls, and
 * updateTabNavHighlight redraws it.
 */
package com.galtebex.asxi.airshowlib.ui.streetmaps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galtebex.asxi.airshowlib.KeyMap.Function;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage.MessageType;
import com.galtebex.asxi.airshowlib.ui.HighlightButton;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Rectangle;
import com.galtebex.asxi.airshowlib.ui.TabNavHandler;
import com.galtebex.asxi.airshowlib.ui.TabNavManager;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler.GestureState;
import com.galtebex.asxi.airshowlib.ui.gestures.GestureHandler.GestureType;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener.TabNavType;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.AirshowEnum;
import com.galtebex.asxi.airshowlib.util.CssParser;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;

import java.io.File;

import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.AndroidTileServerStatus;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.VectorTileView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.debug.TileCoordinatesLayer;
import org.mapsforge.map.layer.debug.TileGridLayer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.ReadBuffer;

public class StreetMapsLayout extends RelativeLayout implements PerspectiveItem, TabNavHandler 
{
	/**
	 * Kept for building child views, showing toasts and reaching the main looper from the create
	 * thread.
	 */
	private Context			m_Context    						= null;
    /**
     * Static, so the buffer size and graphic factory setup run once per process, however many
     * layouts are built.
     */
    private static boolean initialSetupPerformed				= false;
	/**
	 * Read only in addLayers; when true, the tile grid and tile coordinate layers are added on top
	 * of the map.
	 */
	private boolean			SHOW_DEBUG_LAYERS					= false;

	//Street Maps interface attributes:
	private VectorTileView						streetMapsView				= null;
	/**
	 * Probe for the tile server. It is non-null only after a successful create(), so the monitor
	 * reads null as "server down", and that is what starts the first build.
	 */
	private AndroidTileServerStatus 			streetMapsServerStatus		= null;
	/**
	 * Static so the static streetMapsServerAvailable() can report it; the monitor writes it, and
	 * it is false from the start of a rebuild until the next successful probe.
	 */
	private static boolean 						streetMapsServerAvailable	= false;
	/**
	 * The monitor probes only while this is true; on each inactive tick it just schedules another
	 * tick.
	 */
	private static boolean						monitorIsActive				= false;
	/**
	 * When false, the monitor clears monitorIsActive after one probe, so a call to
	 * streetMapsServerAvailable() buys exactly one check; activateStreetMapsMonitor sets it to
	 * keep probing.
	 */
	private static boolean						keepMonitorActiveUntilDeactivated = false;
	private TileGridLayer						tileGridLayer				= null;
	private TileCoordinatesLayer				tileCoordinatesLayer		= null;
	/**
	 * Set when a two-finger gesture begins at the minimum zoom level; cleared only when an ending
	 * pinch passes the threshold in onScaleGesture.
	 */
	private boolean								beganMultitouch				= false;

	// CSS parser
	public static CssParser						m_CssParser					= null;
	
	// CSS box rectangles
	private Rectangle 											m_ReturnToSatMapButtonRect	= null;
	/**
	 * Each box comes from the CSS file. The zoom and pan items add their own box's origin to their
	 * own coordinates and live inside the nav panel layout, so a child's CSS position is relative
	 * to its box, and the box's is relative to the panel.
	 */
	private Rectangle											m_NavPanelRect				= null;
	private Rectangle											m_ExpandNavPanelButtonRect	= null;
	private Rectangle											m_CollapseNavPanelButtonRect= null;
	private Rectangle											m_ZoomBoxRect				= null;
	private Rectangle											m_ZoomInButtonRect			= null;
	private Rectangle											m_ZoomOutButtonRect			= null;
	private Rectangle											m_PanBoxRect				= null;
	private Rectangle											m_PanUpButtonRect			= null;
	private Rectangle											m_PanDownButtonRect			= null;
	private Rectangle											m_PanLeftButtonRect			= null;
	private Rectangle											m_PanRightButtonRect		= null;
	private Rectangle											m_PanIconRect				= null;

	// Buttons and UI elements
	private HighlightButton										m_ReturnToSatMapButton		= null;
	private HighlightButton										m_ExpandNavPanelButton		= null;
	/**
	 * Child container for the collapse, zoom and pan controls. It starts INVISIBLE, and the expand
	 * button and this panel are switched so that one of them is shown.
	 */
	private RelativeLayout										m_NavPanelLayout			= null;
	private HighlightButton										m_CollapseNavPanelButton	= null;
	private HighlightButton										m_ZoomInButton				= null;
	private HighlightButton										m_ZoomOutButton				= null;
	private HighlightButton										m_PanUpButton				= null;
	private HighlightButton										m_PanDownButton				= null;
	private HighlightButton										m_PanLeftButton				= null;
	private HighlightButton										m_PanRightButton			= null;
	/**
	 * Plain image inside the pan box; it is not a HighlightButton and takes no part in tab
	 * navigation.
	 */
	private ImageView											m_PanIcon					= null;
	
	// Continuous pan handler
	private Handler												panHandler					= null;
	/**
	 * Time of the latest pan step, or of the press while the hold delay is still pending; each
	 * continuous step measures its movement from this.
	 */
	private long												panStartTime				= 0L;
	/**
	 * Becomes true once a pan button has been held for 250 ms. The release handler reads it to
	 * choose between a single half-screen jump and simply stopping.
	 */
	private boolean												continuousPanStarted		= false;

	// TAB NAV
	private Rectangle											m_TabNavRect					= null;
	/**
	 * Control that tab navigation currently highlights.
	 */
	private StreetMapsTabNavState								m_TabNavState					= StreetMapsTabNavState.NoHighlight;
	/**
	 * Highlight saved when focus leaves this layout, so activation with Function.None can restore
	 * it.
	 */
	private StreetMapsTabNavState								m_PrevTabNavState				= StreetMapsTabNavState.NoHighlight;
	/**
	 * Zoom button to return to when navigation re-enters the zoom row from ReturnToSatMap or
	 * PanUp, so the last one used is kept.
	 */
	private StreetMapsTabNavState								m_LastZoomButtonState			= StreetMapsTabNavState.ZoomIn;
	
	// Zoom levels
	private static final double STREET_MAPS_ZOOM_LEVEL_METERS_PER_PIXEL[] = { 78271.52, 39135.76, 19567.88, 9783.94, 4891.97, 2445.98, 1222.99, 611.50, 305.75, 152.87, 76.437, 38.219, 19.109,  9.5546, 4.7773, 2.3887, 1.1943 };

	// miscellaneous
	private boolean												bInitSuccess					= true;
	private static final String									TAG								= "StreetMapsLayout";
	
	/**
	 * Carries the create() result from the worker thread to the main-thread runnable that acts on
	 * it.
	 */
	private static Boolean createResult = false;
	
	/**
	 * Bound to the looper of the thread that called startStreetMapsServerMonitor; the monitor
	 * runnable keeps reposting itself through it.
	 */
	private Handler streetMapsMonitor = null;
	private Runnable streetMapsMonitorRunnable = null;

	public StreetMapsLayout(Context context) 
	{
		super(context);

		m_Context = context;

		setBackgroundColor(Color.BLACK);
		setPadding(0, 0, 0, 0);
		setGravity(Gravity.CENTER);
		// Cleared first so that an early failure leaves it false. The && stops before
		// createInterfaceElements when the CSS failed, because every control reads the box fields
		// the parser fills in.
		bInitSuccess = false;
		if (createCssParser() && createInterfaceElements()) 
		{
			// Only a fully built layout is registered for tab navigation.
			TabNavManager.addHandler(this);
			bInitSuccess = true;
		}
	}

	/**
	 * Guarded by the static flag, so the buffer size and the graphic factory setup happen once per
	 * process. The monitor calls it right before each VectorTileView is constructed.
	 */
	public void InitialSetup()
	{
		if (!initialSetupPerformed) 
		{
			//Increase the buffer size of the map reader:
			ReadBuffer.MAXIMUM_BUFFER_SIZE = 6500000;
			
			AndroidGraphicFactory.createInstance(MainApp.getActivity().getApplication());
			initialSetupPerformed = true;
		}
	}
	
	/**
	 * Builds the monitor runnable and schedules its first tick in one second. Only one tick is
	 * pending at any time: the "up" branch, the inactive branch and the create-failure path each
	 * repost directly, while a rebuild reposts from the main-thread callback after create() has
	 * finished. The Handler is made with the calling thread's looper, so the caller's thread must
	 * have one.
	 */
	public void startStreetMapsServerMonitor()
	{
		streetMapsMonitorRunnable = new Runnable()
		{
			public void run() 
			{				
				if(monitorIsActive)
				{	
					//	If monitor is active, check for server readiness:
					if ((streetMapsServerStatus != null) && (streetMapsServerStatus.getServerStatus(5) == 0))  
					{
						Log.d(TAG, "StreetMapsLayout.startStreetMapsServerMonitor() - Server is UP");
						streetMapsServerAvailable = true;
						
						// While the server stays up, the loop ticks every second; the down branch
						// relies on the create callback to schedule the next tick instead.
						streetMapsMonitor.postDelayed(streetMapsMonitorRunnable, 1000); //Check again after 1 second
					}
					else
					{
						Log.d(TAG, "StreetMapsLayout.startStreetMapsServerMonitor() - Server is DOWN (or status object is null)");

						// Leaves the street maps scene with a toast only if it is showing;
						// otherwise the view is rebuilt quietly in the background.
						if (StateEngine.getCurrentScene() == StateChangeListener.Scenes.StreetMaps)
						{									
							Log.d(TAG, "StreetMapsLayout.startStreetMapsServerMonitor() - Current scene is StreetMaps - exiting due to server being down");
							String message = NativeInterface.getInfoSpelling(AirshowEnum.InfoID.StreetMapsServerConnectionLost.getId());
							
							// Falls back to fixed English text when no localized spelling is
							// returned.
							if((message == null) || message.isEmpty())
							{
								message = "Street Maps Server Connection Lost";
							}
							
							Toast.makeText(m_Context, message, Toast.LENGTH_SHORT).show();
							MainApp.getMainApp().exitStreetMapsMode();
						}			
						
						// Old view and status are dropped together. With the status null, every
						// probe reports "down" until a new create succeeds and a new status object
						// is made.
						if (streetMapsView != null) 
						{
							removeView(streetMapsView);
						}

						streetMapsView = null;
						streetMapsServerStatus = null;
						
						Log.d(TAG, "StreetMapsLayout.startStreetMapsServerMonitor() - Attempting to instantiate new VectorTileView with server IP = %s and port = %s", 
								SystemUtilities.getStreetMapsServerIpAddress(),
								SystemUtilities.getStreetMapsServerPort());
						
						InitialSetup();
						
						try
						{						
							// The port string goes through Integer.parseInt, so a non-numeric port
							// throws here and is handled by the retry below.
							streetMapsView = new VectorTileView(
									m_Context, 
									SystemUtilities.getStreetMapsServerIpAddress(), 
									Integer.parseInt(SystemUtilities.getStreetMapsServerPort()));
						}
						catch (Exception e)
						{
							Log.e(TAG, "StreetMapsLayout.startStreetMapsServerMonitor() - Exception thrown when trying to instantiate VectorTileView.  Exception message = \"%s\"", e.getMessage());
							
							//Since vector tile view instantiation fails, lets try again:
							streetMapsMonitor = new Handler();
							streetMapsMonitor.postDelayed(streetMapsMonitorRunnable, 1000);
							
							return;
						}
						
						//Use a software layer on Android 3.0+
						int version = android.os.Build.VERSION.SDK_INT;	
						// setLayerType exists only from API level 11.
						if(version >= 11)
						{
							streetMapsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						}
					
						streetMapsView.getModel().displayModel.setUserScaleFactor(1.0f);
	
						// set preferred language based on MapsForge locale codes (non-ISO-639-2/3):
						String preferredLanguage = LanguageUtilities.getLanguageTwoLett();
						String language3Letter = LanguageUtilities.getLanguageThreeLett();
						// Two three-letter codes are replaced by the map's own Chinese locale
						// tags; every other language passes its two-letter code unchanged.
						if (language3Letter.equals("zhk")) 
						{
							preferredLanguage = "zh-s";
						}
						else if (language3Letter.equals("zho")) 
						{
							preferredLanguage = "zh-t";
						}
						streetMapsView.setPreferredLanguage(preferredLanguage);
	
						//Create the view on a separate thread, then finish the setup on the main thread:
						Runnable createViewRunnable = new Runnable()
						{
							public void run() 
							{						
								//	Create the Maps view:
								createResult = streetMapsView.create();
								// This thread only serves this single create() call, so its looper is stopped here.
								Looper.myLooper().quit();
		
								// Adding the view and configuring it happen on the main looper,
								// because views belong to the UI thread.
								new Handler(m_Context.getMainLooper()).post(new Runnable()
								{
									public void run()
									{
										//	Only proceed if the create was a success:
										if(createResult == false)
										{
											Log.d(TAG, "StreetMapsLayout.createRunnable() - Call to streetMapsView.create() returned false!");
											streetMapsView = null;
										}
										else
										{
											Log.d(TAG, "StreetMapsLayout.createRunnable() - Call to streetMapsView.create() succeeded!");
											
											//	Add the view:
											RelativeLayout.LayoutParams mapViewPosition = new RelativeLayout.LayoutParams(
							                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
											mapViewPosition.addRule(RelativeLayout.ALIGN_PARENT_TOP);
											mapViewPosition.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
											// The view is added last and sits above the overlay
											// controls, so the bringToFront calls below lift them
											// back over the map.
											addView(streetMapsView, mapViewPosition);
											
											streetMapsView.setRenderThemeFile("renderthemes/osma/", "osmarender-zy6.xml");									
											streetMapsView.setMapScaleBar("both");
											streetMapsView.setClickable(true);
											streetMapsView.setBuiltInZoomControls(false);
											// Start zoom 11 at a fixed centre until
											// setCenterLatLon or setMapCoverage moves the map.
											streetMapsView.setZoomLevel((byte)11);
											streetMapsView.setCenter(new LatLong(34.0465362, -118.2482396));
											
											addLayers();
											
											// forward touch events of the map view to the main app
									    	streetMapsView.setOnTouchListener(MainApp.getMainApp());
									    	
											// From here on, the pan buttons have a Handler to post
											// to.
											panHandler = new Handler();
											
											m_ReturnToSatMapButton.bringToFront();
											m_ExpandNavPanelButton.bringToFront();
											// Shows the expand button only while the panel is
											// hidden, keeping one of the two on screen.
											if (m_NavPanelLayout.getVisibility() != View.VISIBLE)
											{
												m_ExpandNavPanelButton.setVisibility(View.VISIBLE);
											}
											
											m_NavPanelLayout.bringToFront();
											
											//create the status object:
											streetMapsServerStatus = new AndroidTileServerStatus(SystemUtilities.getStreetMapsServerIpAddress(), Integer.parseInt(SystemUtilities.getStreetMapsServerPort()));
										}
										
										// Reposted on success and on failure, so the loop
										// continues; while create keeps failing, an active monitor
										// rebuilds once per second.
										streetMapsMonitor.postDelayed(streetMapsMonitorRunnable, 1000);
									}
								});
							}
						};
						
						//Create a thread just for the call to create the street maps view:
						HandlerThread streetMapsViewCreateThread = new HandlerThread("StreetMapsViewCreateThread");
						streetMapsViewCreateThread.start();		
						
						Handler createHandler = new Handler(streetMapsViewCreateThread.getLooper());
						
						createHandler.post(createViewRunnable);
						
						//	Mark the server as unavailable until the next check reports it is up:
						streetMapsServerAvailable = false;
					}
					
					// One-shot mode: without activateStreetMapsMonitor, a single probe or rebuild
					// turns the monitor off again.
					if (!keepMonitorActiveUntilDeactivated)
					{
						monitorIsActive = false;
					}
				}
				else
				{
					//	If not active, then check back later again:
					streetMapsMonitor.postDelayed(streetMapsMonitorRunnable, 1000);
				}
			}
		};
		
		streetMapsMonitor = new Handler();
		streetMapsMonitor.postDelayed(streetMapsMonitorRunnable, 1000); // perform check after 1 second
	}
	
	/**
	 * Turns on persistent probing; the monitor keeps checking every second until
	 * deactivateStreetMapsMonitor.
	 */
	public void activateStreetMapsMonitor()
	{
		Log.d(TAG, "StreetMapsLayout.activateStreetMapsMonitor() - Activating street maps monitor");
		monitorIsActive = true;
		keepMonitorActiveUntilDeactivated = true;
	}
	
	/**
	 * Clears both flags. The loop keeps ticking but does nothing, until
	 * streetMapsServerAvailable() re-arms a single check or activateStreetMapsMonitor turns
	 * probing back on.
	 */
	public void deactivateStreetMapsMonitor()
	{
		Log.d(TAG, "StreetMapsLayout.deactivateStreetMapsMonitor() - Deactivating street maps monitor");
		monitorIsActive = false;
		keepMonitorActiveUntilDeactivated = false;
	}
	
	/**
	 * Returns the result of the last probe, not a fresh one. Before any probe, or during a
	 * rebuild, it returns false, and a change shows up only after the next tick, about a second
	 * later.
	 */
	public static boolean streetMapsServerAvailable()
	{
		//Return server status, but also activate the monitor.  The monitor should deactivate itself.
		monitorIsActive = true;
		return streetMapsServerAvailable;
	}
	
	/**
	 * Returns if the streetmaps implementation was successfully initialized.
	 */
	public boolean initSucceeded() 
	{
		return bInitSuccess;
	}

	/**
	 * Returns the MapsForge vector tile view instance.
	 */
	public VectorTileView getStreetMapsView() 
	{
		return streetMapsView;
	}

	/**
	 * Returns true on every event, even outside the street maps scene or with no view, so this
	 * layout always consumes the touch stream it receives.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{ 
		//Pass touch events on to the map view while in the street maps scene
		if (streetMapsView != null) 
		{
			if (StateEngine.getCurrentScene() == StateChangeListener.Scenes.StreetMaps)
			{					
				streetMapsView.onTouchEvent(event);
			}
		}
		return true;
	}

	/**
	 * Exits street maps when the user pinches in at the minimum zoom: the gesture must both begin
	 * and end at that level.
	 */
	public void onScaleGesture(GestureHandler gestureHandler)
	{
		//	Do nothing if the streetMapsView hasn't been created yet:
		if(streetMapsView == null)
		{
			return;
		}
		
		//	Track the beginning of a multitouch at the minimum zoom level:
		if ((gestureHandler.getType() == GestureType.MULTITOUCH) && 
			(gestureHandler.getCurrentState() == GestureState.BEGIN) &&
			((streetMapsView.getModel().mapViewPosition.getZoomLevel() == 
			  streetMapsView.getModel().mapViewPosition.getZoomLevelMin())))
		{
			beganMultitouch = true;
		}
		
		if (beganMultitouch && 
			(gestureHandler.getType() == GestureType.MULTITOUCH) && 
			(gestureHandler.getCurrentState() == GestureState.END))
		{			
			// Fraction of the screen width that the finger span must shrink by.
			final double PINCH_THRESHHOLD = 0.05;
			
			//Check for the pinch distance to be at least 5% of the screen width:
			double spreadAmount = (gestureHandler.getScaleBeginSpan() - gestureHandler.getScaleEndSpan()) / MainApp.getDisplayMetrics().widthPixels;
			
			if(spreadAmount >= PINCH_THRESHHOLD)
			{
				//	Reset multitouch tracking:
				beganMultitouch = false;
				
				//	If we are at the lowest zoom level, the zoom out goes back to the
				//	primary perspective mode:
				if(streetMapsView.getModel().mapViewPosition.getZoomLevel() == streetMapsView.getModel().mapViewPosition.getZoomLevelMin())
				{
					MainApp.postAirshowMessage(new AirshowMessage(MessageType.ExitStreetMapsMode, null));					
				}
			}
		}
	}
	
	/**
	 * A two-finger tap zooms out one level, animated, around the current centre. At or below the
	 * minimum level (set by setMapCoverage), it asks to leave street maps instead.
	 */
	public void on2FingerTap(GestureHandler gestureHandler)
	{
		//	Do nothing if the streetMapsView hasn't been created yet:
		if(streetMapsView == null)
		{
			return;
		}
		
		if ((gestureHandler.getType() == GestureType.SINGLETAP_2FINGER) && 
			(gestureHandler.getCurrentState() == GestureState.END))
		{			
			//	If we are at the lowest zoom level, the zoom out goes back to the
			//	primary perspective mode:
			byte currentZoom = streetMapsView.getModel().mapViewPosition.getZoomLevel(); 
			byte minZoom = streetMapsView.getModel().mapViewPosition.getZoomLevelMin();

			if(currentZoom <= minZoom)
			{
				MainApp.postAirshowMessage(new AirshowMessage(MessageType.ExitStreetMapsMode, null));					
			}
			else
			{		
				LatLong centerLatLong = streetMapsView.getModel().mapViewPosition.getCenter();
					
				// For example, zoom 12 with minimum 8 moves to 11; zoom 8 takes the exit branch
				// above.
				streetMapsView.getModel().mapViewPosition.setMapPosition(new MapPosition(centerLatLong, (byte)(currentZoom - 1)), true);
			}
		}
	}	
	
	/**
	 * Loads street_maps_<lang>.css for the resolution folder, falling back to street_maps.css when
	 * the language file does not exist, then reads every box the controls need. It returns false
	 * only when parsing fails, in which case the box fields keep their earlier values.
	 */
	public boolean createCssParser() 
	{
		String sExtra = MainInitializer.getResolutionString();
		String languageTwoLett = LanguageUtilities.getLanguageTwoLett();
		String languageFileName = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + sExtra + "/style/street_maps_" + languageTwoLett + ".css";
		File f = new File(languageFileName);

		if (!(f.exists())) 
		{
			languageFileName = SystemUtilities.getLocalFilesFolder() + "/asxi/web/content/3d/" + sExtra + "/style/street_maps.css";
		}
		m_CssParser = Utilities.parseCSSFile(m_Context, languageFileName, languageTwoLett, true);

		if (m_CssParser == null) 
		{
			Log.e(TAG,"Failed to load parser with %s",languageFileName);
			return false;
		}

		// sizes
		m_ReturnToSatMapButtonRect				= m_CssParser.getBoxInfo(languageTwoLett, "ReturnToSatMapButton");

		m_NavPanelRect							= m_CssParser.getBoxInfo(languageTwoLett, "NavPanel");
		m_ExpandNavPanelButtonRect				= m_CssParser.getBoxInfo(languageTwoLett, "BtnExpand");
		m_CollapseNavPanelButtonRect			= m_CssParser.getBoxInfo(languageTwoLett, "BtnCollapse");
		m_ZoomBoxRect							= m_CssParser.getBoxInfo(languageTwoLett, "ZoomBox");
		m_ZoomInButtonRect						= m_CssParser.getBoxInfo(languageTwoLett, "BtnZoomIn");
		m_ZoomOutButtonRect						= m_CssParser.getBoxInfo(languageTwoLett, "BtnZoomOut");
		m_PanBoxRect							= m_CssParser.getBoxInfo(languageTwoLett, "PanBox");
		m_PanUpButtonRect						= m_CssParser.getBoxInfo(languageTwoLett, "PanUp");
		m_PanDownButtonRect						= m_CssParser.getBoxInfo(languageTwoLett, "PanDown");
		m_PanLeftButtonRect						= m_CssParser.getBoxInfo(languageTwoLett, "PanLeft");
		m_PanRightButtonRect					= m_CssParser.getBoxInfo(languageTwoLett, "PanRight");
		m_PanIconRect							= m_CssParser.getBoxInfo(languageTwoLett, "PanIcon");

		return true;
	}

	/**
	 * Builds the controls in a fixed order: return, expand, panel, collapse, zoom in and out, the
	 * four pan arrows, then the pan icon. Each image path is resolved through
	 * NativeInterface.getResource, and a null path returns false at once. Controls built before
	 * that point stay attached, and later fields stay null. On success it also computes the
	 * tab-nav entry rectangle.
	 */
	private boolean createInterfaceElements() 
	{
		//Create the button to go back to SatMap view:
		String returnToSatMapImagesDir = "/asxic/" + MainInitializer.getResolutionString() + "/images/street_maps/";

		String overlayActiveMessage = returnToSatMapImagesDir + "btn_osm_inactive.png";
		String overlayActiveMessageHighlighted = returnToSatMapImagesDir + "btn_osm_inactive_highlighted.png";
		String overlayActiveMessageToggled = returnToSatMapImagesDir + "btn_osm_active.png";
		String overlayActiveMessageToggledAndHighlighted = returnToSatMapImagesDir + "btn_osm_active_highlighted.png";		

		overlayActiveMessage = NativeInterface.getResource(overlayActiveMessage, true);
		overlayActiveMessageHighlighted = NativeInterface.getResource(overlayActiveMessageHighlighted, true);
		overlayActiveMessageToggled = NativeInterface.getResource(overlayActiveMessageToggled, true);
		overlayActiveMessageToggledAndHighlighted = NativeInterface.getResource(overlayActiveMessageToggledAndHighlighted, true);
		
		if (		(overlayActiveMessage == null)
				||	(overlayActiveMessageHighlighted == null)
				||	(overlayActiveMessageToggled == null)
				||	(overlayActiveMessageToggledAndHighlighted == null) )
		{
			return false;
		}

		m_ReturnToSatMapButton = new HighlightButton(m_Context);
		StateListDrawable overlayButtonState = new StateListDrawable();
		// Custom drawable state attributes that HighlightButton toggles; each StateListDrawable
		// below chooses its image from them.
		int[] STATE_HIGHLIGHTED = { R.attr.state_highlighted };
		int[] STATE_TOGGLED = { R.attr.state_toggled };

		BitmapDrawable[] draws = new BitmapDrawable[] 
		{
			new BitmapDrawable(m_Context.getResources(), overlayActiveMessageToggledAndHighlighted), 
			new BitmapDrawable(m_Context.getResources(), overlayActiveMessageToggled),
			new BitmapDrawable(m_Context.getResources(), overlayActiveMessageHighlighted), 
			new BitmapDrawable(m_Context.getResources(), overlayActiveMessage)
		};

		// StateListDrawable uses the first entry that matches, so all four highlighted/toggled
		// combinations are listed explicitly and none falls through to a wrong image.
		overlayButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], STATE_TOGGLED[0] }, draws[0]);
		overlayButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], STATE_TOGGLED[0] }, draws[1]);
		overlayButtonState.addState(new int[] {  STATE_HIGHLIGHTED[0], -STATE_TOGGLED[0] }, draws[2]);
		overlayButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], -STATE_TOGGLED[0] }, draws[3]);
		         
		m_ReturnToSatMapButton.setBackgroundDrawable(overlayButtonState);

		//
		// Positioning
		//
		RelativeLayout.LayoutParams returnToSatMapButtonPosition = new RelativeLayout.LayoutParams(m_ReturnToSatMapButtonRect.getWidth(),m_ReturnToSatMapButtonRect.getHeight());
		// Width, height and margins come straight from the CSS box, relative to this layout's
		// top-left.
		returnToSatMapButtonPosition.topMargin	= m_ReturnToSatMapButtonRect.getY();
		returnToSatMapButtonPosition.leftMargin	= m_ReturnToSatMapButtonRect.getX();
		addView(m_ReturnToSatMapButton, returnToSatMapButtonPosition);
		
		if (m_ReturnToSatMapButton != null) 
		{
			m_ReturnToSatMapButton.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					// Untoggles the button image before posting the exit message that MainApp
					// handles.
					m_ReturnToSatMapButton.setToggled(false);
					m_ReturnToSatMapButton.refreshDrawableState();
					
					MainApp.postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.ExitStreetMapsMode, null));	
				}
				
			});
		}
		
		//Create the button for the nav panel expand:
		String expandNavPanelButtonDefault = returnToSatMapImagesDir + "btn_expand.png";
		String expandNavPanelButtonHighlighted = returnToSatMapImagesDir + "btn_expand_highlighted.png";

		expandNavPanelButtonDefault = NativeInterface.getResource(expandNavPanelButtonDefault, true);
		expandNavPanelButtonHighlighted = NativeInterface.getResource(expandNavPanelButtonHighlighted, true);

		if ((expandNavPanelButtonDefault == null) || (expandNavPanelButtonHighlighted == null))
		{
			return false;
		}

		m_ExpandNavPanelButton = new HighlightButton(m_Context);
		StateListDrawable expandNavPanelButtonState = new StateListDrawable();
		BitmapDrawable[] expandNavPanelButtonDrawables = new BitmapDrawable[] 
		{
			new BitmapDrawable(m_Context.getResources(), expandNavPanelButtonHighlighted), 
			new BitmapDrawable(m_Context.getResources(), expandNavPanelButtonDefault)
		};

		expandNavPanelButtonState.addState(new int[] { STATE_HIGHLIGHTED[0] }, expandNavPanelButtonDrawables[0]);
		expandNavPanelButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0] }, expandNavPanelButtonDrawables[1]);
		         
		m_ExpandNavPanelButton.setBackgroundDrawable(expandNavPanelButtonState);

		//Positioning
		RelativeLayout.LayoutParams expandNavPanelButtonPosition = new RelativeLayout.LayoutParams(m_ExpandNavPanelButtonRect.getWidth(),m_ExpandNavPanelButtonRect.getHeight());
		// Added to this layout, not the panel, but offset by the panel's origin, so it stays
		// visible while the panel is hidden.
		expandNavPanelButtonPosition.topMargin	= m_NavPanelRect.getY() + m_ExpandNavPanelButtonRect.getY();
		expandNavPanelButtonPosition.leftMargin	= m_NavPanelRect.getX() + m_ExpandNavPanelButtonRect.getX();
		addView(m_ExpandNavPanelButton, expandNavPanelButtonPosition);

		if (m_ExpandNavPanelButton != null) 
		{
			m_ExpandNavPanelButton.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					expandNavPanel();
				}
				
			});
		}
		
		//Create the Nav Panel
		m_NavPanelLayout = new RelativeLayout(m_Context);
		
		// The panel is sized and placed by the NavPanel box; the controls added to it are
		// positioned inside it.
		RelativeLayout.LayoutParams navPanelPosition = new RelativeLayout.LayoutParams(m_NavPanelRect.getWidth(),m_NavPanelRect.getHeight());
		navPanelPosition.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		navPanelPosition.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		navPanelPosition.topMargin	= m_NavPanelRect.getY();
		navPanelPosition.leftMargin	= m_NavPanelRect.getX();
		addView(m_NavPanelLayout, navPanelPosition);
		
		//Create the button for the nav panel collapse:
		String collapseNavPanelButtonDefault = returnToSatMapImagesDir + "btn_collapse.png";
		String collapseNavPanelButtonHighlighted = returnToSatMapImagesDir + "btn_collapse_highlighted.png";

		collapseNavPanelButtonDefault = NativeInterface.getResource(collapseNavPanelButtonDefault, true);
		collapseNavPanelButtonHighlighted = NativeInterface.getResource(collapseNavPanelButtonHighlighted, true);

		if ((collapseNavPanelButtonDefault == null) || (collapseNavPanelButtonHighlighted == null))
		{
			return false;
		}

		m_CollapseNavPanelButton = new HighlightButton(m_Context);
		StateListDrawable collapseNavPanelButtonState = new StateListDrawable();
		BitmapDrawable[] collapseNavPanelButtonDrawables = new BitmapDrawable[] 
		{
			new BitmapDrawable(m_Context.getResources(), collapseNavPanelButtonHighlighted), 
			new BitmapDrawable(m_Context.getResources(), collapseNavPanelButtonDefault)
		};

		collapseNavPanelButtonState.addState(new int[] { STATE_HIGHLIGHTED[0] }, collapseNavPanelButtonDrawables[0]);
		collapseNavPanelButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0] }, collapseNavPanelButtonDrawables[1]);
		         
		m_CollapseNavPanelButton.setBackgroundDrawable(collapseNavPanelButtonState);

		//Positioning
		RelativeLayout.LayoutParams collapseNavPanelButtonPosition = new RelativeLayout.LayoutParams(m_CollapseNavPanelButtonRect.getWidth(),m_CollapseNavPanelButtonRect.getHeight());
		collapseNavPanelButtonPosition.topMargin	= m_CollapseNavPanelButtonRect.getY();
		collapseNavPanelButtonPosition.leftMargin	= m_CollapseNavPanelButtonRect.getX();
		// Its own box position is used without an offset, because its parent is already placed at
		// the panel origin.
		m_NavPanelLayout.addView(m_CollapseNavPanelButton, collapseNavPanelButtonPosition);

		if (m_CollapseNavPanelButton != null) 
		{
			m_CollapseNavPanelButton.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					collapseNavPanel();
				}
				
			});
		}
		
		//Create the button for zooming in:
		String zoomInButtonDefault = returnToSatMapImagesDir + "btn_plus_default.png";
		String zoomInButtonHighlighted = returnToSatMapImagesDir + "btn_plus_highlighted.png";
		String zoomInButtonPressed = returnToSatMapImagesDir + "btn_plus_selected.png";

		zoomInButtonDefault = NativeInterface.getResource(zoomInButtonDefault, true);
		zoomInButtonHighlighted = NativeInterface.getResource(zoomInButtonHighlighted, true);
		zoomInButtonPressed = NativeInterface.getResource(zoomInButtonPressed, true);
		
		if ((zoomInButtonDefault == null) || (zoomInButtonHighlighted == null) || (zoomInButtonPressed == null))
		{
			return false;
		}

		m_ZoomInButton = new HighlightButton(m_Context);
		StateListDrawable zoomInButtonState = new StateListDrawable();
		BitmapDrawable[] zoomInButtonDrawables = new BitmapDrawable[] 
		{
			new BitmapDrawable(m_Context.getResources(), zoomInButtonHighlighted), 
			new BitmapDrawable(m_Context.getResources(), zoomInButtonDefault),
			new BitmapDrawable(m_Context.getResources(), zoomInButtonPressed),
		};

		// Pressed entries come first and cover both highlight states, so a press shows the
		// selected image whether or not the button is tab-highlighted.
		zoomInButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, zoomInButtonDrawables[2]);
		zoomInButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, zoomInButtonDrawables[2]);
		
		zoomInButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, zoomInButtonDrawables[0]);
		zoomInButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, zoomInButtonDrawables[1]);

		m_ZoomInButton.setBackgroundDrawable(zoomInButtonState);

		//Positioning
		RelativeLayout.LayoutParams zoomInButtonPosition = new RelativeLayout.LayoutParams(m_ZoomInButtonRect.getWidth(),m_ZoomInButtonRect.getHeight());
		// Zoom box origin plus button offset, inside the panel layout.
		zoomInButtonPosition.topMargin	= m_ZoomBoxRect.getY() + m_ZoomInButtonRect.getY();
		zoomInButtonPosition.leftMargin	= m_ZoomBoxRect.getX() + m_ZoomInButtonRect.getX();
		m_NavPanelLayout.addView(m_ZoomInButton, zoomInButtonPosition);
		
		if (m_ZoomInButton != null) 
		{
			m_ZoomInButton.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					if (streetMapsView != null)
					{						
						// Clicks before the map view exists do nothing.
						streetMapsView.getModel().mapViewPosition.zoomIn();
					}
				}
				
			});
		}
		
		//Create the button for zooming out:
		String zoomOutButtonDefault = returnToSatMapImagesDir + "btn_minus_default.png";
		String zoomOutButtonHighlighted = returnToSatMapImagesDir + "btn_minus_highlighted.png";
		String zoomOutButtonPressed = returnToSatMapImagesDir + "btn_minus_selected.png";

		zoomOutButtonDefault = NativeInterface.getResource(zoomOutButtonDefault, true);
		zoomOutButtonHighlighted = NativeInterface.getResource(zoomOutButtonHighlighted, true);
		zoomOutButtonPressed = NativeInterface.getResource(zoomOutButtonPressed, true);

		if ((zoomOutButtonDefault == null) || (zoomOutButtonHighlighted == null) || (zoomOutButtonPressed == null))
		{
			return false;
		}

		m_ZoomOutButton = new HighlightButton(m_Context);
		StateListDrawable zoomOutButtonState = new StateListDrawable();
		BitmapDrawable[] zoomOutButtonDrawables = new BitmapDrawable[] 
		{
			new BitmapDrawable(m_Context.getResources(), zoomOutButtonHighlighted), 
			new BitmapDrawable(m_Context.getResources(), zoomOutButtonDefault),
			new BitmapDrawable(m_Context.getResources(), zoomOutButtonPressed),
		};

		zoomOutButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, zoomOutButtonDrawables[2]);
		zoomOutButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, zoomOutButtonDrawables[2]);
		
		zoomOutButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, zoomOutButtonDrawables[0]);
		zoomOutButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, zoomOutButtonDrawables[1]);

		m_ZoomOutButton.setBackgroundDrawable(zoomOutButtonState);

		//Positioning
		RelativeLayout.LayoutParams zoomOutButtonPosition = new RelativeLayout.LayoutParams(m_ZoomOutButtonRect.getWidth(),m_ZoomOutButtonRect.getHeight());
		zoomOutButtonPosition.topMargin	= m_ZoomBoxRect.getY() + m_ZoomOutButtonRect.getY();
		zoomOutButtonPosition.leftMargin	= m_ZoomBoxRect.getX() + m_ZoomOutButtonRect.getX();
		m_NavPanelLayout.addView(m_ZoomOutButton, zoomOutButtonPosition);
		
		if (m_ZoomOutButton != null) 
		{
			m_ZoomOutButton.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					if (streetMapsView != null)
					{						
						streetMapsView.getModel().mapViewPosition.zoomOut();
					}
				}				
			});
		}
		
		//Create the button for panning up:
		String panUpButtonDefault = returnToSatMapImagesDir + "control_move_uparrow_default.png";
		String panUpButtonHighlighted = returnToSatMapImagesDir + "control_move_uparrow_highlighted.png";
		String panUpButtonPressed = returnToSatMapImagesDir + "control_move_uparrow_selected.png";

		panUpButtonDefault = NativeInterface.getResource(panUpButtonDefault, true);
		panUpButtonHighlighted = NativeInterface.getResource(panUpButtonHighlighted, true);
		panUpButtonPressed = NativeInterface.getResource(panUpButtonPressed, true);

		if ((panUpButtonDefault == null) || (panUpButtonHighlighted == null) || (panUpButtonPressed == null))
		{
			return false;
		}

		m_PanUpButton = new HighlightButton(m_Context);
		StateListDrawable panUpButtonState = new StateListDrawable();
		BitmapDrawable[] panUpButtonDrawables = new BitmapDrawable[] 
		{
			new BitmapDrawable(m_Context.getResources(), panUpButtonHighlighted), 
			new BitmapDrawable(m_Context.getResources(), panUpButtonDefault),
			new BitmapDrawable(m_Context.getResources(), panUpButtonPressed),
		};

		panUpButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, panUpButtonDrawables[2]);
		panUpButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, panUpButtonDrawables[2]);
		
		panUpButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, panUpButtonDrawables[0]);
		panUpButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, panUpButtonDrawables[1]);

		m_PanUpButton.setBackgroundDrawable(panUpButtonState);

		//Positioning
		RelativeLayout.LayoutParams panUpButtonPosition = new RelativeLayout.LayoutParams(m_PanUpButtonRect.getWidth(),m_PanUpButtonRect.getHeight());
		panUpButtonPosition.topMargin	= m_PanBoxRect.getY() + m_PanUpButtonRect.getY();
		panUpButtonPosition.leftMargin	= m_PanBoxRect.getX() + m_PanUpButtonRect.getX();
		m_NavPanelLayout.addView(m_PanUpButton, panUpButtonPosition);
		
		if (m_PanUpButton != null) 
		{
			// Press starts a pan and release ends it. Returning false lets the button's own touch
			// handling keep its pressed image and still receive the ACTION_UP.
			m_PanUpButton.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					int action = event.getAction();
					
					switch(action)
					{
						case(MotionEvent.ACTION_DOWN):
						{
							panUpButtonPressed();
							return false;
						}

						case(MotionEvent.ACTION_UP):
						{
							panUpButtonReleased();
							return false;
						}

						default:
						{
							return false;
						}
					}
				}
			});
		}

		//Create the button for panning down:
		String panDownButtonDefault = returnToSatMapImagesDir + "control_move_downarrow_default.png";
		String panDownButtonHighlighted = returnToSatMapImagesDir + "control_move_downarrow_highlighted.png";
		String panDownButtonPressed = returnToSatMapImagesDir + "control_move_downarrow_selected.png";

		panDownButtonDefault = NativeInterface.getResource(panDownButtonDefault, true);
		panDownButtonHighlighted = NativeInterface.getResource(panDownButtonHighlighted, true);
		panDownButtonPressed = NativeInterface.getResource(panDownButtonPressed, true);

		if ((panDownButtonDefault == null) || (panDownButtonHighlighted == null) || (panDownButtonPressed == null))
		{
			return false;
		}

		m_PanDownButton = new HighlightButton(m_Context);
		StateListDrawable panDownButtonState = new StateListDrawable();
		BitmapDrawable[] panDownButtonDrawables = new BitmapDrawable[] 
		{
			new BitmapDrawable(m_Context.getResources(), panDownButtonHighlighted), 
			new BitmapDrawable(m_Context.getResources(), panDownButtonDefault),
			new BitmapDrawable(m_Context.getResources(), panDownButtonPressed),
		};

		panDownButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, panDownButtonDrawables[2]);
		panDownButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, panDownButtonDrawables[2]);
		
		panDownButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, panDownButtonDrawables[0]);
		panDownButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, panDownButtonDrawables[1]);

		m_PanDownButton.setBackgroundDrawable(panDownButtonState);

		//Positioning
		RelativeLayout.LayoutParams panDownButtonPosition = new RelativeLayout.LayoutParams(m_PanDownButtonRect.getWidth(),m_PanDownButtonRect.getHeight());
		panDownButtonPosition.topMargin	= m_PanBoxRect.getY() + m_PanDownButtonRect.getY();
		panDownButtonPosition.leftMargin	= m_PanBoxRect.getX() + m_PanDownButtonRect.getX();
		m_NavPanelLayout.addView(m_PanDownButton, panDownButtonPosition);
		
		if (m_PanDownButton != null) 
		{
			m_PanDownButton.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					int action = event.getAction();
					
					switch(action)
					{
						case(MotionEvent.ACTION_DOWN):
						{
							panDownButtonPressed();
							return false;
						}

						case(MotionEvent.ACTION_UP):
						{
							panDownButtonReleased();
							return false;
						}

						default:
						{
							return false;
						}
					}
				}
			});
		}
		
		//Create the button for panning left:
		String panLeftButtonDefault = returnToSatMapImagesDir + "control_move_leftarrow_default.png";
		String panLeftButtonHighlighted = returnToSatMapImagesDir + "control_move_leftarrow_highlighted.png";
		String panLeftButtonPressed = returnToSatMapImagesDir + "control_move_leftarrow_selected.png";

		panLeftButtonDefault = NativeInterface.getResource(panLeftButtonDefault, true);
		panLeftButtonHighlighted = NativeInterface.getResource(panLeftButtonHighlighted, true);
		panLeftButtonPressed = NativeInterface.getResource(panLeftButtonPressed, true);

		if ((panLeftButtonDefault == null) || (panLeftButtonHighlighted == null) || (panLeftButtonPressed == null))
		{
			return false;
		}

		m_PanLeftButton = new HighlightButton(m_Context);
		StateListDrawable panLeftButtonState = new StateListDrawable();
		BitmapDrawable[] panLeftButtonDrawables = new BitmapDrawable[] 
		{
			new BitmapDrawable(m_Context.getResources(), panLeftButtonHighlighted), 
			new BitmapDrawable(m_Context.getResources(), panLeftButtonDefault),
			new BitmapDrawable(m_Context.getResources(), panLeftButtonPressed),
		};

		panLeftButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, panLeftButtonDrawables[2]);
		panLeftButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, panLeftButtonDrawables[2]);
		
		panLeftButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, panLeftButtonDrawables[0]);
		panLeftButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, panLeftButtonDrawables[1]);

		m_PanLeftButton.setBackgroundDrawable(panLeftButtonState);

		//Positioning
		RelativeLayout.LayoutParams panLeftButtonPosition = new RelativeLayout.LayoutParams(m_PanLeftButtonRect.getWidth(),m_PanLeftButtonRect.getHeight());
		panLeftButtonPosition.topMargin	= m_PanBoxRect.getY() + m_PanLeftButtonRect.getY();
		panLeftButtonPosition.leftMargin	= m_PanBoxRect.getX() + m_PanLeftButtonRect.getX();
		m_NavPanelLayout.addView(m_PanLeftButton, panLeftButtonPosition);
		
		if (m_PanLeftButton != null) 
		{
			m_PanLeftButton.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					int action = event.getAction();
					
					switch(action)
					{
						case(MotionEvent.ACTION_DOWN):
						{
							panLeftButtonPressed();
							return false;
						}

						case(MotionEvent.ACTION_UP):
						{
							panLeftButtonReleased();
							return false;
						}

						default:
						{
							return false;
						}
					}
				}
			});
		}

		//Create the button for panning right:
		String panRightButtonDefault = returnToSatMapImagesDir + "control_move_rightarrow_default.png";
		String panRightButtonHighlighted = returnToSatMapImagesDir + "control_move_rightarrow_highlighted.png";
		String panRightButtonPressed = returnToSatMapImagesDir + "control_move_rightarrow_selected.png";

		panRightButtonDefault = NativeInterface.getResource(panRightButtonDefault, true);
		panRightButtonHighlighted = NativeInterface.getResource(panRightButtonHighlighted, true);
		panRightButtonPressed = NativeInterface.getResource(panRightButtonPressed, true);

		if ((panRightButtonDefault == null) || (panRightButtonHighlighted == null) || (panRightButtonPressed == null))
		{
			return false;
		}

		m_PanRightButton = new HighlightButton(m_Context);
		StateListDrawable panRightButtonState = new StateListDrawable();
		BitmapDrawable[] panRightButtonDrawables = new BitmapDrawable[] 
		{
			new BitmapDrawable(m_Context.getResources(), panRightButtonHighlighted), 
			new BitmapDrawable(m_Context.getResources(), panRightButtonDefault),
			new BitmapDrawable(m_Context.getResources(), panRightButtonPressed),
		};

		panRightButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, panRightButtonDrawables[2]);
		panRightButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], android.R.attr.state_pressed }, panRightButtonDrawables[2]);
		
		panRightButtonState.addState(new int[] { STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, panRightButtonDrawables[0]);
		panRightButtonState.addState(new int[] { -STATE_HIGHLIGHTED[0], -android.R.attr.state_pressed }, panRightButtonDrawables[1]);

		m_PanRightButton.setBackgroundDrawable(panRightButtonState);

		//Positioning
		RelativeLayout.LayoutParams panRightButtonPosition = new RelativeLayout.LayoutParams(m_PanRightButtonRect.getWidth(),m_PanRightButtonRect.getHeight());
		panRightButtonPosition.topMargin	= m_PanBoxRect.getY() + m_PanRightButtonRect.getY();
		panRightButtonPosition.leftMargin	= m_PanBoxRect.getX() + m_PanRightButtonRect.getX();
		m_NavPanelLayout.addView(m_PanRightButton, panRightButtonPosition);
		
		if (m_PanRightButton != null) 
		{
			m_PanRightButton.setOnTouchListener(new OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					int action = event.getAction();
					
					switch(action)
					{
						case(MotionEvent.ACTION_DOWN):
						{
							panRightButtonPressed();
							return false;
						}

						case(MotionEvent.ACTION_UP):
						{
							panRightButtonReleased();
							return false;
						}

						default:
						{
							return false;
						}
					}
				}
			});
		}
		
		//Create the pan icon:
		String panIconDrawable = returnToSatMapImagesDir + "control_earth_move.png";
		panIconDrawable = NativeInterface.getResource(panIconDrawable, true);

		if (panIconDrawable == null)
		{
			return false;
		}
		// The icon is loaded as a bitmap; it needs only one image, since it has no highlight or
		// pressed state.
		Bitmap panIconBitmap = Utilities.getBitmapFile(m_Context, panIconDrawable);

		m_PanIcon = new ImageView(m_Context);
		
		m_PanIcon.setImageBitmap(panIconBitmap);

		//Positioning
		RelativeLayout.LayoutParams panIconPosition = new RelativeLayout.LayoutParams(m_PanIconRect.getWidth(),m_PanIconRect.getHeight());
		panIconPosition.topMargin	= m_PanBoxRect.getY() + m_PanIconRect.getY();
		panIconPosition.leftMargin	= m_PanBoxRect.getX() + m_PanIconRect.getX();
		m_NavPanelLayout.addView(m_PanIcon, panIconPosition);
		
		//	Since expand button is visible, also hide the panel layout for initialization:
		m_NavPanelLayout.setVisibility(View.INVISIBLE);
		
		// Tab-nav entry area is the union of the return button box and the nav panel box. For
		// example, (10,10,100x50) and (10,80,200x300) give left 10, top 10, right 210, bottom 380,
		// stored as Rectangle(10,10,200,370).
		Rect tempRect = new Rect
				(
					m_ReturnToSatMapButtonRect.getX(),
					m_ReturnToSatMapButtonRect.getY(),
					m_ReturnToSatMapButtonRect.getX() + m_ReturnToSatMapButtonRect.getWidth(),
					m_ReturnToSatMapButtonRect.getY() + m_ReturnToSatMapButtonRect.getHeight()
				);
		tempRect.union(	m_NavPanelRect.getX(),
						m_NavPanelRect.getY(),
						m_NavPanelRect.getX() + m_NavPanelRect.getWidth(),
						m_NavPanelRect.getY() + m_NavPanelRect.getHeight());
		m_TabNavRect = new com.galtebex.asxi.airshowlib.ui.Rectangle(tempRect.left, tempRect.top, tempRect.width(),tempRect.height());
		
		return true;
	}
	
	/**
	 * Pan-up press. Releasing within 250 ms cancels the pending start, and the release handler
	 * does a single half-screen jump. Otherwise, continuous panning starts and runs until the
	 * release. Like the other three press handlers, it posts to panHandler, so it relies on a map
	 * view having been created.
	 */
	private void panUpButtonPressed()
	{
		continuousPanStarted = false;
		panStartTime = System.currentTimeMillis();
		
		panHandler.postDelayed(new Runnable()
		{
			public void run() 
			{
				// From here on, the release only stops the movement and makes no extra jump.
				continuousPanStarted = true;
				panStartTime = System.currentTimeMillis();
				
				panHandler.post(new Runnable()
				{
					public void run() 
					{
						if(streetMapsView == null)
						{
							return;
						}
						
						long currentTime = System.currentTimeMillis();
						double windowHeight = streetMapsView.getModel().mapViewDimension.getDimension().height;
						double millisecondsSinceBegin = currentTime - panStartTime;
						// Moves size × elapsed / 2000 pixels, which is one full view height every
						// 2 seconds. For a height of 720 and 33 ms, that is 720 / (2000 / 33) =
						// 11.88 px. With zero elapsed, 2000 / 0 is Infinity and the move is 0.
						double panMovement = (windowHeight / (2000 / millisecondsSinceBegin));
						 
						// Positive y is used for up; panDown passes the same amount negated.
						streetMapsView.getModel().mapViewPosition.moveCenter(0, panMovement);
						// Delay is 33 ms minus the time since the previous step, and never below
						// zero. A step that came 33 ms after the last is followed at once, and
						// that immediate step, seeing about 0 ms, moves about 0 px and waits 33
						// ms.
						panHandler.postDelayed(this, Math.max(0, 33 - (currentTime - panStartTime)));	//approx 30 updates per second	
						
						panStartTime = System.currentTimeMillis();
					}
				});
			}
		}, 250);
	}
	
	/**
	 * Same timing as panUpButtonPressed, with the vertical movement negated.
	 */
	private void panDownButtonPressed()
	{
		continuousPanStarted = false;
		panStartTime = System.currentTimeMillis();
		
		panHandler.postDelayed(new Runnable()
		{
			public void run() 
			{
				continuousPanStarted = true;
				panStartTime = System.currentTimeMillis();
				
				panHandler.post(new Runnable()
				{
					public void run() 
					{
						if(streetMapsView == null)
						{
							return;
						}
						
						long currentTime = System.currentTimeMillis();
						double windowHeight = streetMapsView.getModel().mapViewDimension.getDimension().height;
						double millisecondsSinceBegin = currentTime - panStartTime;
						double panMovement = (windowHeight / (2000 / millisecondsSinceBegin));
						 
						streetMapsView.getModel().mapViewPosition.moveCenter(0, -panMovement);
						panHandler.postDelayed(this, Math.max(0, 33 - (currentTime - panStartTime)));	//approx 30 updates per second	
						
						panStartTime = System.currentTimeMillis();
					}
				});
			}
		}, 250);
	}
	
	/**
	 * Same timing as panUpButtonPressed, scaled by the view width; positive x is used for left.
	 */
	private void panLeftButtonPressed()
	{
		continuousPanStarted = false;
		panStartTime = System.currentTimeMillis();
		
		panHandler.postDelayed(new Runnable()
		{
			public void run() 
			{
				continuousPanStarted = true;
				panStartTime = System.currentTimeMillis();
				
				panHandler.post(new Runnable()
				{
					public void run() 
					{
						if(streetMapsView == null)
						{
							return;
						}
						
						long currentTime = System.currentTimeMillis();
						double windowWidth = streetMapsView.getModel().mapViewDimension.getDimension().width;
						double millisecondsSinceBegin = currentTime - panStartTime;
						double panMovement = (windowWidth / (2000 / millisecondsSinceBegin));
						 
						streetMapsView.getModel().mapViewPosition.moveCenter(panMovement, 0);
						panHandler.postDelayed(this, Math.max(0, 33 - (currentTime - panStartTime)));	//approx 30 updates per second	
						
						panStartTime = System.currentTimeMillis();
					}
				});
			}
		}, 250);
	}
	
	/**
	 * Same timing as panLeftButtonPressed, with the horizontal movement negated.
	 */
	private void panRightButtonPressed()
	{
		continuousPanStarted = false;
		panStartTime = System.currentTimeMillis();
		
		panHandler.postDelayed(new Runnable()
		{
			public void run() 
			{
				continuousPanStarted = true;
				panStartTime = System.currentTimeMillis();
				
				panHandler.post(new Runnable()
				{
					public void run() 
					{
						if(streetMapsView == null)
						{
							return;
						}
						
						long currentTime = System.currentTimeMillis();
						double windowWidth = streetMapsView.getModel().mapViewDimension.getDimension().width;
						double millisecondsSinceBegin = currentTime - panStartTime;
						double panMovement = (windowWidth / (2000 / millisecondsSinceBegin));
						 
						streetMapsView.getModel().mapViewPosition.moveCenter(-panMovement, 0);
						panHandler.postDelayed(this, Math.max(0, 33 - (currentTime - panStartTime)));	//approx 30 updates per second	
						
						panStartTime = System.currentTimeMillis();
					}
				});
			}
		}, 250);
	}
	
	/**
	 * Removes every callback on panHandler, both the pending 250 ms start and the repeating step.
	 * A short press then moves half the view height with animation: for example, a height of 720
	 * gives 360 px.
	 */
	private void panUpButtonReleased()
	{
		panHandler.removeCallbacksAndMessages(null);

		if(!continuousPanStarted)
		{
			if(streetMapsView != null)
			{
				Dimension windowDimension = streetMapsView.getModel().mapViewDimension.getDimension();
				MapViewPosition mapViewPosition = streetMapsView.getModel().mapViewPosition;
				
				int windowHeightInPixels = windowDimension.height;		
				mapViewPosition.moveCenter(0, 0.5 * windowHeightInPixels, true);
			}
		}
		
		continuousPanStarted = false;
	}
	
	/**
	 * Release for down: same as panUpButtonReleased, with a negative half-height jump.
	 */
	private void panDownButtonReleased()
	{
		panHandler.removeCallbacksAndMessages(null);

		if(!continuousPanStarted)
		{
			if(streetMapsView != null)
			{
				Dimension windowDimension = streetMapsView.getModel().mapViewDimension.getDimension();
				MapViewPosition mapViewPosition = streetMapsView.getModel().mapViewPosition;
				
				int windowHeightInPixels = windowDimension.height;		
				mapViewPosition.moveCenter(0, -0.5 * windowHeightInPixels, true);
			}
		}
		
		continuousPanStarted = false;
	}
	
	/**
	 * Release for left: the short-press jump is half the view width, positive x.
	 */
	private void panLeftButtonReleased()
	{
		panHandler.removeCallbacksAndMessages(null);

		if(!continuousPanStarted)
		{
			if(streetMapsView != null)
			{
				Dimension windowDimension = streetMapsView.getModel().mapViewDimension.getDimension();
				MapViewPosition mapViewPosition = streetMapsView.getModel().mapViewPosition;
				
				int windowWidthInPixels = windowDimension.width;		
				mapViewPosition.moveCenter(0.5 * windowWidthInPixels, 0, true);
			}
		}
		
		continuousPanStarted = false;
	}
	
	/**
	 * Release for right: the short-press jump is half the view width, negative x.
	 */
	private void panRightButtonReleased()
	{
		panHandler.removeCallbacksAndMessages(null);

		if(!continuousPanStarted)
		{
			if(streetMapsView != null)
			{
				Dimension windowDimension = streetMapsView.getModel().mapViewDimension.getDimension();
				MapViewPosition mapViewPosition = streetMapsView.getModel().mapViewPosition;
				
				int windowWidthInPixels = windowDimension.width;		
				mapViewPosition.moveCenter(-0.5 * windowWidthInPixels, 0, true);
			}
		}
		
		continuousPanStarted = false;
	}
	
	/**
	 * Called once per successful create, on the main thread. Without the debug flag, no layers are
	 * added.
	 */
	private void addLayers() 
	{
		Layers layers = streetMapsView.getLayerManager().getLayers();

		if (SHOW_DEBUG_LAYERS) 
		{
			// add a grid with lat/lon lines
			tileGridLayer = new TileGridLayer(AndroidGraphicFactory.INSTANCE, streetMapsView.getModel().displayModel);
			layers.add(tileGridLayer);

			// add x/y values for each tile
			tileCoordinatesLayer = new TileCoordinatesLayer(AndroidGraphicFactory.INSTANCE, streetMapsView.getModel().displayModel);
			layers.add(tileCoordinatesLayer);
		}
	}

	/**
	 * Converts an Android drawable into a map bitmap. The vertical offset of minus half the height
	 * (for example -32 for a 64 px image) lifts the image so its bottom edge rests on the given
	 * position.
	 */
	static Marker createMarker(Context context, int resourceIdentifier, LatLong latLong) 
	{
		org.mapsforge.core.graphics.Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(context.getResources().getDrawable(resourceIdentifier));
		return new Marker(latLong, bitmap, 0, -bitmap.getHeight() / 2);
	}
	
	/**
	 * Centers the maps view at the provided latitude/longitude coordinates.  
	 * Does nothing if the view has not yet been created.
	 * 
	 * @param lat The latitude to center the map.
	 * @param lon The longitude to center the map.
	 */
	public void setCenterLatLon(double lat, double lon)
	{		
		//	Do nothing if the streetMapsView hasn't been created yet:
		if(streetMapsView == null)
		{
			return;
		}
		
		//	Set the center coordinates:
		streetMapsView.setCenter(new LatLong(lat, lon));
	}

	/**
	 * Gets the latitude of the center of the map coverage area.
	 * 
	 * @return The center latitude.
	 */
	public double getCenterLatitude()
	{
		// Returns 0 while no view exists, so callers cannot tell that apart from a real centre on
		// the equator.
		if(streetMapsView == null)
		{
			return 0;
		}
		
		return streetMapsView.getModel().mapViewPosition.getCenter().latitude;
	}

	/**
	 * Gets the longitude of the center of the map coverage area.
	 * 
	 * @return The center longitude.
	 */
	public double getCenterLongitude()
	{
		// Returns 0 while no view exists, as getCenterLatitude does.
		if(streetMapsView == null)
		{
			return 0;
		}
		
		return streetMapsView.getModel().mapViewPosition.getCenter().longitude;
	}
	
	/**
	 * Sets the coverage of the map view by specifying the top, bottom, left and right latitude/longitude boundaries.
	 * Note: The zoom level (map scale) is selected so that the entire view is displayed on the screen.
	 * 
	 * @param topLatitude The latitude of the top of the map view.
	 * @param leftLongitude The longitude of the left of the map view.
	 * @param bottomLatitude The latitude of the bottom of the map view.
	 * @param rightLongitude The longitude of the right of the map view.
	 */
	public void setMapCoverage(double topLatitude, double leftLongitude, double bottomLatitude, double rightLongitude)
	{
		// Fits a latitude/longitude box to the view: it picks a zoom from the scale the latitude
		// span needs, makes that zoom the minimum, and centres on the middle of the box. Only
		// latitude sets the scale; the longitude span affects only the centre. Nothing happens
		// before a view exists.
		if(streetMapsView == null)
		{
			return;
		}
		
		double totalLatitudeInDegrees = topLatitude - bottomLatitude;
		double totalLongitudeInDegrees = rightLongitude - leftLongitude;

		// Find the number of meters of latitude per pixel over the map height, then
		// average (arithmetic mean) the corner latitudes/longitudes to find the center.
		double screenAspectRatioHeight = (double)getLayoutParams().height;
		
		// 60 nautical miles per degree of latitude, 1852 meters per nautical mile,
		// divided by the map height.
		double degLatPerPixel = (totalLatitudeInDegrees * 60) * 1852 / screenAspectRatioHeight;
		        
        // Midpoint of each span; for example, latitudes 34 and 35 give 34.5.
        double centerLatitude = bottomLatitude + totalLatitudeInDegrees / 2;
        double centerLongitude = leftLongitude + totalLongitudeInDegrees / 2;

        // Find the zoom level
        byte initialZoomLevel = 8; //default zoom level, will be overwritten if active zoom level is found.

        Log.d(TAG, "StreetMapsLayout.setMapCoverage():");
        Log.d(TAG, "    topLatitude = %f, bottomLatitude = %f", topLatitude, bottomLatitude);        
        Log.d(TAG, "    leftLongitude = %f, rightLongitude = %f", leftLongitude, rightLongitude);        
        Log.d(TAG, "    Total latitude = %f, Total longitude = %f", totalLatitudeInDegrees, totalLongitudeInDegrees);        
        Log.d(TAG, "    Map height = %d, Meters per pixel", getLayoutParams().height);
        // STREET_MAPS_ZOOM_LEVEL_METERS_PER_PIXEL holds metres per pixel for zoom 0 to 16, each
        // entry half the previous (78271.52 / 2 = 39135.76). The level just before the first one
        // finer than the required scale wins: for 185.2 m/px, index 9 (152.87) is the first finer
        // level and index 8 (305.75) is chosen. A zero or negative span, or a value below 1.1943, matches nothing and keeps the
        // default 8. A zero height gives Infinity and selects 0.
        for( int i = 0; i < STREET_MAPS_ZOOM_LEVEL_METERS_PER_PIXEL.length; i++ )
        {
            if( STREET_MAPS_ZOOM_LEVEL_METERS_PER_PIXEL[i] < degLatPerPixel )
            {
                initialZoomLevel = (byte)Math.max(0, i - 1);
                Log.d(TAG, "    Selecting initial zoom level %d (meters/pixel = %f)", (int)initialZoomLevel, STREET_MAPS_ZOOM_LEVEL_METERS_PER_PIXEL[initialZoomLevel]);        
                break;
            }
        }
        
        // Set as the minimum first, so the user cannot zoom out past the fitted box. The gesture
        // handlers test this same minimum to decide when a zoom-out should exit street maps.
        streetMapsView.setZoomLevelMin(initialZoomLevel);
        streetMapsView.setZoomLevel(initialZoomLevel);
    	streetMapsView.setCenter(new LatLong(centerLatitude, centerLongitude));
	}

	/**
	 * Only logs the owning scene; the setup happens in the constructor and the monitor.
	 */
	@Override
	public void init(String owningScene, boolean postAutoTabNavLeaveMessage) 
	{
		Log.d("Airshow","StreetMapsLayout.init(" + owningScene + ")");
	}

	@Override
	public void start() 
	{
		// Shows the return button in its toggled image while the scene is active; clicking it or
		// Enter on it untoggles it.
		m_ReturnToSatMapButton.setToggled(true);
		m_ReturnToSatMapButton.refreshDrawableState();
	}

	@Override
	public StateChangeListener.Scenes getSceneType() 
	{
		return StateChangeListener.Scenes.StreetMaps;
	}

	@Override
	public void unload() 
	{
		Log.d("Airshow", "Unloading StreetMapsLayout");
		// Only requests a collection; views, handlers and the monitor are left running.
		System.gc();
	}
	
	/**
	 * Cross-fades over 500 ms from the expand button to the panel. The panel is made visible at
	 * alpha 0 before fading in. The expand button stays VISIBLE until its fade ends, so the
	 * tab-nav visibility checks still treat the panel as collapsed for those 500 ms.
	 */
	public void expandNavPanel()
	{
		//	Set the animation for the expand button becoming not visible:
		m_ExpandNavPanelButton.animate().setDuration(500).alpha(0.0f).setListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				m_ExpandNavPanelButton.setVisibility(View.INVISIBLE);
			}
		});
			
		//	Set the animation for the nav panel button becoming visible
		m_NavPanelLayout.setVisibility(View.VISIBLE);
		m_NavPanelLayout.setAlpha(0.0f);
		m_NavPanelLayout.animate().setDuration(500).alpha(1.0f).setListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				m_NavPanelLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Reverse cross-fade over 250 ms. The expand button becomes VISIBLE at once, while the panel
	 * turns INVISIBLE only when its fade ends.
	 */
	public void collapseNavPanel()
	{
		//	Set the animation for the expand button becoming visible:
		m_ExpandNavPanelButton.setVisibility(View.VISIBLE);
		m_ExpandNavPanelButton.setAlpha(0.0f);
		
		m_ExpandNavPanelButton.animate().setDuration(250).alpha(1.0f).setListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				m_ExpandNavPanelButton.setVisibility(View.VISIBLE);
			}
		});
			
		//	Set the animation for the nav panel becoming not visible
		m_NavPanelLayout.animate().setDuration(250).alpha(0.0f).setListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				m_NavPanelLayout.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
	public StateChangeListener.TabNavType getType() 
	{
		return StateChangeListener.TabNavType.StreetMaps;
	}

	@Override
	public void onPause(boolean state)
	{
	}
	
	/**
	 * Sends each direction key to its handler and always redraws the highlight afterwards. It
	 * returns this layout's own type to keep focus, or TabNavType.Auto when a move leaves the
	 * layout.
	 */
	@Override
	public TabNavType onButtonPressed(Function functionPressed, boolean state) 
	{
    	TabNavType retVal = getType();
    	
    	switch(functionPressed)
    	{
    		case None:
    		{
    			break;
    		}

    		case Left:
    		{
    			retVal = tabNavInputLeft(state);
    			break;
    		}
    		
    		case Up:
    		{
    			retVal = tabNavInputUp(state);
    			break;
    		}
    		
    		case Right:
    		{
    			retVal = tabNavInputRight(state);
    			break;
    		}
    		
    		case Down:
    		{
    			retVal = tabNavInputDown(state);
    			break;
    		}
    		
    		case Enter:
    		{
    			retVal = tabNavInputEnter(state);
    			break;
    		}
    		
    		default:
    		{
    			break;
    		}
    	}
		
		//update the highlight:
		updateTabNavHighlight();

    	return retVal;
	}

	/**
	 * On activation, picks the first highlighted control from the direction focus arrived with,
	 * and from whether the panel is collapsed (expand button visible). None restores the saved
	 * highlight, or falls back to ReturnToSatMap. On deactivation, it saves the current highlight
	 * and clears it.
	 */
	@Override
	public void activate(boolean activate, Function transitionFunction, Point transitionInputPoint) 
	{
		if(activate)
		{
			switch (transitionFunction)
			{
				case Left: 
				{
					if(m_ExpandNavPanelButton.getVisibility() == View.VISIBLE)
					{
						m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
					}
					else
					{
						m_TabNavState = StreetMapsTabNavState.PanRight;
					}
					
					m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
					break;
				}
				
				case Up:
				{
					if(m_ExpandNavPanelButton.getVisibility() == View.VISIBLE)
					{
						m_TabNavState = StreetMapsTabNavState.ExpandNavPanel;
					}
					else
					{
						m_TabNavState = StreetMapsTabNavState.CollapseNavPanel;
					}
					
					m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
					break;
				}
				
				case Right:
				{
					if(m_ExpandNavPanelButton.getVisibility() == View.VISIBLE)
					{
						m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
					}
					else
					{
						m_TabNavState = StreetMapsTabNavState.PanLeft;
					}
					
					m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
					break;
				}

				case Down:
				{
					m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
					m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
					
					break;
				}
				
				case None:
				{
					//	Restore the previous highlight, if any:
					if(m_PrevTabNavState == StreetMapsTabNavState.NoHighlight)
					{
						m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
					}
					else
					{
						m_TabNavState = m_PrevTabNavState;
					}
					
					m_PrevTabNavState = StreetMapsTabNavState.NoHighlight;
					break;
				}
				
				default:
					break;
			}
		}
		else
		{
			m_PrevTabNavState = m_TabNavState;
			m_TabNavState = StreetMapsTabNavState.NoHighlight;
		}

		updateTabNavHighlight();
	}
	
	/**
	 * Moves the highlight up one row. Moving up from ReturnToSatMap leaves the layout (Auto) and
	 * saves the state for restoring later. The zoom buttons record which one was left, so PanUp
	 * leads back to it.
	 */
	public TabNavType tabNavInputUp(boolean state) 
	{
		TabNavType tt = getType();
		
		//Invert the state logic if not MPU hardware.
		if (!HardwareCapabilities.isMPU())
		{
			// On non-MPU hardware, state is inverted, so the move happens on the opposite state
			// value from MPU hardware.
			state = state ? false : true;
		}

		if(state)
		{
			switch (m_TabNavState)
			{
				case ReturnToSatMap:
				{
					tt = TabNavType.Auto;
					m_PrevTabNavState = m_TabNavState;
					break;
				}
				
				case ExpandNavPanel:
				{
					m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
					break;
				}	
				
				case CollapseNavPanel:
				{
					m_TabNavState = StreetMapsTabNavState.PanDown;
					break;
				}
				
				case ZoomIn:
				case ZoomOut:
				{
					m_LastZoomButtonState = m_TabNavState;
					m_TabNavState = StreetMapsTabNavState.ReturnToSatMap;
					break;
				}
				
				case PanUp:
				{
					m_TabNavState = m_LastZoomButtonState;
					break;
				}
				
				case PanDown:
				case PanLeft:
				case PanRight:
				{				
					m_TabNavState = StreetMapsTabNavState.PanUp;
					break;
				}
								
				case NoHighlight:
				default:
				{
					break;
				}
			}
		}


		return tt;
	}

	/**
	 * Moves the highlight down one row. From ReturnToSatMap it goes to the expand button when the
	 * panel is collapsed, or else to the last used zoom button. Moving down from either panel
	 * toggle leaves the layout.
	 */
	public TabNavType tabNavInputDown(boolean state) 
	{
		TabNavType tt = getType();
		
		//Invert the state logic if not MPU hardware.
		if (!HardwareCapabilities.isMPU())
		{
			state = state ? false : true;
		}

		if(state)
		{
			switch (m_TabNavState)
			{
				case ReturnToSatMap:
				{
					if(m_ExpandNavPanelButton.getVisibility() == View.VISIBLE)
					{
						m_TabNavState = StreetMapsTabNavState.ExpandNavPanel;
					}
					else
					{
						m_TabNavState = m_LastZoomButtonState;
					}
					
					break;
				}
				
				case ExpandNavPanel:
				case CollapseNavPanel:
				{
					tt = TabNavType.Auto;
					m_PrevTabNavState = m_TabNavState;
					break;
				}
				
				case ZoomIn:
				case ZoomOut:
				{
					m_LastZoomButtonState = m_TabNavState;
					m_TabNavState = StreetMapsTabNavState.PanUp;
					break;
				}
				
				case PanUp:
				case PanLeft:
				case PanRight:
				{				
					m_TabNavState = StreetMapsTabNavState.PanDown;
					break;
				}
				
				case PanDown:
				{
					m_TabNavState = StreetMapsTabNavState.CollapseNavPanel;
					break;
				}
								
				case NoHighlight:
				default:
				{
					break;
				}
			}
		}

		return tt;
	}
	
	/**
	 * Moves the highlight left within a row. The leftmost item of each row, and the single-item
	 * rows, leave the layout.
	 */
	public TabNavType tabNavInputLeft(boolean state) 
	{
		TabNavType tt = getType();
		
		//Invert the state logic if not MPU hardware.
		if (!HardwareCapabilities.isMPU())
		{
			state = state ? false : true;
		}

		if(state)
		{
			switch (m_TabNavState)
			{
				case ReturnToSatMap:
				case ExpandNavPanel:
				case CollapseNavPanel:
				case ZoomIn:
				case PanLeft:
				{
					tt = TabNavType.Auto;
					m_PrevTabNavState = m_TabNavState;
					break;
				}
				
				case ZoomOut:
				{
					m_TabNavState = StreetMapsTabNavState.ZoomIn;
					break;
				}
				
				case PanUp:
				case PanDown:
				case PanRight:
				{				
					m_TabNavState = StreetMapsTabNavState.PanLeft;
					break;
				}
								
				case NoHighlight:
				default:
				{
					break;
				}
			}
		}

		return tt;
	}
	
	/**
	 * Mirror of tabNavInputLeft: the rightmost items and the single-item rows leave the layout.
	 */
	public TabNavType tabNavInputRight(boolean state) 
	{
		TabNavType tt = getType();
		
		//Invert the state logic if not MPU hardware.
		if (!HardwareCapabilities.isMPU())
		{
			state = state ? false : true;
		}

		if(state)
		{
			switch (m_TabNavState)
			{
				case ReturnToSatMap:
				case ExpandNavPanel:
				case CollapseNavPanel:
				case ZoomOut:
				case PanRight:
				{
					tt = TabNavType.Auto;
					m_PrevTabNavState = m_TabNavState;
					break;
				}
				
				case ZoomIn:
				{
					m_TabNavState = StreetMapsTabNavState.ZoomOut;
					break;
				}
				
				case PanUp:
				case PanDown:
				case PanLeft:
				{				
					m_TabNavState = StreetMapsTabNavState.PanRight;
					break;
				}
								
				case NoHighlight:
				default:
				{
					break;
				}
			}
		}

		return tt;
	}
	
	/**
	 * Acts on the highlighted control. Checked case by case: on MPU hardware, the condition holds
	 * for both state values, so every event runs the action branch and the pan "pressed" branch is
	 * never taken there. On other hardware, state false runs the action or release, and state true
	 * starts a pan.
	 */
	public TabNavType tabNavInputEnter(boolean state) 
	{
		TabNavType tt = getType();

		switch (m_TabNavState)
		{
			case ReturnToSatMap:		if (((HardwareCapabilities.isMPU()) && (state)) || (!state))
										{
											m_ReturnToSatMapButton.setToggled(false);
											MainApp.postAirshowMessage(new AirshowMessage(AirshowMessage.MessageType.ExitStreetMapsMode, null));	
										}
										break;
				
			case ExpandNavPanel:		if (((HardwareCapabilities.isMPU()) && (state)) || (!state))
										{
											expandNavPanel();
											// After the panel opens, the highlight moves to its
											// first control.
											m_TabNavState = StreetMapsTabNavState.ZoomIn;
										}
										break;
				
			case CollapseNavPanel:		if (((HardwareCapabilities.isMPU()) && (state)) || (!state))
										{	
											collapseNavPanel();
											// After the panel closes, the highlight moves onto the
											// expand button that reappears.
											m_TabNavState = StreetMapsTabNavState.ExpandNavPanel;
										}
										break;
			
			case ZoomIn:				if (((HardwareCapabilities.isMPU()) && (state)) || (!state))
										{		
											if (streetMapsView != null)
											{						
												streetMapsView.getModel().mapViewPosition.zoomIn();
											}
										}
										break;
			
			case ZoomOut:				if (((HardwareCapabilities.isMPU()) && (state)) || (!state))
										{		
											if (streetMapsView != null)
											{						
												streetMapsView.getModel().mapViewPosition.zoomOut();
											}
										}
										break;
			
			case PanUp:					if (((HardwareCapabilities.isMPU()) && (state)) || (!state))
										{	
											panUpButtonReleased();
										}
										else
										{
											panUpButtonPressed();
										}
										break;
			
			case PanDown:				if (((HardwareCapabilities.isMPU()) && (state)) || (!state))
										{	
											panDownButtonReleased();
										}
										else
										{
											panDownButtonPressed();
										}
										break;
			
			case PanLeft:				if (((HardwareCapabilities.isMPU()) && (state)) || (!state))
										{	
											panLeftButtonReleased();
										}
										else
										{
											panLeftButtonPressed();
										}
										break;
			
			case PanRight:				if (((HardwareCapabilities.isMPU()) && (state)) || (!state))
										{	
											panRightButtonReleased();
										}
										else
										{
											panRightButtonPressed();
										}
										break;
											
			case NoHighlight:
			default:
			{
									break;
			}
		}

		return tt;
	}
	
	@Override
	public Rectangle getEntryRectangle()
	{
		return m_TabNavRect;
	}

	/**
	 * Clears every button's highlight, then sets the one for the current state. It refreshes all
	 * of them so each StateListDrawable reselects its image, and NoHighlight leaves all of them
	 * plain.
	 */
	private void updateTabNavHighlight()
	{
		m_ReturnToSatMapButton.setHighlighted(false);
		m_ExpandNavPanelButton.setHighlighted(false);
		m_CollapseNavPanelButton.setHighlighted(false);
		m_ZoomInButton.setHighlighted(false);
		m_ZoomOutButton.setHighlighted(false);
		m_PanUpButton.setHighlighted(false);
		m_PanDownButton.setHighlighted(false);
		m_PanLeftButton.setHighlighted(false);
		m_PanRightButton.setHighlighted(false);
		
		switch (m_TabNavState)
		{
			case ReturnToSatMap:
			{
				m_ReturnToSatMapButton.setHighlighted(true);
				break;
			}
			
			case ExpandNavPanel:
			{
				m_ExpandNavPanelButton.setHighlighted(true);
				break;
			}	
			
			case CollapseNavPanel:
			{
				m_CollapseNavPanelButton.setHighlighted(true);
				break;
			}
			
			case ZoomIn:
			{
				m_ZoomInButton.setHighlighted(true);
				break;
			}
			
			case ZoomOut:
			{
				m_ZoomOutButton.setHighlighted(true);
				break;
			}
			
			case PanUp:
			{				
				m_PanUpButton.setHighlighted(true);
				break;
			}
			
			case PanDown:
			{				
				m_PanDownButton.setHighlighted(true);
				break;
			}
			
			case PanLeft:
			{				
				m_PanLeftButton.setHighlighted(true);
				break;
			}
			
			case PanRight:
			{				
				m_PanRightButton.setHighlighted(true);
				break;
			}
							
			case NoHighlight:
			default:
			{
				break;
			}
		}
		
		m_ReturnToSatMapButton.refreshDrawableState();
		m_ExpandNavPanelButton.refreshDrawableState();
		m_CollapseNavPanelButton.refreshDrawableState();
		m_ZoomInButton.refreshDrawableState();
		m_ZoomOutButton.refreshDrawableState();
		m_PanUpButton.refreshDrawableState();
		m_PanDownButton.refreshDrawableState();
		m_PanLeftButton.refreshDrawableState();
		m_PanRightButton.refreshDrawableState();
	}
	
    @Override
    public Point getExitPoint() 
    {
        // Focus leaves from the centre of the same rectangle used for entry.
        return getEntryRectangle().Center();
    }
    
    @Override
    public void refresh()
    {
    	
    }

	/**
	 * Tab-nav positions; each constant carries an integer id, -1 for NoHighlight and 0 to 8 for
	 * the controls in declaration order.
	 */
	private enum StreetMapsTabNavState
	{
		NoHighlight 			(-1),
		
		ReturnToSatMap			(0),
		ExpandNavPanel			(1),
		CollapseNavPanel		(2),
		ZoomIn					(3),
		ZoomOut					(4),
		PanUp					(5),
		PanDown					(6),
		PanLeft					(7),
		PanRight 				(8);
		
		private int id;
		
		private StreetMapsTabNavState(int id) 
		{
			this.id = id;
		}
		
		public int getId()
		{
			return this.id;
		}
	}
}
