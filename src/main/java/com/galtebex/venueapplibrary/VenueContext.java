/*
 * A process-wide singleton owns the message bus, the media controller manager, the LRU info and
 * the seat manager, and builds the venue view tree. initializeLayout must run before addAppView,
 * prepareOverlays or addOverlayToScene, because those methods add views to the containers it
 * creates. initialize connects the bus's connection events to this class's observers. Overlay web
 * views are kept by name. Any change in an overlay's visibility makes the class recompute a
 * bitmask of the visible overlays and send it, on the main thread, to the OverlayStatusChange
 * listeners. onPause and onRestart pass the activity lifecycle on to each overlay.
 */
package com.galtebex.venueapplibrary;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galtebex.venueapplibrary.GlobalControl.GlobalControl;
import com.galtebex.venueapplibrary.bluetooth.localization.SeatSelectionManager;
import com.galtebex.venueapplibrary.bluetooth.localization.api.ISeatSelectionManager;
import com.galtebex.venueapplibrary.common.ClientOptions;
import com.galtebex.venueapplibrary.common.ConnectionChangeListener;
import com.galtebex.venueapplibrary.common.OverlayStatusChange;
import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.LruInfo;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.core.IHybridWebViewManager;
import com.galtebex.venueapplibrary.flightinfo.FlightInfoManager;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;
import com.galtebex.venueapplibrary.share.media.controller.IMediaControllerManager;
import com.galtebex.venueapplibrary.share.media.controller.MediaControllerManager;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Hub of the library: the venue layout (app view, overlays, global control bar), the message
 * bus and the managers. Observers are told VenueModule.GCB, on the main thread, when the bar
 * is ready: once initialized and linked to the cabin server.
 */
public class VenueContext extends Observable {
    private static VenueContext sInstance;

    /**
     * Bus callbacks and web view events are posted through this handler so that they run on the UI
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MediaControllerManager mMediaControllerManager = new MediaControllerManager();
    /**
     * Field initializers run in source order, so the media controller manager exists before the
     * bus is given it.
     */
    private final VenueMessageBus mVenueMessageBus = new VenueMessageBus(mMediaControllerManager);
    private final LruInfo mLruInfo = new LruInfo();
    private final SeatSelectionManager mSeatSelectionManager = new SeatSelectionManager();
    private final List<OverlayStatusChange> mOverlayListeners = new CopyOnWriteArrayList<>();
    private final List<IHybridWebViewManager> mWebViewManagers = new CopyOnWriteArrayList<>();
    /** Overlay web views by web view name. */
    private final Map<String, HybridWebView> mOverlays = new ConcurrentHashMap<>();
    private int mCurrentOrientation;
    private FrameLayout mAppContainer;
    private FrameLayout mOverlayContainer;

    /**
     * Runs once, inside the synchronized getInstance; if the application object is not there yet,
     * Wi-Fi changes are not registered.
     */
    private VenueContext() {
        // watch the Wi-Fi link (VenueAppLibrary.onTerminate unregisters it)
        VenueAppLibrary app = VenueAppLibrary.getInstance();
        if (app != null) {
            app.registerWiFiStateChange();
        }
    }

    public static synchronized VenueContext getInstance() {
        if (sInstance == null) {
            sInstance = new VenueContext();
        }
        return sInstance;
    }

    public void setCurrentOrientation(int orientation) {
        mCurrentOrientation = orientation;
    }

    /** Tells the overlay web apps the new orientation. */
    public void sendOrientationUpdate(int orientation) {
        // Every value other than portrait, undefined included, is sent as "landscape".
        String rotation = orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
        // Only prepareOverlays adds to this list, and it adds only the flight info manager, so the
        // venue home overlay gets no orientation call.
        for (IHybridWebViewManager manager : mWebViewManagers) {
            manager.orientationChangeCall(rotation);
        }
    }

    /**
     * Overlay web views are resumed on restart, matching the pause done in onPause.
     */
    public void onRestart() {
        for (HybridWebView overlay : mOverlays.values()) {
            overlay.onResume();
        }
    }

    public void onPause() {
        for (HybridWebView overlay : mOverlays.values()) {
            overlay.onPause();
        }
    }

    /** Builds the venue layout in the activity's content: app area, overlay area, GCB. */
    public void initializeLayout(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // If the content's first child is a FrameLayout, the layers go inside it, above the app's
        // own layout; otherwise they go straight into the content view.
        ViewGroup root = content.getChildCount() > 0 && content.getChildAt(0) instanceof FrameLayout
                ? (ViewGroup) content.getChildAt(0) : content;
        mAppContainer = new FrameLayout(activity);
        mOverlayContainer = new FrameLayout(activity);
        // Children added later draw on top, so this order stacks the app area at the bottom, the
        // overlays above it and the bar above both.
        root.addView(mAppContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(mOverlayContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The bar brings its own bottom-aligned layout params, set by createView through
        // updateOrientation.
        root.addView(GlobalControl.getInstance().createView(activity));
    }

    public void addAppView(View view) {
        // A view that already has a parent would make addView throw IllegalStateException, so it
        // is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // This needs initializeLayout to have run first, or mAppContainer is still null.
        mAppContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void addOverlayChangeListener(OverlayStatusChange listener) {
        mOverlayListeners.add(listener);
    }

    public void removeOverlayChangeListener(OverlayStatusChange listener) {
        mOverlayListeners.remove(listener);
    }

    public void showGcb() {
        GlobalControl.getInstance().show();
    }

    public void hideGcb() {
        hideGcb(false);
    }

    public void hideGcb(boolean immediate) {
        GlobalControl.getInstance().hide(immediate);
    }

    /** Height of the global control bar in dp. */
    public int getGCBHeight() {
        return GlobalControl.GCB_HEIGHT_DP;
    }

    public ClientInfo getSettings() {
        return ClientInfo.getInstance();
    }

    public LruInfo getLruInfo() {
        return mLruInfo;
    }

    public IMediaControllerManager getMediaControllerManager() {
        return mMediaControllerManager;
    }

    public VenueMessageBus getVenueMessageBus() {
        return mVenueMessageBus;
    }

    public ISeatSelectionManager getSeatSelectionManager() {
        return mSeatSelectionManager;
    }

    /** Sets up the message bus and its managers; call connect() on the bus next. */
    public void initialize(Activity activity, ClientOptions options) {
        mVenueMessageBus.initialize(options);
        mVenueMessageBus.addConnectionChangeListener(new ConnectionChangeListener() {
            @Override
            public void onConnected(ServerInfo serverInfo) {
                // onConnected arrives on the bus thread; posting moves the notification to the
                // main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Observable.notifyObservers does nothing unless the changed flag is set;
                        // it clears the flag again after notifying.
                        setChanged();
                        notifyObservers(VenueModule.GCB);
                    }
                });
            }

            @Override
            public void onConnectFailed(int code) {
            }

            @Override
            public void onDisconnect(int code) {
            }
        });
    }

    /** Builds the overlay web apps (venue home, flight info), hidden. */
    public void prepareOverlays(Activity activity) {
        HybridWebView home = new HybridWebView(activity);
        home.setupBridge(VenueClient.VENUE_HOME, new BaseMessenger(VenueClient.VENUE_HOME));
        home.loadLaunchUrl();
        // INVISIBLE keeps the web view in the layout so it can load while hidden; showOverlay
        // later makes it VISIBLE.
        home.setVisibility(View.INVISIBLE);
        addOverlayToScene(home);
        FlightInfoManager flightInfo = FlightInfoManager.getInstance();
        flightInfo.initialize(activity);
        mWebViewManagers.add(flightInfo);
    }

    public void showOverlay(String webViewName) {
        // Null for a name that was never added through addOverlayToScene.
        final HybridWebView overlay = mOverlays.get(webViewName);
        if (overlay == null) {
            Timber.w("No overlay %s", webViewName);
            return;
        }
        // The lookup runs on the calling thread, and only the visibility change is posted to the
        // main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                overlay.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Adds an overlay view; a web app's visibility changes are reported to the overlay listeners. */
    public void addOverlayToScene(View view) {
        mOverlayContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (view instanceof HybridWebView) {
            HybridWebView overlay = (HybridWebView) view;
            // A second overlay with the same web view name replaces the first in the map, but both
            // stay in the container.
            mOverlays.put(overlay.getClient().getWebViewName(), overlay);
            overlay.addListener(mOverlayWatcher);
        }
    }

    private final HybridWebView.HybridWebViewEventListener mOverlayWatcher = new HybridWebView.HybridWebViewEventListener() {
        @Override
        public void onGuiReady(WebView webView, String webViewName) {
        }

        @Override
        public void onWebViewUrlLoaded(WebView webView, String webViewName, String url) {
        }

        @Override
        public void onWebViewVisibilityChanged(WebView webView, String webViewName, int visibility) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The mask is rebuilt from all overlays rather than changed step by step, so
                    // events out of order still give the right state: home visible alone gives 1,
                    // both visible give 3 and none gives 0.
                    int mask = 0;
                    for (Map.Entry<String, HybridWebView> e : mOverlays.entrySet()) {
                        if (e.getValue().getVisibility() == View.VISIBLE) {
                            // valueOf needs the web view name to match an enum constant exactly
                            // and throws IllegalArgumentException for any other name.
                            mask |= OverlayStatusChange.VALOverlayValues.valueOf(e.getKey()).overlayMask;
                        }
                    }
                    // Every listener gets the mask on each visibility event, even when the mask
                    // has not changed.
                    for (OverlayStatusChange listener : mOverlayListeners) {
                        listener.onOverlayStatusChangeEvent(mask);
                    }
                }
            });
        }
    };
}
