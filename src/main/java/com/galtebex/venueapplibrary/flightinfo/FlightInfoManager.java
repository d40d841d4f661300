/*
 * Keeps one shared flight-data record up to date from connection-manager status updates, and hosts
 * a hybrid web view that shows flight info. On connect it subscribes for updates. The status
 * callback copies recognised control values into the shared record and, when any of them matched,
 * passes that same record to every registered listener. The last city-name JSON seen is kept
 * separately and parsed on demand by getCityNameFromCode. initialize must run before show,
 * loadLaunchUrl or orientation updates can reach the view; destroy drops the view, so later
 * visibility and transition calls do nothing.
 */
package com.galtebex.venueapplibrary.flightinfo;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.IHybridWebViewManager;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.flightinfo.api.BasicFlightData;
import com.galtebex.venueapplibrary.flightinfo.api.IFlightInfoManager;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;

import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Provides basic flight data (time to destination, destination airport,
 * flight path progress and destination city names) received from the
 * connection manager, and hosts the flight info web view.
 */
public class FlightInfoManager extends AbstractCmClient
        implements IHybridWebViewManager, IFlightInfoManager, HybridWebView.HybridWebViewEventListener {

    /**
     * A copy-on-write set lets listeners add or remove themselves while a notification loop runs,
     * because iteration walks a snapshot; adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<IFlightInfoManager.FlightInfoListener> listeners = new CopyOnWriteArraySet<>();
    private static FlightInfoManager sFlightInfoManager;
    private HybridWebView mMainWebView;
    private Activity mActivity;

    // remember destination city response
    private String destCityJsonStr = "";

    /**
     * Creates the instance lazily and registers it with the connection manager only on that first
     * call, so later calls return the same registered object without registering again.
     */
    public static FlightInfoManager getInstance() {
        if (sFlightInfoManager == null) {
            sFlightInfoManager = new FlightInfoManager();
            sFlightInfoManager.registerAsCmClient();
        }
        return sFlightInfoManager;
    }

    private FlightInfoManager() {
        super(VenueClient.FLIGHT_INFO_MANAGER.getClientId(), VenueClient.FLIGHT_INFO_MANAGER.getClientName());
    }

    @Override
    public BasicFlightData getBasicFlightData() {
        return mBasicFlightData;
    }

    /**
     * Replaces the shared record without notifying anyone; later status updates write into this
     * new object.
     */
    public void setBasicFlightData(BasicFlightData mBasicFlightData) {
        this.mBasicFlightData = mBasicFlightData;

    }

    @Override
    public void addFlightInfoListener(IFlightInfoManager.FlightInfoListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeFlightInfoListener(IFlightInfoManager.FlightInfoListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener receives the same mutable record rather than a copy, so later updates also
     * change any reference a listener keeps.
     */
    public void notifyFlightInfoListeners(BasicFlightData basicFlightData) {
        for (IFlightInfoManager.FlightInfoListener listener : listeners) {
            listener.onBasicFlightDataChanged(basicFlightData);
        }
    }

    private ControlStatusCallback mStatusCallback = new ControlStatusCallback() {
        @Override
        public void statusUpdate(ControlStatus controlStatus) {
            // Set by any matched control, including the city-name one, which changes no field of
            // the record yet still triggers a notification.
            boolean gotData = false;
            // Statuses with no header, or with a command other than GET or SUBSCRIBE, are ignored
            // entirely.
            if (controlStatus.getAppHdr() != null && (controlStatus.getAppHdr().getCmd() == CmdType.GET
                    || controlStatus.getAppHdr().getCmd() == CmdType.SUBSCRIBE)) {
                // The record is edited in place, so values from earlier updates persist when a
                // later update carries only some of the controls.
                BasicFlightData bfd = getBasicFlightData();
                for (AppData appData : controlStatus.getAppDataArray()) {
                    // device 514 carries the flight data controls
                    if (appData.getDevId().equals("514")) {
                        switch (appData.getControlId()) {
                            case "1": // time to destination
                                // -1 is the fallback passed to StringTool for a value it cannot
                                // turn into a number.
                                bfd.setTtd(StringTool.toLong(appData.getValue(), -1));
                                gotData = true;
                                break;
                            case "9": // destination airport code
                                bfd.setDestAirportCode(StringTool.toString(appData.getValue(), ""));
                                gotData = true;
                                break;
                            case "23": // flight path percent
                                // The long is cast to int, so a value outside int range would
                                // wrap.
                                bfd.setFlightPathPercent((int) StringTool.toLong(appData.getValue(), -1));
                                gotData = true;
                                break;
                            case "6": // destination city names
                                // store the json for city name lookups
                                destCityJsonStr = StringTool.toString(appData.getValue(), "");
                                gotData = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // only notify if we got some relevant data
                if (gotData) {
                    notifyFlightInfoListeners(bfd);
                }
            }
        }

        @Override
        public void error(ControlStatus controlStatus) {
            // Callback method for an Error
        }
    };

    /**
     * Declared after the callback, but the callback reads it only when a status arrives, and by
     * then construction has assigned it.
     */
    private BasicFlightData mBasicFlightData = new BasicFlightData();

    @Override
    public void onConnectionStatusChange(boolean connected) {
        if (connected) {
            // Runs on every reconnect, so the subscription is repeated each time the connection
            // comes back; the callback still scans every entry of any reply for the other
            // controls.
            subscribe("514", "1", mStatusCallback);
        }
    }

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {
        // don't care about this for now...
    }

    @Override
    public void onConnectionFailed() {
        // don't care about this for now...
    }

    /**
     * Sets up the bridge and the listener before loading the launch page, then keeps the view
     * invisible. Because it is INVISIBLE rather than VISIBLE, isVisible reports false until show
     * runs.
     */
    @Override
    public WebView initialize(Activity activity) {
        mActivity = activity;
        BaseMessenger messenger = new BaseMessenger(VenueClient.FLIGHT_INFO);
        mMainWebView = new HybridWebView(activity);
        mMainWebView.setupBridge(VenueClient.FLIGHT_INFO, messenger);
        mMainWebView.setBackgroundColor(Color.BLACK);
        mMainWebView.addListener(this);

        // load the default url, but keep it invisible
        mMainWebView.loadLaunchUrl();
        mMainWebView.setVisibility(View.INVISIBLE);

        VenueContext.getInstance().addOverlayToScene(mMainWebView);

        return mMainWebView;
    }

    @Override
    public void loadLaunchUrl() {
        mMainWebView.loadLaunchUrl();
    }

    @Override
    public void show() {
        // Visibility is changed on the UI thread so that show can be called from any thread.
        // mActivity is not checked here, so initialize must have run first.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMainWebView != null) {
                    mMainWebView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hide() {
        if (mActivity == null){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMainWebView != null) {
                    mMainWebView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * After this, show, hide and the transition methods find a null view and do nothing, while
     * mActivity stays set; calling initialize again builds a new view.
     */
    @Override
    public void destroy() {
        if (mMainWebView != null) {
            mMainWebView.setVisibility(View.GONE);
            mMainWebView.destroy();
            mMainWebView = null;
        }
    }

    @Override
    public boolean isVisible() {
        return mMainWebView != null && mMainWebView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onGuiReady(WebView webView, String s) {

    }

    @Override
    public void orientationChangeCall(String rotation) {
        if (mMainWebView != null) {
            // Sends the GCB height first and then the rotation string, as two separate
            // transitions.
            mMainWebView.sendTransition(BaseMessenger.ORIENTATION_CHANGE,
                    Integer.toString(VenueContext.getInstance().getGCBHeight()));
            mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_NOTCH_POSITION_CHANGE, rotation);
        }
    }

    @Override
    public void onWebViewUrlLoaded(WebView webView, String s, String s1) {

    }

    @Override
    public void onWebViewVisibilityChanged(WebView webView, String s, int i) {
        if (mMainWebView != null) {
            // Any state other than VISIBLE, such as INVISIBLE or GONE, sends the exit transition.
            if (i == View.VISIBLE) {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "");
            }
            else {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_EXIT, "");
            }
        }
    }

    @Override
    public String getCityNameFromCode(String locale, String cityCode) {
        String cityName = "";
        // Until a city-name value has arrived, no JSON is parsed and the result stays empty.
        if (!destCityJsonStr.equalsIgnoreCase("")) {
            try {
                // Example: with stored {"EN":"A","DE":"B"}, locale "de" looks up "DE" and returns
                // "B", while locale "it" finds no "IT" key and returns "A". Malformed JSON is
                // logged and yields an empty name.
                JSONObject jObject = new JSONObject(destCityJsonStr);
                // Keys are looked up in upper case; if the locale is missing, the "EN" entry is
                // used, else "".
                if (jObject.has(locale.toUpperCase())) {
                    cityName = jObject.get(locale.toUpperCase()).toString();
                } else if (jObject.has("EN")) {
                    cityName = jObject.get("EN").toString();
                }
            } catch (JSONException e) {
                Timber.e(e, "FlightInfoManager:getCityNameFromCode() JSONException, City Name JSON String: %s", destCityJsonStr);
            }
        }
        return cityName;
    }
}
