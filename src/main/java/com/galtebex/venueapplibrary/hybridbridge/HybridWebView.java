/*
 * Wraps a WebView that shows one web app of the content server. The constructor enables JavaScript
 * and relays page-finished events, and setupBridge stores the client and exposes the messenger to
 * page scripts. loadLaunchUrl needs that client to be set first. Listeners get url-loaded and
 * visibility events tagged with the client's web view name, and sendTransition pushes events into
 * the page on the UI thread.
 */
package com.galtebex.venueapplibrary.hybridbridge;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web view showing one web app of the content server, with a JavaScript bridge both ways:
 * the page reaches "VenueBridge" (see BaseMessenger); the library calls the page's
 * window.onVenueTransition(event, value).
 */
public class HybridWebView extends WebView {

    public interface HybridWebViewEventListener {
        void onGuiReady(WebView webView, String webViewName);

        void onWebViewUrlLoaded(WebView webView, String webViewName, String url);

        void onWebViewVisibilityChanged(WebView webView, String webViewName, int visibility);
    }

    /**
     * Copy-on-write, so a listener can be added while events are being delivered without a
     * ConcurrentModificationException.
     */
    private final List<HybridWebViewEventListener> mListeners = new CopyOnWriteArrayList<>();
    private VenueClient mClient;

    public HybridWebView(Activity activity) {
        super(activity);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                for (HybridWebViewEventListener listener : mListeners) {
                    listener.onWebViewUrlLoaded(HybridWebView.this, getName(), url);
                }
            }
        });
    }

    public void setupBridge(VenueClient client, BaseMessenger messenger) {
        mClient = client;
        addJavascriptInterface(messenger, "VenueBridge");
    }

    public VenueClient getClient() {
        return mClient;
    }

    private String getName() {
        // Empty until setupBridge supplies a client, so events raised before that carry an empty
        // name.
        return mClient == null ? "" : mClient.getWebViewName();
    }

    public void addListener(HybridWebViewEventListener listener) {
        mListeners.add(listener);
    }

    /** Loads the web app's page from the content server. */
    public void loadLaunchUrl() {
        // setupBridge must run first, because the launch path comes from mClient; the base URL of
        // the content server comes from the message bus.
        loadUrl(VenueContext.getInstance().getVenueMessageBus().getServerUrl(ServerInfo.ServerPort.CONTENT.getValue())
                + mClient.getLaunchPath());
    }

    public void sendTransition(String event, String value) {
        Gson gson = new Gson();
        // Gson turns each string into a quoted, escaped JavaScript literal, so the value a"b
        // becomes "a\"b" and null becomes null. The && skips the call when the page defines no
        // handler.
        final String js = "window.onVenueTransition && window.onVenueTransition(" + gson.toJson(event) + ","
                + gson.toJson(value) + ")";
        // Posted to the view's thread because evaluateJavascript must run on the UI thread, which
        // lets callers send from any thread.
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // the super constructor may set the visibility before the fields exist
        if (mListeners != null) {
            for (HybridWebViewEventListener listener : mListeners) {
                listener.onWebViewVisibilityChanged(this, getName(), visibility);
            }
        }
    }
}
