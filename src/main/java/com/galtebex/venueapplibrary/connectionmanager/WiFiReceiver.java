/*
 * Reports Wi-Fi state from two sources: system broadcasts through onReceive, and Wi-Fi network
 * callbacks that handleNetworkCallbacks registers. Both call fetchNetworkName, which reads the
 * current connection from WifiManager and sends a connected flag and the network name to every
 * listener. Because both sources can fire for one change, a listener may hear the same state more
 * than once.
 */
package com.galtebex.venueapplibrary.connectionmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Watches the Wi-Fi link (broadcasts, and network callbacks on API 21+) and tells its listeners
 * whether it is connected and to which network.
 */
public class WiFiReceiver extends BroadcastReceiver {

    public interface WiFiStatusListener {
        void onWifiStatusChanged(boolean connected, String networkName);
    }

    private final List<WiFiStatusListener> mListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored; the state is read again from WifiManager.
        fetchNetworkName(context);
    }

    public void handleNetworkCallbacks(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        // By default these callbacks run on a ConnectivityManager thread, so listeners may be
        // called off the main thread.
        cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                fetchNetworkName(context);
            }

            @Override
            public void onLost(Network network) {
                fetchNetworkName(context);
            }
        });
    }

    public void addWifiStatusListener(WiFiStatusListener listener) {
        mListeners.add(listener);
    }

    public void removeWifiStatusListener(WiFiStatusListener listener) {
        mListeners.remove(listener);
    }

    /** Reads the current Wi-Fi network and tells the listeners. */
    public void fetchNetworkName(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // Network id -1 means not associated; a null WifiManager or a null WifiInfo also counts as
        // disconnected.
        boolean connected = info != null && info.getNetworkId() != -1;
        // getSSID puts quotes around names it can decode, and these are removed. When
        // disconnected, the name is an empty string, not null.
        String name = connected ? info.getSSID().replace("\"", "") : "";
        Timber.i("Wi-Fi %s %s", connected ? "connected to" : "disconnected", name);
        for (WiFiStatusListener listener : mListeners) {
            listener.onWifiStatusChanged(connected, name);
        }
    }
}
