/*
 * Lifecycle of one overlay web view: initialize creates it for an activity, then load, show, hide,
 * destroy, and handle rotation.
 */
package com.galtebex.venueapplibrary.core;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Manager of one overlay web view.
 */
public interface IHybridWebViewManager {
    WebView initialize(Activity activity);

    void loadLaunchUrl();

    void show();

    void hide();

    void destroy();

    boolean isVisible();

    void orientationChangeCall(String rotation);
}
