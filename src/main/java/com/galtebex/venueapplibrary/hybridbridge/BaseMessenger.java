package com.galtebex.venueapplibrary.hybridbridge;

import android.webkit.JavascriptInterface;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.bluetooth.localization.SeatSelectionManager;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;

/**
 * The object a web app reaches as "VenueBridge": it tells the library that its GUI is ready,
 * closes its overlay and stores the seat the passenger picked. The transitions below are the
 * events the library sends to the page.
 */
public class BaseMessenger {
    public static final String ORIENTATION_CHANGE = "orientationChange";
    public static final String APP_TRANSITION_ON_NOTCH_POSITION_CHANGE = "notchPositionChange";
    public static final String APP_TRANSITION_ON_ENTER = "appEnter";
    public static final String APP_TRANSITION_ON_EXIT = "appExit";

    private final VenueClient mClient;
    private HybridWebView mWebView;

    public BaseMessenger(VenueClient client) {
        mClient = client;
    }

    void attach(HybridWebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void guiReady() {
        final HybridWebView webView = mWebView;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.notifyGuiReady();
            }
        });
    }

    @JavascriptInterface
    public void close() {
        VenueContext.getInstance().hideOverlay(mClient.getWebViewName());
    }

    @JavascriptInterface
    public void selectSeat(String seat) {
        ((SeatSelectionManager) VenueContext.getInstance().getSeatSelectionManager()).setSeat(seat);
    }
}
