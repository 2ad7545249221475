/*
 * Exposes one tag string through getTag; NoOpLogger returns null.
 */
package ru.galnero.differences.tendef;

public interface Loggable
{
    String getTag();
}
