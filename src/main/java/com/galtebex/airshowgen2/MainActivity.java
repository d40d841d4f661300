/*
 * Integrates the inherited map activity with the venue library, but only when onCompletion sees
 * m_bRunningOnIcsLam set or NativeInterface.getIsICSServer() true. In that case onCompletion lays
 * out the venue view and registers the observer and overlay listener. It then calls
 * InitVenueAppFramework, which builds the connection, system-event, message and media-share
 * listeners, registers them on the static message bus and connects. Server settings are mapped
 * into StateEngine clock, units and language, and remote next/prev/jump commands restart this
 * activity with a media_id extra. UpdateNowPlayingIcs publishes the enabled-scene playlist and
 * active index, while the GCB bar's visibility is tracked in m_isGCBShowing and auto-hidden by a
 * handler timer.
 */
package com.galtebex.airshowgen2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galtebex.airshowgen2.ui.airshowmenu.IcsShareButton;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.MainInitializer;
import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.ui.airshowmenu.ConstantsManager;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.LanguageUtilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.venueapplibrary.GlobalControl.GlobalControl;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.VenueModule;
import com.galtebex.venueapplibrary.bluetooth.localization.api.ISeatSelectionManager;
import com.galtebex.venueapplibrary.bluetooth.localization.api.LocalizationServiceReadyListener;
import com.galtebex.venueapplibrary.common.ClientOptions;
import com.galtebex.venueapplibrary.common.ConnectionChangeListener;
import com.galtebex.venueapplibrary.common.GCBTouchEvents;
import com.galtebex.venueapplibrary.common.MediaShareListener;
import com.galtebex.venueapplibrary.common.MessageListener;
import com.galtebex.venueapplibrary.common.OverlayStatusChange;
import com.galtebex.venueapplibrary.common.SystemEventListener;
import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.ClockFormat;
import com.galtebex.venueapplibrary.common.clientinfo.LruInfo;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.common.clientinfo.SystemOfUnits;
import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.common.system.Customization;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.core.util.AndroidUtil;
import com.galtebex.venueapplibrary.core.util.Permission;
import com.galtebex.venueapplibrary.share.media.controller.IMediaControllerManager;
import com.galtebex.venueapplibrary.share.media.message.MediaKey;
import com.galtebex.venueapplibrary.share.media.message.MediaMetadata;
import com.galtebex.venueapplibrary.share.media.message.MediaPlayerState;
import com.galtebex.venueapplibrary.share.media.message.MediaReceiverState;
import com.galtebex.venueapplibrary.share.media.message.MediaType;
import com.galtebex.venueapplibrary.share.media.message.NowPlayingAppStatus;
import com.galtebex.venueapplibrary.share.media.message.NowPlayingMediaData;
import com.galtebex.venueapplibrary.share.media.message.PlaylistMetadata;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends com.galtebex.asxi.airshowlib.MainActivity implements Observer
{
  // Our static member fields since we are the top application in the stack 
  // and these should only be loaded one time instead of per destroy() recreate() instances
  public static VenueMessageBus m_VenueMessageBus;
  /**
   * Read from the venue context twice in InitVenueAppFramework, once before initialize and again
   * after it.
   */
  public static IMediaControllerManager m_MediaControllerManager;
  /**
   * Filled only by handleSeatSelection, and only when isRunningInPED is true.
   */
  public ISeatSelectionManager mSeatSelectionManager = null;
  /**
   * Passed to AndroidUtil.showAppUpdateAlert when the server reports that an app update is
   * required.
   */
  public static final String PLAYSTORE_LINK = "market://details?id=com.dassault.falconmap";

  private static final String TAG="Airshow";
  /**
   * Delay in milliseconds before autoHideGCB runs after runGCBAutoHide posts it.
   */
  private static final long GCB_AUTOHIDE_TIMEOUT=5000;

  /**
   * Tracks whether the GCB bar is on screen. ToggleICSGUI and HideIcsGui choose between hiding and
   * showing from it together with m_overlayVisible.
   */
  private boolean m_isGCBShowing = false;
  protected boolean m_bRunningOnIcsLam = false;
  /**
   * Becomes true only in update, when the GCB module reports ready. ShowIcsGui and ToggleICSGUI do
   * nothing until it is set.
   */
  private boolean m_isGCBReady = false;//is GCB fully initialized so we can show it
  /**
   * Set by PortraitModeEnabled. While it is true, ShowIcsGui returns at once and ToggleICSGUI only
   * logs.
   */
  private boolean m_portraitEnabled = false;
  /**
   * Lets PortraitModeEnabled show the bar on leaving portrait only if ShowIcsGui has never shown
   * it.
   */
  private boolean m_haveShownGCBAtLeastOneTime = false;
  /**
   * The logo path comes from the "selected_logo_file" system message and the address from
   * onConnected. processWelcomeLogo needs both, whichever arrives last.
   */
  private String welcomeLogoPath;
  private boolean isWelcomeLogoProcessed = false;
  private String ICSServerAddress;

  /**
   * Each listener instance is kept so that onDestroy can remove the same object it registered.
   */
  private MessageListener m_MessageListener = null;
  private SystemEventListener m_SystemEventListener = null;
  private ConnectionChangeListener m_ConnectionListener = null;
  private OverlayStatusChange m_OverlayListener = null;
  private MediaShareListener m_MediaShareListener = null;

  // only countdown when GCB is on screen
  private Handler m_GCBAutoHideHandler;

  /**
   * Assigned in onCompletion before InitVenueAppFramework, which reads settings and managers from
   * it.
   */
  public VenueContext m_VenueContext;
  /**
   * Rebuilt by UpdateNowPlayingIcs. m_playlistIndex is the published active position, which the
   * "next" and "prev" commands step from.
   */
  private ArrayList<_playlistEntry> m_globalPlaylist = new ArrayList<_playlistEntry>();
  private int m_playlistIndex = 0;
  /**
   * Set in onStart, onResume and onRestart, and cleared in onPause and onStop. UpdateNowPlayingIcs
   * publishes nothing while it is false.
   */
  private boolean m_isInForeground = false;
  /**
   * Set by the overlay listener. While it is true the GCB stays visible, because touch release and
   * toggling do not hide it.
   */
  private boolean m_overlayVisible = false;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() 
  {
    super.onResume();
    // Requests the full permission set on every resume for as long as any of it is still missing.
    if(!AndroidUtil.isPermissionAvailable(this, Permission.ALL))
    {
      AndroidUtil.requestPermission(this, Permission.ALL);
    }
    m_isInForeground = true;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    m_isInForeground = true;
  }

  @Override
  public void onStop()
  {
    super.onStop();
    m_isInForeground = false;
  }

  @Override
  public void onRestart()
  {
    super.onRestart();
    m_isInForeground = true;
    // Forwards the lifecycle event to the venue singleton, which outlives this instance.
    VenueContext.getInstance().onRestart();
  }
  @Override
  public void onPause()
  {
    super.onPause();
    m_isInForeground = false;
    VenueContext.getInstance().onPause();
  }
  /**
   * The singletons and the static bus outlive this activity: the observer and the listeners that
   * onCompletion and InitVenueAppFramework registered with them go, so those no longer call into it.
   */
  @Override
  public void onDestroy()
  {
    if (m_VenueContext != null) {
      m_VenueContext.deleteObserver(this);
      m_VenueContext.removeOverlayChangeListener(m_OverlayListener);
    }
    if (m_VenueMessageBus != null) {
      m_VenueMessageBus.removeConnectionChangeListener(m_ConnectionListener);
      m_VenueMessageBus.removeSystemEventListener(m_SystemEventListener);
      m_VenueMessageBus.removeMessageListener(m_MessageListener);
    }
    if (m_MediaControllerManager != null) {
      m_MediaControllerManager.removeMediaShareListener(m_MediaShareListener);
    }
    // Removes the touch listener that InitVenueAppFramework added to the GlobalControl singleton.
    GlobalControl.getInstance().removeGCBTouchListener(mGCBTouchListener);
    super.onDestroy();
  }

  @Override
  public void onCompletion(MainInitializer mInit)
  {
    super.onCompletion(mInit);

    // Only in this branch is the venue framework set up. Otherwise the share button stays null, so
    // showICSShareButton and hideICSShareButton do nothing.
    if (m_bRunningOnIcsLam || NativeInterface.getIsICSServer() == true) {
      //FOR ICS AND LAM
      m_OverlayListener = new com.galtebex.venueapplibrary.common.OverlayStatusChange(){
        // An eventCode of 0 is treated as the overlay closing, which restarts the auto-hide timer.
        // Any other code shows the GCB and share button and cancels the timer, so the bar stays up
        // while the overlay is open.
        public void onOverlayStatusChangeEvent(int eventCode) {
          int value=0;
          if(eventCode == 0)
          {
            m_overlayVisible=false;
            MainActivity.super.runOnUiThread(new Runnable() {
              public void run() {
                runGCBAutoHide();
              }
            });
          }
          else
          {
            m_overlayVisible = true;
            stopGCBAutoHide();
            MainActivity.super.runOnUiThread(new Runnable() {
              public void run() {
                m_VenueContext.showGcb();
                showICSShareButton();
              }
            });
            // Set right away on the callback thread, before the posted runnable has actually shown
            // the bar.
            m_isGCBShowing = true;
          }
          if((eventCode != value) & (OverlayStatusChange.VALOverlayValues.VENUE_HOME.overlayMask == 1)) {
            // For the PED case on a phone, orientation control is handed back to the system. On a
            // tablet the current request is left unchanged.
            if (isRunningInPED() && !HardwareCapabilities.isTablet(MainApp.getAppContext())) {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
          }
          else
          {
            // Map the screen to landscape always for overlay
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          }
        }
      };
      // The venue layout must be the content view before initializeLayout binds to it.
      setContentView(R.layout.venue);
      m_VenueContext = VenueContext.getInstance();
      VenueContext.getInstance().initializeLayout(this);

      // Makes update receive module-ready notifications. onDestroy removes both this observer and
      // the overlay listener.
      VenueContext.getInstance().addObserver(this);
      VenueContext.getInstance().addAppView(MainApp.getMainApp().getMainview());
      VenueContext.getInstance().addOverlayChangeListener(m_OverlayListener);

      // This is the only place that creates the share button.
      _AbstractShareButton = new IcsShareButton(getApplicationContext());

      // for GTS, enable shifting the scene ticker up
      // for DE Us, IDC, IFEC and other venueclient DEU we do NOT enable the ticker shift
      if( ( (HardwareCapabilities.isDEU() == true) && (isGTS() == true)) || (HardwareCapabilities.isDEU() == false) )
      {
        // The ticker setting is applied before InitVenueAppFramework connects. Under DEU it
        // requires isGTS; otherwise it is always applied.
        _initCfg.setTickerTopEnabled(true);
      }

      // After connecting, the bar is hidden and any pending auto-hide is cancelled. It first
      // appears when update reports the GCB ready and ShowIcsGui runs.
      InitVenueAppFramework(this);
      m_VenueContext.hideGcb();
      stopGCBAutoHide();
      // Saves the bar height in the inherited gcbHeight field.
      gcbHeight = VenueContext.getInstance().getGCBHeight(); // keep the GCB height for later use
      // Must follow InitVenueAppFramework, because it uses the seat selection manager from the
      // initialized context.
      handleSeatSelection(); //Handling seats selection on GTS flow
    }
    else
    {
      _AbstractShareButton = null;
    }
  }

  @Override
  protected void onNewIntent(Intent intent) 
  {
    super.onNewIntent(intent);
  }

  @Override
  public void update(Observable o, Object values)
  {
    // values is cast without a type check, so a notification carrying any other type throws
    // ClassCastException.
    VenueModule uiModule = (VenueModule) values;
    if(uiModule == VenueModule.GCB) {
      Log.e(TAG, "VENUELIB: GCB is now ready my man");
      m_isGCBReady = true;
      ShowIcsGui();
    }
  }

  /**
   * Builds all listeners, initializes the context, fetches the bus and manager, registers on them
   * and connects. Returns true after the connect call and the overlay setup.
   */
  public boolean InitVenueAppFramework(final MainActivity activity)
  {
    // build our listeners
    m_ConnectionListener = new ConnectionChangeListener() {
      @Override
      public void onConnected(ServerInfo serverInfo) {
        Log.e(TAG, "VENUELIB onConnected: " + serverInfo.toString());
        VenueDeviceType devType = m_VenueContext.getSettings().getVenueDeviceType();
        // Stores the server address, then retries the logo if a path arrived before the connection
        // and has not yet been applied.
        ICSServerAddress = serverInfo.ipAddr;
        if ((!(welcomeLogoPath == null || welcomeLogoPath.equals("")) && !isWelcomeLogoProcessed))
          processWelcomeLogo();
        Log.e(TAG, "ScriptEnableLam = %b for first time", ScriptEnableLam);
        Log.e(TAG, "VenueDeviceType devType = %s for first time", devType);
        // For a LAM device type, the playlist is published on every connect and ScriptEnableLam is
        // set.
        if (VenueDeviceType.DEU_LAM == devType) {
          UpdateNowPlayingIcs();
          Log.e(TAG, "ScriptEnableLam = %b", ScriptEnableLam);
          ScriptEnableLam = true;
        }
      }

      @Override
      public void onConnectFailed(int i) {
        Log.e(TAG, "VENUELIB onConnectFailed: " + i);
      }

      @Override
      public void onDisconnect(int i) {
        // Clears the logo and marks it unprocessed, so the next onConnected applies the stored
        // path again.
        NativeInterface.setCustomWelcomeLogoImageData(new String[] {});
        isWelcomeLogoProcessed = false;
        Log.e(TAG, "VENUELIB onDisconnect: " + i);
      }
    };

    m_SystemEventListener = new SystemEventListener() {
      @Override
      public void onSettingsChanged(String s, String s1, ClientInfo clientInfo) {
        Log.e(TAG, "VENUELIB onSettingsChanged: " + clientInfo.toString());
        boolean timeChanged = false;
        boolean unitsChanged = false;
        boolean langChanged = false;

        // A value of -1 means the setting is unchanged. The booleans alone decide which values are
        // applied later.
        int newClocks = -1;
        int newUnits = -1;
        String newLang = clientInfo.getLanguage();

        VenueDeviceType devType = m_VenueContext.getSettings().getVenueDeviceType();
        // A LAM device type hides the menu, switches this activity into LAM mode and publishes the
        // playlist.
        if (VenueDeviceType.DEU_LAM == devType) {
          MainInitializer.SetMenuHidden(true);
          m_bRunningOnIcsLam = true;
          UpdateNowPlayingIcs();
          ScriptEnableLam = true;
        }

        //check the clock format
        ClockFormat clockFormat = clientInfo.getClockFormat();
        // StateEngine clock encoding here is 0 for 24-hour and 1 for 12-hour. For example,
        // TWELVE_HOUR while the setting is 0 gives newClocks 1 and timeChanged true.
        if (clockFormat == ClockFormat.TWENTY_FOUR_HOUR && StateEngine.getClockUnitsSetting() != 0) {
          timeChanged = true;
          newClocks = 0;
        }
        if (clockFormat == ClockFormat.TWELVE_HOUR && StateEngine.getClockUnitsSetting() != 1) {
          timeChanged = true;
          newClocks = 1;
        }

        //check for imperial or metric units
        SystemOfUnits unitSystem = clientInfo.getSystemOfUnits();
        // Units encoding is 1 for metric and 0 for imperial. For example, METRIC while the setting
        // is 0 gives newUnits 1, and any other enum value leaves units unchanged.
        if (unitSystem == SystemOfUnits.METRIC && StateEngine.getUnitsSetting() != 1) {
          unitsChanged = true;
          newUnits = 1;
        }
        if (unitSystem == SystemOfUnits.IMPERIAL && StateEngine.getUnitsSetting() != 0) {
          unitsChanged = true;
          newUnits = 0;
        }

        //compare the two letter language with the current one
        if (!Objects.equals(LanguageUtilities.getCurrentLanguageInfo().getTwoLetters(), newLang)) {
          langChanged = true;
        }

        // apply the changed settings on the UI thread
        if (langChanged || timeChanged || unitsChanged) {
          // Copies the values into final locals so the UI-thread runnable can capture them.
          final int lNewClocks = newClocks;
          final int lNewUnits = newUnits;
          final String lNewLang = newLang;
          final boolean lLangChanged = langChanged;
          final boolean lTimeChanged = timeChanged;
          final boolean lUnitsChanged = unitsChanged;
          MainActivity.super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              /* below sets the global config on the C++ side*/
              if (lTimeChanged)
                StateEngine.setClockUnitsSetting(lNewClocks, true);
              if (lUnitsChanged)
                StateEngine.setUnitsSetting(lNewUnits, true);
              if (lLangChanged) {
                MainInitializer.setLanguageIntent(lNewLang);
                // setConfig receives the new language with the effective clock and units, using
                // unchanged values from StateEngine. Its result seeds LanguageUtilities, and the
                // resulting three-letter code is then stored.
                LanguageUtilities.init(NativeInterface.setConfig(lNewLang
                        , lTimeChanged ? lNewClocks : StateEngine.getClockUnitsSetting(),
                        lUnitsChanged ? lNewUnits : StateEngine.getUnitsSetting()));
                StateEngine.setLanguage3LettSetting(LanguageUtilities.getLanguageThreeLett(), true);
              } else if (lTimeChanged || lUnitsChanged) {
                //Do not reset the linguistics if they are not changed
                //Update linguistics for clocks changed
                LanguageUtilities.init(NativeInterface.setConfig(LanguageUtilities.getLanguageThreeLett()
                        , lTimeChanged ? lNewClocks : StateEngine.getClockUnitsSetting(),
                        lUnitsChanged ? lNewUnits : StateEngine.getUnitsSetting()));
              }
              // Runs after every applied setting. Menus are rebuilt only when the language
              // changed.
              StateEngine.updateStateChange();
              if (lLangChanged) {
                MainActivity._mainApp.refreshAllMenus();
              } //Let menus change language
            }
          });
        }
      }

      @Override
      public void onSystemMessage(String msgId, String value) {
        Log.e(TAG, "VENUELIB onSystemMessage: MsgId: %s Value: %s", msgId, value);
        // Message ids not listed below are ignored.
        switch (msgId){
          case "airshow_ticker_position" :
            Log.e(TAG, "AIRSHOW_TICKER_POSITION onSystemMessage: MsgId: %s Value: %s", msgId, value);
            // Top or Bottom is honoured only in LAM mode; every other case uses TOP. For example,
            // "Bottom" while m_bRunningOnIcsLam is false still sets TOP.
            if (value.equals("Top") && m_bRunningOnIcsLam == true) {
              Log.e(TAG, "if onSystemMessage: MsgId: %s Value: %s", msgId, value);
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  MainApp.getMainApp().setTickerPosition(MainApp.TICKERPOSITION.TOP);
                }
              });
            }
            else if(value.equals("Bottom") && m_bRunningOnIcsLam == true) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  MainApp.getMainApp().setTickerPosition(MainApp.TICKERPOSITION.BOTTOM);
                }
              });
            } else {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  MainApp.getMainApp().setTickerPosition(MainApp.TICKERPOSITION.TOP);
                }
              });
            }
            break;
          case "selected_logo_file":
            // If no server address is known yet, processWelcomeLogo returns early, and onConnected
            // applies the stored path later.
            welcomeLogoPath = value;
            processWelcomeLogo();
            break;
        }
      }
    };

    m_MessageListener = new MessageListener() {
      @Override
      public void onMessage(String s, String s1) {
        Log.e(TAG, "VENUELIB onMessage: MsgId: %s Value: %s", s, s1);
        switch (s){
          case "play":
            break;
          case "exit":
            // On any non-PED device type, an idle, closed now-playing state is published before
            // the app leaves the foreground.
            if (m_VenueContext.getSettings().getVenueDeviceType()!= VenueDeviceType.PED) {
              NowPlayingMediaData nowPlayingData = new NowPlayingMediaData();
              nowPlayingData.setMediaPlayerState(MediaPlayerState.IDLE);
              nowPlayingData.setActiveMediaKey(null);
              nowPlayingData.setMediaMetadata(null);
              NowPlayingAppStatus appStatus = new NowPlayingAppStatus("", "com.dassault.falconmap", "com.galtebex.airshowgen2.MainActivity", MediaReceiverState.CLOSED);
              m_VenueMessageBus.getMediaReceiver().setNowPlayingAppStatus(appStatus);
              appStatus.setState(MediaReceiverState.CLOSED);
              appStatus.setResult(MediaType.UNKNOWN, "");
              m_VenueMessageBus.getMediaReceiver().setNowPlayingData(nowPlayingData);
              m_VenueMessageBus.getMediaReceiver().publishAll();
            }
            // move the app to the background after a short delay
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                MainApp.getActivity().moveTaskToBack(true);
              }
            }, 500);
            break;
          case "next":
            // The bounds check keeps the lookup inside the list. For example, with 3 entries and
            // m_playlistIndex 2, "next" does nothing.
            if(m_playlistIndex < m_globalPlaylist.size()-1) {
              // The extra carries the neighbouring entry's scene id as a string, not its playlist
              // index.
              String Url = Integer.toString(m_globalPlaylist.get(m_playlistIndex+1)._sceneId);
              Intent nextIntent = new Intent(MainActivity.this, MainActivity.class);
              nextIntent.putExtra("media_id",Url);
              startActivity(nextIntent);
            }
            break;
          case "prev":
            if (m_playlistIndex > 0) {
              String Url = Integer.toString(m_globalPlaylist.get(m_playlistIndex-1)._sceneId);
              Intent prevIntent = new Intent(MainActivity.this, MainActivity.class);
              prevIntent.putExtra("media_id",Url);
              startActivity(prevIntent);
            }
            break;
          case "jump":
            // Unlike next and prev, the value is forwarded without checking it against the
            // playlist.
            String Url = s1;
            Intent jumpIntent = new Intent(MainActivity.this, MainActivity.class);
            jumpIntent.putExtra("media_id",Url);
            startActivity(jumpIntent);
            break;
        }
      }
    };

    // Only PED devices check for a required update, and they wait until the configuration version
    // is available.
    if (VenueContext.getInstance().getLruInfo().getLruType() == LruType.PED) {
      ClientInfo.getInstance().addConfigVersionListener(new ClientInfo.ConfigVersionListener() {
        @Override
        public void onConfigVersionReady() {
          MainActivity.this.runOnUiThread(() -> {
            // A listener is added each time the version becomes ready. On app-update input it
            // hides the alert if that alert is showing.
            com.galtebex.venueapplibrary.core.util.AndroidUtil.addAppUpdateListener(new AndroidUtil.AppUpdateListener() {
              @Override
              public void onAppUpdateInput() {
                if (AndroidUtil.appUpdateAlert != null && AndroidUtil.appUpdateAlert.isShowing()) {
                  AndroidUtil.appUpdateAlert.hide();
                }
              }
            });
            // The alert is shown only while the activity is alive, an update is required and no
            // alert is already showing. Otherwise the update listeners are notified.
            if (!activity.isDestroyed() && ClientInfo.getInstance().isAppUpdateRequired()) {
              if (AndroidUtil.appUpdateAlert == null || !AndroidUtil.appUpdateAlert.isShowing()){
                AndroidUtil.showAppUpdateAlert(activity, PLAYSTORE_LINK);
              }
            } else {
              // no app update required: notify the app update listeners
              AndroidUtil.notifyAppUpdateListeners();
            }
          });
        }
      });
    }

    m_MediaControllerManager = m_VenueContext.getMediaControllerManager();
    MediaShareListener m_shared = new MediaShareListener() {
      @Override
      public void isMediaShareAvailable() {
        // The button is shown only when media sharing is allowed and a button exists; otherwise it
        // is hidden.
        if (m_VenueContext.getMediaControllerManager().isMediaShareAllowed() && _AbstractShareButton != null) {
          MainActivity.super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              showICSShareButton();
            }
          });
        } else {
          MainActivity.super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hideICSShareButton();
            }
          });
        }
      }
    };

    m_MediaControllerManager.addMediaShareListener(m_shared);
    m_MediaShareListener = m_shared;

    // initialize everything
    ClientOptions m_options = new ClientOptions(999, "VenueNextSampleClient");
    // Must run before the bus and manager are read below, and before connect.
    VenueContext.getInstance().initialize(activity, m_options);

    // bind our run time objects
    m_VenueMessageBus = m_VenueContext.getVenueMessageBus();
    m_MediaControllerManager = m_VenueContext.getMediaControllerManager();

    // Listeners are registered before connect so that connection callbacks reach them.
    m_VenueMessageBus.addConnectionChangeListener(m_ConnectionListener);
    m_VenueMessageBus.addSystemEventListener(m_SystemEventListener);
    m_VenueMessageBus.addMessageListener(m_MessageListener);

    m_MediaControllerManager.addMediaShareListener(m_shared);

    m_VenueMessageBus.connect();

    // The no-argument Handler binds to the calling thread's looper, so runGCBAutoHide and
    // stopGCBAutoHide must use that same handler.
    m_GCBAutoHideHandler = new Handler();
    GlobalControl.getInstance().addGCBTouchListener(mGCBTouchListener);

    // Overlays are prepared only outside LAM mode.
    if (!m_bRunningOnIcsLam) {
      m_VenueContext.prepareOverlays(activity);
    }
    return true;
  }

  /**
   * Points the native side at the logo on the connected server, or clears it when there is no
   * path. The processed flag lets onConnected skip work that is already done.
   */
  private void processWelcomeLogo() {
    if (ICSServerAddress == null || ICSServerAddress.isEmpty()) {
      Log.d(TAG,"MainActivity::processWelcomeLogo - Ignoring the request as server address is empty");
      return;
    }
    // The base URL is the server address on port 54000, and the stored path is appended to it
    // directly.
    String serverURL = "http://" + ICSServerAddress + ":54000";
    if (welcomeLogoPath != null && !welcomeLogoPath.equals("")) {
      NativeInterface.setCustomWelcomeLogoImageData(new String[] {serverURL + welcomeLogoPath});
      isWelcomeLogoProcessed = true;
    } else {
      NativeInterface.setCustomWelcomeLogoImageData(new String[] {});
      isWelcomeLogoProcessed = false;
    }
  }

  /**
   * Shows the venue home overlay for seat selection on PED devices that are not yet localized. If
   * the service is not ready, this waits for the first readiness change.
   */
  private void handleSeatSelection() {
    if(isRunningInPED()) {
      mSeatSelectionManager = m_VenueContext.getSeatSelectionManager();
      if(mSeatSelectionManager.isServiceReady()) {
        if(!mSeatSelectionManager.isAlreadyLocalized())
        m_VenueContext.showOverlay(VenueClient.VENUE_HOME.getWebViewName());
      } else {
        mSeatSelectionManager.addLocationReadyStateChangedListener(new LocalizationServiceReadyListener() {
          public void onReadyStateChanged(boolean isReady) {
            if(!mSeatSelectionManager.isAlreadyLocalized())
              m_VenueContext.showOverlay(VenueClient.VENUE_HOME.getWebViewName());
            // The listener removes itself after its first callback, so each call shows the overlay
            // at most once.
            mSeatSelectionManager.removeLocationReadyStateChangedListener(this);
          }
        });
      }
    }
  }

  public boolean isRunningInPED(){
    // True for PED or MSU types only when LruInfo reports that the app is not running on a real
    // LRU.
    boolean isRealDevice = (m_VenueContext.getLruInfo().getLruType() == LruType.PED || m_VenueContext.getLruInfo().getLruType() == LruType.MSU) && !LruInfo.isRunningInRealLru();
    return isRealDevice;
  }
  /**
   * Publishes the playlist only while the bus exists, the activity is in the foreground and the
   * connection is active.
   */
  public void UpdateNowPlayingIcs()
  {
    if(m_VenueMessageBus != null && m_isInForeground) 
    {
      if(m_VenueMessageBus.isConnectionActive() == false)
      {
        Log.e(TAG,"MainActivity::UpdateNowPlayingIcs  m_VenueMessageBus.isConnectionActive() == false");
      }
      else 
      {
        Log.e(TAG,"MainActivity::UpdateNowPlayingIcs Called %s","com.dassault.falconmap");
        m_globalPlaylist.clear();
        // These stay -1 unless the None or CommandCenter scene is in the playlist; the
        // FlightDataUnavailable branch below resets them with it.
        int commandCenterIndex = -1;
        int noneIndex = -1;
        // Scenes are added in enum order, one entry for each scene whose view is enabled. The
        // entry's title comes from the menu name of that view.
        for (StateChangeListener.Scenes mMediaSceneNumber : StateChangeListener.Scenes.values()) {
          // only enabled scenes go into the playlist
          if (mMediaSceneNumber.getAmView()!=null && ConstantsManager.VIEWS_ENABLED[mMediaSceneNumber.getAmView().getValue()]==ConstantsManager.ItemState.Enabled)
          {
            _playlistEntry mplaylistEntry = new _playlistEntry(mMediaSceneNumber.getValue(), ConstantsManager.VIEWS_MENU[mMediaSceneNumber.getAmView().getValue()]);
            m_globalPlaylist.add(mplaylistEntry);

            if (mMediaSceneNumber == StateChangeListener.Scenes.None) {
              noneIndex = m_globalPlaylist.size()-1;
            }
            if (mMediaSceneNumber == StateChangeListener.Scenes.CommandCenter) {
              commandCenterIndex = m_globalPlaylist.size()-1;
            }
          }
        }
        String startupMode = null;
        if (m_VenueMessageBus.isConnectionActive()) {
          // This customization value is read only while connected, and it picks the single
          // fallback entry below.
          startupMode = Customization.getInstance().getParameter("13");
        }
        // With no flight data, the playlist holds at most one entry: "Autoplay" gives scene 0 and
        // "Command Center" gives scene 18. Any other or null mode leaves the list empty, so
        // nothing is published.
        if (StateEngine.getCurrentScene() == StateChangeListener.Scenes.FlightDataUnavailable) {
          Log.e(TAG,"MainActivity::UpdateNowPlayingIcs Called for FlightDataUnavailable %s",startupMode);
          m_globalPlaylist.clear();
          noneIndex = -1;
          commandCenterIndex = -1;
          if (startupMode!=null) {
            Log.d(TAG,"MainActivity::UpdateNowPlayingIcs Called startup mode not null");
            if (startupMode.equals("Autoplay")) {
              _playlistEntry mplaylistEntry = new _playlistEntry(0, "None");
              Log.d(TAG,"MainActivity::UpdateNowPlayingIcs Called startup mode autoplay");
              m_globalPlaylist.add(mplaylistEntry);
              noneIndex = m_globalPlaylist.size()-1;
            }
            else if (startupMode.equals("Command Center")) {
              _playlistEntry mplaylistEntry = new _playlistEntry(18, "CommandCenter");
              Log.d(TAG,"MainActivity::UpdateNowPlayingIcs Called startup mode CommandCenter");
              m_globalPlaylist.add(mplaylistEntry);
              commandCenterIndex = m_globalPlaylist.size()-1;
            }
          }
        }

        NowPlayingMediaData nowPlayingData = new NowPlayingMediaData();
        if (nowPlayingData.getMediaMetadata() == null) {
          MediaMetadata mdata = new MediaMetadata(MediaType.AIRSHOW);
          int MediaId = 0;
          int NumTracks = 0;
          PlaylistMetadata[] playlist;
          // if List of existing media is not empty
          if (m_globalPlaylist.size()>0) {
            NumTracks = m_globalPlaylist.size();
            playlist = new PlaylistMetadata[NumTracks];
            // In autoplay modes MediaId is noneIndex, and in CommandCenter mode it is
            // commandCenterIndex, either of which can be -1. Otherwise it is the last index whose
            // scene id matches the current scene. For example, a match at entry 1 gives 1, and no
            // match leaves 0.
            for (int i = 0; i<m_globalPlaylist.size(); i++) {
              playlist[i] = new PlaylistMetadata(Integer.toString(m_globalPlaylist.get(i)._sceneId));
              playlist[i].setTitle(m_globalPlaylist.get(i)._sceneName);
              if (StateEngine.getViewMode() == StateChangeListener.ViewModes.Overhead_Autoplay || StateEngine.getViewMode() == StateChangeListener.ViewModes.Inseat_Autoplay) {
                MediaId = noneIndex;
              } else if (StateEngine.getViewMode() == StateChangeListener.ViewModes.CommandCenter){
                MediaId = commandCenterIndex;
              } else {
                if (StateEngine.getCurrentScene().getValue() == m_globalPlaylist.get(i)._sceneId)
                  MediaId = i;
              }
            }

            if (NumTracks>0) {
              // The active key and the result both use the playlist position as a string, not the
              // scene id.
              MediaKey activeMediaKey = new MediaKey(MediaType.AIRSHOW,Integer.toString(MediaId));
              activeMediaKey.setMediaMetadataIndex(MediaId);
              nowPlayingData.setActiveMediaKey(activeMediaKey);
              mdata.setPlaylist(playlist);
              nowPlayingData.setMediaMetadata(mdata);
              NowPlayingAppStatus appStatusnew = new NowPlayingAppStatus("", "com.dassault.falconmap", "com.galtebex.airshowgen2.MainActivity", MediaReceiverState.READY);
              appStatusnew.setResult(MediaType.AIRSHOW, String.valueOf(MediaId));
              if(m_VenueMessageBus.getMediaReceiver() == null) {
                Log.e(TAG,"MainActivity::UpdateNowPlayingIcs null == m_VenueMessageBus.getMediaReceiver()");
              } else {
                m_VenueMessageBus.getMediaReceiver().setNowPlayingAppStatus(appStatusnew);
                m_VenueMessageBus.getMediaReceiver().setNowPlayingData(nowPlayingData);
                m_VenueMessageBus.getMediaReceiver().publishAll();
                // Updated only after a successful publish, so next and prev step from the last
                // published position.
                m_playlistIndex = MediaId;
              }
            }
          }
        }
      }
    }
  }


  // playlist entry: scene id and its menu name
  private class _playlistEntry {
    int _sceneId = -1;
    String _sceneName = "";

    _playlistEntry(int id, String menuName) {
      _sceneId = id;
      _sceneName = menuName;
    }
  }

  /**
   * Touching the bar cancels auto-hide. Releasing it restarts the timer unless a venue overlay is
   * up.
   */
  private GCBTouchEvents mGCBTouchListener = new GCBTouchEvents() {
    @Override
    public void onGcbTouchEvent() {
      stopGCBAutoHide();
    }

    @Override
    public void onGcbReleaseEvent() {
      if (!m_overlayVisible) {//restart timer only if no venue overlay is shown
        runGCBAutoHide();
      }
      else {
        stopGCBAutoHide();
      }
    }
  };

  private void showICSShareButton() {
    if (m_VenueContext.getMediaControllerManager().isMediaShareAllowed() && _AbstractShareButton != null) {
      _AbstractShareButton.setVisibility(View.VISIBLE);
    }
  }

  private void hideICSShareButton() {
    if (_AbstractShareButton != null) {
      _AbstractShareButton.setVisibility(View.GONE);
    }
  }

  /**
   * Runs on m_GCBAutoHideHandler's looper once the timeout expires, and clears the showing flag
   * with the bar.
   */
  Runnable autoHideGCB = new Runnable() {
    public void run() {
      Log.e(TAG,"MainActivity::autoHideGCB called");
      VenueContext.getInstance().hideGcb();
      hideICSShareButton();
      m_isGCBShowing = false;
    }
  };

  private void runGCBAutoHide()
  {
    m_GCBAutoHideHandler.postDelayed(autoHideGCB, GCB_AUTOHIDE_TIMEOUT);
  }

  private void stopGCBAutoHide()
  {
    // Removes every pending post of autoHideGCB from the handler's queue.
    m_GCBAutoHideHandler.removeCallbacks(autoHideGCB);
  }

  @Override
  protected void SetRunningOnIcsLam(boolean value) {
    // This flag decides the setup branch in onCompletion, ticker handling, overlay preparation and
    // UpdateNowPlaying.
    m_bRunningOnIcsLam = value;
  }

  @Override
  public void ProcessIntents(Intent newIntent, Boolean onCreate){
    super.ProcessIntents(newIntent, onCreate);
  }

  @Override
  public void ToggleICSGUI() {
    // Toggling does nothing while disconnected, before GCB readiness or in portrait. Outside ICS
    // server mode it also does nothing.
    if ( NativeInterface.getIsICSServer() == true && (!m_VenueMessageBus.isConnectionActive() || !m_isGCBReady  || m_portraitEnabled == true) )
    {
      Log.e(TAG,"MainActivity::ToggleICSGUI  m_VenueMessageBus.isConnectionActive() == false");
    }
    else if ( NativeInterface.getIsICSServer() == true )
    {
      // A visible bar is hidden only when no overlay is open. Otherwise the bar is shown, the menu
      // is closed and a fresh auto-hide timer starts.
      if(m_isGCBShowing && !m_overlayVisible)
      {
        m_VenueContext.hideGcb();
        hideICSShareButton();
        stopGCBAutoHide();
        m_isGCBShowing = false;
      }
      else
      {
        MainActivity.super.runOnUiThread(new Runnable() {
          public void run() {
            MainActivity._mainApp.closeMenu();
            showICSShareButton();
          }
        });
        m_VenueContext.showGcb();
        runGCBAutoHide();
        m_isGCBShowing = true;
      }
    }
  }

  @Override
  protected void HideIcsGui()
  {
    // Hides the bar through the hideGcb(true) variant, under the same no-overlay condition that
    // ToggleICSGUI uses.
    if(m_isGCBShowing && !m_overlayVisible)
    {
      m_VenueContext.hideGcb(true);
      hideICSShareButton();
      stopGCBAutoHide();
      m_isGCBShowing = false;
    }
  }

  private void ShowIcsGui()
  {
    // update may call this from any thread, so UI work is posted to the UI thread while the flags
    // are set immediately.
    if (m_portraitEnabled)
      return;//exit back immediately

    if (!m_VenueMessageBus.isConnectionActive() || !m_isGCBReady)
    {
      return;//exit back from this function
    }
    else
    {
      MainActivity.super.runOnUiThread(new Runnable() {
        public void run() {
          MainActivity._mainApp.closeMenu();
          m_VenueContext.showGcb();
          runGCBAutoHide();
          showICSShareButton();
        }
      });
      m_isGCBShowing = true;
      m_haveShownGCBAtLeastOneTime = true;
    }
  }

  @Override
  protected void PortraitModeEnabled(boolean bPortraitMode)
  {
    m_portraitEnabled = bPortraitMode;

    // Leaving portrait shows the bar once, and only if it has never been shown and the GCB is
    // ready.
    if (!m_portraitEnabled && !m_haveShownGCBAtLeastOneTime)
    {
      if (m_isGCBReady)
      {
        ShowIcsGui();
      }
    }
  }

  @Override
  public void UpdateNowPlaying()
  {
    // Publishes only in ICS server mode with LAM set and the activity in the foreground.
    if(NativeInterface.getIsICSServer() && m_bRunningOnIcsLam && m_isInForeground) 
    {
      UpdateNowPlayingIcs();
    }
  }
}
