/*
 * Receives a ConnectionAwareListener through its single handle method.
 */
package ru.galnero.differences.tendef;

public interface NetworkEventHandler
{
    void handle(ConnectionAwareListener connectionAwareListener);
}
