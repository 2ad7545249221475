/*
 * Callback that receives the new state as a ConnectionType value.
 */
package ru.galnero.differences.tendef;

public interface ConnectionListener
{
    void onConnectionStateChanged(ConnectionTypes.ConnectionType connectionType);
}
