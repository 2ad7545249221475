/*
 * Holds the ConnectionType enum: not connected, connected, or unknown.
 */
package ru.galnero.differences.tendef;

public interface ConnectionTypes
{
    public static enum ConnectionType
    {
        TYPE_NOT_CONNECTED,
        TYPE_CONNECTED,
        TYPE_UNKNOWN
    }
}
