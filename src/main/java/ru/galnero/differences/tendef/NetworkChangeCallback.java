/*
 * Relays the system's default-network events to one ConnectivityObserver. On both gain and loss it
 * ignores the Network argument and re-queries the monitor. The observer therefore receives the
 * monitor's current ConnectionType rather than a per-network state.
 */
package ru.galnero.differences.tendef;

import android.net.ConnectivityManager;
import android.net.Network;

public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    public final ConnectivityMonitor monitor;
    public final ConnectivityObserver listener;

    public NetworkChangeCallback(ConnectivityMonitor monitor, ConnectivityObserver listener) {
        this.monitor = monitor;
        this.listener = listener;
    }

    @Override
    public void onAvailable(Network network) {
        if (listener != null) {
            listener.onConnectivityChanged(monitor.getCurrentType());
        }
    }

    @Override
    public void onLost(Network network) {
        if (listener != null) {
            listener.onConnectivityChanged(monitor.getCurrentType());
        }
    }

}
