/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package ru.galnero.differences.tendef;

public interface AdSlotMarker
{
}
