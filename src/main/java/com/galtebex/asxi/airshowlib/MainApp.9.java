package com.galtebex.asxi.airshowlib;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.galtebex.asxi.airshowlib.fd.FlightDataNotifier;
import com.galtebex.asxi.airshowlib.ui.AirshowMessage;
import com.galtebex.asxi.airshowlib.ui.AirshowMessageHandler;
import com.galtebex.asxi.airshowlib.ui.DynamicRelativeLayout;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.Utilities;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.AirshowMenu;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterLayout;
import com.galtebex.asxi.airshowlib.ui.commandcenter.CommandCenterPageInfo;
import com.galtebex.asxi.airshowlib.ui.deltagogomenubar.DeltaGogoMenuBar;
import com.galtebex.asxi.airshowlib.ui.logo.LogoLayout;
import com.galtebex.asxi.airshowlib.ui.nativegl.GLLayout;
import com.galtebex.asxi.airshowlib.ui.pois.POISelectClientInterface;
import com.galtebex.asxi.airshowlib.ui.pois.POISelector;
import com.galtebex.asxi.airshowlib.ui.pois.WorldClockView;
import com.galtebex.asxi.airshowlib.ui.states.ApplicationState;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.ui.states.TickerState;
import com.galtebex.asxi.airshowlib.ui.ticker.TickerViewInterface;
import com.galtebex.asxi.airshowlib.util.Log;

public class MainApp implements AirshowMessageHandler, StateChangeListener, POISelectClientInterface, View.OnTouchListener {
	
	public enum TICKERPOSITION {
		TOP,
		BOTTOM
	}
	
	private Bitmap _capture;
	
	private static Activity _activity;
	
	private static Context _context;
	
	private static MainInitializer _initCfg;

	private CommandCenterLayout commandCenterLayout = null;
	
	private GLLayout glLayout;

	private TickerViewInterface ticker;
	
	private LogoLayout _tempView;
	
	private PerspectiveItem _unloadView = null;
	
	private View _oldView;
	
	private View _newView;
	
	private AirshowMenu _airshowMenu = null;
	
	private static DeltaGogoMenuBar deltaGogoMenuBar = null;

	private ProgressBar _progressBar = null;
	
	private static boolean _poiSelectorStarting;

	private static boolean _bPaused;
	
	private static Boolean _switchingViews = false;
	private static DynamicRelativeLayout mainView;
	
	private static Handler messageHandler;
	
	/**
	 * Shows the POI selector chosen by tc[2]. After the switch it always posts a cleanup to
	 * messageHandler, so _poiSelectorStarting is cleared even when no selector opens.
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
				case 1:
				case 2:
				case 3:
					// Types 1 to 3 need exactly four parameters. Otherwise, or if a selector is
					// already open, only the starting flag is cleared.
					if(!POISelector.isActive() && 4 == tc.length)
					{
						// 3 selects a time zone
						if( 3 == tc[2] ) {
							Log.d("POISelector", "MainApp.DisplayPOISelectorThread POI_TYPE_TZ");
							// A time zone takes its id from tc[3], while RLI passes the type value
							// tc[2] itself.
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
				case 10:
						if(!POISelector.isActive() )
						{
							// currWcView is dereferenced here, so type 10 needs a non-null
							// WorldClockView.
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
					// Unlike the other types, Makkah opens without checking isActive().
					POISelector.selectPOI(mainView,MainApp.getMainApp(), POISelector.POISelectType.Makkah, new int[]{tc[2]});
					break;
			}
	        // This runs on messageHandler's thread, which hides the progress bar and finishes
	        // POISelector setup after selectPOI has run.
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
	 * Dispatches AirshowMessage payloads by type. Messages whose obj is not an AirshowMessage are
	 * ignored.
	 */
	private class MessageHandler extends Handler {
		
		@Override
        public void handleMessage(android.os.Message msg) {
			try {
				if (msg.obj instanceof AirshowMessage){
					AirshowMessage m = (AirshowMessage)msg.obj;
					switch(m.getType()) {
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
							else
								ok = true;
							if (!ok) {
								Log.w("Airshow", "handleMessage: CommandCenterPageUpdate: Not ready");
								// A copy is sent because Handler recycles msg once handleMessage
								// returns. The copy is retried every 100 ms until the update
								// succeeds.
								Message getOut = Message.obtain(msg);
								MainApp.messageHandler.sendMessageDelayed(getOut, 100);
							}
							break;
						case GLReady:
							// Command Center is marked ready in all cases, but its menu item is
							// enabled only if it may run without flight data.
							ConstantsManager.m_bCommandCenterReady = true;
							if (StateEngine.allowedWithoutFlightData(Scenes.CommandCenter))
								_airshowMenu.setViewItemState(ConstantsManager.AM_VIEWS.command_center, ConstantsManager.ItemState.Enabled);
							getActivity().UpdateNowPlaying();
							break;
						case FirstSceneStarted:

							// The splash screen is removed only in full-screen mode and when not
							// paused. The 500 ms delay lets the first scene draw before the
							// fade-out.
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
							// With pause-on-exit, the app goes to the home screen and stays alive
							// instead of exiting.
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
							// The data needs at least 2 elements.
							roamCameraForStreetMapsCrossFade(coordinates[0], coordinates[1]);
							break;
						}
						case EnterStreetMapsMode:
						{
							Double[] coordinates = (Double[])m.getData();
							// The data needs at least 4 elements.
							enterStreetMapsMode(coordinates[0], coordinates[1], coordinates[2], coordinates[3]);
							break;
						}
						case ExitStreetMapsMode:
							exitStreetMapsMode();
							break;
						case IntentSceneChange:
							getActivity().processIntentData();
							break;
						default:
							break;
					}
				}
		   } catch (Exception ex) {
			   // Any failure, including a payload of the wrong type, is logged and the message is
			   // dropped.
			   Log.e("Airshow", "MainApp.handleMessage Exception: %s", ex.getMessage());
		   }
		}

	
	}
		
	/**
	 * Completes a view switch when its animation ends. Every path that finishes resets
	 * _switchingViews.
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
			
			// The outgoing view is unloaded before the z-order is restored and the capture is
			// released.
			if (_unloadView != null)
			{
				
				_unloadView.unload();
				_unloadView = null;
				restoreZOrder(false);
			}
			
			if (_tempView != null)
			{				
				_tempView.setVisibility(View.GONE);
				// The bitmap is detached before it is recycled, so the view never draws a recycled
				// bitmap.
				_tempView.setBitmap(null);
				_tempView.clearAnimation();
				if (_capture != null && !_capture.isRecycled()) {
					_capture.recycle();
					_capture = null;
				}
				System.gc();
			}
			
			// When the view did not change, the switch is done after the overlay cleanup.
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
				if(((PerspectiveItem)_newView).getSceneType() == Scenes.CommandCenter)
				{
					// Command Center is drawn over the MidFlight GL scene, with the ticker and
					// menu bar hidden.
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

				if(((PerspectiveItem)_newView).getSceneType() == Scenes.StreetMaps) {
					_progressBar.setVisibility(View.GONE);
					NativeInterface.deactivateStreetMapsButton();
				}
				
				if (_oldView != null)
				{					
					_oldView.clearAnimation();
					Log.i("Airshow", "MainApp.switchView onAnimationEnd _newView %s", ((PerspectiveItem)_newView).getSceneType() );
					if( ((PerspectiveItem)_newView).getSceneType() != Scenes.CommandCenter || !Utilities.isGLScene(((PerspectiveItem)_oldView).getSceneType())){	// an old GL scene stays visible behind Command Center
						Log.i("Airshow", "MainApp.switchView onAnimationEnd setVisibility(View.GONE) - %s", ((PerspectiveItem)_oldView).getSceneType() );
						_oldView.setVisibility(View.GONE);	
						_oldView.clearAnimation();
					}
					// In Command Center view mode the GL layout stays visible even after the old
					// view is hidden.
					if (StateEngine.getViewMode() == ViewModes.CommandCenter)
						glLayout.setVisibility(View.VISIBLE);
				}
				
				// The new view becomes the current one for the next switch.
				_oldView = _newView;
			}
			
			//end the switching, reset the correct visibility for hidden views
			restoreVisibility();			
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
