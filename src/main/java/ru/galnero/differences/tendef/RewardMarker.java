/*
 * Empty marker interface; it carries no methods or data.
 */
package ru.galnero.differences.tendef;

public interface RewardMarker
{
}
