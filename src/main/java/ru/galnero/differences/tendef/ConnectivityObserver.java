/*
 * Observer with one method taking a ConnectionType through onConnectivityChanged.
 */
package ru.galnero.differences.tendef;

public interface ConnectivityObserver
{
    void onConnectivityChanged(ConnectionTypes.ConnectionType connectionType);
}
