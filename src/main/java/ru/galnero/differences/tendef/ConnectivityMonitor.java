/*
 * Reports whether the device has an active network and lets observers follow changes of the
 * default network. Queries read the active NetworkInfo from ConnectivityManager and map it to a
 * three-state ConnectionType. register wraps each observer in a NetworkChangeCallback, which calls
 * back into getCurrentType on every event. The callbacks map keeps one system callback per
 * observer.
 */
package ru.galnero.differences.tendef;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class ConnectivityMonitor implements ConnectionTypes {

    public Context context;
    /**
     * Keyed by observer, so the containsKey check in register stops the same observer from being
     * registered twice with the system.
     */
    public Map<ConnectivityObserver, ConnectivityManager.NetworkCallback> callbacks = new HashMap<>();

    public ConnectivityMonitor(Context context) {
        this.context = context;
    }

    public ConnectionType getCurrentType() {
        return queryNetworkType(context);
    }

    /**
     * There are three outcomes: a connected or connecting network gives TYPE_CONNECTED; no active
     * network, or a disconnected one, gives TYPE_NOT_CONNECTED. A missing service or any thrown
     * exception gives TYPE_UNKNOWN. The context parameter is used, not the field.
     */
    public final ConnectionType queryNetworkType(Context context) {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    return ConnectionType.TYPE_CONNECTED;
                } else {
                    return ConnectionType.TYPE_NOT_CONNECTED;
                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return ConnectionType.TYPE_UNKNOWN;
    }

    /**
     * TYPE_UNKNOWN is not TYPE_CONNECTED, so isConnected returns false when the state could not be
     * read.
     */
    public boolean isConnectedType(ConnectionType type) {
        return type == ConnectionType.TYPE_CONNECTED;
    }

    public boolean isConnected() {
        return isConnectedType(queryNetworkType(context));
    }

    /**
     * registerDefaultNetworkCallback needs API 24. The observer is stored only after the system
     * accepts the callback, so after a failed registration the same observer can be registered
     * again.
     */
    @TargetApi(24)
    public void register(ConnectivityObserver observer) {

        if (context == null || observer == null || callbacks.containsKey(observer)) {
            return;
        }

        ConnectivityManager.NetworkCallback nc = new NetworkChangeCallback(this, observer);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            try {
                cm.registerDefaultNetworkCallback(nc);
                callbacks.put(observer, nc);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    }
}
