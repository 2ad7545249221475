/*
 * Empty interface with no methods, used only as a type marker.
 */
package ru.galnero.differences.tendef;

public interface AdPlacementMarker
{
}
